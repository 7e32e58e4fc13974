package android.support.v7.a;

import android.app.Activity;
import android.content.res.Configuration;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Stand-in for the support library's drawer toggle, which exists only under this obfuscated name.
 * The toolbar's navigation button, given a platform menu icon, and the Home item toggle the drawer;
 * the icon does not change with the drawer state, so syncing has nothing to do.
 */
public class e implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawerLayout;

    public e(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDesc,
             int closeDrawerContentDesc) {
        this.drawerLayout = drawerLayout;
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                e.this.drawerLayout.toggle();
            }
        });
    }

    /** Syncs the indicator with the drawer state. */
    public void a() {
    }

    public void a(Configuration newConfig) {
        a();
    }

    public boolean a(MenuItem item) {
        if (item != null && item.getItemId() == android.R.id.home) {
            drawerLayout.toggle();
            return true;
        }
        return false;
    }

    /** Called when the drawer has opened. */
    @Override
    public void a(View drawerView) {
    }

    /** Called when the drawer has closed. */
    @Override
    public void b(View drawerView) {
    }
}
