/*
 * A notice dialog over a dimmed window with a title, body text and one button, all driven by a
 * params array. Element 1 is the title, element 2 the content, and element 3 an integer mode. In
 * mode 2 the button reads exit, ends the app, and back is ignored. In other modes the button or
 * back closes the notice. onCreate throws if params has fewer than four elements or a non-numeric
 * fourth.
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
 * Create a notice dialog
 *
 */
public class NoticeDialog extends Dialog implements android.view.View.OnTouchListener {
	
	private TextView titleView;
	private TextView contentView;
	private Button okButton;
	private String title;
	private String content;
	private String[] params;
	/**
	 * Stays 0 until onCreate parses it, and bindViews must run after that.
	 */
	private int mode;
	private Context context;
	
	public NoticeDialog(Context context, String[] params) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.params = params;
		this.context = context;
	}
	
	private void bindViews() {
		okButton = (Button)findViewById(R.id.ok_btn);
		titleView = (TextView)findViewById(R.id.title_txt);
		contentView = (TextView)findViewById(R.id.content_txt);
		if (mode == 2) {
			okButton.setText(R.string.exit);
		}
	}
	
	/**
	 * Hands params to NoticeManager.markNoticeShownFromArray with false, then dismisses. The
	 * button and back share this path so both close the notice the same way.
	 */
	private void closeNotice() {
		NoticeManager.markNoticeShownFromArray(params, false, context);
		dismiss();
	}
	
	public void setTitle(String title) {
		titleView.setText(title);
	}
	
	public void setContent(String content) {
		contentView.setText(content);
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
		setContentView(R.layout.ntc_default_layout);
		title = params[1];
		content = params[2];
		// Parsing comes before bindViews because the button label depends on mode. For example,
		// "1" keeps the layout's label, while "2" shows exit.
		mode = Integer.parseInt(params[3]);
		bindViews();
		setTitle(title);
		setContent(content);	 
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
				// Mode 2 skips closeNotice and ends the app, which casts context to Activity.
				DeviceUtils.exitApp(context);
			} else {
				closeNotice();
			}
		}
		// False lets the button's own touch handling continue.
		return false;
	}
}
