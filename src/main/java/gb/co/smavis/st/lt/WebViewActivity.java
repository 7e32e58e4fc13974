/*
 * Shows a notice or guide page in an observable web view whose toolbar changes shade on scroll,
 * and claims NFC tag discovery while the activity is in the foreground. onCreate picks the title
 * from the integer "title" extra and hands the view to a WebViewLoader built with that same id. It
 * then attaches the back and scroll listeners and builds the pending intent, filters and tech
 * lists. onResume enables foreground dispatch and onPause disables it, both using the objects
 * built in onCreate.
 */
package gb.co.smavis.st.lt;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gb.co.smavis.st.lt.utils.AppLog;
import gb.co.smavis.st.lt.utils.DeviceUtils;
import gb.co.smavis.st.lt.utils.WebViewLoader;
import gb.co.smavis.st.lt.view.ObservableWebView;

public class WebViewActivity extends AppCompatActivity {

    private ObservableWebView webView;
    private ProgressBar progressBar;

    private ImageView backIcon;
    private TextView titleView;
    /**
     * Package-private so that WebViewScrollListener can change its background.
     */
    Toolbar toolbar;

    private NfcAdapter nfcAdapter;
    private String[][] techLists;
    private IntentFilter[] intentFilters;
    private PendingIntent pendingIntent;

    private void setClickListeners() {
        backIcon.setOnClickListener(new WebViewBackClickListener(this));
        webView.setOnScrollChangedCallback(new WebViewScrollListener(this));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.observ_webview_layout);
        webView = (ObservableWebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backIcon = (ImageView) findViewById(R.id.icon_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        titleView = (TextView) findViewById(R.id.toolbar_title);
        toolbar.setBackgroundResource(R.color.theme_navy);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DeviceUtils.setStatusBarColor(WebViewActivity.this, getResources().getColor(R.color.theme_navy_trnsp));
        Intent intent = getIntent();
        // 0 when the extra is missing. 1 shows the notice title, 2 the guide title, and any other
        // value leaves the layout's text; every id still goes to the loader.
        int id = intent.getIntExtra("title", 0);
        if (id != 0) {
            if (id == 1) {
                titleView.setText(R.string.notice);
            } else if (id == 2) {
                titleView.setText(R.string.guide);
            }
        }
        // Unlike LinkActivity, no url or state is passed here; the id given to the loader is the
        // only input that selects content.
        new WebViewLoader(id, this).load(
                webView, progressBar, null, null, null, null);
        setClickListeners();

        // Null on devices without NFC; onResume and onPause both check for this before using it.
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        Intent handlerIntent = new Intent(this.getApplicationContext(),
                WebViewActivity.class);
        // SINGLE_TOP makes a tag scanned while this activity is on top come back to the existing
        // instance rather than a new one.
        handlerIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        pendingIntent = PendingIntent.getActivity(this, 0, handlerIntent, 0);
        IntentFilter techFilter = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        try {
            techFilter.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }

        // Setup an intent filter for NDEF based tags
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        try {
            ndef.addDataType("*/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new RuntimeException("fail", e);
        }
        // Both filters are handed to enableForegroundDispatch in onResume.
        intentFilters = new IntentFilter[]{techFilter, ndef};
        // Each inner array is one tech set, and a tag matches when it supports every tech in any
        // one set, so NfcA, NfcB or Ndef alone is enough.
        techLists = new String[][]{
                new String[]{NfcA.class.getName()},
                new String[]{NfcB.class.getName()},
                new String[]{Ndef.class.getName()}};
    }

    @Override
    protected void onPause() {
        AppLog.logWarning("WebViewActivity", "onPause() called.");
        super.onPause();
        // Foreground dispatch has to be turned off before the activity leaves the foreground; any
        // failure is printed and ignored.
        try {
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(WebViewActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        AppLog.logWarning("WebViewActivity", "onResume() called.");
        super.onResume();
        try {
            if (nfcAdapter != null) {
                // Re-enabled on every resume because onPause turns it off.
                nfcAdapter.enableForegroundDispatch(WebViewActivity.this, pendingIntent, intentFilters, techLists);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
