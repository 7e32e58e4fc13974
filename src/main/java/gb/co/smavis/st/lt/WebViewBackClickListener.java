/*
 * Click handler for the back icon that closes WebViewActivity by calling finish on it.
 */
package gb.co.smavis.st.lt;

import android.view.View;

class WebViewBackClickListener implements View.OnClickListener {

    final WebViewActivity activity;

    WebViewBackClickListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
