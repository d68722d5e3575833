/*
 * Shows a review screen for the products chosen on a category list, lets the user change or remove
 * them, and submits them as an order. On creation it reads counts, a price total and a mode from
 * the intent, and takes the cached categories. It keeps only the categories that hold chosen
 * items, or in payment mode priced ones, and binds them to a list adapter. The adapter and popups
 * call back into addItems, removeItems, removeProductItem and updateProductCount; these change the
 * running totals, and updateSummary writes the selection back through
 * CategoriesListPaymentActivity. Request mode sends the order as a background job whose result
 * arrives as a CategoriesOrderEvent on the event bus, while payment mode calls the API directly.
 */
package com.vellaza.businesscenterlib.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.birbit.android.jobqueue.JobManager;
import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.ApiService;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.RequestManager;
import com.vellaza.baselib.event.AddressEvent;
import com.vellaza.baselib.job.AddressRequest;
import com.vellaza.baselib.utils.ButtonStyles;
import com.vellaza.baselib.utils.CurrencyFormatter;
import com.vellaza.baselib.utils.DimensionUtils;
import com.vellaza.baselib.utils.LocationHelper;
import com.vellaza.baselib.utils.SessionManager;
import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.category_list_model.ProductCategory;
import com.vellaza.baselib.model.create_order_model.CreateOrderModel;
import com.vellaza.baselib.model.create_order_model.OrderStatus;
import com.vellaza.baselib.model.post_order_data_model.PostOrderModel;
import com.vellaza.baselib.model.post_order_data_model.ProductOrder;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;
import com.vellaza.baselib.ui.LoadingDialog;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.adapter.ProductCategoryAdapter;
import com.vellaza.businesscenterlib.event.CategoriesOrderEvent;
import com.vellaza.businesscenterlib.job.CreateOrderRequest;
import com.vellaza.businesscenterlib.productdetail.ChildDialogFragment;
import com.vellaza.businesscenterlib.productdetail.NoInternetDialog;
import com.vellaza.businesscenterlib.productdetail.ProductDetailPopup;
import com.vellaza.businesscenterlib.utils.CategoryCache;
import com.vellaza.businesscenterlib.utils.ViewUtils;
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
 * Receives bus events only between onStart and onStop, and handles clicks for the request and buy
 * now buttons.
 */
