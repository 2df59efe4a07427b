package jaltaren.com.shopping.indian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;

import com.android.volley.NetworkDispatcher;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import jaltaren.com.shopping.indian.includes.ConstantData;

/** What the tests share: waiting for the shop replacement's answers, and a customer to sign in with. */
public final class ShopTestSupport {

    private ShopTestSupport() {
    }

    /**
     * Lets the main looper run (Volley delivers there) until the condition holds; fails after 15 s. The
     * looper's clock moves on with the real one, so delayed posts (the splash's 2 s) come due.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets the main looper run for a while, for requests whose answer changes nothing that can be awaited. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An address where nothing answers, so a request sent there fails at once, as when the server is down. */
    public static final String NOWHERE = "https://localhost:1/";

    /** Waits until no progress dialog that a screen showed is still up. */
    public static void waitForNoProgress() {
        waitFor(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs()) {
                if (shown instanceof ProgressDialog && shown.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** How many of Volley's network threads are alive: each request queue starts four. */
    public static long networkThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread instanceof NetworkDispatcher && thread.isAlive()).count();
    }

    /** Posts one API 1 operation to the shop replacement, as the app does, and returns its Result value. */
    public static Object post(String operation, JSONObject body) throws Exception {
        URL url = new URL(ConstantData.Domain
                + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/" + operation);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return new JSONObject(scanner.next()).get(operation + "Result");
        }
    }

    /** Registers a new customer on the shop replacement and returns its CustId, as Login hands it out. */
    public static String newCustomer(String email, String password) throws Exception {
        post("Register", new JSONObject().put("emailId", email).put("password", password)
                .put("firstName", "Asha").put("lastName", "Rao").put("phoneNumber", "9876543210")
                .put("newsLetter", "false"));
        JSONObject login = (JSONObject) post("Login",
                new JSONObject().put("userName", email).put("password", password));
        return login.getString("CustomerId");
    }

    /** A fresh e-mail address for each call, so tests never share a customer. */
    public static String uniqueEmail(String who) {
        return who + System.nanoTime() + "@mail.example";
    }
}
