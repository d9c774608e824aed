/*
 * Returns SQL text for a massage table of RID, title, content, date and image rows, with the same
 * columns and queries as the news table.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class MassageTable {
    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS massage ( " +
                "ID INTEGER PRIMARY KEY , " +
                "RID TEXT , " +
                "Title TEXT , " +
                "Content TEXT , " +
                "Date TEXT , " +
                "IMG TEXT )";
    }

    public static String getInsertSql(String rid, String title, String date, String content, String img) {
        // Parameters come in as rid, title, date, content, img and are written in that same order,
        // matching the column list.
        return "INSERT INTO massage ( RID,Title,Date,Content,IMG) VALUES ('" +
                escape(rid) + "','" + escape(title) + "','" + escape(date) + "','" + escape(content) + "','" + escape(img) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM massage ;";
    }

    public static String getSelectAllSql() {
        return "SELECT * FROM massage ;";
    }

    public static String getSelectWithImageSql() {
        // Rows inserted with a null img hold the text 'null' and are left out here.
        return "SELECT * FROM massage WHERE IMG!= 'null';";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
