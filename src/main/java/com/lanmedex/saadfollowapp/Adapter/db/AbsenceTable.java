/*
 * Returns SQL text, running none of it, to create, fill, empty and read an absence table of title
 * and date rows; ID is left out of inserts so SQLite numbers each row.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class AbsenceTable {

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS absence ( ID INTEGER PRIMARY KEY, Title TEXT, Date TEXT)";
    }

    public static String getInsertSql(String title, String date) {
        // A null argument stays null after escape, and Java concatenation turns it into the quoted
        // text 'null', not SQL NULL.
        return "INSERT INTO absence (Title,Date) VALUES ('" +
                escape(title) + "','" + escape(date) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM absence ;";
    }

    public static String getSelectAllSql() {
        return "SELECT * FROM absence ;";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
