/*
 * Drawer toggle for SmaTouchActivity that ties the drawer layout to the toolbar's navigation
 * control; the open and close callbacks only delegate to ActionBarDrawerToggle.
 */
package gb.co.smavis.st.lt;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

class SmaTouchDrawerToggle extends ActionBarDrawerToggle {
    final SmaTouchActivity activity;

    /**
     * owner is kept in the field, while activity goes to the base class; the two int arguments are
     * string resource ids used as accessibility descriptions.
     */
    SmaTouchDrawerToggle(SmaTouchActivity owner, Activity activity, DrawerLayout drawerLayout,
                  Toolbar toolbar, int openDrawerContentDesc, int closeDrawerContentDesc) {
        super(activity, drawerLayout, toolbar, openDrawerContentDesc, closeDrawerContentDesc);
        this.activity = owner;
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);

    }
}
