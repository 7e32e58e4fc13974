/*
 * Touch handling for a navigation row whose release target depends on actionCode. A press records
 * the start point on the parent adapter and highlights the row; moving at least 30 pixels sideways
 * or 20 vertically removes the highlight; release navigates and clears it. The start point is
 * stored on the shared adapter.
 */
package gb.co.smavis.st.lt.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class SlideMenuTouchListener implements android.view.View.OnTouchListener {
    /**
     * Fixed at construction; only the value 4 changes where release navigates.
     */
    final int actionCode;
    final LinearLayout container;
    final NavListAdapter parent;
    final TextView textView;
    SlideMenuTouchListener(NavListAdapter parent, TextView textView, LinearLayout container, int actionCode) {
        this.parent = parent;
        this.textView = textView;
        this.container = container;
        this.actionCode = actionCode;
    }
    public boolean onTouch(View v, MotionEvent event) {
        boolean result;
        result = false;
        // Down, move, cancel and up are handled; a cancel only drops the highlight. Other actions
        // fall through and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                parent.touchX = event.getX();
                parent.touchY = event.getY();
                parent.highlightRow(true, textView, container);
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float curY = event.getY();
                // The cast truncates before abs, so a 19.9-pixel vertical move counts as 19 and
                // keeps the highlight.
                int diffX = Math.abs((int) (parent.touchX - curX));
                int diffY = Math.abs((int) (parent.touchY - curY));
                // drop the highlight once the finger has moved away from the row
                if(diffX >= 30 || diffY >= 20) {
                    parent.highlightRow(false, textView, container);
                }
                result = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                parent.highlightRow(false, textView, container);
                break;
            case MotionEvent.ACTION_UP:
                // For actionCode 4, release calls navigateTo(7); for any other code, such as 0 or
                // 5, it calls navigateTo(2).
                if (actionCode == 4) {
                    parent.navigateTo(7);
                } else {
                    parent.navigateTo(2);
                }
                parent.highlightRow(false, textView, container);
                break;
        }
        return result;
    }
}
