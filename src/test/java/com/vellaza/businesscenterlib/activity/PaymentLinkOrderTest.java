/*
 * Robolectric tests for the payment-link purchase flow. Each test builds PaymentLinksDetailAcivity
 * from a PaymentLink parsed from JSON, clicks Request or Buy now, and builds
 * PaymentLinkSummaryActivity from the Intent that click starts. Results are checked on screen
 * through the status panel message, and at the backend by fetching the raw orders JSON for link 1
 * and searching it for this instance's tag placed in the comments. Helpers switch the shadow
 * network and location state, and the Geo shadow gives every Geocoder one fixed reverse-geocoding
 * answer, so address autofill from location, offline saving and later sending can be asserted
 * exactly.
 */
package com.vellaza.businesscenterlib.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellaza.baselib.model.payment_link_model.PaymentLink;
import com.vellaza.businesscenterlib.Host;
import com.vellaza.businesscenterlib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaymentLinkOrderTest.Geo.class)
public class PaymentLinkOrderTest {
    static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION, COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;
    static final String LINK = "{\"id\":1,\"name\":\"Monthly Membership\",\"price\":1500.0}";
    Application app;
    /**
     * Unique per test instance, so orders written by other tests or runs never match the searches
     * in orders().
     */
    String tag = "t" + System.nanoTime();

