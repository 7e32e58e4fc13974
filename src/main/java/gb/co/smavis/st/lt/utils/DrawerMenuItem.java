package gb.co.smavis.st.lt.utils;

/**
 * One drawer row. The type picks the row layout in NavListAdapter; badgeResId and text are used
 * only by the rows that show them.
 */
public class DrawerMenuItem {
    public int type;
    public int iconResId;
    public String title;
    public int badgeResId;
    public String text;

    public DrawerMenuItem(int type, int iconResId, String title, int badgeResId, String text) {
        this.type = type;
        this.iconResId = iconResId;
        this.title = title;
        this.badgeResId = badgeResId;
        this.text = text;
    }
}
