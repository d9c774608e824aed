/*
 * Returns SQL text for a mark table of RID, name, HMark, Mark and Type rows, with reads filtered
 * by Type.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class MarkTable {
    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS mark ( ID INTEGER PRIMARY KEY, RID TEXT, Name TEXT, HMark TEXT, Mark TEXT, Type TEXT)";
    }

    public static String getSelectByTypeSql(String type) {
        // Type is compared as quoted text, the same form getInsertSql stores, so the string passed
        // must match exactly, including letter case.
        return "SELECT * FROM mark WHERE Type='" + escape(type) + "';";
    }

    public static String getInsertSql(String rid, String name, String hMark, String Mark, String Type) {
        return "INSERT INTO mark (RID,Name,HMark,Mark,Type) VALUES ('" +
                escape(rid) + "','" + escape(name) + "','" + escape(hMark) + "','" + escape(Mark) + "','" + escape(Type) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM mark ;";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
