/*
 * Returns SQL text for a note table of RID, title, date and image rows; unlike news and advice it
 * has no Content column.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class NoteTable {
    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS note ( " +
                "ID INTEGER PRIMARY KEY , " +
                "RID TEXT , " +
                "Title TEXT , " +
                "Date TEXT , " +
                "IMG TEXT )";
    }

    public static String getInsertSql(String rid, String title, String date, String img) {
        // Four values fill four columns in order; ID is omitted so SQLite assigns the next integer
        // primary key.
        return "INSERT INTO note ( RID,Title,Date,IMG) VALUES ('" +
                escape(rid) + "','" + escape(title) + "','" + escape(date) + "','" + escape(img) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM note ;";
    }

    public static String getSelectAllSql() {
        return "SELECT * FROM note ;";
    }

    public static String getSelectWithImageSql() {
        // A null img passed to getInsertSql is stored as the text 'null', so such rows are
        // filtered out.
        return "SELECT * FROM note WHERE IMG!= 'null';";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
