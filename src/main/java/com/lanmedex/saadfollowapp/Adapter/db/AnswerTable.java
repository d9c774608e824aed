/*
 * Returns SQL text for an answer table whose rows carry content, an A_ID, a Q_ID and an isAns
 * flag, with lookup by Q_ID and flagging by A_ID.
 */
package com.lanmedex.saadfollowapp.Adapter.db;

public class AnswerTable {

    public static String getCreateTableSql() {
        return "CREATE TABLE IF NOT EXISTS answer ( ID INTEGER PRIMARY KEY, Content TEXT, A_ID TEXT, Q_ID TEXT, isAns TEXT)";
    }

    public static String getSelectByQidSql(String QId) {
        return "SELECT * FROM answer WHERE Q_ID = '" + escape(QId) + "';";
    }

    public static String getInsertSql(String content, String qId, String aid, String isAns) {
        // Parameters arrive as content, qId, aid, but values are written in column order content,
        // aid, qId, so A_ID receives aid.
        return "INSERT INTO answer (Content,A_ID,Q_ID,isAns) VALUES ('" +
                escape(content) + "','" + escape(aid) + "','" + escape(qId) + "','" + escape(isAns) + "');";
    }

    public static String getDeleteSql() {
        return "DELETE FROM answer ;";
    }

    public static String getMarkAsAnsweredSql(String aId) {
        // Sets isAns to '1' on every row with this A_ID whatever its earlier value, and changes
        // nothing when no row matches.
        return "UPDATE answer SET isAns = '1' WHERE A_ID = '" + escape(aId) + "' ;";
    }

    // Doubles single quotes so a value cannot end the SQL string literal
    private static String escape(String value) {
        return value == null ? null : value.replace("'", "''");
    }
}
