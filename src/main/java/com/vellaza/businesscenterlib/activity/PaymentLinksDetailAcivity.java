/*
 * Reads the payment link from the intent, titles the toolbar with its name and fills the name,
 * price and description views. The price and description views are hidden when they have nothing
 * to show. Both buttons open PaymentLinkSummaryActivity for the same link and differ only in the
 * request type they pass. The options menu opens the order history with this link's id.
 */
package com.vellaza.businesscenterlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.payment_link_model.PaymentLink;
import com.vellaza.baselib.utils.CurrencyFormatter;
import com.vellaza.businesscenterlib.R;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

/**
 * Shows one payment link, passed as the PAYMENTLINK_OBJECT extra, and leads to its request or
 * buy-now summary. The billing address typed on the summary is kept here for the next visit.
 */
public class PaymentLinksDetailAcivity extends BaseActivity implements View.OnClickListener {

    /**
     * One static value for the process, shared by every link and every instance of this screen
     * rather than stored per link.
     */
    private static String savedBillingAddress;

    /**
     * Set in onCreate from the PAYMENTLINK_OBJECT extra; callers must supply it, because onCreate
     * reads its name straight away.
     */
    PaymentLink paymentLink;

    public static void saveBillingAddress(String address) {
        savedBillingAddress = address;
    }

    public static String getSavedBillingAddress() {
        return savedBillingAddress;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_links_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentLink = getIntent().getParcelableExtra("PAYMENTLINK_OBJECT");
        navigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
        toolbar.setTitle(paymentLink.getName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    private void initViews() {
        ApplicationTextView nameText = (ApplicationTextView) findViewById(R.id.txtName);
        // A null or empty name is shown as "-".
        nameText.setText((paymentLink.getName() == null || paymentLink.getName().isEmpty()) ? "-" : paymentLink.getName());
        ApplicationTextView priceText = (ApplicationTextView) findViewById(R.id.txtPrice);
        // The price shows only when it is present and above 0: 12.5 shows "$12.50", while 0 or
        // null hides the view.
        if (paymentLink.getPrice() != null && paymentLink.getPrice() > 0) {
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(CurrencyFormatter.format(paymentLink.getPrice()));
        } else {
            priceText.setVisibility(View.GONE);
        }
        ApplicationTextView descriptionText = (ApplicationTextView) findViewById(R.id.txtDescription);
        if (paymentLink.getDescription() != null && !paymentLink.getDescription().isEmpty()) {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionText.setText(paymentLink.getDescription());
        } else {
            descriptionText.setVisibility(View.GONE);
        }
        ApplicationButton requestButton = (ApplicationButton) findViewById(R.id.btnRequest);
        requestButton.setOnClickListener(this);
        ApplicationButton buyNowButton = (ApplicationButton) findViewById(R.id.btnBuyNow);
        buyNowButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Neither button checks the price, so a link without one can still reach the buy-now
        // summary.
        if (v.getId() == R.id.btnRequest) {
            openSummary("request");
        } else if (v.getId() == R.id.btnBuyNow) {
            openSummary("payment");
        }
    }

    /**
     * Starts PaymentLinkSummaryActivity for this link with the given request type.
     */
    private void openSummary(String requestType) {
        Bundle bundle = new Bundle();
        // The link and its name travel in a nested bundle under "BUNDLE", while the request type
        // sits directly on the intent, so the summary reads from both places.
        bundle.putString("TITLE", paymentLink.getName());
        bundle.putParcelable("PAYMENTLINK_OBJECT", paymentLink);
        Intent intent = new Intent(this, PaymentLinkSummaryActivity.class);
        intent.putExtra("BUNDLE", bundle);
        intent.putExtra("REQUEST_TYPE_STRING", requestType);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_business_center, menu);
        // Search is hidden here, as on the product list.
        menu.findItem(R.id.business_category_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.business_category_history) {
            Intent intent = new Intent(this, CategoriesOrderHistoryActivity.class);
            // History opens in payment link mode with this link's id, whereas the product list
            // passes "products" and no id.
            intent.putExtra("SCREEN_TYPE", "payment_link");
            intent.putExtra("PAYMENT_LINK_ID", paymentLink.getId());
            startActivity(intent);
        }
        // Returns true for every item, handled or not.
        return true;
    }
}
