/*
 * Draws the cached product categories as headers and tappable rows, keeps running totals of the
 * chosen items, and opens the summary screen for a request or a payment. On resume it either loads
 * the categories from the API into CategoryCache or redraws them from the cache. Every change to
 * totals or counts goes through updateSummary, which refreshes the bottom bar and rebuilds all
 * rows. The public methods onVariantSelected, addItems, removeItems and updateProductCount take
 * group and child positions that index the cached list, so that list must not change shape between
 * drawing and use.
 */
package com.vellaza.businesscenterlib.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.category_list_model.CategoryListModel;
import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.baselib.model.category_list_model.ProductCategory;
import com.vellaza.baselib.ui.LoadingDialog;
import com.vellaza.baselib.utils.CurrencyFormatter;
import com.vellaza.baselib.utils.DimensionUtils;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.productdetail.ProductDetailPopup;
import com.vellaza.businesscenterlib.utils.CategoryCache;
import com.vellaza.language.widget.ApplicationButton;
import com.vellaza.language.widget.ApplicationTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Product list grouped by category. Quantities are chosen in ProductDetailPopup and kept on the
 * cached categories. The totals are static so CategoriesSummaryActivity can write its changes back
 * through saveSelection.
 */
public class CategoriesListPaymentActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static, so the totals outlive this activity instance and are shared by every instance for
     * the life of the process; they start at 0.
     */
    private static int totalItemCount;
    private static int paymentItemCount;
    private static float totalPrice;
    /**
     * Billing address held for the summary screen through the static getter and setter; null until
     * something sets it.
     */
    private static String billingAddress;

    private LinearLayout categoriesLayout;
    private ApplicationTextView itemCountText, totalText;
    /**
     * Size and color index last picked in the popup, per product id.
     */
    private HashMap<Integer, Integer> selectedSizeIndexes = new HashMap<>();
    /**
     * Kept per instance, unlike the static totals, so these picks are lost when the activity is
     * recreated.
     */
    private HashMap<Integer, Integer> selectedColorIndexes = new HashMap<>();

    /**
     * Stores the totals of the summary screen. The categories are the cached objects, which the
     * summary changes in place, so only the numbers need keeping.
     */
    public static void saveSelection(List<ProductCategory> categories, int totalItems, int paymentItems, float price, int categoryId) {
        totalItemCount = totalItems;
        paymentItemCount = paymentItems;
        totalPrice = price;
    }

    public static String getBillingAddress() {
        return billingAddress;
    }

    public static void setBillingAddress(String address) {
        billingAddress = address;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_categories_list;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The drawer indicator is turned off so that the up arrow enabled below is what the
        // toolbar shows.
        navigationDrawer.getDrawerToggle().setDrawerIndicatorEnabled(false);
        toolbar.setTitle(getResources().getString(R.string.home_products));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        categoriesLayout = (LinearLayout) findViewById(R.id.llCategories);
        itemCountText = (ApplicationTextView) findViewById(R.id.txtItemCount);
        totalText = (ApplicationTextView) findViewById(R.id.txtTotal);
        // Both bottom buttons share this activity's onClick, which tells them apart by view id.
        ApplicationButton requestButton = (ApplicationButton) findViewById(R.id.btnRequest);
        requestButton.setOnClickListener(this);
        ApplicationButton buyNowButton = (ApplicationButton) findViewById(R.id.btnBuyNow);
        buyNowButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DimensionUtils.trackScreen(this, "ProductList", null, null);
        // Loads categories only while the cache holds none; otherwise it redraws from the cache,
        // so counts changed on the summary screen or in the popup show on return.
        if (CategoryCache.getInstance().getCategories() == null) {
            fetchCategories();
        } else {
            updateSummary();
        }
    }

    @Override
    public void onPause() {
        // LoadingDialog keeps one static dialog; dismissing it here keeps it from staying over a
        // paused screen, and a response arriving later finds no dialog, so its own dismiss does
        // nothing.
        LoadingDialog.dismiss();
        super.onPause();
    }

    private void fetchCategories() {
        LoadingDialog.show(this);
        // Authorization value combining the session token and mobile number; appId is inherited
        // from the base activity.
        String token = "Token token=" + sessionManager.getToken() + ",mobile_number=" + sessionManager.getMobileNumber();
        ApiProvider.getApiService().getProductCategories(token, appId).enqueue(new Callback<CategoryListModel>() {
            @Override
            public void onResponse(Call<CategoryListModel> call, Response<CategoryListModel> response) {
                LoadingDialog.dismiss();
                if (response.isSuccessful()) {
                    // A successful body fills the shared cache, and then updateSummary draws the
                    // rows from it.
                    CategoryCache.getInstance().setCategories(response.body().getProductCategories());
                    updateSummary();
                } else if (response.code() == 401) {
                    handleUnauthorized();
                } else if (response.code() == 404) {
                    showNotFoundState();
                } else {
                    Toast.makeText(CategoriesListPaymentActivity.this, getResources().getString(R.string.api_request_failed), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<CategoryListModel> call, Throwable t) {
                LoadingDialog.dismiss();
                Toast.makeText(CategoriesListPaymentActivity.this, getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rebuilds the list: a header per category and a row per product, with " x<count>" after the
     * name when the product has a positive count.
     */
    private void showCategories() {
        // All rows are removed and rebuilt on every call, so the positions captured below always
        // match the current cached list.
        categoriesLayout.removeAllViews();
        List<ProductCategory> categories = CategoryCache.getInstance().getCategories();
        if (categories == null) {
            return;
        }
        // 12 dp in pixels: headers get half of it below them, and product rows are indented by
        // twice it, i.e. 24 dp on the left.
        int padding = DimensionUtils.dpToPx(12);
        for (int g = 0; g < categories.size(); g++) {
            ProductCategory category = categories.get(g);
            ApplicationTextView header = new ApplicationTextView(this);
            header.setText(category.getName());
            header.setTypeface(null, Typeface.BOLD);
            header.setPadding(padding, padding, padding, padding / 2);
            categoriesLayout.addView(header);
            for (int c = 0; c < category.getProducts().size(); c++) {
                Product product = category.getProducts().get(c);
                ApplicationTextView row = new ApplicationTextView(this);
                String text = product.getName();
                // A count of 0 or less shows the bare name; a count of 2 shows the name followed
                // by " x2".
                if (product.getProduct_count() > 0) {
                    text = text + " x" + product.getProduct_count();
                }
                row.setText(text);
                row.setPadding(padding * 2, padding, padding, padding);
                row.setClickable(true);
                // Final copies of the loop indexes for the listener; they are looked up in the
                // cache again when the row is tapped.
                final int groupPosition = g;
                final int childPosition = c;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showProductPopup(groupPosition, childPosition);
                    }
                });
                categoriesLayout.addView(row);
            }
        }
    }

    /**
     * Opens the product popup in list mode with the size and color last picked for the product.
     */
    private void showProductPopup(int groupPosition, int childPosition) {
        // Looks the product up in the cache by position at tap time, so the popup gets the current
        // object with its current count.
        ProductCategory category = CategoryCache.getInstance().getCategories().get(groupPosition);
        Product product = category.getProducts().get(childPosition);
        Bundle bundle = new Bundle();
        bundle.putParcelable("PRODUCT_CATEGORY", category);
        bundle.putParcelable("PRODUCT", product);
        // The cast requires the category's products to be an ArrayList, because
        // putParcelableArrayList accepts only that type.
        bundle.putParcelableArrayList("PRODUCTS", (ArrayList<Product>) category.getProducts());
        bundle.putInt("GROUP_POSITION", groupPosition);
        bundle.putInt("CHILD_POSITION", childPosition);
        bundle.putBoolean("ISFOCUSABLE", false);
        bundle.putBoolean("isSummary", false);
        // A product with no pick yet gets index 0, the first option, through getIndex.
        bundle.putInt("SELECTED_SIZE_INDEX", getIndex(selectedSizeIndexes, product.getId()));
        bundle.putInt("SELECTED_COLOR_INDEX", getIndex(selectedColorIndexes, product.getId()));
        ProductDetailPopup popup = new ProductDetailPopup();
        popup.setArguments(bundle);
        popup.show(getSupportFragmentManager(), "Popup Fragment");
    }

    private int getIndex(HashMap<Integer, Integer> indexes, int productId) {
        // HashMap.get gives null for a product with no pick, and unboxing that would throw, so
        // null becomes 0.
        Integer index = indexes.get(productId);
        return index == null ? 0 : index;
    }

    /**
     * Remembers the size or color index picked in the popup for the product at the given
     * position.
     */
    public void onVariantSelected(String type, int groupPosition, int childPosition, int index) {
        // Resolves the positions to a product id, so the pick stays with the product rather than
        // with its row.
        int productId = CategoryCache.getInstance().getCategories().get(groupPosition).getProducts().get(childPosition).getId();
        // Any type other than "size" or "color" is ignored; a second pick for the same product
        // replaces the first.
        if (type.equals("size")) {
            selectedSizeIndexes.put(productId, index);
        } else if (type.equals("color")) {
            selectedColorIndexes.put(productId, index);
        }
    }

    /**
     * Returns the running total plus the given price without storing it. A null price gives 0.
     */
    public Float addPrice(Float sellingPrice) {
        // For example, a running total of 10 and a price of 2.5 give 12.5, while totalPrice itself
        // stays 10.
        if (sellingPrice != null) {
            return totalPrice + sellingPrice;
        }
        return 0F;
    }

    /**
     * Every quantity counts toward totalItemCount, but only items priced above 0 count toward
     * paymentItemCount and totalPrice.
     */
    public void addItems(Float sellingPrice, int quantity) {
        changeTotals(sellingPrice, quantity);
    }

    /**
     * Mirror of addItems.
     */
    public void removeItems(Float sellingPrice, int quantity) {
        // The quantity is negated, so removing 2 of an item priced 5.00 lowers totalItemCount by
        // 2, paymentItemCount by 2 and totalPrice by 10.
        changeTotals(sellingPrice, -quantity);
    }

    private void changeTotals(Float sellingPrice, int quantity) {
        // Adding 3 of an item priced 4.00 raises totalItemCount and paymentItemCount by 3 and
        // totalPrice by 12; adding 3 of an item with a 0 or null price raises only totalItemCount.
        totalItemCount = totalItemCount + quantity;
        if (sellingPrice != null && sellingPrice > 0) {
            totalPrice = totalPrice + (sellingPrice * quantity);
            paymentItemCount = paymentItemCount + quantity;
        }
        // Every change redraws the bar and the rows at once.
        updateSummary();
    }

    /**
     * Sets the product's count to the given quantity, unless hasSizeColor, and refreshes the list.
     */
    public void updateProductCount(int groupPosition, int childPosition, int quantity, boolean hasSizeColor) {
        // When hasSizeColor is true, the product's stored count stays as it was; the list is
        // refreshed either way.
        if (!hasSizeColor) {
            CategoryCache.getInstance().getCategories().get(groupPosition).getProducts().get(childPosition).setProduct_count(quantity);
        }
        updateSummary();
    }

    /**
     * Refreshes the bottom bar and the product rows.
     */
    public void updateSummary() {
        // The count fills a formatted string resource, and the total goes through
        // CurrencyFormatter, so 12.5 shows as "$12.50".
        itemCountText.setText(getResources().getString(R.string.home_items_count, totalItemCount));
        totalText.setText(CurrencyFormatter.format(totalPrice));
        showCategories();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnRequest) {
            // Request needs at least one chosen item of any price; a tap with none does nothing.
            if (totalItemCount > 0) {
                openSummary("request", false);
            }
        } else if (v.getId() == R.id.btnBuyNow) {
            // Buy now needs at least one priced item. showInfo is true when unpriced items are
            // chosen as well, for example 3 items of which 2 are priced.
            if (paymentItemCount > 0) {
                openSummary("payment", totalItemCount > paymentItemCount);
            }
        }
    }

    /**
     * Starts CategoriesSummaryActivity with the current totals. showInfo tells the payment summary
     * that some chosen items have no price.
     */
    private void openSummary(String requestType, boolean showInfo) {
        Intent intent = new Intent(this, CategoriesSummaryActivity.class);
        // The summary gets copies of the totals as extras and writes its changes back through
        // saveSelection.
        intent.putExtra("REQUEST_TYPE_STRING", requestType);
        intent.putExtra("request_quantity", totalItemCount);
        intent.putExtra("payment_quantity", paymentItemCount);
        intent.putExtra("payment_price", totalPrice);
        intent.putExtra("SHOW_INFO", showInfo);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back always starts a new BusinessActivity and finishes this screen, whatever the back
        // stack holds; the toolbar's up arrow goes the same way.
        startActivity(new Intent(this, BusinessActivity.class));
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_business_center, menu);
        // The search entry is hidden on this screen.
        menu.findItem(R.id.business_category_search).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else if (item.getItemId() == R.id.business_category_history) {
            Intent intent = new Intent(this, CategoriesOrderHistoryActivity.class);
            intent.putExtra("SCREEN_TYPE", "products");
            startActivity(intent);
        }
        // Returns true for every item, including items not handled above.
        return true;
    }
}
