package com.vellaza.businesscenterlib;

import android.content.Context;
import android.os.Looper;

import com.vellaza.businesscenterlib.activity.CategoriesListPaymentActivity;
import com.vellaza.businesscenterlib.activity.PaymentLinksDetailAcivity;
import com.vellaza.businesscenterlib.utils.CategoryCache;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start share: the stub back end (one process for the JVM), a signed-in session and
 * letting the main looper run while the network or a job thread answers.
 */
public final class Host {
    public static final String TOKEN = "demo-token";
    public static final String MOBILE = "9876543210";
    private static Process stub;

    private Host() {
    }

    public static synchronized void startStub() throws Exception {
        if (stub != null && stub.isAlive()) {
            return;
        }
        stub = new ProcessBuilder("python3", "stubs/server.py").redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
        if (line == null || !line.startsWith("stub listening")) {
            throw new IllegalStateException("stub did not start: " + line);
        }
        Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
    }

    public static synchronized void stopStub() throws Exception {
        if (stub != null) {
            stub.destroy();
            stub.waitFor();
            stub = null;
        }
    }

    /**
     * Where every test begins: the stub running, the demo session signed in and none of the
     * selection, totals or billing addresses that screens keep in statics across tests.
     */
    public static void begin() throws Exception {
        startStub();
        signIn(RuntimeEnvironment.getApplication(), TOKEN, MOBILE);
        CategoryCache.getInstance().setCategories(null);
        CategoriesListPaymentActivity.saveSelection(null, 0, 0, 0f, 0);
        CategoriesListPaymentActivity.setBillingAddress(null);
        PaymentLinksDetailAcivity.saveBillingAddress(null);
    }

    public static void signIn(Context context, String token, String mobile) {
        context.getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("mobile_number", mobile).commit();
    }

    /** Runs the main looper until done() holds or about ten seconds pass; returns done(). */
    public static boolean settle(java.util.function.BooleanSupplier done) {
        return settle(done, 10000);
    }

    public static boolean settle(java.util.function.BooleanSupplier done, int millis) {
        for (int i = 0; i < millis / 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}
