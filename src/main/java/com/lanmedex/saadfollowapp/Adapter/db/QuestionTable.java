/*
 * Returns SQL text to create, fill, empty and read a question table whose rows hold a QID, title
 * and date.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class QuestionTable {

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS question ( ID INTEGER PRIMARY KEY, QID TEXT, Title TEXT, Date TEXT)";
    }

    public static String getInsertSql(String qID, String title, String date) {
        // QID is a plain text column separate from the generated ID, so inserting the same qID
        // twice creates two rows.
        return "INSERT INTO question (QID,Title,Date) VALUES ('" +
                escape(qID) + "','" + escape(title) + "','" + escape(date) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM question ;";
    }

    public static String getSelectAllSql() {
        return "SELECT * FROM question ;";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
