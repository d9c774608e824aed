/*
 * Returns SQL text to create, insert into, clear and read a news table whose rows carry RID,
 * title, content, date and an image value.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class NewsTable {

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS news ( " +
                "ID INTEGER PRIMARY KEY , " +
                "RID TEXT , " +
                "Title TEXT , " +
                "Content TEXT , " +
                "Date TEXT , " +
                "IMG TEXT )";
    }

    public static String getInsertSql(String rid, String title, String date, String content, String img) {
        // Each value is escaped and wrapped in single quotes, so a title of today's news is
        // written as 'today''s news'.
        return "INSERT INTO news ( RID,Title,Date,Content,IMG) VALUES ('" +
                escape(rid) + "','" + escape(title) + "','" + escape(date) + "','" + escape(content) + "','" + escape(img) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM news ;";
    }

    public static String getSelectAllSql() {
        return "SELECT * FROM news ;";
    }

    public static String getSelectWithImageSql() {
        // Also leaves out rows whose IMG is SQL NULL, because NULL != 'null' yields NULL rather
        // than true.
        return "SELECT * FROM news WHERE IMG!= 'null';";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
