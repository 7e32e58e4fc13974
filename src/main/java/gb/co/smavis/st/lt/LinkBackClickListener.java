/*
 * Click handler that closes the LinkActivity it was built with by calling finish on it.
 */
package gb.co.smavis.st.lt;

import android.view.View;

class LinkBackClickListener implements View.OnClickListener {
    final LinkActivity activity;

    LinkBackClickListener(LinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
