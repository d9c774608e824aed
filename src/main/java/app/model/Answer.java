/*
 * Holds one poll answer as a plain bean. Several setters write the same field: setId and
 * setAnswerId both set the id, setContent and setAnswerText both set the text, and setChecked and
 * setAnswered both set the checked flag.
 */
package app.model;

/**
 * One answer of a poll question; checked when it is the user's choice.
 */
public class Answer {

    private String id;
    private String questionId;
    private String text;
    private boolean checked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Shares the id field with setId, so whichever of the two runs last wins.
     */
    public void setAnswerId(String answerId) {
        this.id = answerId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getText() {
        return text;
    }

    public void setContent(String content) {
        this.text = content;
    }

    public void setAnswerText(String answerText) {
        this.text = answerText;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setAnswered(boolean answered) {
        this.checked = answered;
    }
}
