/*
 * Shows the details of one product order or payment-link order or request. onCreate reads the
 * intent extras and binds the widgets through initViews. onResume then asks ApiService for the
 * order matching screenType, and showOrder fills the views from the returned Order, with
 * formatDate turning server timestamps into readable text. screenType ("products" or
 * "payment_link") chooses the request, the tracking label, which sections are shown and where back
 * navigation goes. orderType "request" hides the payment status.
 */
package com.vellaza.businesscenterlib.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.product_history_detail_model.Order;
import com.vellaza.baselib.model.product_history_detail_model.ProductHistoryDetailModel;
import com.vellaza.baselib.ui.LoadingDialog;
import com.vellaza.baselib.utils.CurrencyFormatter;
import com.vellaza.baselib.utils.DimensionUtils;
import com.vellaza.baselib.utils.ScreenUtils;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.adapter.ProductOrderItemsAdapter;
import com.vellaza.language.widget.ApplicationTextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Widgets are plain fields bound once in initViews and filled repeatedly by showOrder, which can
 * run on every resume.
 */
public class ProductHistoryDetailActivity extends BaseActivity {
    ApplicationTextView totalAmountText, orderIdText, dateTimeText, itemCountText,
            paymentStatusText, orderStatusText, detailAmountText, orderIdLabelText;
    ImageView statusImage;
    LinearLayout commentsLayout, productCategoryLayout;
    RelativeLayout productHistoryLayout;
    RecyclerView productCategoryRecycler;
    ProductOrderItemsAdapter productOrderItemsAdapter;
    LinearLayoutManager layoutManager;
    LinearLayout amountLayout,commentLayout,itemHistoryCountLayout,paymentStatusLayout;
    ApplicationTextView commentsText;
    String orderId,screenType,orderType;
    boolean paymentFlag = false;
    int productId, paymentLinkId;
    /**
     * Resolved when the activity is constructed and shared by both load methods.
     */
    private ApiService apiService = ApiProvider.getApiService();
    /**
     * Holds the SOURCE extra, which decides whether back simply pops this screen or rebuilds a
     * list screen.
     */
    private String sourceScreen;

    @Override
    protected int getLayoutId() {
        // Supplies BaseActivity with the layout that contains every id looked up in initViews.
        return R.layout.activity_payment_request_history_detail;
    }

