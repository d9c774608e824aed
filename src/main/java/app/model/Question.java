/*
 * Plain bean for one poll question whose content is also its display text; getText and getContent
 * return the same field, so QuestionAdapter, which calls getText, shows the content.
 */
package app.model;

/**
 * One poll question: its id, text and date.
 */
public class Question {

    private String id;
    private String content;
    private String date;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
