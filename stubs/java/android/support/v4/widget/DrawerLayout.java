package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's drawer layout, with the toggle() that this project calls and
 * the served one lacks. The first child is the content and the second the drawer, which is shown
 * when open and kept laid out but invisible when closed; it does not slide.
 */
public class DrawerLayout extends FrameLayout {
    private DrawerListener listener;

    /** Told when the drawer opens and closes. */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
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
            closeDrawers();
        } else {
            drawer().setVisibility(View.VISIBLE);
            if (listener != null) listener.onDrawerOpened(drawer());
        }
    }

    public void closeDrawers() {
        if (drawer().getVisibility() != View.VISIBLE) return;
        drawer().setVisibility(View.INVISIBLE);
        if (listener != null) listener.onDrawerClosed(drawer());
    }
}