    /** The job makes its own Geocoder, so ShadowGeocoder's per-instance answer can't be set. */
    @Implements(Geocoder.class)
    public static class Geo {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            a.setAddressLine(0, lat + " " + lng);
            a.setAddressLine(1, "Pune");
            return Collections.singletonList(a);
        }
    }

    @Before
    public void setUp() throws Exception {
        Host.begin();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The click on button must start the summary screen; that Intent is then built and set up as
     * the activity under test.
     */
    PaymentLinkSummaryActivity open(String json, int button) {
        Intent i = new Intent(app, PaymentLinksDetailAcivity.class).putExtra("PAYMENTLINK_OBJECT", new Gson().fromJson(json, PaymentLink.class));
        Activity d = Robolectric.buildActivity(PaymentLinksDetailAcivity.class, i).setup().get();
        d.findViewById(button).performClick();
        return Robolectric.buildActivity(PaymentLinkSummaryActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
    }

    static TextView view(Activity a, int id) {
        return a.findViewById(id);
    }

    static String text(Activity a, int id) {
        return view(a, id).getText().toString();
    }

    /**
     * Lists link 1's orders of the given type for the Host session and returns the whole body. The
     * "\A" delimiter matches only at the start of input, so one next() reads everything. A non-2xx
     * reply makes getInputStream throw, failing the test.
     */
    String orders(String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.base_url)
                + "api/apps/1/orders?screen_type=payment_link&payment_link_id=1&order_type=" + type).openConnection();
        c.setRequestProperty("Authorization", "Token token=" + Host.TOKEN + ",mobile_number=" + Host.MOBILE);
        try (Scanner s = new Scanner(c.getInputStream()).useDelimiter("\\A")) {
            return s.next();
        }
    }

    /**
     * True only when the status panel is visible and its message equals the given string resource.
     */
    boolean shows(Activity a, int message) {
        return a.findViewById(R.id.llSubmissionStatus).getVisibility() == View.VISIBLE
                && text(a, R.id.txtThankYouMessage).equals(app.getString(message));
    }

    void network(boolean on) {
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
        // A null active network makes the device look offline. The connected NetworkInfo restores
        // an online state.
        cm.setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED) : null);
        // the job queue listens through a network callback on API 21+, not the broadcast
        if (on) {
            cm.getNetworkCallbacks().forEach(c -> c.onAvailable(ShadowNetwork.newInstance(1)));
        }
    }

    /**
     * Turns the location master switch and both the GPS and network providers on or off together.
     */
    ShadowLocationManager location(boolean on) {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setLocationEnabled(on);
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
        return lm;
    }

    /**
     * A GPS fix timestamped now, at the given coordinates.
     */
    static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    @Test
    public void requestFromLinkDetailCreatesOrderAndOpensIt() throws Exception {
        PaymentLinkSummaryActivity s = open(LINK, R.id.btnRequest);
        assertEquals("Monthly Membership", text(s, R.id.txtName));
        // The link price 1500.0 appears in US currency format.
        assertEquals("$1,500.00", text(s, R.id.txtProductPrice));
        view(s, R.id.edtComments).setText(tag);
        view(s, R.id.edtBillingAddress).setText("12 Baker St " + tag);
        s.findViewById(R.id.btnRequest).performClick();
        assertTrue(Host.settle(() -> shows(s, R.string.payment_request_sent_successfully)));
        // The stored billing address is matched with the server's exact JSON spacing, so only this
        // tag's order can match.
        assertTrue(orders("request").contains("\"billing_address\": \"12 Baker St " + tag + "\""));
        s.findViewById(R.id.btnViewOrder).performClick();
        Intent next = shadowOf(s).getNextStartedActivity();
        assertEquals("payment_link", next.getStringExtra("SCREEN_TYPE"));
        assertEquals("request", next.getStringExtra("order_type"));
        String id = next.getStringExtra("ORDER_ID");
        // The message carries the display id, and the detail screen shows it upper-cased.
        assertTrue(id, id.matches("ord-\\d+"));
        Activity d = Robolectric.buildActivity(ProductHistoryDetailActivity.class, next).setup().get();
        assertTrue(Host.settle(() -> text(d, R.id.txtOrderId).equals(id.toUpperCase())));
    }

    @Test
    public void requestOfflineIsSavedAndSentWhenBackOnline() throws Exception {
        PaymentLinkSummaryActivity s = open(LINK, R.id.btnRequest);
        // Network goes off after the screen has opened, so only the submit runs offline.
        network(false);
        view(s, R.id.edtComments).setText(tag);
        s.findViewById(R.id.btnRequest).performClick();
        assertTrue(Host.settle(() -> shows(s, R.string.payment_request_saved_offline)));
        // No order exists yet, so the View order button must not be visible.
        assertNotEquals(View.VISIBLE, s.findViewById(R.id.btnViewOrder).getVisibility());
        assertFalse(orders("request").contains(tag));
        // Turning the network back on fires the callbacks. The saved request is sent, and the same
        // screen switches to the success message.
        network(true);
        assertTrue(Host.settle(() -> shows(s, R.string.payment_request_sent_successfully)));
        assertTrue(orders("request").contains(tag));
    }

    @Test
    public void buyNowChecksNetworkAndCapThenSends() throws Exception {
        // The price is one unit over 1000000. The first click is offline, and idling the main
        // looper lets the no-internet dialog appear.
        PaymentLinkSummaryActivity s = open("{\"id\":1,\"name\":\"Big\",\"price\":1000001.0}", R.id.btnBuyNow);
        view(s, R.id.edtComments).setText(tag + "max");
        network(false);
        s.findViewById(R.id.btnBuyNow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnNoInternetOk).isShown());
        network(true);
        // Online again, the cap check rejects the price with a toast, and no order is posted: the
        // later "max" search finds nothing.
        s.findViewById(R.id.btnBuyNow).performClick();
        assertEquals(app.getString(R.string.maximum_amount_reached), ShadowToast.getTextOfLatestToast());

        // A price of exactly 1000000 passes the cap. The order is posted, and then a toast with a
        // trailing space is matched exactly.
        PaymentLinkSummaryActivity ok = open("{\"id\":1,\"name\":\"Cap\",\"price\":1000000.0}", R.id.btnBuyNow);
        view(ok, R.id.edtComments).setText(tag);
        ok.findViewById(R.id.btnBuyNow).performClick();
        assertTrue(Host.settle(() -> "Payment not enabled ".equals(ShadowToast.getTextOfLatestToast())));
        String paid = orders("payment");
        assertTrue(paid.contains(tag) && !paid.contains(tag + "max"));

        // A link with no price is still accepted, and its order is posted.
        PaymentLinkSummaryActivity free = open("{\"id\":1,\"name\":\"Free\"}", R.id.btnBuyNow);
        view(free, R.id.edtComments).setText(tag + "free");
        // Resetting the toasts stops the identical toast from the previous case satisfying this
        // settle.
        ShadowToast.reset();
        free.findViewById(R.id.btnBuyNow).performClick();
        assertTrue(Host.settle(() -> "Payment not enabled ".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(orders("payment").contains(tag + "free"));

        // Unknown link 999 with zero price shows "-" for the name, hides the amount row with
        // INVISIBLE, and fails on submit with the generic error message.
        PaymentLinkSummaryActivity bad = open("{\"id\":999,\"price\":0}", R.id.btnBuyNow);
        assertEquals("-", text(bad, R.id.txtName));
        assertEquals(View.INVISIBLE, bad.findViewById(R.id.llAmount).getVisibility());
        bad.findViewById(R.id.btnBuyNow).performClick();
        assertTrue(Host.settle(() -> shows(bad, R.string.oops_something_went_wrong)));
    }

    @Test
    public void savedAddressFillsFieldAndBackSavesTrimmedOne() {
        // With an address already saved, the field is prefilled and no location permission is
        // requested.
        PaymentLinksDetailAcivity.saveBillingAddress("5 Hill Rd");
        PaymentLinkSummaryActivity s = open(LINK, R.id.btnRequest);
        assertEquals("5 Hill Rd", text(s, R.id.edtBillingAddress));
        assertNull(shadowOf(s).getLastRequestedPermission());
        // Back saves the field with leading and trailing spaces trimmed.
        view(s, R.id.edtBillingAddress).setText("  7 Lake Rd  ");
        s.onBackPressed();
        assertEquals("7 Lake Rd", PaymentLinksDetailAcivity.getSavedBillingAddress());
    }

    @Test
    public void grantedPermissionsFillAddressFromCurrentLocation() {
        // Location is enabled before opening, so the screen requests the two location permissions
        // with code 101.
        ShadowLocationManager lm = location(true);
        PaymentLinkSummaryActivity s = open(LINK, R.id.btnRequest);
        var asked = shadowOf(s).getLastRequestedPermission();
        assertEquals(101, asked.requestCode);
        assertEquals(2, asked.requestedPermissions.length);
        // Codes 0 and -1 are granted and denied. A partial grant leaves the last request
        // unchanged, as assertSame shows, so nothing is asked again.
        s.onRequestPermissionsResult(101, new String[]{FINE, COARSE}, new int[]{0, -1});
        assertSame(asked, shadowOf(s).getLastRequestedPermission());
        shadowOf(app).grantPermissions(FINE, COARSE);
        // With both granted, the simulated fix is reverse-geocoded by Geo into the field.
        s.onRequestPermissionsResult(101, new String[]{FINE, COARSE}, new int[]{0, 0});
        lm.simulateLocation(at(18.5, 73.5));
        assertTrue(Host.settle(() -> text(s, R.id.edtBillingAddress).equals("18.5 73.5, Pune")));
    }

    @Test
    public void noFixUsesLastKnownElseClearsField() {
        // Location is disabled, so the grant finds no fix. The field is cleared, a toast is shown,
        // and the location settings screen is opened.
        location(false);
        PaymentLinkSummaryActivity s = open(LINK, R.id.btnRequest);
        view(s, R.id.edtBillingAddress).setText("old");
        shadowOf(app).grantPermissions(FINE, COARSE);
        s.onRequestPermissionsResult(101, new String[]{FINE, COARSE}, new int[]{0, 0});
        assertEquals("", text(s, R.id.edtBillingAddress));
        assertEquals("Unable to fetch location", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(s).getNextStartedActivity().getAction());

        // The permissions granted above still hold for the second screen. Advancing the main
        // looper five seconds lets delayed work run, after which the last known fix is geocoded
        // into the field.
        location(true).setLastKnownLocation(LocationManager.GPS_PROVIDER, at(12.25, 77.5));
        PaymentLinkSummaryActivity t = open(LINK, R.id.btnRequest);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Host.settle(() -> text(t, R.id.edtBillingAddress).equals("12.25 77.5, Pune")));
    }
}
