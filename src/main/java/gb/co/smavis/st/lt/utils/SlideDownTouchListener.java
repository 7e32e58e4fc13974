/*
 * Touch handling for a navigation row. A press records the start point on the parent adapter and
 * highlights the row; moving at least 30 pixels sideways or 20 vertically removes the highlight;
 * cancel clears it; release navigates to destination 3 and clears it. The start point is stored on
 * the shared adapter, not in this listener.
 */
package gb.co.smavis.st.lt.utils;

import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

class SlideDownTouchListener implements android.view.View.OnTouchListener {

    final LinearLayout container;
    final NavListAdapter parent;
    final TextView textView;
    SlideDownTouchListener(NavListAdapter parent, TextView textView, LinearLayout container) {
        this.parent = parent;
        this.textView = textView;
        this.container = container;
    }
    public boolean onTouch(View v, MotionEvent event) {
        boolean result;
        result = false;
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
                // The cast truncates before abs, so a 29.9-pixel sideways move counts as 29 and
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
            // Up and cancel return false; only down and move consume the event.
            case MotionEvent.ACTION_UP:
                parent.navigateTo(3);
                parent.highlightRow(false, textView, container);
                break;
        }
        return result;
    }
}
