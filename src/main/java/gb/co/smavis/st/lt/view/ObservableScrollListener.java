/*
 * Callback for scroll changes that also passes the ObservableScrollView involved.
 */
package gb.co.smavis.st.lt.view;

public interface ObservableScrollListener {
    void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt);
}
