/*
 * Callback receiving the l, t, oldl and oldt scroll values without a view.
 */
package gb.co.smavis.st.lt.view;

public interface ScrollChangeListener {
    void onScrollChanged(int l, int t, int oldl, int oldt);
}
