/*
 * Asks the user to update, with OK and cancel buttons whose effect depends on type. onCreate dims
 * the window, inflates the update layout, binds the views, then fills the title, content and
 * cancel label from the constructor arguments. The setters dereference the bound views, so they
 * work only once onCreate has run. OK opens a market page, writes a preference flag and dismisses.
 * Cancel dismisses for type 1 and exits the app for type 2. Any other type leaves cancel inert
 * while back still dismisses.
 */
package gb.co.smavis.st.lt.view;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.utils.DeviceUtils;
import gb.co.smavis.st.lt.utils.PrefsHelper;

public class UpdateDialog extends Dialog implements View.OnTouchListener {
    private Button okButton;
    private Button cancelButton;
    // 1: cancel dismisses the dialog; 2: back is ignored and cancel exits the app
    private int type;
    private TextView titleText;
    private TextView contentText;
    private String title;
    private String content;
    private Context context;

    public UpdateDialog(Context context, String title, String content, int type) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.title = title;
        this.content = content;
        this.type = type;
        this.context = context;
    }

    private void initViews() {
        this.okButton = (Button) this.findViewById(R.id.ok_btn);
        this.cancelButton = (Button) this.findViewById(R.id.cancel_btn);
        this.titleText = (TextView) this.findViewById(R.id.title_txt);
        this.contentText = (TextView) this.findViewById(R.id.content_txt);
    }

    /**
     * Starts a view intent for a fixed market address. When no activity can handle it, a short
     * toast is shown and the exception goes no further.
     */
    private void openMarket() {
        final String marketUrl = "http://zhushou.360.cn";
        Uri uri = Uri.parse(marketUrl);
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(
                    context.getApplicationContext(), "Couldn't launch the market",
                    Toast.LENGTH_SHORT
            ).show();
        }
    }

    /**
     * Type 1 shows the later label and 2 the exit label. Any other value keeps the layout's own
     * text. The button must already be bound by initViews.
     */
    public void setCancelLabel(int label) {
        switch (label) {
            case 1:
                cancelButton.setText(R.string.later);
                break;
            case 2:
                cancelButton.setText(R.string.exit);
                break;
            default:
                break;
        }
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setContentText(String content) {
        contentText.setText(content);
    }

    @Override
    public void onBackPressed() {
        if (type != 2) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlmp.dimAmount = 0.6f;
        getWindow().setAttributes(wlmp);

        setContentView(R.layout.ntc_update_layout);
        initViews();

        setTitleText(title);
        setCancelLabel(type);
        setContentText(content);

        // Touch, not click, listeners: onTouch acts only on a release inside the button.
        okButton.setOnTouchListener(this);
        cancelButton.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Acts once per tap: on a release that ends inside the button.
        if (!DeviceUtils.isReleaseInside(v, event)) {
            // Presses, moves and releases outside the button fall through here without acting.
            return false;
        }
        if (v == okButton) {
            openMarket();
            // Records true under exit in the smatouch preferences. This happens even if the market
            // could not be opened, since openMarket handles that failure itself.
            PrefsHelper.setBooleanPref(
                    "smatouch", "exit", true,
                    context.getApplicationContext()
            );
            dismiss();
        } else if (v == cancelButton) {
            switch (type) {
                case 1:
                    dismiss();
                    break;
                case 2:
                    DeviceUtils.exitApp(context);
                    break;
                // Other types leave the dialog open on cancel.
                default:
                    break;
            }
        }
        // Returns false so the event is never consumed, and the button's own touch handling, such
        // as its pressed state, still runs.
        return false;
    }
}
