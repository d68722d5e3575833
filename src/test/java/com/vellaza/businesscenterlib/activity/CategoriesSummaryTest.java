/*
 * Robolectric tests of the order summary screen against the stub back end. Each test builds
 * CategoriesSummaryActivity either by going through the list screen or directly from an intent
 * carrying the order type, quantities, price and info flag. The tests then check totals, filtering
 * by order type, the edit popup, removal, order-event handling, offline saving and buy-now. Most
 * tests begin with pick(), which caches stub categories with three chosen variants. Orders that
 * reach the server are found again in the order history through a unique comment. Network state is
 * switched through Robolectric's ConnectivityManager shadow, and online holds the original network
 * info so it can be restored.
 */
package com.vellaza.businesscenterlib.activity;

import android.app.Activity;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.TextView;

import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.category_list_model.*;
import com.vellaza.baselib.model.post_order_data_model.ProductOrderItem;
import com.vellaza.baselib.model.product_history_detail_model.Order;
import com.vellaza.businesscenterlib.Host;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.event.CategoriesOrderEvent;
import com.vellaza.businesscenterlib.utils.CategoryCache;

import org.greenrobot.eventbus.EventBus;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host.begin in setUp clears the cache and the static selection and billing addresses, so no test
 * sees another test's choices.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesSummaryTest {
    /**
     * Uses the same header format that RequestFragment builds from the session, so direct API
     * calls act as the demo user.
     */
    private static final String AUTH = "Token token=" + Host.TOKEN + ",mobile_number=" + Host.MOBILE;
    private final Context app = RuntimeEnvironment.getApplication();
    private ConnectivityManager cm;
    private NetworkInfo online;
    /**
     * Holds the very product object the screens edit, so a test can read its count after the popup
     * changes it.
     */
    private Product shirt;

    @Before
    public void setUp() throws Exception {
        Host.begin();
        cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved before any test sets the network to null, so it can be restored later.
        online = cm.getActiveNetworkInfo();
    }

    @Test
    public void requestFromListPlacesOrder() {
        var list = Robolectric.buildActivity(CategoriesListPaymentActivity.class).setup().get();
        // The list screen loads categories asynchronously; settle waits until they reach the
        // shared cache.
        assertTrue(Host.settle(() -> CategoryCache.getInstance().getCategories() != null));
        add(list, "Cotton T-Shirt");
        add(list, "Ruled Notebook");
        var s = next(list);
        assertEquals("Total number of items : 2 $519.00", totals(s));
        // A unique comment marks this order so that order() can pick it out of the history.
        var c = comment(s);
        s.findViewById(R.id.btnRequest).performClick();
        // Waits up to 30 s for btnViewOrder to become visible after the request is sent.
        assertTrue(Host.settle(() -> shown(s, R.id.btnViewOrder), 30000));
        s.findViewById(R.id.btnViewOrder).performClick();
        var view = shadowOf(s).getNextStartedActivity();
        assertEquals(ProductHistoryDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("products", view.getStringExtra("SCREEN_TYPE"));
        // The detail screen must receive the id of the order that carries this comment.
        assertEquals(order(c).getId(), view.getIntExtra("PRODUCT_ID", 0));
    }

    @Test
    public void flowFiltersCategoriesTitleAndInfo() throws Exception {
        pick();
        // The request summary lists three variants with no Stationery heading, and keeps the info
        // block hidden even though SHOW_INFO is true.
        var r = summary("request", true);
        assertEquals("Request summary", r.getSupportActionBar().getTitle());
        assertEquals(3, find(r, "Remove").size());
        assertTrue(find(r, "Stationery").isEmpty());
        assertFalse(shown(r, R.id.llAdditionalInfo));
        // The payment summary lists two variants with no Services heading and shows the info
        // block; its totals echo the payment_quantity 3 and payment_price 2897 extras.
        var p = summary("payment", true);
        assertEquals("Payment summary", p.getSupportActionBar().getTitle());
        assertEquals(2, find(p, "Remove").size());
        assertTrue(find(p, "Services").isEmpty());
        assertTrue(shown(p, R.id.llAdditionalInfo));
        assertEquals("Total number of items : 3 $2,897.00", totals(p));
        // With SHOW_INFO false, the payment summary hides the info block as well.
        assertFalse(shown(summary("payment", false), R.id.llAdditionalInfo));
    }

    @Test
    public void summaryPopupChangesMoveTotals() throws Exception {
        pick();
        var s = summary("request", false);
        ((View) find(s, "Remove").get(0).getParent()).performClick();
        idle();
        View popup = s.getSupportFragmentManager().findFragmentByTag("Popup Fragment").getView();
        // 2 is the first row's stored quantity.
        assertEquals("2", ((TextView) popup.findViewById(R.id.txtCount)).getText().toString());
        popup.findViewById(R.id.llImgAddContainer).performClick();
        // The add button adds one more unit: 4 → 5 items, and 2,897 + 449 = 3,346.
        assertEquals("Total number of items : 5 $3,346.00", totals(s));
        popup.findViewById(R.id.txtCount).performClick();
        ((TextView) popup.findViewById(R.id.edtCount)).setText("");
        // Saving an empty count drops the whole variant: 5 − 3 = 2 items and 3,346 − 3 × 449 =
        // 1,999, and the shared product's count falls to 0.
        popup.findViewById(R.id.llImgSaveCount).performClick();
        assertEquals("Total number of items : 2 $1,999.00", totals(s));
        assertEquals(0, shirt.getProduct_count());
        popup.findViewById(R.id.imgClose).performClick();
        ((View) find(s, "Remove").get(0).getParent()).performClick();
        idle();
        View shoes = s.getSupportFragmentManager().findFragmentByTag("Popup Fragment").getView();
        ViewGroup sizes = shoes.findViewById(R.id.fblSizeContaner);
        // Choosing the third size and adding one unit takes the totals from 2 items at 1,999 to 3
        // items at 4,198.
        sizes.getChildAt(2).performClick();
        shoes.findViewById(R.id.btnAdd).performClick();
        assertEquals("Total number of items : 3 $4,198.00", totals(s));
        sizes.getChildAt(0).performClick();
        shoes.findViewById(R.id.txtCount).performClick();
        ((TextView) shoes.findViewById(R.id.edtCount)).setText("4");
        // Setting the first size's count to 4 takes the total from 3 to 6 items.
        shoes.findViewById(R.id.llImgSaveCount).performClick();
        assertEquals("Total number of items : 6 $10,195.00", totals(s));
    }

    @Test
    public void removingVariantsDropsTotalsAndCategories() throws Exception {
        pick();
        var s = summary("request", false);
        // Removing the second row takes 4 → 3 items and 2,897 − 1,999 = 898, which is the shoes'
        // price.
        find(s, "Remove").get(1).performClick();
        assertEquals("Total number of items : 3 $898.00", totals(s));
        // Removing the next second row leaves no item in Services, so that heading goes away.
        find(s, "Remove").get(1).performClick();
        assertTrue(find(s, "Services").isEmpty());
        ((TextView) s.findViewById(R.id.edtBillingAddress)).setText(" 12 Lake Rd ");
        // Going back keeps the trimmed selection and the trimmed billing address in statics, which
        // a fresh list screen then shows.
        s.onBackPressed();
        var list = Robolectric.buildActivity(CategoriesListPaymentActivity.class).setup().get();
        assertEquals("2 items", text(list, R.id.txtItemCount));
        assertEquals("$898.00", text(list, R.id.txtTotal));
        var again = next(list);
        assertEquals("12 Lake Rd", text(again, R.id.edtBillingAddress));
        // Removing the last remaining variant finishes the summary screen.
        find(again, "Remove").get(0).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void orderEventsBranch() throws Exception {
        pick();
        var s = summary("request", false);
        // Codes 404 and 0 leave the summary on screen with no status block.
        for (int code : new int[]{404, 0}) {
            post(code);
            assertTrue(shown(s, R.id.requestOrderSummary));
            assertFalse(shown(s, R.id.llSubmissionStatus));
        }
        post(500);
        assertTrue(shown(s, R.id.llSubmissionStatus));
        assertEquals(s.getString(R.string.api_request_failed), ShadowToast.getTextOfLatestToast());
        // A fresh screen is used because the 401 case finishes it.
        var u = summary("request", false);
        post(401);
        assertTrue(u.isFinishing());
        assertEquals(u.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineRequestIsSavedThenSent() throws Exception {
        pick();
        // With no active network, the request is stored locally instead of being sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        var s = summary("request", false);
        var c = comment(s);
        s.findViewById(R.id.btnRequest).performClick();
        assertTrue(Host.settle(() -> s.getString(R.string.payment_request_saved_offline).equals(text(s, R.id.txtThankYouMessage))));
        // Nothing has reached the server yet.
        assertNull(order(c));
        shadowOf(cm).setActiveNetworkInfo(online);
        // Once the network is back, the device-idle broadcast lets the saved request go out; the
        // test waits up to 30 s for it to appear in the history.
        app.sendBroadcast(new Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED));
        assertTrue(Host.settle(() -> order(c) != null, 30000));
    }

    @Test
    public void buyNowChecksNetworkThenCallsApi() throws Exception {
        pick();
        shadowOf(cm).setActiveNetworkInfo(null);
        var s = summary("payment", false);
        // Offline, buy-now only opens the connect-to-internet dialog.
        s.findViewById(R.id.btnBuyNow).performClick();
        idle();
        assertNotNull(s.getSupportFragmentManager().findFragmentByTag("Connect To internet"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // A new comment ties the next order to this lookup.
        var c = comment(s);
        s.findViewById(R.id.btnBuyNow).performClick();
        assertTrue(Host.settle(() -> "Payment not enabled ".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("payment", order(c).getOrderType());
        // With a token the stub does not know, the call fails and the status block shows.
        Host.signIn(app, "unknown-token", Host.MOBILE);
        s.findViewById(R.id.btnBuyNow).performClick();
        assertTrue(Host.settle(() -> shown(s, R.id.llSubmissionStatus)));
    }

    /** Caches stub categories with T-shirt M/Blue x2 at 449, shoes 8 x1 at 1999, unpriced visit x1. */
    private void pick() throws Exception {
        // A synchronous call fetches the stub's categories for app id "1"; the cached objects are
        // the ones the screens edit.
        var cats = ApiProvider.getApiService().getProductCategories(AUTH, "1").execute().body().getProductCategories();
        CategoryCache.getInstance().setCategories(cats);
        put(shirt = cats.get(0).getProducts().get(0), "2_12", "12", "2", 2, 449f);
        put(cats.get(0).getProducts().get(1), "21", "21", null, 1, 1999f);
        // A null price makes an item that counts toward the number of items but not toward the
        // amount.
        put(cats.get(2).getProducts().get(0), "301", null, null, 1, null);
    }

    /**
     * Gives the product exactly one variant under the given key and sets its product_count to that
     * quantity.
     */
    private void put(Product p, String key, String size, String color, int qty, Float price) {
        var item = new ProductOrderItem();
        item.setSizeId(size);
        item.setColorId(color);
        item.setQuantity(qty);
        item.setSellingPrice(price);
        var map = new HashMap<String, ProductOrderItem>();
        map.put(key, item);
        p.setProductCountMap(map);
        p.setProduct_count(qty);
    }

    /**
     * The quantity and price extras feed the totals shown on the screen, for example 3 items at
     * $2,897.00 for the payment case.
     */
    private CategoriesSummaryActivity summary(String type, boolean info) {
        return Robolectric.buildActivity(CategoriesSummaryActivity.class, new Intent(app, CategoriesSummaryActivity.class)
                .putExtra("REQUEST_TYPE_STRING", type).putExtra("request_quantity", 4).putExtra("payment_quantity", 3)
                .putExtra("payment_price", 2897f).putExtra("SHOW_INFO", info)).setup().get();
    }

    private CategoriesSummaryActivity next(CategoriesListPaymentActivity list) {
        // Tapping request on the list records an intent, and building the summary from it passes
        // the list's extras on.
        list.findViewById(R.id.btnRequest).performClick();
        return Robolectric.buildActivity(CategoriesSummaryActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the named product's popup, adds one unit and closes the popup.
     */
    private void add(CategoriesListPaymentActivity list, String name) {
        find(list, name).get(0).performClick();
        idle();
        var popup = list.getSupportFragmentManager().findFragmentByTag("Popup Fragment").getView();
        popup.findViewById(R.id.btnAdd).performClick();
        popup.findViewById(R.id.imgClose).performClick();
    }

    /** Views showing the text. */
    private static ArrayList<View> find(Activity a, String text) {
        // The test idles for 100 ms first so that pending posts settle; FIND_VIEWS_WITH_TEXT
        // matches any view whose text contains the given text, ignoring case.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        var out = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
        return out;
    }

    private static String comment(Activity a) {
        // nanoTime makes each comment distinct across calls and runs.
        String c = "cs-" + System.nanoTime();
        ((TextView) a.findViewById(R.id.edtComments)).setText(c);
        return c;
    }

    private static Order order(String c) {
        try {
            // Fetches the products history for payment link 0 and returns the first order whose
            // comments contain c, or null if none does.
            return ApiProvider.getApiService().getOrderHistory(AUTH, "1", "products", 0, null).execute().body().getOrders()
                    .stream().filter(o -> o.getComments().contains(c)).findFirst().orElse(null);
        } catch (Exception e) {
            // Wrapping the exception lets callers use this lookup inside settle's lambda.
            throw new AssertionError(e);
        }
    }

    private static void post(int code) {
        // Posts to the default EventBus as if the order call had answered with this code, with
        // null data.
        EventBus.getDefault().post(new CategoriesOrderEvent(code, null));
    }

    private static String totals(Activity a) {
        return text(a, R.id.txtTotalCount) + " " + text(a, R.id.txtTotalAmount);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Runs every task already queued on the main looper before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
