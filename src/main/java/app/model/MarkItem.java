package app.model;

/**
 * One subject's mark in an exam: the subject's name, the highest mark and the mark.
 */
public class MarkItem {

    private String name;
    private String highMark;
    private String mark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHighMark() {
        return highMark;
    }

    public void setHighMark(String highMark) {
        this.highMark = highMark;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }
}
