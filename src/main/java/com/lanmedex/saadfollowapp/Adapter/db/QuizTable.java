/*
 * Returns SQL text to create, fill, empty and read a quiz table of title and date rows; the date
 * is kept as plain text.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class QuizTable {

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS quiz ( ID INTEGER PRIMARY KEY, Title TEXT, Date TEXT)";
    }

    public static String getInsertSql(String title, String date) {
        return "INSERT INTO quiz (Title,Date) VALUES ('" +
                escape(title) + "','" + escape(date) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM quiz ;";
    }

    public static String getSelectAllSql() {
        // Rows come back in no guaranteed order, since the query has no ORDER BY.
        return "SELECT * FROM quiz ;";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
