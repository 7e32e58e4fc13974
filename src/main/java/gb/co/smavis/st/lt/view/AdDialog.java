/*
 * Shows a notice in a full-screen translucent dialog, with the notice body loaded into a WebView
 * beside a close image, a check button and a period label. onCreate dims the window, inflates the
 * full layout, binds the views in initViews, starts the WebViewLoader and only then attaches the
 * click listener. Back, the close image and a completed check all end in closeAd, which reports
 * the notice to the NoticeManager before dismissing. The check path first stores a next show date.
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

public class AdDialog extends Dialog implements View.OnClickListener {
    /**
     * Notice being shown: it supplies the repeat period and display type, and is passed to the
     * loader and to each NoticeManager call.
     */
    private NoticeData adInfo;
    private StringTriple cardDetails;
    private Context context;
    /**
     * Created inside initViews, so closeAd and onClick depend on initViews having run first.
     */
    private NoticeManager adTracker;
    private ViewGroup actionBgLayout;
    private ProgressBar progressBar;
    private WebView adWebView;
    private ImageView closeImage;
    private ImageButton checkButton;
    private TextView durationText;

    public AdDialog(Context context, NoticeData adInfo, StringTriple cardDetails) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.adInfo = adInfo;
        this.cardDetails = cardDetails;
        this.context = context;
    }

    /**
     * Must run after setContentView, because each lookup searches the inflated layout. If the
     * repeat period is not an integer, parseInt throws. The catch then skips the period label and
     * display type handling, but the views and adTracker are already assigned.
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
            // A null period hides both the check button and its label, so only the close image or
            // back can close the dialog.
            if (period == null) {
                checkButton.setVisibility(View.INVISIBLE);
                durationText.setVisibility(View.INVISIBLE);
            } else {
                durationText.setText(period);
            }

            // display type "06" hides the action background and greys the check button
            if (adInfo.getDisplayType().equals("06")) {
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
                // The date is stored before the icon change and close. If storing throws, the
                // catch skips both and the dialog stays open.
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

        // A fresh LayoutParams replaces the window's attributes, so only the dim-behind flag, at
        // 0.6 strength, is set on top of the defaults.
        WindowManager.LayoutParams wlmp = new WindowManager.LayoutParams();
        wlmp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlmp.dimAmount = 0.6f;
        getWindow().setAttributes(wlmp);

        setContentView(R.layout.ntc_full_layout);
        initViews();

        new WebViewLoader(6, context).load(
                adWebView, progressBar, adInfo, cardDetails, null, null
        );

        closeImage.setOnClickListener(this);
        checkButton.setOnClickListener(this);
        durationText.setOnClickListener(this);
    }
}
