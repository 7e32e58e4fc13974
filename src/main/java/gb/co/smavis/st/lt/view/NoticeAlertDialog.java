/*
 * A one-button notice alert built from a params array. Element 2 is shown as the message, and
 * element 3 is parsed as an integer mode. In mode 2 the button reads exit, ends the app, and back
 * is ignored. Otherwise the button or back closes the notice. params needs at least four elements
 * with a numeric fourth, or onCreate throws.
 */
package gb.co.smavis.st.lt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.utils.DeviceUtils;
import gb.co.smavis.st.lt.utils.NoticeManager;

/**
 * Create a notice pop-up dialog
 *
 */
public class NoticeAlertDialog extends Dialog implements android.view.View.OnTouchListener {
	
	private TextView messageView;
	private Button okButton;
	private String title;
	private String[] params;
	/**
	 * Stays 0 until onCreate parses params[3].
	 */
	private int mode;
	private Context context;
	
	public NoticeAlertDialog(Context context, String[] params) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.params = params;
		this.context = context;
	}
	
	private void bindViews() {
		okButton = (Button)findViewById(R.id.ok_btn);
		messageView = (TextView)findViewById(R.id.message_txt);
		if (mode == 2) {
			okButton.setText(R.string.exit);
		}
	}
	
	/**
	 * Hands params to NoticeManager.markNoticeShownFromArray with false before dismissing.
	 */
	private void closeNotice() {
		NoticeManager.markNoticeShownFromArray(params, false, context);
		dismiss();
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
	}
	
	@Override
	public void onBackPressed() {
		if (mode != 2) {
			closeNotice();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	    lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
	    lp.dimAmount = 0.6F;
	    getWindow().setAttributes(lp);
		setContentView(R.layout.dlg_alert_layout);
		title = params[2];
		// Parsed before bindViews, which reads mode to relabel the button. For example, params[3]
		// of "2" gives an exit button.
		mode = Integer.parseInt(params[3]);
		bindViews();
		setMessage(title);
		okButton.setOnTouchListener(this);
		
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts once per tap: on a release that ends inside the button.
		if (!DeviceUtils.isReleaseInside(v, event)) {
			return false;
		}
		if (v == okButton) {
			if (mode == 2) {
				// Ends the app without closing the notice; exitApp needs an Activity context.
				DeviceUtils.exitApp(context);
			} else {
				closeNotice();
			}
		}
		return false;
	}
}
