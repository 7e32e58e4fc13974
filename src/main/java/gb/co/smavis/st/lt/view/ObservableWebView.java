/*
 * A WebView that reports each scroll change to one optional ScrollChangeListener, after WebView's
 * own handling. The listener gets the new and old left and top offsets, but not the view itself.
 * The getter and setter let callers read, swap or clear it.
 */
package gb.co.smavis.st.lt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports scroll changes to a callback
 *
 */
public class ObservableWebView extends WebView {
	private ScrollChangeListener mOnScrollChangedCallback;

    public ObservableWebView(final Context context)
    {
        super(context);
    }

    public ObservableWebView(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    public ObservableWebView(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // super runs first so the view's scroll state is already updated when the callback runs. A
        // null callback leaves scrolling to WebView alone.
        if(mOnScrollChangedCallback != null) mOnScrollChangedCallback.onScrollChanged(l, t, oldl, oldt);
    }

	public ScrollChangeListener getOnScrollChangedCallback()
    {
        return mOnScrollChangedCallback;
    }

    public void setOnScrollChangedCallback(final ScrollChangeListener onScrollChangedCallback)
    {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }
	
}
