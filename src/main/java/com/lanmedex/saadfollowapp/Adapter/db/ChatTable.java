/*
 * Returns SQL text to create, insert into and empty a chat table of text, date and user rows; no
 * select statement is built here.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class ChatTable {
    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS chat ( ID INTEGER PRIMARY KEY, ChatText TEXT, Date TEXT, user TEXT)";
    }

    public static String getInsertSql(String chatText, String date, String user) {
        // A quote in chatText, such as it's, is written as it''s, which SQLite stores and reads
        // back as it's.
        return "INSERT INTO chat (ChatText,Date,user) VALUES ('" +
                escape(chatText) + "','" + escape(date) + "','" + escape(user) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM chat ;";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
