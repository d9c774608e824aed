/*
 * Returns SQL text for an advice table of RID, title, content, date and image rows: create,
 * insert, clear, read all, and read only rows that have an image.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class AdviceTable {
    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS advice ( ID INTEGER PRIMARY KEY, RID TEXT, Title TEXT, Content TEXT, Date TEXT, IMG TEXT)";
    }

    public static String getInsertSql(String rid, String title, String date, String content, String img) {
        // Values follow the column list, not the parameter list: date is written before content
        // even though content is passed before date.
        return "INSERT INTO advice (RID,Title,Date,Content,IMG) VALUES ('" +
                escape(rid) + "','" + escape(title) + "','" + escape(date) + "','" + escape(content) + "','" + escape(img) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM advice ;";
    }

    public static String getSelectAllSql() {
        return "SELECT * FROM advice ;";
    }

    public static String getSelectWithImageSql() {
        // Excludes rows whose IMG is the text 'null', which getInsertSql writes for a null img
        // because concatenation renders null as that word.
        return "SELECT * FROM advice WHERE IMG!= 'null';";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
