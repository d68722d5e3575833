package com.vellaza.baselib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellaza.baselib.utils.DimensionUtils;
import com.vellaza.baselib.utils.SessionManager;

/**
 * Base of every screen: a drawer layout with a toolbar, the screen's own layout (getLayoutId())
 * in the content frame below it, and the session and app id the screens call the back end with.
 * Subclasses call setSupportActionBar(toolbar) themselves after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;
    protected NavigationDrawer navigationDrawer;
    protected String appId;
    protected SessionManager sessionManager;

    private FrameLayout contentFrame;
    private TextView notFoundMessage;
    private final Handler refreshHandler = new Handler(Looper.getMainLooper());
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            onRefresh();
        }
    };

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.base_activity);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        contentFrame = (FrameLayout) findViewById(R.id.base_content);
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.base_drawer_layout);
        navigationDrawer = new NavigationDrawer(this, drawerLayout, toolbar);
        sessionManager = new SessionManager(this);
        appId = getString(R.string.app_id);
        setContentView(getLayoutId());
    }

    /**
     * Puts the layout into the content frame, replacing what it showed; the toolbar and drawer stay.
     */
    @Override
    public void setContentView(int layoutResID) {
        contentFrame.removeAllViews();
        getLayoutInflater().inflate(layoutResID, contentFrame, true);
    }

    /**
     * The toolbar's home button opens the drawer while the drawer indicator is enabled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (navigationDrawer.getDrawerToggle().onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The screens fetch again on resume, so a not-found message gives the content back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (notFoundMessage != null) {
            contentFrame.removeView(notFoundMessage);
            notFoundMessage = null;
            for (int i = 0; i < contentFrame.getChildCount(); i++) {
                contentFrame.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        refreshHandler.removeCallbacks(refreshRunnable);
        super.onDestroy();
    }

    /**
     * The back end refused the session: forget it, tell the user and close the screen.
     */
    public void handleUnauthorized() {
        sessionManager.clear();
        Toast.makeText(this, R.string.session_expired, Toast.LENGTH_SHORT).show();
        finish();
    }

    /**
     * Runs onRefresh on the main thread after delayMs; a pending refresh is replaced.
     */
    public void scheduleRefresh(long delayMs) {
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.postDelayed(refreshRunnable, delayMs);
    }

    /**
     * Called by scheduleRefresh; subclasses override it to reload data.
     */
    public void onRefresh() {
    }

    /**
     * Whether the app has payment links, which decides if the drawer offers them.
     */
    public void setHasPaymentLinks(boolean hasPaymentLinks) {
        navigationDrawer.setPaymentLinksVisible(hasPaymentLinks);
    }

    /**
     * Hides the screen's content behind a not-found message until the screen resumes; the
     * content's views stay in place, so the screen's fields still reach them.
     */
    public void showNotFoundState() {
        notFoundMessage = new TextView(this);
        notFoundMessage.setText(R.string.not_found_message);
        notFoundMessage.setGravity(Gravity.CENTER);
        int padding = DimensionUtils.dpToPx(16);
        notFoundMessage.setPadding(padding, padding, padding, padding);
        for (int i = 0; i < contentFrame.getChildCount(); i++) {
            contentFrame.getChildAt(i).setVisibility(View.GONE);
        }
        contentFrame.addView(notFoundMessage, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
