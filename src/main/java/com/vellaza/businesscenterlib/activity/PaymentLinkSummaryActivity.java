/*
 * Shows one payment link's name and price, fills a billing address field, and submits an order
 * made from that address, a comment, the order type and the link's price. The address comes from a
 * value kept by PaymentLinksDetailAcivity. Failing that, the screen turns a device location into a
 * queued AddressRequest job and writes the address from any AddressEvent it receives into the
 * field. Both event handlers receive events from the default EventBus only while the screen is
 * registered, between onStart and onStop. Every outcome that changes the screen swaps the comment
 * form for a status panel with an image and a message, and onBackPressed hands the typed address
 * back to PaymentLinksDetailAcivity.
 */
package com.vellaza.businesscenterlib.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.birbit.android.jobqueue.JobManager;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.RequestManager;
import com.vellaza.baselib.utils.ButtonStyles;
import com.vellaza.baselib.utils.CurrencyFormatter;
import com.vellaza.baselib.utils.DimensionUtils;
import com.vellaza.baselib.utils.LocationHelper;
import com.vellaza.baselib.utils.SessionManager;
import com.vellaza.baselib.event.AddressEvent;
import com.vellaza.baselib.job.AddressRequest;
import com.vellaza.baselib.model.create_order_model.CreateOrderModel;
import com.vellaza.baselib.model.create_order_model.OrderStatus;
import com.vellaza.baselib.model.payment_link_model.PaymentLink;
import com.vellaza.baselib.model.post_order_payment_link_model.PaymentLinkOrder;
import com.vellaza.baselib.model.post_order_payment_link_model.PaymentLinkOrderModel;
import com.vellaza.baselib.ui.LoadingDialog;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.event.PaymentLinkOrderEvent;
import com.vellaza.businesscenterlib.job.PaymentLinkOrderRequest;
import com.vellaza.businesscenterlib.productdetail.NoInternetDialog;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextInputEditText;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that summarises one payment link before an order is placed. When REQUEST_TYPE_STRING is
 * "request", the order is queued through the job manager and its result arrives as a
 * PaymentLinkOrderEvent. Any other value sends a buy-now order straight to the API.
 */
