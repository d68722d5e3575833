/*
 * Lists the app's payment links, lets the user filter them by name, and returns to the business
 * screen on back. Each onResume clears the list and sends an asynchronous request whose callback
 * posts a PaymentLinkListEvent on the EventBus. onFetchPaymentLinkListEvent receives it on the
 * main thread and turns it into a list, an empty state, unauthorized handling, a not-found state
 * or a toast. The activity is subscribed only between onStart and onStop, and paymentLinks, set by
 * that handler, is what onQueryTextChange filters.
 */
package com.vellaza.businesscenterlib.activity;

import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.utils.ButtonStyles;
import com.vellaza.baselib.utils.DimensionUtils;
import com.vellaza.baselib.utils.SessionManager;
import com.vellaza.baselib.model.payment_link_model.PaymentLink;
import com.vellaza.baselib.model.payment_link_model.PaymentLinkModel;
import com.vellaza.baselib.ui.LoadingDialog;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.adapter.PaymentLinkAdapter;
import com.vellaza.businesscenterlib.event.PaymentLinkListEvent;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PaymentLinkListActivity extends BaseActivity implements SearchView.OnQueryTextListener {

    private ApiService apiService = ApiProvider.getApiService();
    SessionManager session;
    /**
     * Full list from the last successful fetch; searching filters a copy and leaves this list
     * unchanged.
     */
    List<PaymentLink> paymentLinks;
    private RecyclerView recyclerView;
    private PaymentLinkAdapter adapter;
    LinearLayoutManager layoutManager;
    private RelativeLayout paymentLinksContainer;
    private LinearLayout errorLayout;
    private ApplicationTextView responseMessageView;
    private ImageView responseStatusIcon;
    private ApplicationButton allFormsButton;
    /**
     * Set to true on a 404 response.
     */
    boolean isNotFound;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_payment_links;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = new SessionManager(this);
        navigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.payment_links));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.OneTimePaymet_Recyclerview);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        paymentLinksContainer = (RelativeLayout) findViewById(R.id.relative_layout_paymentlinks);
        errorLayout = (LinearLayout) findViewById(R.id.llErrorLayout);
        responseMessageView = (ApplicationTextView) findViewById(R.id.txtResponseMessage);
        responseStatusIcon = (ImageView) findViewById(R.id.icResponseStatus);
        allFormsButton = (ApplicationButton) findViewById(R.id.btnAllForms);
        StateListDrawable drawable = ButtonStyles.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        allFormsButton.setBackground(drawable);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        navigateToBusinessActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        scheduleRefresh(10L);
        DimensionUtils.trackScreen(this, "PaymentLinkList", null, null);
        // Cleared before the fetch, so a search typed while the request is in flight filters an
        // empty list rather than the previous results.
        paymentLinks = new ArrayList<>();
        fetchPaymentLinks(appId);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_business_center, menu);
        // The shared business-center menu is reused with its history item hidden, leaving the
        // search action.
        menu.findItem(R.id.business_category_history).setVisible(false);
        SearchView searchView = (SearchView) menu.findItem(R.id.business_category_search).getActionView();
        searchView.setQueryHint("Search");
        searchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so the SearchView takes no default action;
        // filtering has already happened as the text changed.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Matching is a case-insensitive substring test on the name: "rent" matches "Monthly
        // Rent", and an empty query matches every link, restoring the full list.
        String userInput = newText.toString().toLowerCase();

        final List<PaymentLink> newList = new ArrayList<>();

        for (PaymentLink paymentLink : paymentLinks) {
            if (paymentLink.getName().toLowerCase().contains(userInput)) {
                newList.add(paymentLink);
            }
        }
        // A new adapter over the filtered copy is set on each change; the query callback already
        // runs on the main thread, so runOnUiThread runs the block at once.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter = new PaymentLinkAdapter(PaymentLinkListActivity.this, newList);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }
        });
        return true;
    }

    private void fetchPaymentLinks(String appId) {
        LoadingDialog.show(this);
        // The authorization header joins the session token and mobile number into one Token value.
        String token_str = "Token token=" + session.getToken() + ",mobile_number=" + session.getMobileNumber();
        Call<PaymentLinkModel> call = apiService.getPaymentLinks(token_str, appId);
        // Both outcomes dismiss the loading dialog and post a PaymentLinkListEvent: success
        // carries the links and its code, an error response carries null links with its HTTP code,
        // and a network failure uses code 0.
        call.enqueue(new Callback<PaymentLinkModel>() {
            @Override
            public void onResponse(Call<PaymentLinkModel> call, Response<PaymentLinkModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new PaymentLinkListEvent(response.body().getPaymentLinks(), response.code()));
                } else {
                    EventBus.getDefault().post(new PaymentLinkListEvent(null, response.code()));
                }
            }

            @Override
            public void onFailure(Call<PaymentLinkModel> call, Throwable t) {
                LoadingDialog.dismiss();
                EventBus.getDefault().post(new PaymentLinkListEvent(null, 0));
            }
        });
    }

    public void navigateToBusinessActivity() {
        Intent intent = new Intent(this, BusinessActivity.class);
        intent.putExtra("is_from_list", true);
        startActivity(intent);
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFetchPaymentLinkListEvent(final PaymentLinkListEvent event) {
        // Both 200 and 201 count as success. A non-empty list is stored in paymentLinks, so later
        // searches filter it, and is shown through a new adapter.
        if (event.getStatusCode() == 200 || event.getStatusCode() == 201) {
            if (event.getPaymentLinks().size() > 0) {
                setHasPaymentLinks(true);
                paymentLinks = event.getPaymentLinks();
                adapter = new PaymentLinkAdapter(PaymentLinkListActivity.this, paymentLinks);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                // An empty result clears the has-links flag, and the panel's back button leads to
                // BusinessActivity through onBackPressed.
                setHasPaymentLinks(false);
                paymentLinksContainer.setVisibility(View.GONE);
                // The empty-state panel with its back button takes the hidden container's place,
                // for signed-in and signed-out sessions alike.
                errorLayout.setVisibility(View.VISIBLE);
                responseStatusIcon.setImageResource(R.drawable.ic_empty_state);
                responseMessageView.setText(getResources().getString(R.string.nts_header_payment_links));
                allFormsButton.setText(getResources().getString(R.string.back));
                allFormsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
            }
        } else if (event.getStatusCode() == 401) {
            // A 401 goes to the base activity's unauthorized handling.
            handleUnauthorized();
        } else if (event.getStatusCode() == 404) {
            isNotFound = true;
            // The layout is inflated again, and its views bound, before the not-found state is
            // shown, so the next resume's list and later searches reach views on screen.
            setContentView(getLayoutId());
            initViews();
            showNotFoundState();
        } else {
            // Any other code shows a toast: code 0, posted on network failure, shows the
            // no-internet text, and anything else, such as 500, shows the generic failure text.
            String message = getResources().getString(R.string.api_request_failed);
            if (event.getStatusCode() == 0) {
                message = getResources().getString(R.string.no_internet);
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Because registration runs from onStart to onStop, a fetch that completes while the
        // activity is stopped reaches no handler here; the next onResume fetches again.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onPause() {
        // A request still in flight when the screen is left would otherwise keep the loading
        // dialog up until its callback runs.
        LoadingDialog.dismiss();
        super.onPause();
    }
}
