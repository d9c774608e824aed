package app.model;

/**
 * One absence, lateness, quiz or exam row: its text (the message, or the exam's name) and date.
 */
public class ListItem {

    private String id;
    private String text;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return text;
    }

    public void setName(String name) {
        this.text = name;
    }

    public void setMessage(String message) {
        this.text = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
