/*
 * Returns SQL text to create, fill, empty and read a late table of title and date rows, the same
 * shape as the absence table.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class LateTable {

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS late ( ID INTEGER PRIMARY KEY, Title TEXT, Date TEXT)";
    }

    public static String getInsertSql(String title, String date) {
        return "INSERT INTO late (Title,Date) VALUES ('" +
                escape(title) + "','" + escape(date) + "');";
    }

    public static String getDeleteSql() {
        // Has no WHERE clause, so it removes every row while keeping the table.
        return "DELETE FROM late ;";
    }

    public static String getSelectAllSql() {
        return "SELECT * FROM late ;";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
