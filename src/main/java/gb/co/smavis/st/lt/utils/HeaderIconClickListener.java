/*
 * Click listener that toggles the parent adapter's drawer layout when the clicked view is the
 * header icon; clicks on any other view do nothing.
 */
package gb.co.smavis.st.lt.utils;

import android.view.View;

import gb.co.smavis.st.lt.R;

class HeaderIconClickListener implements android.view.View.OnClickListener {
    final NavListAdapter parent;
    HeaderIconClickListener(NavListAdapter parent) {
        this.parent = parent;
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_icon:
                parent.drawerLayout.toggle();
                break;
        }
    }
}