public class PaymentLinkSummaryActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Show the link name, or "-" when it is null or empty, and the formatted price.
     */
    private ApplicationTextView nameView, priceView;

    //view
    private ApplicationTextInputEditText billingAddressInput, commentInput;
    /**
     * initViews shows only one of requestButton and buyNowButton, chosen from requestType.
     * viewOrderButton gets its click listener only after a successful queued order.
     */
    private ApplicationButton requestButton, buyNowButton, viewOrderButton;
    private RelativeLayout commentLayout;
    /**
     * After an outcome, submissionStatusLayout replaces commentLayout. amountLayout is made
     * invisible when the link has no positive price.
     */
    private LinearLayout submissionStatusLayout, amountLayout;
    private ImageView successImage;
    private ApplicationTextView thankYouText, thankYouMessageText;

    //variables
    String title, requestType;

    /**
     * Read from the intent bundle; initViews and both submission paths read its name, id and
     * price, so the caller must supply it.
     */
    PaymentLink paymentLink;


    /**
     * Supplies the token and mobile number that both submission paths send with the order.
     */
    SessionManager userSession;

    /**
     * Used only by the buy-now path; the request path goes through jobManager instead.
     */
    private ApiService apiService = ApiProvider.getApiService();

    /**
     * Shared queue from RequestManager that runs the PaymentLinkOrderRequest and AddressRequest
     * jobs in the background.
     */
    JobManager jobManager;

    /**
     * Ties the requestPermissions call in checkLocationPermissions to the matching case in
     * onRequestPermissionsResult.
     */
    private final int locationPermissionCode = 101;


    @Override
    protected int getLayoutId() {
        // Layout that holds every view id looked up in initViews.
        return R.layout.activity_payment_link_comment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Title and payment link travel in a nested bundle under "BUNDLE", while the request type
        // is a top-level extra, so a caller must supply both.
        Bundle bundle = this.getIntent().getBundleExtra("BUNDLE");
        title = bundle.getString("TITLE");
        paymentLink = bundle.getParcelable("PAYMENTLINK_OBJECT");
        requestType = getIntent().getStringExtra("REQUEST_TYPE_STRING");
        // Turns off the drawer indicator so the toolbar shows an up arrow, which
        // onOptionsItemSelected treats as back.
        navigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Runs after the extras are read, because initViews reads paymentLink and requestType.
        initViews();
    }


    private void initViews() {
        // Created here, before any click or location callback can use them.
        userSession = new SessionManager(PaymentLinkSummaryActivity.this);
        jobManager = RequestManager.getInstance().getJobManager();

        commentLayout = (RelativeLayout) findViewById(R.id.rlPamentLinkComment);
        submissionStatusLayout = (LinearLayout) findViewById(R.id.llSubmissionStatus);
        successImage = (ImageView) findViewById(R.id.imgSuccessImage);
        thankYouText = (ApplicationTextView) findViewById(R.id.txtThankyou);
        amountLayout = (LinearLayout) findViewById(R.id.llAmount);
        thankYouMessageText = (ApplicationTextView) findViewById(R.id.txtThankYouMessage);
        viewOrderButton = (ApplicationButton) findViewById(R.id.btnViewOrder);

        // Gives the view-order button a pressed-state background built from the primary color.
        StateListDrawable shapeDrawable = ButtonStyles.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        viewOrderButton.setBackground(shapeDrawable);

        nameView = (ApplicationTextView) findViewById(R.id.txtName);
        // A null or "" name shows "-"; any other name is shown as is.
        nameView.setText((paymentLink.getName() == null || paymentLink.getName().equals("")) ? "-" : paymentLink.getName());

        priceView = (ApplicationTextView) findViewById(R.id.txtProductPrice);
        // A missing, zero or negative price hides the amount row with INVISIBLE, which keeps its
        // space in the layout. A price of 250 shows CurrencyFormatter's text for 250.
        if (paymentLink.getPrice() != null && paymentLink.getPrice() > 0) {
            amountLayout.setVisibility(View.VISIBLE);
            priceView.setText(CurrencyFormatter.format(paymentLink.getPrice()));
        } else {
            amountLayout.setVisibility(View.INVISIBLE);
        }
        billingAddressInput = (ApplicationTextInputEditText) findViewById(R.id.edtBillingAddress);
        commentInput = (ApplicationTextInputEditText) findViewById(R.id.edtComments);
        requestButton = (ApplicationButton) findViewById(R.id.btnRequest);

        // The request button uses a two-color selector, while buy now gets the orange state list
        // below.
        StateListDrawable shapeDrawable1 = ButtonStyles.getTwoColorSelector(getResources().getColor(R.color.background_tertiary), getResources().getColor(R.color.header_border_background));
        requestButton.setBackground(shapeDrawable1);


        buyNowButton = (ApplicationButton) findViewById(R.id.btnBuyNow);

        StateListDrawable shapeDrawable2 = ButtonStyles.createStateListDrawable(getResources().getColor(R.color.user_color_primary_orange));
        buyNowButton.setBackground(shapeDrawable2);

        // Only the exact string "request" shows the request button; any other value shows buy now
        // instead.
        if (requestType.equals("request")) {
            requestButton.setVisibility(View.VISIBLE);
            buyNowButton.setVisibility(View.GONE);
        } else {
            requestButton.setVisibility(View.GONE);
            buyNowButton.setVisibility(View.VISIBLE);
        }

        // Both buttons share onClick, which tells them apart by view id.
        requestButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);

        // Runs last, so billingAddressInput already exists when a saved or resolved address is
        // written into it.
        fillBillingAddress();
    }

    /**
     * Queues the order as a PaymentLinkOrderRequest job, with no network check or price cap. The
     * loading dialog shown here stays until onPaymentLinkOrderEvent, onPause or onResume dismisses
     * it.
     */
    private void submitPaymentRequest() {
        LoadingDialog.show(this);
        PaymentLinkOrderModel paymentLinkOrderModel = new PaymentLinkOrderModel();
        PaymentLinkOrder paymentLinkOrder = new PaymentLinkOrder();
        paymentLinkOrder.setAppuser_comment(commentInput.getText().toString());
        paymentLinkOrder.setBilling_address(billingAddressInput.getText().toString());
        paymentLinkOrder.setOrder_type(requestType);
        paymentLinkOrder.setSelling_price(paymentLink.getPrice());
        paymentLinkOrderModel.setPaymentLinkOrder(paymentLinkOrder);
        // The job gets the token and mobile number as separate values, whereas submitBuyNowOrder
        // joins them into one header string itself.
        jobManager.addJobInBackground(new PaymentLinkOrderRequest(userSession.getToken(), userSession.getMobileNumber(), paymentLink.getId(), paymentLinkOrderModel));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow goes through onBackPressed, so the address is saved there as well; the
        // method returns true for every item.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();

        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears a loading dialog left over from before the pause, then logs the view under
        // "PaymentLinkCommentReview".
        LoadingDialog.dismiss();
        DimensionUtils.trackScreen(PaymentLinkSummaryActivity.this, "PaymentLinkCommentReview", null, null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses the loading dialog whenever the screen leaves the foreground, even if a queued
        // order is still running.
        LoadingDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registration spans onStart to onStop, so events posted while the screen is stopped do
        // not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        // Unregisters before super.onStop, pairing each registration made in onStart.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * MAIN thread mode lets the handler write to the view. An event with a null address leaves the
     * field as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAddressEvent(AddressEvent addressEvent) {
        if (addressEvent.getAddress() != null) {
            billingAddressInput.setText(addressEvent.getAddress());
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPaymentLinkOrderEvent(PaymentLinkOrderEvent event) {
        LoadingDialog.dismiss();
        // 200 and 201 both count as success. 401 goes to handleUnauthorized, and 504 shows the
        // saved-offline panel. For 404 and 0, the handler only dismisses the dialog and leaves the
        // form in place. Every other code shows the error panel and a toast.
        if (event.getStatusCode() == 200 || event.getStatusCode() == 201) {
            // Final so the click listener below can read the created order's ids.
            final OrderStatus orderStatus = event.getOrderStatus();

            commentLayout.setVisibility(View.GONE);
            submissionStatusLayout.setVisibility(View.VISIBLE);
            thankYouMessageText.setText(getResources().getString(R.string.payment_request_sent_successfully));
            successImage.setImageResource(R.drawable.ic_thank_you);
            viewOrderButton.setVisibility(View.VISIBLE);
            // The listener is set only here, so the button does nothing before a successful order.
            viewOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent orderTrackIntent = new Intent(PaymentLinkSummaryActivity.this, ProductHistoryDetailActivity.class);
                    orderTrackIntent.putExtra("SCREEN_TYPE", "payment_link");
                    // ORDER_ID carries the display id, and PRODUCT_ID carries the order's own id;
                    // the payment link id and requestType travel with them.
                    orderTrackIntent.putExtra("ORDER_ID", orderStatus.getDisplayId());
                    orderTrackIntent.putExtra("PRODUCT_ID", orderStatus.getId());
                    orderTrackIntent.putExtra("PAYMENT_LINK_ID", paymentLink.getId());
                    orderTrackIntent.putExtra("PAYMENT_BOOLEAN", true);
                    orderTrackIntent.putExtra("order_type", requestType);

                    startActivity(orderTrackIntent);
                    // Finishing means back from the detail screen does not return to this summary.
                    finish();

                }
            });

        } else if (event.getStatusCode() == 401) {
            handleUnauthorized();

        } else if (event.getStatusCode() == 504) {
            // The panel changes without a view-order button, since no order status is read in this
            // case.
            commentLayout.setVisibility(View.GONE);
            submissionStatusLayout.setVisibility(View.VISIBLE);
            thankYouMessageText.setText(getResources().getString(R.string.payment_request_saved_offline));
            successImage.setImageResource(R.drawable.ic_saved_offline);

        } else if (event.getStatusCode() == 404) {

        } else if (event.getStatusCode() == 0) {

        } else {
            commentLayout.setVisibility(View.GONE);
            submissionStatusLayout.setVisibility(View.VISIBLE);
            successImage.setImageResource(R.drawable.ic_went_wrong);
            thankYouMessageText.setText(getResources().getString(R.string.oops_something_went_wrong));
            Toast.makeText(PaymentLinkSummaryActivity.this, getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void showNoInternetDialog() {
        NoInternetDialog dialog = new NoInternetDialog();
        dialog.show(getSupportFragmentManager(), "Connect To internet");
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, so only btnRequest and btnBuyNow react.
        int id = v.getId();

        if (id == R.id.btnRequest) {
            // Submits at once, without the network check or the price cap that buy now applies.
            submitPaymentRequest();
        } else if (id == R.id.btnBuyNow) {
            if (DimensionUtils.isNetworkAvailable()) {
                // The network check and the price cap apply only to buy now. A price of exactly
                // 1,000,000 passes, and 1,000,001 shows the limit toast. A link without a price
                // is under the cap.
                if (paymentLink.getPrice() == null || paymentLink.getPrice() <= 1_000_000) {
                    submitBuyNowOrder();

                } else {
                    Toast.makeText(PaymentLinkSummaryActivity.this, getResources().getString(R.string.maximum_amount_reached), Toast.LENGTH_SHORT).show();
                }
            } else {
                // Shown instead of sending when no network is available; nothing is submitted.
                showNoInternetDialog();
            }

        }
    }

    /**
     * Builds the same order as submitPaymentRequest but posts it straight through Retrofit's
     * enqueue, whose callbacks run on the Android main thread. No PaymentLinkOrderEvent is
     * involved, so the result is handled only in the callbacks below.
     */
    public void submitBuyNowOrder() {
        PaymentLinkOrderModel paymentLinkOrderModel = new PaymentLinkOrderModel();
        final PaymentLinkOrder paymentLinkOrder = new PaymentLinkOrder();
        paymentLinkOrder.setAppuser_comment(commentInput.getText().toString());
        paymentLinkOrder.setBilling_address(billingAddressInput.getText().toString());
        paymentLinkOrder.setOrder_type(requestType);
        paymentLinkOrder.setSelling_price(paymentLink.getPrice());
        paymentLinkOrderModel.setPaymentLinkOrder(paymentLinkOrder);
        LoadingDialog.show(this);
        // A token "T" and mobile number "M" give the header "Token token=T,mobile_number=M".
        String token = "Token token=" + userSession.getToken() + ","
                + "mobile_number=" + userSession.getMobileNumber();

        apiService.createPaymentLinkOrder(token, paymentLink.getId(), paymentLinkOrderModel).enqueue(new Callback<CreateOrderModel>() {
            @Override
            public void onResponse(Call<CreateOrderModel> call, Response<CreateOrderModel> response) {
                LoadingDialog.dismiss();
                // On any 2xx response, the screen only shows a toast and the comment form stays
                // visible.
                if (response.isSuccessful()) {
                    // online payment is not enabled, so the created order is not used further
                    response.body().getOrderStatus();
                    Toast.makeText(PaymentLinkSummaryActivity.this, "Payment not enabled ", Toast.LENGTH_SHORT).show();
                } else {
                    // A non-2xx response shows the error panel without a toast.
                    commentLayout.setVisibility(View.GONE);
                    submissionStatusLayout.setVisibility(View.VISIBLE);
                    successImage.setImageResource(R.drawable.ic_went_wrong);
                    thankYouMessageText.setText(getResources().getString(R.string.oops_something_went_wrong));
                }

            }

            @Override
            public void onFailure(Call<CreateOrderModel> call, Throwable t) {
                // A transport failure shows the same error panel as a non-2xx response.
                LoadingDialog.dismiss();
                commentLayout.setVisibility(View.GONE);
                submissionStatusLayout.setVisibility(View.VISIBLE);
                successImage.setImageResource(R.drawable.ic_went_wrong);
                thankYouMessageText.setText(getResources().getString(R.string.oops_something_went_wrong));
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Keeps the trimmed address in PaymentLinksDetailAcivity, where fillBillingAddress reads
        // it first the next time the screen opens.
        PaymentLinksDetailAcivity.saveBillingAddress(billingAddressInput.getText().toString().trim());
        finish();
    }

    // reuses the address kept from the detail screen, else resolves one from the current location
    private void fillBillingAddress() {

        // A null or empty saved address falls through to the location lookup.
        if (PaymentLinksDetailAcivity.getSavedBillingAddress() != null && !PaymentLinksDetailAcivity.getSavedBillingAddress().isEmpty()) {
            billingAddressInput.setText(PaymentLinksDetailAcivity.getSavedBillingAddress());

        } else {


            // When a permission is missing, checkLocationPermissions requests it and returns
            // false. The result comes back through onRequestPermissionsResult, which calls this
            // method again once both are granted.
            if (checkLocationPermissions()) {
                if (!LocationHelper.isLocationEnabled()) {
                    // If location is off, the user is asked to enable it, and a location is still
                    // requested right after.
                    LocationHelper.enableLocation(PaymentLinkSummaryActivity.this, 0);
                }


                // Final so the callback can fall back to its last known location.
                final LocationHelper locationHelper = new LocationHelper(PaymentLinkSummaryActivity.this);

                LocationHelper.requestLocation(new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocationResult(Location location) {
                        // Order of fallbacks: use the fresh location, else the last known
                        // location, else clear the field and tell the user. A found location is
                        // only queued as an AddressRequest, and the field is not filled here.
                        if (location != null) {

                            jobManager.addJobInBackground(new AddressRequest(location.getLatitude(), location.getLongitude(), -1, -1));


                        } else if (locationHelper.getLastLocation() == null) {

                            billingAddressInput.setText("");
                            Toast.makeText(PaymentLinkSummaryActivity.this, "Unable to fetch location", Toast.LENGTH_SHORT).show();

                        } else {
                            Location lastLocation = locationHelper.getLastLocation();
                            jobManager.addJobInBackground(new AddressRequest(lastLocation.getLatitude(), lastLocation.getLongitude(), -1, -1));
                        }
                    }
                }, PaymentLinkSummaryActivity.this);


            }
        }
    }

    /**
     * Returns true only when both fine and coarse location are already granted. Otherwise it
     * requests just the missing ones under locationPermissionCode and returns false, so the caller
     * must not go on to read a location.
     */
    public boolean checkLocationPermissions() {
        int permissionLocation = ContextCompat.checkSelfPermission(PaymentLinkSummaryActivity.this,
                Manifest.permission.ACCESS_FINE_LOCATION);
        int permissionLocationCoarse = ContextCompat.checkSelfPermission(PaymentLinkSummaryActivity.this,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (permissionLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (permissionLocationCoarse != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // If only coarse is granted, the array holds just ACCESS_FINE_LOCATION.
            ActivityCompat.requestPermissions(PaymentLinkSummaryActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), locationPermissionCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Map<String, Integer> perms = new HashMap<>();
        switch (requestCode) {
            case locationPermissionCode:
                // Both entries start as granted, so a permission left out of this request because
                // it was already held does not fail the check. The results then overwrite the
                // requested entries: if only fine was requested and denied, fine maps to denied,
                // coarse stays granted, and no address is filled.
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // An empty result array, as when the request is cancelled, skips the check
                // entirely.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                            && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        // With both permissions granted, the address lookup runs again from the
                        // start.
                        fillBillingAddress();
                    }
                }
                break;
            default:
                break;
        }
    }

}
