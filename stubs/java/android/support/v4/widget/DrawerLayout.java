package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's drawer layout, whose toggle() and b() no served package has.
 * The first child is the content and the second the drawer, which is shown when open and kept
 * laid out but invisible when closed; it does not slide.
 */
public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    /** Told when the drawer opens (a) and closes (b). */
    public interface DrawerListener {
        void a(View drawerView);

        void b(View drawerView);
    }

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(View.INVISIBLE);
    }

    private View drawer() {
        return getChildAt(getChildCount() - 1);
    }

    public void setDrawerListener(DrawerListener listener) {
        this.listener = listener;
    }

    public void toggle() {
        if (drawer().getVisibility() == View.VISIBLE) {
            b();
        } else {
            drawer().setVisibility(View.VISIBLE);
            if (listener != null) listener.a(drawer());
        }
    }

    /** Closes the drawer. */
    public void b() {
        if (drawer().getVisibility() != View.VISIBLE) return;
        drawer().setVisibility(View.INVISIBLE);
        if (listener != null) listener.b(drawer());
    }
}
