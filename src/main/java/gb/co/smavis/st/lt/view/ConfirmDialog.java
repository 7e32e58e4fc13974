/*
 * A two-button confirm dialog over a dimmed window that can carry a JsResult, so a web page's
 * confirm() gets its answer. OK confirms the result and dismisses the dialog. Cancel cancels the
 * result and cancels the dialog. The back key is swallowed, so a pending JsResult is resolved only
 * through a button.
 */
package gb.co.smavis.st.lt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.widget.Button;
import android.widget.TextView;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.utils.DeviceUtils;

public class ConfirmDialog extends Dialog implements android.view.View.OnTouchListener{
	
	private TextView messageView;
	private Button okButton;
	private Button cancelButton;
	private String message;
	private String okText;
	private String cancelText;
	/**
	 * Null when the four-argument constructor is used; then both buttons only close the dialog.
	 */
	private JsResult jsResult;
	
	public ConfirmDialog(Context context, String message, String okText, String cancelText) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.message = message;
		this.okText = okText;
		this.cancelText = cancelText;
	}
	
	public ConfirmDialog(Context context, String message, String okText, String cancelText, JsResult jsResult) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.message = message;
        this.okText = okText;
        this.cancelText = cancelText;
        this.jsResult = jsResult;
    }
	
	private void bindViews() {
		okButton = (Button)findViewById(R.id.ok_btn);
		cancelButton = (Button)findViewById(R.id.cancel_btn);
		messageView = (TextView)findViewById(R.id.message_txt);
	}
	
	/**
	 * Works only after bindViews, since messageView is null before. The button labels change only
	 * when both okText and cancelText are non-null; if either is null, both keep the layout's
	 * text.
	 */
	public void setMessage(String message) {
		messageView.setText(message);
		if (okText != null && cancelText != null) {
		    okButton.setText(okText);
            cancelButton.setText(cancelText);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lp.dimAmount = 0.6F;
	    getWindow().setAttributes(lp);
		setContentView(R.layout.dlg_confirm_layout);
		bindViews();
		// Applies the stored message and labels now that the views exist.
		setMessage(this.message);
		okButton.setOnTouchListener(this);
		cancelButton.setOnTouchListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handler;
		switch (keyCode) {
			// Returning true consumes the back key, so the dialog stays open. Every other key goes
			// to Dialog's default handling.
			case KeyEvent.KEYCODE_BACK:
				handler = true;
				break;
			default:
				handler = super.onKeyDown(keyCode, event);
				break;
			}
		return handler;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Acts once per tap: on a release that ends inside the button.
		if (!DeviceUtils.isReleaseInside(v, event)) {
			return false;
		}
		
		if (v == okButton) {
		    if (jsResult != null) {
		        // The page's confirm() call receives true before the dialog closes.
		        jsResult.confirm();
		    }
		    dismiss();
		} else if (v == cancelButton) {
		    if (jsResult != null) {
                jsResult.cancel();
            }
		    // Dialog.cancel() notifies any cancel listener and then dismisses, unlike the plain
		    // dismiss() used for OK.
		    cancel();
		}
		// False lets the button's own touch handling continue.
		return false;
	}
}
