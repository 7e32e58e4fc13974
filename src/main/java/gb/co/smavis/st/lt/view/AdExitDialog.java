/*
 * A dialog over a half-dimmed window that shows a notice's web content and offers two buttons.
 * Cancel closes only the dialog, and exit ends the app through DeviceUtils.exitApp. onCreate
 * inflates the layout, finds the views, starts the page load and then attaches the touch
 * listeners. Each button acts once per tap.
 */
package gb.co.smavis.st.lt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.utils.DeviceUtils;
import gb.co.smavis.st.lt.utils.NoticeData;
import gb.co.smavis.st.lt.utils.WebViewLoader;

public class AdExitDialog extends Dialog implements android.view.View.OnTouchListener {
	
    private WebView adWebView;
	private ProgressBar progressBar;
	private Button exitButton;
	private Button cancelButton;
	private NoticeData notice;
	private Context context;
	/**
	 * Created in onCreate with type 6, which makes load take its URL from notice.getContent().
	 */
	private WebViewLoader webLoader;
	
	public AdExitDialog(Context context, NoticeData notice) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.notice = notice;
		this.context = context;	
	}
	
	private void bindViews() {
		exitButton = (Button)findViewById(R.id.exit_btn);
		cancelButton = (Button)findViewById(R.id.cancel_btn);	
		adWebView = (WebView)findViewById(R.id.ad_webview);
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A fresh LayoutParams replaces the window's attributes, keeping only dim-behind at
		// strength 0.5.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lp.dimAmount = 0.5F;
	    getWindow().setAttributes(lp);
		// Must come before bindViews, because findViewById finds nothing until the layout is
		// inflated.
		setContentView(R.layout.ntc_exit_layout);
		bindViews();	
		webLoader = new WebViewLoader(6, context);
		// No card data, params or URL are passed. For type 6 the url argument is overwritten, so
		// notice must be non-null whenever a network is connected.
		webLoader.load(adWebView, progressBar, notice, null, null, null);
		
		exitButton.setOnTouchListener(this);
		cancelButton.setOnTouchListener(this);	
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts once per tap: on a release that ends inside the button.
		if (!DeviceUtils.isReleaseInside(v, event)) {
			return false;
		}
		if (v == cancelButton) {
			dismiss();
		} else if (v == exitButton) {
			// exitApp casts context to Activity, so this dialog must be built with an Activity.
			DeviceUtils.exitApp(context);
		}
		// Returning false leaves the event unconsumed, so the button's own touch handling still
		// runs.
		return false;
	}
}
