/*
 * Shows one web page, taking its address from the "url" extra and an optional toolbar title from
 * the "title" extra. onCreate inflates the layout, binds the views through initViews, then either
 * shows the title or hides the toolbar. It then hands the web view, progress bar and a NoticeData
 * object to a WebViewLoader. The back icon finishes the activity through LinkBackClickListener.
 */
package gb.co.smavis.st.lt;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import gb.co.smavis.st.lt.utils.DeviceUtils;
import gb.co.smavis.st.lt.utils.NoticeData;
import gb.co.smavis.st.lt.utils.WebViewLoader;

public class LinkActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Field initializers run when the activity is constructed, before onCreate, so the loader gets
     * this activity before any view has been bound.
     */
    private WebViewLoader webLoader = new WebViewLoader(4, this);
    /**
     * State object passed to the loader on each load call; the loader receives it and this
     * activity never reads it.
     */
    private NoticeData webViewState = new NoticeData();

    private ImageView backIcon;
    private TextView titleView;
    private Toolbar toolbar;

    private void setClickListeners() {
        backIcon.setOnClickListener(new LinkBackClickListener(this));
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        backIcon = (ImageView) findViewById(R.id.icon_back);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        // Must come before getSupportActionBar on the next line, which would otherwise return the
        // theme's action bar or null.
        setSupportActionBar(toolbar);
        // Turns off the action bar's own title so that it does not appear alongside titleView.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        DeviceUtils.setStatusBarColor(LinkActivity.this, getResources().getColor(R.color.theme_navy_trnsp));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_layout);
        initViews();
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        // Only a missing extra hides the toolbar; any non-null title, even an empty one, keeps it
        // visible.
        if (title != null) {
            toolbar.setVisibility(View.VISIBLE);
            try {
                titleView.setText(title);
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        } else {
            toolbar.setVisibility(View.GONE);
        }
        // url is null when the starting intent carried no "url" extra; the two nulls are passed
        // straight to the loader.
        webLoader.load(webView, progressBar, webViewState, null, null, url);
        setClickListeners();
    }

}
