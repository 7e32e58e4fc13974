/*
 * Shows a notice in a half-height translucent dialog: the ntc_half_layout with a window animation
 * style, and display type "03" in place of "06". Otherwise its flow matches AdDialog. onCreate
 * dims the window, inflates the layout, binds views, hands the WebView and progress bar to a
 * WebViewLoader, then attaches listeners. Back, the close image and a completed check all end in
 * closeAd, which reports the notice to a NoticeManager and dismisses. Checking first stores the
 * next show date.
 */
package gb.co.smavis.st.lt.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gb.co.smavis.st.lt.R;
import gb.co.smavis.st.lt.utils.NoticeData;
import gb.co.smavis.st.lt.utils.NoticeManager;
import gb.co.smavis.st.lt.utils.StringTriple;
import gb.co.smavis.st.lt.utils.WebViewLoader;

public class HalfAdDialog extends Dialog implements View.OnClickListener {
    /**
     * Source of the repeat period and display type; also handed to the loader and to the tracker
     * calls.
     */
    private NoticeData adInfo;
    private StringTriple cardDetails;
    private Context context;
    /**
     * Only assigned in initViews; closeAd and onClick use it without a null check.
     */
    private NoticeManager adTracker;
    private ViewGroup actionBgLayout;
    private ProgressBar progressBar;
    private WebView adWebView;
    private ImageView closeImage;
    private ImageButton checkButton;
    private TextView durationText;

    public HalfAdDialog(Context context, NoticeData adInfo, StringTriple cardDetails) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.adInfo = adInfo;
        this.cardDetails = cardDetails;
        this.context = context;
    }

    /**
     * Runs after setContentView so the lookups find the half layout's views. A non-numeric repeat
     * period makes parseInt throw, and the catch then leaves the label text and display type
     * styling unapplied.
     */
    private void initViews() {
        try {
            adWebView = (WebView) this.findViewById(R.id.ad_webview);
            closeImage = (ImageView) this.findViewById(R.id.close_img);
            checkButton = (ImageButton) this.findViewById(R.id.check_btn);
            durationText = (TextView) this.findViewById(R.id.duration);
            progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
            actionBgLayout = (ViewGroup) this.findViewById(R.id.action_bg_layout);
            adTracker = new NoticeManager();
            String period = adTracker.formatPeriod(
                    Integer.parseInt(adInfo.getRepeatPeriod()), context
            );
            // With no formatted period, the check button and label are hidden, which leaves close
            // and back as the ways out.
            if (period == null) {
                checkButton.setVisibility(View.INVISIBLE);
                durationText.setVisibility(View.INVISIBLE);
            } else {
                durationText.setText(period);
            }

            // display type "03" hides the action background and greys the check button
            if (adInfo.getDisplayType().equals("03")) {
                actionBgLayout.setAlpha(0f);
                checkButton.setBackgroundResource(R.drawable.check_gray_btn);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeAd() {
        adTracker.markNoticeShown(adInfo, false, context);
        dismiss();
    }

    @Override
    public void onBackPressed() {
        closeAd();
    }

    @Override
    public void onClick(View view) {
        if (view == closeImage) {
            closeAd();
        } else if ((view == checkButton) || (view == durationText)) {
            try {
                // Storing the next show date comes first. An exception there skips the check icon
                // and closeAd, leaving the dialog showing.
                adTracker.storeNextShowDate(context, adInfo);
                checkButton.setBackgroundResource(R.drawable.icn_check_on);
                closeAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The new LayoutParams overwrites the window's attributes, so the dim flag with 0.6
        // strength is applied over defaults.
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlmp.dimAmount = 0.6f;
        getWindow().setAttributes(wlmp);
        // The animation style is set on the attributes object the window already holds, rather
        // than on wlmp.
        getWindow().getAttributes().windowAnimations = R.style.HalfDialogAnimation;

        setContentView(R.layout.ntc_half_layout);
        initViews();

        new WebViewLoader(6, context).load(
                adWebView, progressBar, adInfo, cardDetails, null, null
        );

        closeImage.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        durationText.setOnClickListener(this);
    }
}