public class CategoriesSummaryActivity extends BaseActivity implements View.OnClickListener {
    ApplicationButton requestButton, buyNowButton, viewOrderButton;
    ApplicationTextView totalCountText, totalAmountText, thankYouText, thankYouMessageText;
    ImageView successImage;
    LinearLayout totalAmountLayout, itemPriceLayout, parentAmountLayout, additionalInfoLayout, summaryDetailLayout;
    LinearLayout submissionStatusLayout;
    ApplicationTextInputEditText commentsEdit, billingAddressEdit;
    /**
     * The value "request" selects request mode and any other value selects payment mode; it must
     * be non-null because equals is called on it.
     */
    String requestType;
    JobManager jobManager;
    SessionManager userInfo;
    /**
     * Counts every chosen unit, priced or not.
     */
    private int totalItemCount;
    /**
     * Counts only units whose selling price is above zero; for example, 2 units at 5.0 plus 3
     * unpriced units give totalItemCount 5 and paymentItemCount 2.
     */
    private int paymentItemCount;
    /**
     * Sum of selling price times quantity for priced units only, so the example above gives 10.0.
     */
    private float totalPrice;
    ProductCategoryAdapter adapter;
    private RecyclerView orderSummaryRecycler;
    LinearLayoutManager layoutManager;
    private ApiService apiService = ApiProvider.getApiService();
    private boolean showInfo;
    RelativeLayout requestOrderSummaryLayout;
    /**
     * Id of the most recent category dropped from the summary after its item count fell to zero;
     * it is handed back with every saveSelection call.
     */
    int lastCategoryId;
    /**
     * Scratch flag that filterSelectedCategories resets for each category.
     */
    boolean hasSelectedItems;
    List<ProductCategory> allCategories;
    /**
     * The adapter is built over this same list object, so removals here must be followed by
     * adapter notifications.
     */
    List<ProductCategory> selectedCategories;
    /**
     * Matched against the request code in onRequestPermissionsResult.
     */
    private final int locationPermissionRequestCode = 101;
    OrderStatus orderStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_request_order_summary;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras fall back to 0, 0.0 or false.
        requestType = getIntent().getStringExtra("REQUEST_TYPE_STRING");
        totalItemCount = getIntent().getIntExtra("request_quantity", 0);
        paymentItemCount = getIntent().getIntExtra("payment_quantity", 0);
        totalPrice = getIntent().getFloatExtra("payment_price", 0);
        showInfo = getIntent().getBooleanExtra("SHOW_INFO", false);
        allCategories = CategoryCache.getInstance().getCategories();
        // A null cache becomes an empty list, so filtering yields no categories.
        if (allCategories == null) {
            allCategories = new ArrayList<>();
        }
        // Turns off the drawer indicator so the up arrow enabled below is shown instead.
        navigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
        // Must run before initViews because the adapter is built from selectedCategories; it also
        // sets the toolbar title before the toolbar becomes the action bar.
        filterSelectedCategories();
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        initViews();

    }

    private void initViews() {

        userInfo = new SessionManager(CategoriesSummaryActivity.this);
        jobManager = RequestManager.getInstance().getJobManager();
        parentAmountLayout = (LinearLayout) findViewById(R.id.llParentAmountLayout);
        itemPriceLayout = (LinearLayout) findViewById(R.id.llItemPriceLayout);
        summaryDetailLayout = (LinearLayout) findViewById(R.id.llSummaryDetail);
        additionalInfoLayout = (LinearLayout) findViewById(R.id.llAdditionalInfo);
        requestOrderSummaryLayout = (RelativeLayout) findViewById(R.id.requestOrderSummary);
        submissionStatusLayout = (LinearLayout) findViewById(R.id.llSubmissionStatus);
        successImage = (ImageView) findViewById(R.id.imgSuccessImage);
        thankYouText = (ApplicationTextView) findViewById(R.id.txtThankyou);
        viewOrderButton = (ApplicationButton) findViewById(R.id.btnViewOrder);
        StateListDrawable shape = ButtonStyles.createStateListDrawable(getResources().getColor(R.color.primary_color_one));
        viewOrderButton.setBackground(shape);
        totalAmountLayout = (LinearLayout) findViewById(R.id.llTotalAmount);
        totalCountText = (ApplicationTextView) findViewById(R.id.txtTotalCount);
        totalAmountText = (ApplicationTextView) findViewById(R.id.txtTotalAmount);
        thankYouMessageText = (ApplicationTextView) findViewById(R.id.txtThankYouMessage);

        requestButton = (ApplicationButton) findViewById(R.id.btnRequest);
        shape = ButtonStyles.getTwoColorSelector(getResources().getColor(R.color.background_tertiary),
                getResources().getColor(R.color.header_border_background));
        requestButton.setBackground(shape);
        buyNowButton = (ApplicationButton) findViewById(R.id.btnBuyNow);
        shape = ButtonStyles.createStateListDrawable(getResources().getColor(R.color.user_color_primary_orange));
        buyNowButton.setBackground(shape);
        commentsEdit = (ApplicationTextInputEditText) findViewById(R.id.edtComments);
        billingAddressEdit = (ApplicationTextInputEditText) findViewById(R.id.edtBillingAddress);
        // Request mode shows only the request button and hides the extra fields. Payment mode
        // shows buy now and shows the extra fields only when SHOW_INFO was passed.
        if (requestType.equals("request")) {
            requestButton.setVisibility(View.VISIBLE);
            buyNowButton.setVisibility(View.GONE);
            ViewUtils.hide(additionalInfoLayout);
        } else {
            if (showInfo) {
                ViewUtils.show(additionalInfoLayout);
            } else {
                ViewUtils.hide(additionalInfoLayout);
            }
            requestButton.setVisibility(View.GONE);
            buyNowButton.setVisibility(View.VISIBLE);
        }
        requestButton.setOnClickListener(this);
        buyNowButton.setOnClickListener(this);
        // Runs before the adapter exists, so its refresh is skipped. If the relevant count is
        // already zero, this call saves and leaves the screen straight away.
        updateSummary();

        orderSummaryRecycler = (RecyclerView) findViewById(R.id.orderSummaryRecycler);


        // The list is not fixed size and measures itself, so its height follows the number of
        // rows.
        orderSummaryRecycler.setHasFixedSize(false);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        orderSummaryRecycler.setLayoutManager(layoutManager);
        adapter = new ProductCategoryAdapter(this, selectedCategories);
        orderSummaryRecycler.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Runs last because it may write into billingAddressEdit or start a permission request.
        fillCurrentLocationAddress();
    }

    private void filterSelectedCategories() {
        // Request mode keeps a category when any of its products has a count above zero.
        if (requestType.equals("request")) {
            toolbar.setTitle(getResources().getString(R.string.business_center_product_category_request));
            selectedCategories = new ArrayList<>();
            for (ProductCategory productCategory : allCategories) {
                hasSelectedItems = false;
                for (Product product : productCategory.getProducts()) {
                    if (product.getProduct_count() > 0) {
                        hasSelectedItems = true;
                    }
                }
                if (hasSelectedItems) {
                    selectedCategories.add(productCategory);
                }
            }
        } else {
            // Payment mode also needs a counted product whose count map has an entry priced above
            // zero. A product with count 2 whose only entry is priced 0 does not keep its
            // category.
            toolbar.setTitle(getResources().getString(R.string.business_center_product_category_make_payment));
            selectedCategories = new ArrayList<>();
            for (ProductCategory productCategory : allCategories) {
                hasSelectedItems = false;
                for (Product product : productCategory.getProducts()) {
                    if (product.getProduct_count() > 0) {
                        if (product.getProductCountMap() != null) {
                            for (Map.Entry<String, ProductOrderItem> entry : product.getProductCountMap().entrySet()) {
                                if (entry.getValue().getSellingPrice() != null && entry.getValue().getSellingPrice() > 0) {
                                    hasSelectedItems = true;
                                }
                            }
                        }
                    }
                }
                if (hasSelectedItems) {
                    selectedCategories.add(productCategory);
                }
            }
        }
    }

    /**
     * Returns the sum without storing it: a totalPrice of 12.5 and an argument of 2.5 give 15.0. A
     * null argument gives 0.
     */
    public Float addPrice(Float sellingPrice) {
        if (sellingPrice != null) {
            return totalPrice + sellingPrice;
        }
        return 0F;
    }

    /**
     * With size or colour variants it opens the child dialog over the group's products. Otherwise
     * it sets the product count directly. The totals are not changed here.
     */
    public void updateProductCount(int groupPosition, int position, int quantity, boolean hasSizeColor) {
        if (hasSizeColor) {
            // The cast needs the category's product list to be an ArrayList, otherwise it throws
            // ClassCastException. A null item key is passed.
            showChildDialog(CategoriesSummaryActivity.this, null, (ArrayList<Product>) selectedCategories.get(groupPosition).getProducts(), position, groupPosition);
        } else {
            selectedCategories.get(groupPosition).getProducts().get(position).setProduct_count(quantity);
        }
        adapter.notifyDataSetChanged();
    }

    public void showChildDialog(Context context, String itemKey, ArrayList<Product> products, int position, int groupPosition) {
        ChildDialogFragment newFragment = new ChildDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("PRODUCTS", products);
        bundle.putInt("POSITION", position);
        bundle.putInt("GROUP_POSITION", groupPosition);
        bundle.putString("ITEM_KEY", itemKey);
        newFragment.setArguments(bundle);
        newFragment.show(getSupportFragmentManager(), "ChildDialogFragment");
    }

    /**
     * groupPosition indexes selectedCategories, and childPosition the category's products.
     */
    public void showProductPopup(ProductCategory productCategory, Product product, String selectedSizeId, String selectedColorId, int groupPosition, int childPosition, boolean isFocusable, boolean isSummary) {
        ProductDetailPopup popup = new ProductDetailPopup();
        Bundle bundle = new Bundle();
        bundle.putParcelable("PRODUCT_CATEGORY", productCategory);
        bundle.putInt("GROUP_POSITION", groupPosition);
        bundle.putInt("CHILD_POSITION", childPosition);
        bundle.putParcelable("PRODUCT", product);
        // The same ArrayList cast as in updateProductCount applies here.
        bundle.putParcelableArrayList("PRODUCTS", (ArrayList<Product>) selectedCategories.get(groupPosition).getProducts());
        bundle.putBoolean("ISFOCUSABLE", isFocusable);
        bundle.putBoolean("isSummary", isSummary);
        bundle.putString("SELECTED_SIZE", selectedSizeId);
        bundle.putString("SELECTED_COLOR", selectedColorId);
        popup.setArguments(bundle);
        popup.show(getSupportFragmentManager(), "Popup Fragment");
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, stores the selection, counts, price and trimmed billing
        // address in static holders on CategoriesListPaymentActivity.
        super.onBackPressed();
        CategoriesListPaymentActivity.saveSelection(selectedCategories, totalItemCount, paymentItemCount, totalPrice, lastCategoryId);
        CategoriesListPaymentActivity.setBillingAddress(billingAddressEdit.getText().toString().trim());
    }

    /**
     * Every unit is counted, but price and payment count change only for a positive price: a price
     * of 4.0 and a quantity of 3 add 3 to both counts and 12.0 to the price.
     */
    public void addItems(Float sellingPrice, int quantity) {
        totalItemCount = totalItemCount + quantity;
        if (sellingPrice != null && sellingPrice > 0) {
            totalPrice = totalPrice + (sellingPrice * quantity);
            paymentItemCount = paymentItemCount + quantity;
        }
        updateSummary();
    }

    /**
     * Removes the count map entry under key from the product at position, takes its units out of
     * the totals, and then drops any category whose products all reach a count of zero.
     */
    public void removeProductItem(List<Product> prods, String key, int position) {

        Product product = prods.get(position);

        int oldQuantity;
        // Products with a price map give up only that entry's quantity. With quantity 2 at 3.5,
        // the payment count falls by 2 and the price by 7.0; an entry priced zero or null leaves
        // both unchanged.
        if (product.getPriceMapList() != null && product.getPriceMapList().size() > 0) {
            // The count map must be non-null and hold key.
            oldQuantity = product.getProductCountMap().get(key).getQuantity();
            float sellingPrice = 0f;
            if (product.getProductCountMap().get(key).getSellingPrice() != null) {
                sellingPrice = product.getProductCountMap().get(key).getSellingPrice();
            }
            if (sellingPrice > 0) {
                paymentItemCount = paymentItemCount - oldQuantity;
                totalPrice = totalPrice - (sellingPrice * oldQuantity);
            }
        } else {
            // Without a price map the whole product count is removed and the price totals stay as
            // they are.
            oldQuantity = product.getProduct_count();
        }
        totalItemCount = totalItemCount - oldQuantity;
        // Reduces the product's count by the units just removed; for products without a price map
        // this leaves zero.
        product.setProduct_count(prods.get(position).getProduct_count() - oldQuantity);
        HashMap<String, ProductOrderItem> productCountMap = product.getProductCountMap();
        // The map must be non-null here, even for products without variants.
        productCountMap.remove(key);
        product.setProductCountMap(productCountMap);
        prods.set(position, product);
        // Drop the key from sized/coloured products and remove categories left without items
        for (int counter = 0; counter < selectedCategories.size(); counter++) {
            ProductCategory productCategory = selectedCategories.get(counter);
            int count = 0;
            // The key is stripped from sized or coloured products in every selected category, not
            // only from the category that holds the product.
            for (Product prod : productCategory.getProducts()) {
                count += prod.getProduct_count();
                if (prod.getHasSize() || prod.getHasColor()) {
                    productCountMap = prod.getProductCountMap();
                    if (productCountMap != null) {
                        productCountMap.remove(key);
                        prod.setProductCountMap(productCountMap);
                    }
                }
            }
            if (count <= 0) {
                lastCategoryId = productCategory.getId();
                selectedCategories.remove(counter);
                adapter.notifyItemRemoved(counter);
                // The rows after the removed one shift up, so their positions are refreshed too.
                adapter.notifyItemRangeChanged(counter, selectedCategories.size());
                // the next category now stands at this index
                counter--;
            }
        }
        refreshAdapter();
        // Can leave the screen when the totals have reached zero.
        updateSummary();
    }

    /**
     * Mirrors addItems: a price of 4.0 and a quantity of 3 take 3 from both counts and 12.0 from
     * the price, while an unpriced removal changes only totalItemCount.
     */
    public void removeItems(Float sellingPrice, int quantity) {
        totalItemCount = totalItemCount - quantity;
        if (sellingPrice != null && sellingPrice > 0) {
            totalPrice = totalPrice - (sellingPrice * quantity);
            paymentItemCount = paymentItemCount - quantity;
        }
        updateSummary();
    }

    public void updateSummary() {
        // The rows follow every change, also those made in the popup (the adapter comes after
        // the first call from initViews).
        if (adapter != null) {
            refreshAdapter();
        }
        // Request mode is driven by totalItemCount and payment mode by paymentItemCount. Either
        // branch saves the selection, and at zero it also hides the totals and calls
        // onBackPressed, which saves once more.
        if (requestType.equals("request")) {
            if (totalItemCount > 0) {
                showSummaryLayout();
                if (totalPrice > 0) {
                    itemPriceLayout.setVisibility(View.VISIBLE);
                    totalAmountText.setText(CurrencyFormatter.format(totalPrice));
                } else {
                    // INVISIBLE keeps the row's space while no priced units remain.
                    itemPriceLayout.setVisibility(View.INVISIBLE);
                }
                totalCountText.setText(getResources().getString(R.string.business_center_total_number_items) + " : " + totalItemCount);
                CategoriesListPaymentActivity.saveSelection(selectedCategories, totalItemCount, paymentItemCount, totalPrice, lastCategoryId);
            } else {
                CategoriesListPaymentActivity.saveSelection(selectedCategories, totalItemCount, paymentItemCount, totalPrice, lastCategoryId);
                hideSummaryLayout();
                // onBackPressed reads billingAddressEdit, which initViews binds before its first
                // call to updateSummary.
                onBackPressed();
            }
        } else {
            if (paymentItemCount > 0) {
                showSummaryLayout();
                totalCountText.setText(getResources().getString(R.string.business_center_total_number_items) + " : " + paymentItemCount);
                totalAmountText.setText(CurrencyFormatter.format(totalPrice));
                CategoriesListPaymentActivity.saveSelection(selectedCategories, totalItemCount, paymentItemCount, totalPrice, lastCategoryId);
            } else {
                CategoriesListPaymentActivity.saveSelection(selectedCategories, totalItemCount, paymentItemCount, totalPrice, lastCategoryId);
                hideSummaryLayout();
                onBackPressed();
            }

        }
    }

    public void showSummaryLayout() {
        summaryDetailLayout.setVisibility(View.VISIBLE);
        totalAmountLayout.setVisibility(View.VISIBLE);
        parentAmountLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The summary detail layout stays visible.
     */
    public void hideSummaryLayout() {
        parentAmountLayout.setVisibility(View.GONE);
        totalAmountLayout.setVisibility(View.GONE);
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Delivered on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCategoriesOrderEvent(CategoriesOrderEvent categoriesOrderEvent) {
        // Closes the dialog that submitOrder opened, whatever the outcome.
        LoadingDialog.dismiss();
        // On 200 or 201 the summary is swapped for the status panel, and the view order button
        // opens the order detail and finishes this screen.
        if (categoriesOrderEvent.getStatusCode() == 200 || categoriesOrderEvent.getStatusCode() == 201) {
            // This local shadows the orderStatus field and is what the click listener captures.
            final OrderStatus orderStatus = categoriesOrderEvent.getOrderStatus();
            requestOrderSummaryLayout.setVisibility(View.GONE);
            submissionStatusLayout.setVisibility(View.VISIBLE);
            thankYouMessageText.setText(getResources().getString(R.string.payment_request_sent_successfully));
            successImage.setImageResource(R.drawable.ic_thank_you);
            viewOrderButton.setVisibility(View.VISIBLE);
            viewOrderButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(CategoriesSummaryActivity.this, ProductHistoryDetailActivity.class);
                    intent.putExtra("SCREEN_TYPE", "products");
                    intent.putExtra("ORDER_ID", orderStatus.getDisplayId());
                    intent.putExtra("PRODUCT_ID", orderStatus.getId());
                    intent.putExtra("PAYMENT_BOOLEAN", true);
                    intent.putExtra("order_type", requestType);
                    startActivity(intent);
                    finish();
                }
            });
        } else if (categoriesOrderEvent.getStatusCode() == 401) {
            handleUnauthorized();
        } else if (categoriesOrderEvent.getStatusCode() == 504) {
            requestOrderSummaryLayout.setVisibility(View.GONE);
            submissionStatusLayout.setVisibility(View.VISIBLE);
            thankYouMessageText.setText(getResources().getString(R.string.payment_request_saved_offline));
            successImage.setImageResource(R.drawable.ic_saved_offline);
        } else if (categoriesOrderEvent.getStatusCode() != 404 && categoriesOrderEvent.getStatusCode() != 0) {
            // 404 and 0 leave the screen unchanged
            requestOrderSummaryLayout.setVisibility(View.GONE);
            submissionStatusLayout.setVisibility(View.VISIBLE);
            successImage.setImageResource(R.drawable.ic_went_wrong);
            thankYouMessageText.setText(getResources().getString(R.string.oops_something_went_wrong));
            Toast.makeText(this, getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.btnRequest) {
            // Taps are ignored while no units are chosen. Buy now also needs a network connection,
            // otherwise it shows the offline dialog.
            if (totalItemCount > 0) {
                submitOrder();
            }
        } else if (i == R.id.btnBuyNow) {
            if (totalItemCount > 0) {
                if (DimensionUtils.isNetworkAvailable()) {
                    submitOrderOnline();
                } else {
                    showNoInternetDialog();
                }
            }
        }
    }

    /**
     * Builds the same order body as submitOrder and posts it through Retrofit. Callbacks arrive on
     * the main thread: success stores orderStatus and shows a toast, while an HTTP error or a
     * failed call shows the error panel.
     */
    public void submitOrderOnline() {
        PostOrderModel postOrderModel = new PostOrderModel();
        ProductOrder productOrder = new ProductOrder();

        productOrder.setAppuserComment(commentsEdit.getText().toString());
        productOrder.setBillingAddress(billingAddressEdit.getText().toString());
        productOrder.setOrderType(requestType);
        List<ProductOrderItem> productOrderItemList = new ArrayList<>();
        // Adds one order item for each count map entry of each product with a count above zero.
        // Counted products must have a non-null map, and the selling price is copied only when
        // set.
        for (ProductCategory productCategory : selectedCategories) {
            for (Product product : productCategory.getProducts()) {
                if (product.getProduct_count() > 0) {
                    for (Map.Entry<String, ProductOrderItem> entry : product.getProductCountMap().entrySet()) {
                        ProductOrderItem productOrderItem = new ProductOrderItem();
                        productOrderItem.setProductId(product.getId());
                        productOrderItem.setQuantity(entry.getValue().getQuantity());
                        if (entry.getValue().getSellingPrice() != null) {
                            productOrderItem.setSellingPrice(entry.getValue().getSellingPrice());
                        }
                        productOrderItem.setColor(entry.getValue().getColor());
                        productOrderItem.setSize(entry.getValue().getSize());
                        productOrderItemList.add(productOrderItem);
                    }
                }
            }
        }
        productOrder.setProductOrderItems(productOrderItemList);
        postOrderModel.setProductOrder(productOrder);
        LoadingDialog.show(this);
        // The header combines the session token and mobile number in one Token value.
        String userToken = "Token token=" + userInfo.getToken() + "," + "mobile_number=" + userInfo.getMobileNumber();
        apiService.createOrder(userToken, postOrderModel).enqueue(new Callback<CreateOrderModel>() {
            @Override
            public void onResponse(Call<CreateOrderModel> call, Response<CreateOrderModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    // Reads body() on a successful response.
                    orderStatus = response.body().getOrderStatus();
                    Toast.makeText(CategoriesSummaryActivity.this, "Payment not enabled ", Toast.LENGTH_SHORT).show();
                } else {
                    requestOrderSummaryLayout.setVisibility(View.GONE);
                    submissionStatusLayout.setVisibility(View.VISIBLE);
                    successImage.setImageResource(R.drawable.ic_went_wrong);
                    thankYouMessageText.setText(getResources().getString(R.string.oops_something_went_wrong));
                }
            }

            @Override
            public void onFailure(Call<CreateOrderModel> call, Throwable t) {
                LoadingDialog.dismiss();
                requestOrderSummaryLayout.setVisibility(View.GONE);
                submissionStatusLayout.setVisibility(View.VISIBLE);
                successImage.setImageResource(R.drawable.ic_went_wrong);
                thankYouMessageText.setText(getResources().getString(R.string.oops_something_went_wrong));
            }
        });
    }

    /**
     * Queues the order as a background job. The loading dialog stays up until
     * onCategoriesOrderEvent, onPause or onResume dismisses it.
     */
    private void submitOrder() {
        PostOrderModel postOrderModel = new PostOrderModel();
        ProductOrder productOrder = new ProductOrder();

        productOrder.setAppuserComment(commentsEdit.getText().toString());
        productOrder.setBillingAddress(billingAddressEdit.getText().toString());
        productOrder.setOrderType(requestType);
        List<ProductOrderItem> productOrderItemList = new ArrayList<>();
        for (ProductCategory productCategory : selectedCategories) {
            for (Product product : productCategory.getProducts()) {
                if (product.getProduct_count() > 0) {
                    for (Map.Entry<String, ProductOrderItem> entry : product.getProductCountMap().entrySet()) {
                        ProductOrderItem productOrderItem = new ProductOrderItem();
                        productOrderItem.setProductId(product.getId());
                        productOrderItem.setQuantity(entry.getValue().getQuantity());
                        if (entry.getValue().getSellingPrice() != null) {
                            productOrderItem.setSellingPrice(entry.getValue().getSellingPrice());
                        }
                        productOrderItem.setColor(entry.getValue().getColor());
                        productOrderItem.setSize(entry.getValue().getSize());
                        productOrderItemList.add(productOrderItem);
                    }
                }
            }
        }
        productOrder.setProductOrderItems(productOrderItemList);
        postOrderModel.setProductOrder(productOrder);
        LoadingDialog.show(CategoriesSummaryActivity.this);
        // The job is given the token and mobile number as separate values rather than the combined
        // header.
        jobManager.addJobInBackground(new CreateOrderRequest(userInfo.getToken(), userInfo.getMobileNumber(), postOrderModel));
    }

    /**
     * A null address leaves the current text as it is.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetAddressEvent(AddressEvent addressEvent) {
        if (addressEvent.getAddress() != null) {
            billingAddressEdit.setText(addressEvent.getAddress());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through onBackPressed so the selection is saved. Every item returns true.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }


    /**
     * A stored billing address takes priority. Otherwise, once location permission is held, the
     * current location is looked up and an address job is queued; without permission a request is
     * made and this method runs again from onRequestPermissionsResult.
     */
    private void fillCurrentLocationAddress() {
        if (CategoriesListPaymentActivity.getBillingAddress() != null && !CategoriesListPaymentActivity.getBillingAddress().isEmpty()) {
            billingAddressEdit.setText(CategoriesListPaymentActivity.getBillingAddress());
        } else {
            if (checkLocationPermission()) {
                if (!LocationHelper.isLocationEnabled()) {
                    LocationHelper.enableLocation(CategoriesSummaryActivity.this, 0);
                }
                final LocationHelper helper = new LocationHelper(CategoriesSummaryActivity.this);
                LocationHelper.requestLocation(new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocationResult(Location location) {
                        if (location != null) {
                            jobManager.addJobInBackground(new AddressRequest(location.getLatitude(), location.getLongitude(), -1, -1));
                        } else {
                            // With no current fix, falls back to the last known location; if that
                            // is missing too, the field is cleared and a toast is shown.
                            if (helper.getLastLocation() != null) {
                                location = helper.getLastLocation();
                                jobManager.addJobInBackground(new AddressRequest(location.getLatitude(), location.getLongitude(), -1, -1));
                            } else {
                                billingAddressEdit.setText("");
                                Toast.makeText(CategoriesSummaryActivity.this, "Unable to fetch location", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }, CategoriesSummaryActivity.this);
            }
        }
    }

    /**
     * Returns true only when both fine and coarse location are granted. Otherwise it asks for the
     * missing ones and returns false, and the answer arrives in onRequestPermissionsResult.
     */
    public boolean checkLocationPermission() {
        int accessFineLocationPermission = ContextCompat.checkSelfPermission(CategoriesSummaryActivity.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int accessCoseLocationPermission = ContextCompat.checkSelfPermission(CategoriesSummaryActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (accessFineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (accessCoseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(CategoriesSummaryActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), locationPermissionRequestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case locationPermissionRequestCode:
                // Both permissions are preset as granted so any not in the answer, because they
                // were already held, still count as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, PackageManager.PERMISSION_GRANTED);
                // An empty result, such as a cancelled dialog, changes nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    boolean fineLocation = perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    boolean coarseLocation = perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

                    // Retries the address lookup only when both permissions end up granted.
                    if (fineLocation && coarseLocation) {
                        fillCurrentLocationAddress();

                    }
                }
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events posted while the screen is
        // stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keeps the loading dialog from staying on screen when the activity goes into the
        // background.
        LoadingDialog.dismiss();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Also clears any dialog still shown on return, so a pending order result no longer keeps
        // it up.
        LoadingDialog.dismiss();
        DimensionUtils.trackScreen(this, "ProductSummaryCommentReview", null, null);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }


    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Shown when buy now is tapped with no network connection.
     */
    public void showNoInternetDialog() {
        NoInternetDialog newFragment = new NoInternetDialog();
        newFragment.show(getSupportFragmentManager(), "Connect To internet");
    }
}
