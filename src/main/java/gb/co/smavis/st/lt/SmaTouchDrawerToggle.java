package gb.co.smavis.st.lt;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * The drawer toggle keeps the owning activity. Both overrides only defer to the superclass, and
 * they are kept as hooks.
 */
class SmaTouchDrawerToggle extends android.support.v7.a.e {
    final SmaTouchActivity activity;

    SmaTouchDrawerToggle(SmaTouchActivity aThis, Activity activity, DrawerLayout drawerLayout,
                  Toolbar toolbar, int openDrawerContentDesc, int closeDrawerContentDesc) {
        // The superclass receives the plain Activity argument; the typed one is stored separately.
        super(activity, drawerLayout, toolbar, openDrawerContentDesc, closeDrawerContentDesc);
        this.activity = aThis;
    }

    @Override
    public void a(View drawerView) {
        super.a(drawerView);
    }

    @Override
    public void b(View drawerView) {
        super.b(drawerView);

    }
}
