/*
 * A Robolectric suite that drives the product-list payment screen. Each test starts from the
 * business home screen and opens the list through the products button. It then opens product
 * popups by row label, changes size, colour and count, and checks the item and total bar. It also
 * checks the intents that the request, buy and history actions start. All tests share one
 * CategoryCache, and some change its products directly, so product lookups depend on the order the
 * categories load in.
 */
package com.vellaza.businesscenterlib.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.model.category_list_model.PriceMap;
import com.vellaza.baselib.model.category_list_model.Product;
import com.vellaza.businesscenterlib.Host;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.utils.CategoryCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProductListTest {
    private static final String MAX = "The total may not exceed 1,000,000";
    /**
     * The list activity that setUp starts from the intent fired by the home screen's products
     * button.
     */
    private CategoriesListPaymentActivity list;
    /**
     * The popup fragment found by open(); the helpers below read views from it, so open() must run
     * before any of them.
     */
    private Fragment popup;

    @Before
    public void setUp() throws Exception {
        Host.begin();
        BusinessActivity home = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        home.findViewById(R.id.btnProducts).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        list = Robolectric.buildActivity(CategoriesListPaymentActivity.class, intent).setup().get();
        // Blocks until CategoryCache holds categories, so product(group, child) can index into
        // them safely.
        assertTrue(Host.settle(() -> CategoryCache.getInstance().getCategories() != null));
    }

    /**
     * Row labels can carry a count suffix such as " x5", so rows are matched by prefix. Every
     * matching row is clicked, not just the first.
     */
    private void open(String name) {
        ViewGroup rows = list.findViewById(R.id.llCategories);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().startsWith(name)) {
                rows.getChildAt(i).performClick();
            }
        }
        // Keeps the previous fragment so the wait only passes once a new popup instance exists and
        // its view is built, not on the popup already closed.
        Fragment old = popup;
        assertTrue(Host.settle(() -> (popup = list.getSupportFragmentManager().findFragmentByTag("Popup Fragment")) != old
                && popup != null && popup.getView() != null));
    }

    private View v(int id) {
        return popup.getView().findViewById(id);
    }

    private void click(int id) {
        v(id).performClick();
        // Idles the main looper so any work posted by the click has run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String t(int id) {
        return ((TextView) v(id)).getText().toString();
    }

    private boolean shown(int id) {
        return v(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Opens the count editor, types the value and saves it. An empty value removes the current
     * variant from the cart, as later tests show.
     */
    private void save(String count) {
        click(R.id.txtCount);
        ((TextView) v(R.id.edtCount)).setText(count);
        click(R.id.llImgSaveCount);
    }

    private void bar(String items, String total) {
        assertEquals(items, ((TextView) list.findViewById(R.id.txtItemCount)).getText().toString());
        assertEquals(total, ((TextView) list.findViewById(R.id.txtTotal)).getText().toString());
    }

    private Product product(int group, int child) {
        return CategoryCache.getInstance().getCategories().get(group).getProducts().get(child);
    }

    /**
     * Clears earlier started activities first, so a null result means this press started nothing.
     */
    private Intent press(int id) {
        shadowOf(list).clearNextStartedActivities();
        list.findViewById(id).performClick();
        return shadowOf(list).getNextStartedActivity();
    }

    private void close() {
        click(R.id.imgClose);
    }

    @Test
    public void listLoadsFromStubAndPopupShowsProduct() throws Exception {
        open("Cotton T-Shirt");
        assertEquals("Cotton T-Shirt", t(R.id.txtProductName));
        assertTrue(t(R.id.txtProductDetail).startsWith("Soft round-neck"));
        ViewPager pager = (ViewPager) v(R.id.viewpagerImage);
        assertEquals(3, pager.getAdapter().getCount());
        // On the first of three images the left chevron is hidden. It appears once the pager moves
        // and the right one hides on the last page.
        assertTrue(shown(R.id.pagerCircleIndicator) && shown(R.id.rlImageChevron) && !shown(R.id.imgChevronLeft));
        click(R.id.imgChevronRight);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(shown(R.id.imgChevronLeft) && shown(R.id.imgChevronRight));
        click(R.id.imgChevronRight);
        assertEquals(2, pager.getCurrentItem());
        assertFalse(shown(R.id.imgChevronRight));
        click(R.id.imgChevronLeft);
        assertTrue(shown(R.id.imgChevronRight));
        ViewGroup sizes = (ViewGroup) v(R.id.fblSizeContaner);
        assertEquals(3, sizes.getChildCount());
        assertEquals(3, ((RecyclerView) v(R.id.rvColors)).getAdapter().getItemCount());
        assertEquals("399.00", t(R.id.txtProductPrice));
        assertEquals("499.00", t(R.id.txtDiscountPrice));
        // 399 against a list price of 499 saves 100, about 20.04 percent, which is shown as 20%
        // off.
        assertEquals("20% off", t(R.id.txtDiscountPercent));
        assertTrue(shown(R.id.btnAdd) && !shown(R.id.llCount));
        sizes.getChildAt(2).performClick();
        // The third size has no discount, so the discounted price takes the full 499 and the
        // discount views hide.
        assertEquals("499.00", t(R.id.txtProductPrice));
        assertFalse(shown(R.id.llDiscountPriceLayout) || shown(R.id.txtDiscountPercent));
        close();
        open("Running Shoes");
        // A single image keeps the pager but drops the indicator and chevrons.
        assertTrue(shown(R.id.viewpagerImage) && !shown(R.id.pagerCircleIndicator) && !shown(R.id.rlImageChevron));
        close();
        open("Ruled Notebook");
        assertTrue(!shown(R.id.viewpagerImage) && shown(R.id.imgDefaultImage));
        assertFalse(shown(R.id.fblSizeContaner) || shown(R.id.rvColors) || shown(R.id.llDiscountPriceLayout));
        assertEquals("120.00", t(R.id.txtProductPrice));
        close();
        // Clearing the cache makes the fresh activity below load categories again instead of
        // reusing them.
        CategoryCache.getInstance().setCategories(null);
        ActivityController<CategoriesListPaymentActivity> c = Robolectric.buildActivity(CategoriesListPaymentActivity.class).create();
        Field appId = BaseActivity.class.getDeclaredField("appId");
        appId.setAccessible(true);
        // appId is set through reflection after create() but before start(). With "999" the
        // categories row is missing or hidden.
        appId.set(c.get(), "999");
        c.start().resume().visible();
        assertTrue(Host.settle(() -> c.get().findViewById(R.id.llCategories) == null || !c.get().findViewById(R.id.llCategories).isShown()));
        appId.set(c.get(), "1");
        // After appId is set to "1", a pause and resume cycle is enough for the list to load and
        // fill with rows.
        c.pause().resume();
        assertTrue(Host.settle(() -> c.get().findViewById(R.id.llCategories) != null && c.get().findViewById(R.id.llCategories).isShown()
                && ((ViewGroup) c.get().findViewById(R.id.llCategories)).getChildCount() > 0));
    }

    @Test
    public void countsMoveTotalsAndOpenSummaryAndHistory() {
        open("Ruled Notebook");
        click(R.id.btnAdd);
        assertEquals("1", t(R.id.txtCount));
        bar("1 items", "$120.00");
        click(R.id.llImgAddContainer);
        bar("2 items", "$240.00");
        click(R.id.llImgMinusContainer);
        assertEquals("1", t(R.id.txtCount));
        bar("1 items", "$120.00");
        click(R.id.llImgMinusContainer);
        assertTrue(shown(R.id.btnAdd) && !shown(R.id.llCount));
        // Going below one removes the variant's entry, so the count map ends up empty and no zero
        // entry is left.
        assertTrue(product(1, 1).getProductCountMap().isEmpty());
        bar("0 items", "$0.00");
        click(R.id.btnAdd);
        save("5");
        bar("5 items", "$600.00");
        click(R.id.txtCount);
        ((TextView) v(R.id.edtCount)).setText("9");
        // Cancel throws away the typed 9, so the count, input state and totals stay at their saved
        // values.
        click(R.id.llCancelInput);
        assertTrue(shown(R.id.llCount) && !shown(R.id.llInputCount));
        assertEquals("5", t(R.id.txtCount));
        bar("5 items", "$600.00");
        close();
        TextView row = (TextView) ((ViewGroup) list.findViewById(R.id.llCategories)).getChildAt(5);
        // Closing the popup updates the row label with the count suffix.
        assertEquals("Ruled Notebook x5", row.getText().toString());
        Intent request = press(R.id.btnRequest);
        assertEquals(CategoriesSummaryActivity.class.getName(), request.getComponent().getClassName());
        assertEquals("request", request.getStringExtra("REQUEST_TYPE_STRING"));
        assertEquals(5, request.getIntExtra("request_quantity", 0));
        assertEquals(5, request.getIntExtra("payment_quantity", 0));
        // The payment price is 5 × 120 = 600, sent as a float.
        assertEquals(600f, request.getFloatExtra("payment_price", 0), 0.001);
        Intent buy = press(R.id.btnBuyNow);
        assertEquals("payment", buy.getStringExtra("REQUEST_TYPE_STRING"));
        // The summary built from the buy intent shows the same formatted total.
        CategoriesSummaryActivity summary = Robolectric.buildActivity(CategoriesSummaryActivity.class, buy).setup().get();
        assertEquals("$600.00", ((TextView) summary.findViewById(R.id.txtTotalAmount)).getText().toString());
        open("Ruled Notebook");
        // Saving an empty count on the only variant empties the cart.
        save("");
        assertTrue(shown(R.id.btnAdd) && product(1, 1).getProductCountMap().isEmpty());
        bar("0 items", "$0.00");
        // With nothing in the cart, the request button starts no activity.
        assertNull(press(R.id.btnRequest));
        shadowOf(list).clickMenuItem(R.id.business_category_history);
        Intent history = shadowOf(list).getNextStartedActivity();
        assertEquals(CategoriesOrderHistoryActivity.class.getName(), history.getComponent().getClassName());
        assertEquals("products", history.getStringExtra("SCREEN_TYPE"));
        // Only checks that the history screen can be built from the intent.
        Robolectric.buildActivity(CategoriesOrderHistoryActivity.class, history).setup();
    }

    @Test
    public void unpricedItemsCountOnlyTowardRequest() throws Exception {
        open("Home Visit");
        click(R.id.btnAdd);
        // The unpriced product adds to the item count but not to the total. Buy Now starts nothing
        // while the payable total is zero.
        bar("1 items", "$0.00");
        assertNull(press(R.id.btnBuyNow));
        close();
        open("Ruled Notebook");
        click(R.id.btnAdd);
        bar("2 items", "$120.00");
        Intent buy = press(R.id.btnBuyNow);
        // Both items go toward the request quantity, but only the priced one goes toward the
        // payment quantity. SHOW_INFO flags that the cart holds unpriced items.
        assertEquals(2, buy.getIntExtra("request_quantity", 0));
        assertEquals(1, buy.getIntExtra("payment_quantity", 0));
        assertTrue(buy.getBooleanExtra("SHOW_INFO", false));
        close();
        open("Home Visit");
        click(R.id.llImgMinusContainer);
        bar("1 items", "$120.00");
        // With the unpriced item removed, SHOW_INFO comes back false.
        assertFalse(press(R.id.btnBuyNow).getBooleanExtra("SHOW_INFO", true));
        close();
        Field price = PriceMap.class.getDeclaredField("price");
        price.setAccessible(true);
        // Clears the price of the third size of Running Shoes. The three units added below then
        // count as items, and the total stays at $120.00.
        price.set(product(0, 1).getPriceMapList().get(2), null);
        open("Running Shoes");
        ((ViewGroup) v(R.id.fblSizeContaner)).getChildAt(2).performClick();
        click(R.id.btnAdd);
        save("3");
        bar("4 items", "$120.00");
    }

    @Test
    public void eachVariantKeepsItsCountAndEmptyCountRemovesOnlyIt() {
        open("Cotton T-Shirt");
        ViewGroup sizes = (ViewGroup) v(R.id.fblSizeContaner);
        click(R.id.btnAdd);
        click(R.id.llImgAddContainer);
        // Two units of the first size at 399 each make 798.
        bar("2 items", "$798.00");
        sizes.getChildAt(1).performClick();
        assertTrue(shown(R.id.btnAdd));
        click(R.id.btnAdd);
        // The second size starts with no count. One unit at 449 brings the total to 798 + 449 =
        // 1,247.
        bar("3 items", "$1,247.00");
        sizes.getChildAt(0).performClick();
        // Going back to the first size shows its own count, 2, so counts are kept per variant.
        assertEquals("2", t(R.id.txtCount));
        sizes.getChildAt(1).performClick();
        save("");
        bar("2 items", "$798.00");
        assertFalse(product(0, 0).getProductCountMap().containsKey("1_12"));
        assertEquals(2, product(0, 0).getProductCountMap().get("1_11").getQuantity());
        // Removing the second size leaves only the first. The product-wide count equals that
        // variant's quantity of 2.
        assertEquals(2, product(0, 0).getProduct_count());
        sizes.getChildAt(0).performClick();
        // Empties the first size too, so the Running Shoes checks start from an empty cart.
        save("");
        close();
        open("Running Shoes");
        sizes = (ViewGroup) v(R.id.fblSizeContaner);
        click(R.id.btnAdd);
        sizes.getChildAt(2).performClick();
        click(R.id.btnAdd);
        // One unit of the first size at 1,999 plus one of the third at 2,199 makes 4,198.
        bar("2 items", "$4,198.00");
        save("5");
        // Setting the third size to 5 gives 1,999 + 5 × 2,199 = 12,994.
        bar("6 items", "$12,994.00");
        save("");
        // Removing the third size leaves only the first-size unit, and the summary lists that
        // single line.
        bar("1 items", "$1,999.00");
        TextView row = (TextView) ((ViewGroup) list.findViewById(R.id.llCategories)).getChildAt(2);
        assertEquals("Running Shoes x1", row.getText().toString());
        CategoriesSummaryActivity summary = Robolectric.buildActivity(CategoriesSummaryActivity.class, press(R.id.btnRequest)).setup().get();
        assertEquals(1, ((RecyclerView) summary.findViewById(R.id.orderSummaryRecycler)).getAdapter().getItemCount());
    }

    @Test
    public void chosenSizeAndColourAreKeptForNextOpen() {
        open("Cotton T-Shirt");
        ((ViewGroup) v(R.id.fblSizeContaner)).getChildAt(1).performClick();
        ((RecyclerView) v(R.id.rvColors)).getChildAt(1).performClick();
        close();
        open("Cotton T-Shirt");
        // Reopening keeps the second size chosen before closing, so its 449 price shows.
        assertEquals("449.00", t(R.id.txtProductPrice));
        click(R.id.btnAdd);
        assertEquals("M", product(0, 0).getProductCountMap().get("2_12").getSize());
    }

    @Test
    public void totalNeverExceedsOneMillion() {
        open("Ruled Notebook");
        click(R.id.btnAdd);
        // 8,334 × 120 = 1,000,080 goes over the limit. The save is refused with a toast, and the
        // count stays at 1.
        save("8334");
        assertEquals(MAX, ShadowToast.getTextOfLatestToast());
        bar("1 items", "$120.00");
        assertEquals(1, product(1, 1).getProductCountMap().get("202").getQuantity());
        save("8333");
        // 8,333 × 120 = 999,960 stays within the limit.
        bar("8333 items", "$999,960.00");
        ShadowToast.reset();
        // One more unit would reach 1,000,080, so the plus button is refused in the same way.
        click(R.id.llImgAddContainer);
        assertEquals(MAX, ShadowToast.getTextOfLatestToast());
        bar("8333 items", "$999,960.00");
        close();
        ShadowToast.reset();
        // Adding one shirt at 399 on top of 999,960 would go over the limit. The product never
        // gets a count map, and it stays null.
        open("Cotton T-Shirt");
        click(R.id.btnAdd);
        assertEquals(MAX, ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.btnAdd) && product(0, 0).getProductCountMap() == null);
        bar("8333 items", "$999,960.00");
    }
}
