/*
 * Robolectric tests for ProductHistoryDetailActivity, the order detail screen. Each test first
 * places a real order through ApiProvider's service, then opens the activity with an Intent
 * carrying that order's display id, id, screen type, order type and source, and waits for the
 * order id text to fill before asserting. Assertions read the activity's view fields directly.
 * Some tests feed hand-built Order JSON to showOrder to cover payment status and comment parsing,
 * then press back to check which list screen, if any, is started. Host.begin runs before every
 * test, and the default time zone is pinned to UTC for the duration of each test.
 */
package com.vellaza.businesscenterlib.activity;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellaza.baselib.ApiProvider;
import com.vellaza.baselib.model.create_order_model.OrderStatus;
import com.vellaza.baselib.model.post_order_data_model.PostOrderModel;
import com.vellaza.baselib.model.post_order_payment_link_model.PaymentLinkOrderModel;
import com.vellaza.baselib.model.product_history_detail_model.Order;
import com.vellaza.baselib.utils.CurrencyFormatter;
import com.vellaza.businesscenterlib.Host;
import com.vellaza.businesscenterlib.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.util.TimeZone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
    static final String AUTH = "Token token=demo-token,mobile_number=9876543210";
    static final String DATE = "2026-12-16T23:05:00+0000";
    final Gson gson = new Gson();
    /**
     * Captured when the test instance is built, before setUp changes the default, so tearDown can
     * put the JVM-wide zone back for test classes that run later.
     */
    final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        Host.begin();
        // Dates are formatted in the default zone, so pinning UTC makes DATE render to the exact
        // strings asserted in the last test.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /**
     * Places a product request with two line items; the lines give a total of 2 × 399 + 1 × 650 =
     * 1448 and a quantity of 2 + 1 = 3. Gson parses the unquoted keys and single-quoted strings
     * leniently. The comment is spliced in unescaped, so callers pass plain text without quotes.
     */
    private OrderStatus order(String comment) throws Exception {
        PostOrderModel body = gson.fromJson("{product_order:{order_type:'request',appuser_comment:'" + comment + "',product_order_items:["
                + "{product_id:101,quantity:2,selling_price:399,size:'S',size_id:'11'},{product_id:201,quantity:1,selling_price:650}]}}", PostOrderModel.class);
        // execute() runs the call synchronously, so the order exists on the server before the
        // activity is opened and loads it.
        return ApiProvider.getApiService().createOrder(AUTH, body).execute().body().getOrderStatus();
    }

    /**
     * PAYMENT_LINK_ID is fixed at 2, the same link the payment-link test orders against. source
     * may be null, empty or the list adapter name, and it decides where back goes.
     */
    private static ActivityController<ProductHistoryDetailActivity> open(String screen, OrderStatus s, String type, String source) {
        Intent in = new Intent().putExtra("SCREEN_TYPE", screen)
                .putExtra("ORDER_ID", s.getDisplayId()).putExtra("PRODUCT_ID", s.getId()).putExtra("PAYMENT_LINK_ID", 2)
                .putExtra("order_type", type).putExtra("SOURCE", source);
        ActivityController<ProductHistoryDetailActivity> c = Robolectric.buildActivity(ProductHistoryDetailActivity.class, in).setup();
        // orderIdText stays empty until the order has loaded, so a non-empty value means the
        // screen is populated.
        assertTrue(Host.settle(() -> c.get().orderIdText.length() > 0));
        return c;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Back must start the given list screen with exactly NEW_TASK | CLEAR_TOP and finish this
     * activity; the flags are compared for equality, so one extra flag fails the check.
     */
    private static void assertBackStarts(ProductHistoryDetailActivity a, Class<?> list) {
        a.onBackPressed();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(list.getName(), next.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(a.isFinishing());
    }

    @Test
    public void productsOrderShowsDetailAndBackOpensProductList() throws Exception {
        String comment = "detail " + System.nanoTime();
        OrderStatus s = order(comment);
        ProductHistoryDetailActivity a = open("products", s, "request", null).get();
        // The toolbar title and the id text both show the display id upper-cased.
        String id = s.getDisplayId().toUpperCase();
        assertEquals(id, ((Toolbar) a.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(id, text(a.orderIdText));
        assertEquals("Request ID", text(a.orderIdLabelText));
        assertEquals(View.GONE, a.paymentStatusLayout.getVisibility());
        // Expects day, three-letter month, four-digit year, then 12-hour h:mm with AM or PM.
        assertTrue(text(a.dateTimeText).matches("\\d{1,2} [A-Z][a-z]{2} 20\\d\\d, \\d{1,2}:\\d\\d [AP]M"));
        assertEquals("Pending", text(a.orderStatusText));
        assertEquals(View.VISIBLE, a.amountLayout.getVisibility());
        // 1448 is the sum of the lines from order(): 2 × 399 + 1 × 650.
        assertEquals(CurrencyFormatter.format(1448), text(a.detailAmountText));
        // The item count is the total quantity, 2 + 1, while the recycler below has one row per
        // line, 2.
        assertEquals("3", text(a.itemCountText));
        assertEquals(View.VISIBLE, a.productCategoryLayout.getVisibility());
        assertEquals(2, a.productCategoryRecycler.getAdapter().getItemCount());
        assertEquals(comment, text(a.commentLayout.getChildAt(0)));
        assertBackStarts(a, CategoriesListPaymentActivity.class);
    }

    @Test
    public void paymentLinkOrderHidesItemsAndColoursPaymentStatus() throws Exception {
        // A payment-link order for link 2 priced at 500. It is opened with an empty source, which
        // still routes back to the link list.
        OrderStatus s = ApiProvider.getApiService().createPaymentLinkOrder(AUTH, 2, gson.fromJson(
                "{payment_link_order:{order_type:'payment',selling_price:500}}", PaymentLinkOrderModel.class)).execute().body().getOrderStatus();
        ProductHistoryDetailActivity a = open("payment_link", s, "payment", "").get();
        assertEquals("Order ID", text(a.orderIdLabelText));
        assertEquals(View.GONE, a.itemHistoryCountLayout.getVisibility());
        assertEquals(View.GONE, a.productCategoryLayout.getVisibility());
        assertEquals(CurrencyFormatter.format(500), text(a.detailAmountText));
        // A newly placed link order is unpaid, so the screen shows it as failed in the danger
        // colour.
        assertEquals("Payment failed", text(a.paymentStatusText));
        assertEquals(a.getResources().getColor(R.color.primary_color_danger), a.paymentStatusText.getCurrentTextColor());
        // payment_status true switches the label and colour to success, and total_amount 0 hides
        // the amount row.
        a.showOrder(gson.fromJson("{display_id:'ord-x',created_at:'" + DATE + "',payment_status:true,status:'paid',total_amount:0}", Order.class));
        assertEquals("Payment successful", text(a.paymentStatusText));
        assertEquals(a.getResources().getColor(R.color.primary_color_one), a.paymentStatusText.getCurrentTextColor());
        assertEquals(View.GONE, a.amountLayout.getVisibility());
        assertBackStarts(a, PaymentLinkListActivity.class);
    }

    @Test
    public void commentsAreNotRepeatedOnReturnAndMalformedEntryStopsList() throws Exception {
        String comment = "again " + System.nanoTime();
        // A source of "ProductHistoryListAdapter" marks the screen as opened from the history
        // list, so back only finishes it, as checked at the end.
        ActivityController<ProductHistoryDetailActivity> c = open("products", order(comment), "request", "ProductHistoryListAdapter");
        ProductHistoryDetailActivity a = c.get();
        // Clearing the id lets the settle below detect the reload that pause and resume trigger.
        a.orderIdText.setText("");
        c.pause().resume();
        assertTrue(Host.settle(() -> a.orderIdText.length() > 0));
        // Still three children after the reload, not six, so the comments were rebuilt rather than
        // appended. The third child is not a TextView.
        assertEquals(3, a.commentLayout.getChildCount());
        assertEquals(comment, text(a.commentLayout.getChildAt(0)));
        assertFalse(a.commentLayout.getChildAt(2) instanceof TextView);
        // The comments arrive as a JSON string inside the order. The second entry has no date, and
        // the assertions show rendering stops there: "two" and "three" never appear, and the count
        // stays at three.
        a.showOrder(gson.fromJson("{display_id:'ord-x',created_at:'" + DATE + "',status:'pending',comments:'[{\"text\":\"one\",\"date\":\""
                + DATE + "\"},{\"text\":\"two\"},{\"text\":\"three\",\"date\":\"" + DATE + "\"}]'}", Order.class));
        assertEquals(3, a.commentLayout.getChildCount());
        assertEquals("one", text(a.commentLayout.getChildAt(0)));
        // Both the comment date and the header date render DATE in UTC in the same day-month-year,
        // 12-hour form.
        assertEquals("16 Dec 2026, 11:05 PM", text(a.commentLayout.getChildAt(1)));
        assertEquals("16 Dec 2026, 11:05 PM", text(a.dateTimeText));
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // Opened from the history list, so nothing new is started on back.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
