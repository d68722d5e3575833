/*
 * Sets up the inherited toolbar with this screen's title and an up arrow. Both buttons go through
 * one onClick, which tells them apart by view id: one opens CategoriesListPaymentActivity and the
 * other PaymentLinkListActivity.
 */
package com.vellaza.businesscenterlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.businesscenterlib.R;
import com.vellaza.language.widget.ApplicationButton;

/**
 * Home screen of the business center. It leads to the product list and to the payment links.
 */
public class BusinessActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_business;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        toolbar.setTitle(getResources().getString(R.string.home_business_center));
        setSupportActionBar(toolbar);
        // getSupportActionBar has a value only after setSupportActionBar above, so the toolbar
        // must be installed first.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ApplicationButton productsButton = (ApplicationButton) findViewById(R.id.btnProducts);
        productsButton.setOnClickListener(this);
        ApplicationButton paymentLinksButton = (ApplicationButton) findViewById(R.id.btnPaymentLinks);
        paymentLinksButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click from any other view does nothing.
        if (v.getId() == R.id.btnProducts) {
            startActivity(new Intent(this, CategoriesListPaymentActivity.class));
        } else if (v.getId() == R.id.btnPaymentLinks) {
            startActivity(new Intent(this, PaymentLinkListActivity.class));
        }
    }
}
