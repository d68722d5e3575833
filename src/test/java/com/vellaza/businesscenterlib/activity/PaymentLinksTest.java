/*
 * Robolectric tests for PaymentLinkListActivity and the screens on either side of it. Host.begin
 * runs before each test. The list is opened either from BusinessActivity's button or through
 * open(), which can replace BaseActivity's private appId by reflection after create. Rows are
 * checked as the flat, in-order list of visible TextView texts, against ALL. Tests cover search
 * filtering, empty and guest panels, and errors driven by the stub server, a stopped server, or a
 * PaymentLinkListEvent with a status code posted on the default EventBus. They also check that
 * Back leads to BusinessActivity.
 */
package com.vellaza.businesscenterlib.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellaza.baselib.BaseActivity;
import com.vellaza.baselib.utils.SessionManager;
import com.vellaza.businesscenterlib.Host;
import com.vellaza.businesscenterlib.R;
import com.vellaza.businesscenterlib.event.PaymentLinkListEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentLinksTest {
    /**
     * The expected rows in order, each link's name followed by its formatted price.
     */
    private static final List<String> ALL = Arrays.asList("Monthly Membership", "$1,500.00",
            "Consultation Fee", "$500.00", "Workshop Ticket", "$249.50");
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.begin();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void homeOpensListOfLinksAndBackReturnsHome() {
        BusinessActivity home = Robolectric.buildActivity(BusinessActivity.class).setup().get();
        // The buttons' container shows exactly these two labels, in this order.
        assertEquals(Arrays.asList("Products", "Payment links"), texts(home.findViewById(R.id.btnProducts).getParent()));
        home.findViewById(R.id.btnPaymentLinks).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        PaymentLinkListActivity list = Robolectric.buildActivity(PaymentLinkListActivity.class, next).setup().get();
        assertTrue(Host.settle(() -> rows(list).equals(ALL)));
        list.onBackPressed();
        assertTrue(list.isFinishing());
        // Back from the list finishes it and starts BusinessActivity.
        assertEquals(BusinessActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingLinkOpensItsDetail() throws Exception {
        PaymentLinkListActivity list = open(null);
        assertTrue(Host.settle(() -> rows(list).equals(ALL)));
        // Child 1 is the second link, Consultation Fee.
        rv(list).getChildAt(1).performClick();
        Intent next = shadowOf(list).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(PaymentLinksDetailAcivity.class, next).setup().get();
        assertEquals("Consultation Fee", text(detail, R.id.txtName));
        assertEquals("$500.00", text(detail, R.id.txtPrice));
        // text() returns null for hidden views, so these checks also require the buttons to be
        // shown.
        assertEquals("Request", text(detail, R.id.btnRequest));
        assertEquals("Buy now", text(detail, R.id.btnBuyNow));
    }

    @Test
    public void searchNarrowsByNameInAnyCaseAndClearingRestoresAll() throws Exception {
        PaymentLinkListActivity list = open(null);
        assertTrue(Host.settle(() -> rows(list).equals(ALL)));
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.business_category_search).getActionView();
        // Matching ignores case, so "tICK" keeps only Workshop Ticket, the last pair.
        search.setQuery("tICK", false);
        assertTrue(Host.settle(() -> rows(list).equals(ALL.subList(4, 6))));
        // "N" matches Monthly Membership and Consultation Fee but not Workshop Ticket, which has
        // no n, giving the first four entries.
        search.setQuery("N", false);
        assertTrue(Host.settle(() -> rows(list).equals(ALL.subList(0, 4))));
        search.setQuery("", false);
        assertTrue(Host.settle(() -> rows(list).equals(ALL)));
    }

    @Test
    public void appWithoutLinksHidesListAndShowsEmptyPanel() throws Exception {
        Host.signIn(app, "other-app-token", "9000000002");
        // A session whose app "2" has no links: the list container is hidden and the empty panel
        // is shown.
        PaymentLinkListActivity empty = open("2");
        View container = empty.findViewById(R.id.relative_layout_paymentlinks);
        assertTrue(Host.settle(() -> container.getVisibility() == View.GONE));
        assertEquals(Arrays.asList("No payment links yet", "Back"), texts(empty.findViewById(R.id.llErrorLayout)));

        // With no session at all, the same panel appears, and its Back button finishes the screen
        // and starts BusinessActivity.
        new SessionManager(app).clear();
        PaymentLinkListActivity guest = open(null);
        View panel = guest.findViewById(R.id.llErrorLayout);
        assertTrue(Host.settle(() -> panel.getVisibility() == View.VISIBLE));
        assertEquals(View.GONE, guest.findViewById(R.id.relative_layout_paymentlinks).getVisibility());
        assertEquals(Arrays.asList("No payment links yet", "Back"), texts(panel));
        guest.findViewById(R.id.btnAllForms).performClick();
        assertTrue(guest.isFinishing());
        assertEquals(BusinessActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownSessionIsClearedAndScreenClosesAndUnknownAppShowsNotFound() throws Exception {
        // An unknown token clears the stored session, shows the session-expired toast and closes
        // the screen.
        Host.signIn(app, "unknown-token", Host.MOBILE);
        PaymentLinkListActivity list = open(null);
        assertTrue(Host.settle(list::isFinishing));
        assertEquals(app.getString(R.string.session_expired), ShadowToast.getTextOfLatestToast());
        assertNull(new SessionManager(app).getToken());

        Host.signIn(app, Host.TOKEN, Host.MOBILE);
        // An unknown app id shows the not-found message but keeps the screen open.
        PaymentLinkListActivity missing = open("999");
        String notFound = app.getString(R.string.not_found_message);
        assertTrue(Host.settle(() -> texts(missing.getWindow().getDecorView()).contains(notFound)));
        assertFalse(missing.isFinishing());

        ActivityController<PaymentLinkListActivity> c = Robolectric.buildActivity(PaymentLinkListActivity.class).setup();
        assertTrue(Host.settle(() -> rows(c.get()).equals(ALL)));
        // A 404 event replaces even a loaded list with the not-found message; pausing and resuming
        // loads the list again.
        EventBus.getDefault().post(new PaymentLinkListEvent(null, 404));
        assertTrue(Host.settle(() -> texts(c.get().getWindow().getDecorView()).contains(notFound)));
        c.pause().resume();
        assertTrue(Host.settle(() -> rows(c.get()).equals(ALL)));
    }

    @Test
    public void unreachableServerToastsNoInternetAndOtherCodeToastsRequestFailed() throws Exception {
        PaymentLinkListActivity list;
        // With the stub stopped, the request cannot connect and the no-internet toast is shown.
        // finally restarts the stub so the rest of the test and later tests have a server.
        Host.stopStub();
        try {
            list = open(null);
            assertTrue(Host.settle(() -> "No internet connection".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            Host.startStub();
        }
        // Any other code, here 500, gives the generic failure toast, and the screen stays open.
        EventBus.getDefault().post(new PaymentLinkListEvent(null, 500));
        assertTrue(Host.settle(() -> "Request failed, please try again".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(list.isFinishing());
    }

    /**
     * appId is set after create() but before start, postCreate and resume run. A null appId keeps
     * the value set during create.
     */
    private static PaymentLinkListActivity open(String appId) throws Exception {
        ActivityController<PaymentLinkListActivity> c = Robolectric.buildActivity(PaymentLinkListActivity.class).create();
        if (appId != null) {
            Field f = BaseActivity.class.getDeclaredField("appId");
            f.setAccessible(true);
            f.set(c.get(), appId);
        }
        return c.start().postCreate(null).resume().visible().get();
    }

    private static RecyclerView rv(Activity a) {
        return a.findViewById(R.id.OneTimePaymet_Recyclerview);
    }

    private static List<String> rows(Activity a) {
        return texts(rv(a));
    }

    /**
     * Null when the view is not shown, so a hidden view never equals expected text.
     */
    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v.isShown() ? v.getText().toString() : null;
    }

    private static List<String> texts(Object view) {
        List<String> out = new ArrayList<>();
        collect((View) view, out);
        return out;
    }

    /**
     * Skips non-VISIBLE views with their subtrees. Buttons are TextViews, so their labels, such as
     * "Back", are collected too.
     */
    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
