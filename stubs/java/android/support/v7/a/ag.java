package android.support.v7.a;

import android.app.Activity;
import android.support.v7.widget.Toolbar;

/**
 * Stand-in for the support library's compat activity, which exists only under this obfuscated
 * name: a(Toolbar) makes the toolbar the platform action bar, and g() hands out that action bar.
 */
public class ag extends Activity {

    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public ActionBar g() {
        return new ActionBar(getActionBar());
    }

    /** The compat action bar: a(boolean) shows or hides its title. */
    public static class ActionBar {
        private final android.app.ActionBar bar;

        ActionBar(android.app.ActionBar bar) {
            this.bar = bar;
        }

        public void a(boolean showTitle) {
            bar.setDisplayShowTitleEnabled(showTitle);
        }
    }
}
