package gb.co.smavis.st.lt.utils;

/**
 * Parsed notice body. The tile field holds the title shown in the dialog.
 */
public class NoticeCardContent {

    private String id;
    private String tile;
    private String message;
    private String button;

    public String getTile() {
        return tile;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setTile(String tile) {
        this.tile = tile;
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
     * The id field appears only in this text.
     */
    public String toString() {
        return
                " Id= " + id + "\n" +
                        " Tile= " + tile + "\n" +
                        " Message= " + message + "\n" +
                        " Button= " + button;
    }
}
