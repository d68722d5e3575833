/*
 * Robolectric tests for CategoriesOrderHistoryActivity, which lists orders under Requests and
 * Payments tabs. Orders are placed through the shared ApiService. The history screen is then
 * reached either by clicking the history menu item on a list or link-detail screen, or by building
 * it directly with hasRequests and hasPayments set. Checks search the window's visible text,
 * joined with bars, for a bar-framed upper-cased display id, so only a whole label matches.
 * Further tests cover the detail screen opened from a row, fragment reuse on recreate, empty
 * states, hiding the keyboard on outside taps, and switching tabs by swipe.
 */
package com.vellaza.businesscenterlib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.*;
import android.view.inputmethod.InputMethodManager;
import android.widget.*;

import com.google.gson.Gson;
import com.vellaza.baselib.model.payment_link_model.PaymentLink;
import com.vellaza.baselib.model.post_order_data_model.PostOrderModel;
import com.vellaza.baselib.model.post_order_payment_link_model.PaymentLinkOrderModel;
import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.ApiService;
import com.vellaza.businesscenterlib.Host;
import com.vellaza.businesscenterlib.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest {
    static final String AUTH = "Token token=demo-token,mobile_number=9876543210";
    final Gson gson = new Gson();
    final ApiService api = ApiProvider.getApiService();

    @Before
    public void setUp() throws Exception {
        Host.begin();
    }

    /**
     * Returns the new order's upper-cased display id framed by bars, the same shape texts()
     * builds. Framing stops a shorter id from matching inside a longer one: "|ORD-1|" is not found
     * in "|ORD-12|".
     */
    private String order(String type, String comment) throws Exception {
        return "|" + api.createOrder(AUTH, gson.fromJson("{product_order:{order_type:'" + type + "',appuser_comment:'" + comment
                + "',product_order_items:[{product_id:102,quantity:1,selling_price:1999}]}}", PostOrderModel.class))
                .execute().body().getOrderStatus().getDisplayId().toUpperCase() + "|";
    }

    /**
     * Same framing for an order placed against payment link number link; the body sets only the
     * order type.
     */
    private String linkOrder(int link) throws Exception {
        return "|" + api.createPaymentLinkOrder(AUTH, link, gson.fromJson("{payment_link_order:{order_type:'request'}}", PaymentLinkOrderModel.class))
                .execute().body().getOrderStatus().getDisplayId().toUpperCase() + "|";
    }

    /**
     * The history screen is built from the Intent the source screen starts, so its extras are
     * whatever that screen sets for its menu item.
     */
    private static CategoriesOrderHistoryActivity openHistory(Activity from) {
        shadowOf(from).clickMenuItem(R.id.business_category_history);
        return Robolectric.buildActivity(CategoriesOrderHistoryActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * The flags are written on the instance before setup(), so they are in place before any
     * lifecycle callback runs.
     */
    private static CategoriesOrderHistoryActivity history(boolean requests, boolean payments) {
        ActivityController<CategoriesOrderHistoryActivity> c = Robolectric.buildActivity(CategoriesOrderHistoryActivity.class,
                new Intent().putExtra("SCREEN_TYPE", "products"));
        c.get().hasRequests = requests;
        c.get().hasPayments = payments;
        return c.setup().get();
    }

    /**
     * Depth-first walk that skips any non-VISIBLE view together with its whole subtree. Each
     * visible TextView adds its text followed by "|", in child order.
     */
    private static String texts(View v) {
        String s = v instanceof TextView && v.getVisibility() == View.VISIBLE ? ((TextView) v).getText() + "|" : "";
        for (int i = 0; v instanceof ViewGroup && v.getVisibility() == View.VISIBLE && i < ((ViewGroup) v).getChildCount(); i++) {
            s += texts(((ViewGroup) v).getChildAt(i));
        }
        return s;
    }

    /**
     * The leading bar gives the first label a bar on both sides like every later one.
     */
    private static String texts(Activity a) {
        return "|" + texts(a.getWindow().getDecorView());
    }

    /**
     * Synthesises a 20 ms down, move and up gesture along one horizontal line, with the move at
     * the midpoint. Passing toX equal to x makes it a tap.
     */
    private static void touch(Activity a, float x, float y, float toX) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x + toX) / 2, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void productHistoryListsRequestOrdersAndOpensDetail() throws Exception {
        String comment = "history " + System.nanoTime();
        String request = order("request", comment), payment = order("payment", comment);
        CategoriesOrderHistoryActivity h = openHistory(Robolectric.buildActivity(CategoriesListPaymentActivity.class).setup().get());
        TabLayout tabs = h.findViewById(R.id.tabs);
        // Opened from the product list, the screen shows the Requests tab only.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Requests", tabs.getTabAt(0).getText().toString());
        assertTrue(Host.settle(() -> texts(h).contains(request)));
        // The payment-type order that carries the same comment must not be listed.
        assertFalse(texts(h).contains(payment));
        View row = ((RecyclerView) h.findViewById(R.id.rvOrderList)).getChildAt(0);
        // The row's own text starts without the leading bar, so substring(1) drops it.
        assertTrue(texts(row).contains(request.substring(1)));
        row.performClick();
        Intent detail = shadowOf(h).getNextStartedActivity();
        // Rows tag the detail Intent with this source, which makes back simply finish, as asserted
        // below.
        assertEquals("ProductHistoryListAdapter", detail.getStringExtra("SOURCE"));
        ProductHistoryDetailActivity d = Robolectric.buildActivity(ProductHistoryDetailActivity.class, detail).setup().get();
        assertTrue(Host.settle(() -> texts(d).contains(comment)));
        d.onBackPressed();
        assertTrue(d.isFinishing());
        assertNull(shadowOf(d).getNextStartedActivity());
        // After recreate there is exactly one fragment, so the tab fragment is not added again on
        // top of the restored one.
        ActivityController<CategoriesOrderHistoryActivity> again = Robolectric.buildActivity(CategoriesOrderHistoryActivity.class, h.getIntent()).setup().recreate();
        assertEquals(1, again.get().getSupportFragmentManager().getFragments().size());
        assertTrue(Host.settle(() -> texts(again.get()).contains(request)));
    }

    @Test
    public void paymentLinkHistoryListsOnlyThatLinksOrders() throws Exception {
        // Orders on links 2 and 3 plus a product request. The screen opened from the link at index
        // 2 of app "1" must list only the order made by linkOrder(3).
        String other = linkOrder(2), mine = linkOrder(3), product = order("request", "x");
        PaymentLink link = api.getPaymentLinks(AUTH, "1").execute().body().getPaymentLinks().get(2);
        CategoriesOrderHistoryActivity h = openHistory(Robolectric.buildActivity(PaymentLinksDetailAcivity.class,
                new Intent().putExtra("PAYMENTLINK_OBJECT", link)).setup().get());
        assertTrue(Host.settle(() -> texts(h).contains(mine)));
        assertFalse(texts(h).contains(other));
        assertFalse(texts(h).contains(product));
    }

    @Test
    public void noOrdersAndNoTabsShowEmptyStates() {
        // A different session with no orders, so the Requests list ends up empty.
        Host.signIn(RuntimeEnvironment.getApplication(), "other-app-token", "9000000002");
        CategoriesOrderHistoryActivity h = history(true, false);
        assertTrue(Host.settle(() -> h.findViewById(R.id.txtOrderListEmpty).getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, h.findViewById(R.id.rvOrderList).getVisibility());
        // With neither flag, the tab strip is hidden and only the error panel's message and Back
        // button are visible.
        CategoriesOrderHistoryActivity e = history(false, false);
        assertEquals(View.GONE, e.findViewById(R.id.llLinearTabLayout).getVisibility());
        assertEquals("Nothing to show|Back|", texts(e.findViewById(R.id.llErrorLayout)));
        // The panel's Back button finishes the activity.
        e.findViewById(R.id.btnAllForms).performClick();
        assertTrue(e.isFinishing());
    }

    @Test
    public void touchOutsideFieldHidesKeyboardAndSwipesSwitchTabs() {
        CategoriesOrderHistoryActivity h = history(true, false);
        // A 200×60 field inserted at the top of the tab container gives a known rectangle to tap
        // inside and outside.
        EditText field = new EditText(h);
        ((ViewGroup) h.findViewById(R.id.llLinearTabLayout)).addView(field, 0, new LinearLayout.LayoutParams(200, 60));
        assertTrue(Host.settle(() -> field.getWidth() > 0));
        field.requestFocus();
        // Registers focus on the shadow too, so the activity's getCurrentFocus returns the field
        // when it handles touches.
        shadowOf(h).setCurrentFocus(field);
        InputMethodManager imm = (InputMethodManager) h.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        Rect r = new Rect();
        field.getGlobalVisibleRect(r);
        boolean[] lost = {false};
        field.setOnFocusChangeListener((v, has) -> lost[0] |= !has);
        // A tap inside the focused field keeps both focus and the soft keyboard.
        touch(h, r.centerX(), r.centerY(), r.centerX());
        assertFalse(lost[0]);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // A tap 150 px below the field's bottom edge lands outside it, which clears focus and
        // hides the keyboard.
        touch(h, r.centerX(), r.bottom + 150, r.centerX());
        assertTrue(lost[0]);
        assertFalse(shadowOf(imm).isSoftInputVisible());
        // With a single tab, a left swipe and then a right swipe both leave the selection on tab
        // 0.
        touch(h, 280, 300, 40);
        touch(h, 40, 300, 280);
        assertEquals(0, ((TabLayout) h.findViewById(R.id.tabs)).getSelectedTabPosition());

        CategoriesOrderHistoryActivity both = history(true, true);
        TabLayout tabs = both.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        // With both tabs, Payments is tab 0 and is shown first. shown() depends on a fragment's
        // toString beginning with its class's simple name.
        assertTrue(Host.settle(() -> shown(both).startsWith("PaymentFragment")));
        // A right-to-left swipe selects tab 1 and swaps in the Requests fragment; the reverse
        // swipe goes back.
        touch(both, 280, 300, 40);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertTrue(Host.settle(() -> shown(both).startsWith("RequestFragment")));
        touch(both, 40, 300, 280);
        assertEquals(0, tabs.getSelectedTabPosition());
        assertTrue(Host.settle(() -> shown(both).startsWith("PaymentFragment")));
    }

    /**
     * Gives "null" when the container holds no fragment.
     */
    private static String shown(CategoriesOrderHistoryActivity a) {
        return String.valueOf(a.getSupportFragmentManager().findFragmentById(R.id.frame_container));
    }
}