    @Override
    public void onBackPressed() {
        // The null check covers launches without a SOURCE extra; only a launch tagged
        // "ProductHistoryListAdapter" uses the default back behaviour.
        if (sourceScreen != null && sourceScreen.equalsIgnoreCase("ProductHistoryListAdapter")) {
            super.onBackPressed();
        } else {
            Intent intent;
            // Chooses the list screen to return to: products go to the category list and payment
            // links to the payment link list.
            if (screenType.equals("products")) {
                intent = new Intent(this, CategoriesListPaymentActivity.class);
            } else if (screenType.equals("payment_link")) {
                intent = new Intent(this, PaymentLinkListActivity.class);
            } else {
                // For any other screen type the press is swallowed and the activity stays open.
                return;
            }
            // CLEAR_TOP reuses an existing instance of the target list if it is in the stack and
            // removes the screens above it; finish ends this one as well.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // screenType and orderId are used with equals and toUpperCase below, so callers must
        // always send SCREEN_TYPE and ORDER_ID.
        screenType = getIntent().getStringExtra("SCREEN_TYPE");
        orderId = getIntent().getStringExtra("ORDER_ID");
        orderType = getIntent().getStringExtra("order_type");
        // Both screen types read PRODUCT_ID, and only payment_link also reads PAYMENT_LINK_ID; for
        // any other type both ids stay 0.
        if (screenType.equals("products")) {
            productId = getIntent().getIntExtra("PRODUCT_ID", 0);
        } else if (screenType.equals("payment_link")) {
            productId = getIntent().getIntExtra("PRODUCT_ID", 0);
            paymentLinkId = getIntent().getIntExtra("PAYMENT_LINK_ID", 0);
        }
        paymentFlag = getIntent().getBooleanExtra("PAYMENT_BOOLEAN", false);
        sourceScreen = getIntent().getStringExtra("SOURCE");
        // Turns off the drawer icon so the toolbar shows an up arrow, which onOptionsItemSelected
        // routes to onBackPressed.
        navigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
        toolbar.setTitle(orderId.toUpperCase());
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs before onResume, so the fields used by showOrder are bound before any response
        // arrives.
        initViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow takes the same path as the hardware back key; returning true marks every
        // item as handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the loading dialog if the screen is paused while a request is still running.
        LoadingDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the detail each time the screen returns
        // to the foreground.
        if (screenType.equals("products")) {
            DimensionUtils.trackScreen(ProductHistoryDetailActivity.this, "ProductHistoryDetail", String.valueOf(productId), screenType);
            loadOrderDetail(appId, productId);
        } else if (screenType.equals("payment_link")) {
            DimensionUtils.trackScreen(ProductHistoryDetailActivity.this, "PaymentLinkHistoryDetail", String.valueOf(productId), String.valueOf(paymentLinkId));
            loadPaymentLinkOrderDetail(appId, paymentLinkId, productId);
        }
    }

    private void loadOrderDetail(String appId, int prodId) {
        LoadingDialog.show(this);
        // Authorization header value in the form "Token token=T,mobile_number=M", built from the
        // session.
        String xLoginToken = "Token token=" + sessionManager.getToken() + "," + "mobile_number=" + sessionManager.getMobileNumber();
        apiService.getProductOrderDetail(xLoginToken, appId, prodId).enqueue(new Callback<ProductHistoryDetailModel>() {
            @Override
            public void onFailure(Call<ProductHistoryDetailModel> call, Throwable e1) {
                // On network failure the dialog is only closed and no order is shown.
                LoadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call<ProductHistoryDetailModel> call, Response<ProductHistoryDetailModel> response) {
                LoadingDialog.dismiss();
                // Non-success responses are ignored; the order inside a successful body goes to
                // showOrder.
                if (response.isSuccessful()) {
                    showOrder(response.body().getOrder());
                }
            }
        });
    }

    /**
     * Unlike loadOrderDetail, no loading dialog is shown, and both failures and error responses
     * leave the screen unchanged.
     */
    private void loadPaymentLinkOrderDetail(String appId, int paymentLinksId, int prodId) {
        String xLoginToken = "Token token=" + sessionManager.getToken() + "," + "mobile_number=" + sessionManager.getMobileNumber();
        apiService.getPaymentLinkOrderDetail(xLoginToken, appId, paymentLinksId, prodId).enqueue(new Callback<ProductHistoryDetailModel>() {
            @Override
            public void onFailure(Call<ProductHistoryDetailModel> call, Throwable e1) {

            }

            @Override
            public void onResponse(Call<ProductHistoryDetailModel> call, Response<ProductHistoryDetailModel> response) {
                if (response.isSuccessful()) {
                    showOrder(response.body().getOrder());
                }
            }
        });

    }

    private void initViews() {
        totalAmountText = (ApplicationTextView) findViewById(R.id.txtTotalAmountString);
        orderIdText = (ApplicationTextView) findViewById(R.id.txtOrderId);
        dateTimeText = (ApplicationTextView) findViewById(R.id.txtDateTime);
        itemCountText = (ApplicationTextView) findViewById(R.id.txtItemCount);
        paymentStatusText = (ApplicationTextView) findViewById(R.id.txtPaymentStatus);
        orderStatusText = (ApplicationTextView) findViewById(R.id.txtOrderStatus);
        detailAmountText = (ApplicationTextView) findViewById(R.id.txtDetailAmount);
        orderIdLabelText = (ApplicationTextView) findViewById(R.id.txtOrderIdText);
        amountLayout = (LinearLayout) findViewById(R.id.llAmountLayout);
        commentsText = (ApplicationTextView) findViewById(R.id.tvComments);
        // ORs in the underline flag so the paint flags already set are kept.
        commentsText.setPaintFlags(commentsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        statusImage = (ImageView) findViewById(R.id.imgStatus);
        commentsLayout = (LinearLayout) findViewById(R.id.llComments);
        commentLayout = (LinearLayout) findViewById(R.id.llCommentLayout);
        itemHistoryCountLayout = (LinearLayout) findViewById(R.id.llItemHistoryCount);
        paymentStatusLayout = (LinearLayout) findViewById(R.id.llPaymentStatus);
        productHistoryLayout = (RelativeLayout) findViewById(R.id.rlProductHistoryList);
        productCategoryLayout = (LinearLayout) findViewById(R.id.llProductCategoryList);
        productCategoryRecycler = (RecyclerView) findViewById(R.id.recyclerProductCategory);
        productCategoryRecycler.setItemAnimator(new DefaultItemAnimator());
        // Allowed because the list's size does not depend on its item contents.
        productCategoryRecycler.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        productCategoryRecycler.setLayoutManager(layoutManager);
    }

    public void showOrder(final Order order) {
        // The detail container becomes visible only once an order has arrived.
        productHistoryLayout.setVisibility(View.VISIBLE);
        totalAmountText.setText(getResources().getString(R.string.business_center_total_amount) + ":");
        orderIdText.setText(order.getDisplayId().toUpperCase());
        dateTimeText.setText(formatDate(order.getCreatedAt()));
        // A request shows the request-id label and hides payment status; any other orderType shows
        // payment success in the primary colour or failure in the danger colour.
        if (orderType.equals("request")) {
            orderIdLabelText.setText(getResources().getString(R.string.business_req_id));
            paymentStatusLayout.setVisibility(View.GONE);
        } else {
            orderIdLabelText.setText(getResources().getString(R.string.order_id));
            paymentStatusLayout.setVisibility(View.VISIBLE);
            if (order.getPayment_status()) {
                paymentStatusText.setTextColor(getResources().getColor(R.color.primary_color_one));
                paymentStatusText.setText(getResources().getString(R.string.text_payment_success));
            } else {
                paymentStatusText.setTextColor(getResources().getColor(R.color.primary_color_danger));
                paymentStatusText.setText(getResources().getString(R.string.text_payment_failure));
            }
        }
        orderStatusText.setText(ScreenUtils.formatStatus(order.getStatus()));
        // The null check comes before the comparison because the amount is unboxed; zero or
        // negative amounts hide the amount row.
        if (order.getTotal_amount() != null && order.getTotal_amount() > 0) {
            amountLayout.setVisibility(View.VISIBLE);
            detailAmountText.setText(CurrencyFormatter.format(order.getTotal_amount()));
        } else {
            amountLayout.setVisibility(View.GONE);
        }
        // Comments arrive as a JSON array of objects with "text" and "date"
        if (order.getComments() != null && !order.getComments().equals("")) {
            try {
                // Clearing first stops a reload on resume from adding the same comments a second
                // time.
                commentLayout.removeAllViews();
                JSONArray commentArray = new JSONArray(order.getComments());
                for (int commentsCount = 0; commentsCount < commentArray.length(); commentsCount++) {
                    if (commentArray.length() > 0) {
                        // The comment section is shown only when the array has at least one entry,
                        // so "[]" leaves its visibility unchanged.
                        commentsLayout.setVisibility(View.VISIBLE);
                        JSONObject object = commentArray.getJSONObject(commentsCount);
                        // getString throws JSONException if "text" or "date" is missing, which
                        // stops the loop; comments already added stay on screen and the error is
                        // silently dropped.
                        String commentText = object.getString("text");
                        String commentTime = object.getString("date");
                        ApplicationTextView commentsText = new ApplicationTextView(this);
                        commentsText.setTextSize(ScreenUtils.pxToSp(getResources().getDimension(R.dimen.app_text_size_medium), this));
                        commentsText.setTextColor(getResources().getColor(R.color.background_tertiary));

                        ApplicationTextView commentsTimeText = new ApplicationTextView(this);
                        commentsTimeText.setTextSize(ScreenUtils.pxToSp(getResources().getDimension(R.dimen.app_text_size_xsmall), this));
                        commentsTimeText.setTextColor(getResources().getColor(R.color.background_tertiary));
                        // Alpha 120 out of 255 makes the timestamp about 47 percent opaque, so it
                        // reads lighter than the comment.
                        commentsTimeText.setTextColor(commentsTimeText.getTextColors().withAlpha(120));
                        // The timestamp gets 10 raw pixels of top padding, while the comment text
                        // above gets 15dp.
                        commentsTimeText.setPadding(0, 10, 0, 0);
                        commentsText.setPadding(0, DimensionUtils.dpToPx(15), 0, 0);
                        commentsText.setText(commentText);
                        // Turns web addresses, email addresses, phone numbers and map addresses in
                        // the comment into tappable links.
                        Linkify.addLinks(commentsText, Linkify.ALL);
                        commentsTimeText.setText(formatDate(commentTime));
                        // An 11dp-tall dashed separator closes each comment block.
                        View view = new View(this);
                        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtils.dpToPx(11)));
                        view.setBackground(getResources().getDrawable(R.drawable.dashed_line_bg));
                        view.setPadding(35, DimensionUtils.dpToPx(5), 35, 0);

                        // Each comment adds three views in order: text, timestamp, separator.
                        commentLayout.addView(commentsText);
                        commentLayout.addView(commentsTimeText);
                        commentLayout.addView(view);
                    }
                }
            } catch (JSONException e) {

            }
        }

        // Products show the item count and the item list; payment links hide both sections.
        if (screenType.equals("products")) {
            itemHistoryCountLayout.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the numeric count into text.
            itemCountText.setText("" + order.getNumberOfProducts());
            if (order.getProductOrderItems() != null && order.getProductOrderItems().size() > 0) {
                productCategoryLayout.setVisibility(View.VISIBLE);
                // A new adapter is built on each showOrder call, so a reload replaces the old list
                // instead of appending to it.
                productOrderItemsAdapter = new ProductOrderItemsAdapter(this, order.getProductOrderItems());
                productCategoryRecycler.setAdapter(productOrderItemsAdapter);
                productOrderItemsAdapter.notifyDataSetChanged();
            } else {
                productCategoryLayout.setVisibility(View.GONE);
            }
        } else if (screenType.equals("payment_link")) {
            itemHistoryCountLayout.setVisibility(View.GONE);
            productCategoryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Converts a server timestamp into the display pattern, for both the order creation time and
     * each comment time.
     */
    public String formatDate(String date)
    {
        String time = "d MMM yyyy, h:mm a";
        SimpleDateFormat formatter = new SimpleDateFormat(time);
        // Z expects a numeric offset such as +0530 after the seconds.
        String inputFormat = "yyyy-MM-dd'T'HH:mm:ssZ";
        SimpleDateFormat parser = new SimpleDateFormat(inputFormat);
        // Starts at the current time, so an unparsable string shows the moment of display instead
        // of failing.
        Date exactDate = new Date();
        try
        {
            exactDate = parser.parse(date);
        } catch (ParseException e1)
        {
            e1.printStackTrace();
        }
        // Formatting uses the device's default locale and time zone, so the shown time follows the
        // device, not the server offset.
        String dateString = formatter.format(exactDate);
        return dateString;
    }
}
