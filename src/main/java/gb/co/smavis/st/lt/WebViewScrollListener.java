/*
 * Scroll callback for WebViewActivity that resets the toolbar background on each scroll event. It
 * looks only at the new vertical offset and ignores the horizontal and previous values.
 */
package gb.co.smavis.st.lt;

import gb.co.smavis.st.lt.view.ScrollChangeListener;

class WebViewScrollListener implements ScrollChangeListener {
    final WebViewActivity activity;

    WebViewScrollListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Solid toolbar near the top, translucent once scrolled down
        if (t < 10) {
            // With t from 0 to 9 the toolbar stays solid; at t = 10 it switches, and scrolling
            // back to 9 restores it.
            activity.toolbar.setBackgroundResource(R.color.theme_navy);
        } else {
            activity.toolbar.setBackgroundResource(R.color.theme_navy_trnsp);
        }
    }
}
