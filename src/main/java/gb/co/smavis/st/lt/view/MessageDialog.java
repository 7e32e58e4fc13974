/*
 * A one-button alert over a dimmed window, used in three ways. It can show a plain message. In
 * mode 2 the button reads exit and ends the app. With a JsResult it carries custom button text and
 * answers a page's alert. The OK tap confirms any JsResult, and back cancels it. Mode stays 0
 * unless the three-argument constructor sets it.
 */
package gb.co.smavis.st.lt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.TextView;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.utils.DeviceUtils;

public class MessageDialog extends Dialog implements android.view.View.OnTouchListener{
	
	private TextView messageView;
	private Button okButton;
	private String message;
	private String buttonText;
	private int mode;
	/**
	 * Only the second and third constructors set this. Mode 2 needs it for exitApp, and mode 2
	 * comes only from the constructor that also sets it.
	 */
	private Context context;
	private JsResult jsResult;
	
	public MessageDialog(Context context, String message) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.message = message;
	}
	
	public MessageDialog(Context context, String message, int mode) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.message = message;
		this.mode = mode;
		this.context = context;
	}
	
	public MessageDialog(Context context, String message, String buttonText, JsResult jsResult) {
	    super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.message = message;
        this.buttonText = buttonText;
        this.context = context;
        this.jsResult = jsResult;
	}
	
	private void bindViews() {
		okButton = (Button)findViewById(R.id.ok_btn);
		messageView = (TextView)findViewById(R.id.message_txt);
		// In mode 2 the button reads exit; otherwise it keeps the layout's label until setMessage
		// applies any buttonText.
		if (mode == 2) {
			okButton.setText(R.string.exit);
		}
	}
	
	public void setMessage(String message) {
		messageView.setText(message);
		// okButton is null before bindViews, so calling this early sets only the message. Calling
		// it before onCreate fails on messageView instead.
		if (this.okButton != null && this.buttonText != null) {
		    okButton.setText(this.buttonText);
		}
	}
	
	@Override
	public void onBackPressed() {
	    if (jsResult != null) {
	        jsResult.cancel();
	    }
		// In mode 2 back does nothing, so the dialog can be left only through the exit button.
		if (mode != 2) {
			dismiss();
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
		bindViews();
		setMessage(message);
		okButton.setOnTouchListener(this);
	}
	
	

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts once per tap: on a release that ends inside the button.
		if (!DeviceUtils.isReleaseInside(v, event)) {
			return false;
		}
		
		if (v == okButton) {
		    if (jsResult != null) {
		        jsResult.confirm();
		    }
			if (mode == 2) {
				// The cast inside exitApp requires context to be an Activity.
				DeviceUtils.exitApp(context);
			} else {
				dismiss();
			}
		}
		return false;
	}
}
