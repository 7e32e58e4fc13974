/*
 * A ScrollView that reports each scroll position change to one optional listener, after the normal
 * scroll handling.
 */
package gb.co.smavis.st.lt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports scroll changes to a listener
 *
 */
public class ObservableScrollView extends ScrollView {
	
	private ObservableScrollListener scrollViewListener = null;
	
	public ObservableScrollView(Context context) {
		super(context);
	}

	public ObservableScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, or after setting null, changes are not forwarded. The view passes
		// itself so the listener can tell which view scrolled.
		if(scrollViewListener != null) {
			scrollViewListener.onScrollChanged( this, l, t, oldl, oldt );
		}
	}

	public void setScrollViewListener(ObservableScrollListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	
}
