/*
 * Holds what NoticeXmlParser extracts from a notice's content; NoticeFetchRunnable copies the
 * title, message and button into its handler message. The id has a setter but no getter, so only
 * toString exposes it.
 */
package gb.co.smavis.st.lt.utils;

/**
 * Parsed notice body: the id, and the title, message and button shown in the dialog.
 */
public class NoticeCardContent {

    private String id;
    private String title;
    private String message;
    private String button;

    public String getTitle() {
        return title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getButton() {
        return button;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setButton(String button) {
        this.button = button;
    }

    /**
     * Builds four labelled lines; fields that were never set print as null.
     */
    public String toString() {
        return
                " Id= " + id + "\n" +
                        " Title= " + title + "\n" +
                        " Message= " + message + "\n" +
                        " Button= " + button;
    }
}
