/*
 * Returns SQL text to create, fill, empty and read a test table whose rows carry an RID, title and
 * date.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class TestTable {

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS test ( ID INTEGER PRIMARY KEY, RID TEXT, Title TEXT, Date TEXT)";
    }

    public static String getInsertSql(String rid, String title, String date) {
        // Date is quoted text, so SQLite compares and sorts it as a string, not as a date value.
        return "INSERT INTO test (RID,Title,Date) VALUES ('" +
                escape(rid) + "','" + escape(title) + "','" + escape(date) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM test ;";
    }

    public static String getSelectAllSql() {
        return "SELECT * FROM test ;";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
