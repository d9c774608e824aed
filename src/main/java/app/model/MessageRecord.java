package app.model;

/**
 * One chat message: its text, the date it came and who wrote it (0 for the school).
 */
public class MessageRecord {

    private final String message;
    private final String date;
    private final int type;

    public MessageRecord(String message, String date, int type) {
        this.message = message;
        this.date = date;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public int getType() {
        return type;
    }
}
