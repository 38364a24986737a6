/*
 * Base for Robolectric tests that run the app against a RechargeBackend. Before each test it
 * starts one from a seed file and points the JVM's http proxy properties at it, and it stops it
 * afterwards. Helpers log in through preferences, launch HomeRecharge, and pump the main looper
 * until a condition holds. Others count requests in the backend's log and find and operate views,
 * dialogs and snackbars.
 */
package brabevik.recharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.RechargeBackend;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.HomeRecharge;

/**
 * Runs each test against a fresh stand-in backend (stubs/) on a free port, which the app reaches
 * through the http.proxyHost/http.proxyPort setting while keeping its own URLs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class BackendTest {
    protected RechargeBackend backend;
    protected Application app;

    @Before
    public void startBackend() throws Exception {
        // Port 0 asks for any free port, read back through port(). Each test starts its own
        // instance from the same seed file, so changes made by one test do not reach the next.
        backend = RechargeBackend.start(0, Paths.get("stubs/backend/seed.txt"));
        // These standard properties make HttpURLConnection route plain-http URLs through the
        // backend's port, so the app's own host names stay unchanged; serve bypasses them with
        // NO_PROXY.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Stores a login as MPin does after setting the PIN 1234. */
    protected void loggedInAs(String user, String password, String type) {
        // The keys are literal strings here, so they must equal the PreferenceKeys values MPin
        // writes, or the app will not find the login.
        RechargePreferences.setStringValue(app, "UserName", user);
        RechargePreferences.setStringValue(app, "password", password);
        RechargePreferences.setStringValue(app, "userType", type);
        RechargePreferences.setStringValue(app, "rechargePin", "1234");
        RechargePreferences.setBooleanValue(app, "isFirstTime", true);
    }

    protected HomeRecharge home(String user, String password, String type) {
        loggedInAs(user, password, type);
        // setup drives the activity through create, start and resume; idle then runs the
        // main-thread work that was posted before the test inspects the screen.
        HomeRecharge home = Robolectric.buildActivity(HomeRecharge.class).setup().get();
        idle();
        return home;
    }

    protected HomeRecharge retailerHome() {
        return home("retailer1", "ret1pass", "Retailer");
    }

    protected HomeRecharge distributorHome() {
        return home("distributor1", "dist1pass", "Distributor");
    }

    public static void idle() {
        // Runs the tasks queued on the main looper, which is where Volley posts replies to their
        // listeners.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as replies from the stand-in arrive. */
    public static void await(BooleanSupplier condition) {
        // Volley's network threads run in real time, so this polls by wall clock every 10 ms for
        // up to 15 seconds and then fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for the app");
    }

    /** Waits until the stand-in has answered this many requests for the page, and the app has run the replies. */
    protected void awaitRequests(String page, int count) {
        // A request can appear in the log before its reply has passed through Volley to the main
        // thread; the 300 ms sleep and the final idle give that delivery time to run.
        await(() -> requests(page) >= count);
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle();
    }

    protected int requests(String page) {
        int n = 0;
        // The list is locked while it is iterated, so lines added by the server's threads cannot
        // break the loop.
        synchronized (backend.log) {
            for (String line : backend.log) {
                // The trailing space makes "a.php" count only its own requests and not lines for
                // "a.php2".
                if (line.startsWith("request " + page + " ")) {
                    n++;
                }
            }
        }
        return n;
    }

    /** The last OTP the stand-in "sent" by SMS to this number. */
    protected String lastOtp(String mobile) {
        String otp = null;
        synchronized (backend.log) {
            for (String line : backend.log) {
                // Keeps the last six-digit group ending an SMS line for this number, so when two
                // OTPs were sent the newer one wins; null if none was sent.
                Matcher m = Pattern.compile("^SMS to " + mobile + ": .*?(\\d{6})$").matcher(line);
                if (m.find()) {
                    otp = m.group(1);
                }
            }
        }
        return otp;
    }

    /** A six-digit OTP that is not the given one. */
    protected static String wrongOtp(String otp) {
        // Any OTP other than 000000 gets 000000, and 000000 itself gets 111111, so the result
        // always differs.
        return otp.equals("000000") ? "111111" : "000000";
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T shown(HomeRecharge home) {
        // Returns the fragment now in the frame container; the unchecked cast fails only when the
        // caller uses the result as the wrong type.
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    protected static <T extends Fragment> T awaitShown(HomeRecharge home, Class<T> type) {
        await(() -> type.isInstance(shown(home)));
        return shown(home);
    }

    /** The text of the latest dialog's message view, or "" when no dialog is showing. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A latest dialog that has been dismissed reads as "", so awaitDialog keeps waiting for a
        // dialog that is showing.
        if (dialog == null || !dialog.isShowing()) {
            return "";
        }
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /** The texts of the snackbars showing in the activity. */
    protected static List<String> snackbars(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    /**
     * Walks the decor view tree depth-first and collects every view with the snackbar text id, so
     * several snackbars all appear in the list.
     */
    private static void collect(View view, List<String> texts) {
        if (view.getId() == R.id.snackbar_text) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    protected static void awaitSnackbar(Activity activity, String text) {
        await(() -> snackbars(activity).stream().anyMatch(s -> s.contains(text)));
    }

    protected static void awaitDialog(String text) {
        await(() -> dialogMessage().contains(text));
    }

    /** Calls a page of the stand-in directly, as setup for a test. */
    protected String serve(String pageAndQuery) throws IOException {
        URL url = new URL("http://127.0.0.1:" + backend.port() + "/apk/" + pageAndQuery);
        // NO_PROXY sends this call straight to the backend's port instead of through the proxy
        // properties.
        try (InputStream in = url.openConnection(Proxy.NO_PROXY).getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static GridView grid(HomeRecharge home) {
        return shown(home).getView().findViewById(R.id.gridview);
    }

    protected static void tapGrid(HomeRecharge home, int position) {
        // Clicks with a null view, passing the position as both the position and the id.
        grid(home).performItemClick(null, position, position);
        idle();
    }

    protected static void drawer(HomeRecharge home, int item) {
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    /** Presses a button of the latest AlertDialog. */
    protected static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** The row a RecyclerView's adapter makes for the position, bound as the list would bind it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static View row(View root, int recyclerId, int position) {
        RecyclerView list = root.findViewById(recyclerId);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a new holder instead of reading the list's children, so a row can be
        // read whatever the list has laid out.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    protected static int rows(View root, int recyclerId) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) root.findViewById(recyclerId)).getAdapter();
        // A list with no adapter yet counts as zero rows.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String error(View root, int id) {
        CharSequence error = ((TextView) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The error a TextInputLayout shows, or null. */
    protected static String layoutError(View root, int id) {
        // Reads the TextInputLayout's error, which error() would not see because it reads the
        // TextView's own error.
        CharSequence error = ((TextInputLayout) root.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
