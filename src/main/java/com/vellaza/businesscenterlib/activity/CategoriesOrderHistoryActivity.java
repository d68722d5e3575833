/*
 * Shows an order history screen whose content is a payment fragment, a request fragment, or an
 * empty-state panel, chosen by the hasRequests and hasPayments flags. onCreate reads the screen
 * type and payment link id from the launching intent, then initViews binds the views and setupTabs
 * builds two tabs, one tab, or none. Every fragment goes through showFragment, which passes both
 * intent values to it as arguments and places it in the frame container. With two tabs, tab
 * selection, by touch or through highlightTab, drives showFragmentForTab, and every touch is also
 * handed to a keyboard helper.
 */
package com.vellaza.businesscenterlib.activity;

import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.utils.ButtonStyles;
import com.vellaza.baselib.utils.DimensionUtils;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.productdetail.PaymentFragment;
import com.vellaza.businesscenterlib.productdetail.RequestFragment;
import com.vellaza.businesscenterlib.utils.TabSelectionCallback;
import com.vellaza.businesscenterlib.utils.TouchKeyboardHelper;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

public class CategoriesOrderHistoryActivity extends BaseActivity implements TabSelectionCallback {

    /**
     * Screen type from the intent, null when the extra is absent; forwarded to each fragment and
     * used by onResume to pick the tracked screen name.
     */
    String screenType;

    PaymentFragment paymentFragment;
    RequestFragment requestFragment;
    /**
     * Payment link id from the intent, 0 when the extra is missing; forwarded to each fragment and
     * sent with screen tracking for the payment link screen type.
     */
    int paymentLinkId;

    private TabLayout tabLayout;
    private ApiService apiService = ApiProvider.getApiService();
    private LinearLayout errorLayout;
    private ApplicationTextView responseMessageView;
    private ImageView responseStatusIcon;
    private ApplicationButton allFormsButton;
    private TouchKeyboardHelper touchHelper;
    private LinearLayout linearTabLayout;
    /**
     * Choose which branch setupTabs takes; with these initial values it builds a single request
     * tab with no tab listener.
     */
    boolean hasRequests = true, hasPayments = false;

    /**
     * Maps a tab index to its fragment: 0 is payments, 1 is requests, and any other index does
     * nothing. Only the listener calls this, and it is attached only when both fragments are
     * created.
     */
    private void showFragmentForTab(int position) {
        Fragment mFragment;
        switch (position) {
            case 0:
                mFragment = paymentFragment;
                break;
            case 1:
                mFragment = requestFragment;
                break;
            default:
                return;
        }
        showFragment(mFragment);
    }

    private void initViews() {
        errorLayout = (LinearLayout) findViewById(R.id.llErrorLayout);
        responseMessageView = (ApplicationTextView) findViewById(R.id.txtResponseMessage);
        responseStatusIcon = (ImageView) findViewById(R.id.icResponseStatus);
        allFormsButton = (ApplicationButton) findViewById(R.id.btnAllForms);
        StateListDrawable drawable = ButtonStyles.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        allFormsButton.setBackground(drawable);
        linearTabLayout = (LinearLayout) findViewById(R.id.llLinearTabLayout);
        tabLayout = (TabLayout) findViewById(R.id.tabs);
        this.touchHelper = new TouchKeyboardHelper(this, this);
        setupTabs();
    }

    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragmentForTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void setupTabs() {

        if (hasRequests && hasPayments) {
            // The listener is attached before the tabs are added because adding the payment tab
            // with selected set to true fires onTabSelected, which shows the payment fragment;
            // attached afterwards, the screen would open with an empty container.
            setupTabListener();
            paymentFragment = new PaymentFragment();
            requestFragment = new RequestFragment();
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.business_center_payment_s)), true);
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.business_center_request_s)));
        } else if (hasRequests) {
            requestFragment = new RequestFragment();
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.business_center_request_s)), true);
            showFragment(requestFragment);
        } else if (hasPayments) {
            paymentFragment = new PaymentFragment();
            tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.business_center_payment_s)), true);
            showFragment(paymentFragment);
        } else {
            linearTabLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            responseStatusIcon.setImageResource(R.drawable.ic_empty_state);
            responseMessageView.setText(getResources().getString(R.string.nothing_to_show));
            allFormsButton.setText(getResources().getString(R.string.back));
            allFormsButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }

    public void showFragment(Fragment mFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fresh Bundle replaces any earlier arguments each time; its keys are the same ones
        // onCreate reads from the intent.
        Bundle args = new Bundle();
        args.putString("SCREEN_TYPE", screenType);
        args.putInt("PAYMENT_LINK_ID", paymentLinkId);
        mFragment.setArguments(args);
        // With two tabs, replace keeps only one fragment in the container as the user switches. A
        // single tab is shown once, but replace also takes the place of the fragment that the
        // fragment manager restores when the screen is recreated. With neither flag set, the
        // transaction commits empty.
        if (hasRequests && hasPayments) {
            transaction.replace(R.id.frame_container, mFragment);
        } else if (hasRequests || hasPayments) {
            transaction.replace(R.id.frame_container, mFragment);
        }
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_category_order_history;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read before initViews, since a single-tab setup calls showFragment at
        // once and packs these values into the fragment's arguments.
        screenType = getIntent().getStringExtra("SCREEN_TYPE");
        paymentLinkId = getIntent().getIntExtra("PAYMENT_LINK_ID", 0);
        // The drawer indicator is turned off so the toolbar shows the up arrow, which
        // onOptionsItemSelected treats as back.
        navigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.business_center_order_history));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes back, and every item, home or not, is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // equals is called on the literal, so a null screen type takes the product branch.
        // Example: screen type payment_link with link id 42 tracks PaymentLinkOrderHistoryList
        // with "42".
        if ("payment_link".equals(screenType))
            DimensionUtils.trackScreen(this, "PaymentLinkOrderHistoryList", String.valueOf(paymentLinkId), null);
        else
            DimensionUtils.trackScreen(this, "ProductOrderHistoryList", null, null);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void highlightTab(int position) {
        // Position 3 moves from tab 1 to tab 0, position 4 moves from tab 0 to tab 1 when a second
        // tab exists, and other positions are ignored. With two tabs, select fires the listener,
        // so highlightTab(3) while requests is showing swaps in the payment fragment.
        switch (position) {
            case 3:
                if (tabLayout != null && tabLayout.getSelectedTabPosition() == 1) {
                    tabLayout.getTabAt(0).select();
                }
                break;
            case 4:
                if (tabLayout != null && tabLayout.getSelectedTabPosition() == 0 && tabLayout.getTabCount() > 1) {
                    tabLayout.getTabAt(1).select();
                }
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The helper sees each touch before normal dispatch, including touches a child view later
        // consumes.
        touchHelper.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
