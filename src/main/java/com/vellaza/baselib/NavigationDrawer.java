/*
 * Wires the side drawer that BaseActivity creates for every screen. The constructor links the
 * toolbar button to the drawer and listens for menu taps. openScreen maps a tapped entry to an
 * activity class and starts it, and setPaymentLinksVisible lets a screen hide the payment links
 * entry.
 */
package com.vellaza.baselib;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.vellaza.businesscenterlib.activity.CategoriesListPaymentActivity;
import com.vellaza.businesscenterlib.activity.PaymentLinkListActivity;

/**
 * The side drawer of every BaseActivity: its toolbar toggle and the menu leading to the products
 * and payment links screens.
 */
public class NavigationDrawer {

    private final Activity activity;
    private final DrawerLayout drawerLayout;
    private final NavigationView navigationView;
    private final ActionBarDrawerToggle drawerToggle;

    public NavigationDrawer(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar) {
        this.activity = activity;
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        // As a drawer listener, the toggle follows the drawer as it slides; syncState matches its
        // icon to whether the drawer is open now.
        drawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // The view is looked up inside the drawer layout, which must hold it, or the next line
        // fails on null.
        navigationView = (NavigationView) drawerLayout.findViewById(R.id.base_navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                return openScreen(item);
            }
        });
    }

    public ActionBarDrawerToggle getDrawerToggle() {
        return drawerToggle;
    }

    /**
     * Shows or hides the Payment links entry of the menu.
     */
    public void setPaymentLinksVisible(boolean visible) {
        navigationView.getMenu().findItem(R.id.base_nav_payment_links).setVisible(visible);
    }

    /**
     * Returning true marks the tapped item as selected; any other id is ignored and leaves the
     * drawer open.
     */
    private boolean openScreen(MenuItem item) {
        Class<?> screen;
        if (item.getItemId() == R.id.base_nav_products) {
            screen = CategoriesListPaymentActivity.class;
        } else if (item.getItemId() == R.id.base_nav_payment_links) {
            screen = PaymentLinkListActivity.class;
        } else {
            return false;
        }
        drawerLayout.closeDrawers();
        // No intent flags are set, so the chosen screen opens as a new activity above this one.
        activity.startActivity(new Intent(activity, screen));
        return true;
    }
}
