/*
 * Exercises HomeRecharge against the backend: the role-specific grid and drawer, the exit and
 * logout confirmations, and the balance refresh. It also covers news, the version notice, the
 * support call, the plans link, the password change and the MPIN change. Each test builds a
 * logged-in home through BackendTest and acts through grid positions or drawer items. Because
 * replies arrive asynchronously, tests wait on dialogs, snackbars or request counts.
 */
package brabevik.recharge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.fragments.HomeFragment;
import brabevik.recharge.ui.fragments.NewsFragment;
import brabevik.recharge.ui.fragments.distributor.ChangePassword;

public class HomeRechargeTest extends BackendTest {

    @Test
    public void homeShowsTheRolesGridDrawerAndTitleAndBackAsksBeforeExit() {
        HomeRecharge home = retailerHome();
        assertTrue(shown(home) instanceof HomeFragment);
        assertEquals("Home", home.getSupportActionBar().getTitle());
        // Retailers get 16 grid tiles and the recharge menu items but no user creation; the
        // distributor further down gets 11 tiles and the reverse menu.
        assertEquals(16, grid(home).getAdapter().getCount());
        NavigationView navigation = home.findViewById(R.id.navigation_view);
        assertNotNull(navigation.getMenu().findItem(R.id.menuMobileRecharge));
        assertNull(navigation.getMenu().findItem(R.id.menuCreateUser));

        // Back on the home screen asks for confirmation first; only the positive button finishes
        // the activity.
        home.onBackPressed();
        awaitDialog("Are you sure want to Exit?");
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(home.isFinishing());

        // A second activity in the same test, whose distributor login overwrites the retailer's
        // stored preferences.
        HomeRecharge distributor = distributorHome();
        assertEquals(11, grid(distributor).getAdapter().getCount());
        navigation = distributor.findViewById(R.id.navigation_view);
        assertNotNull(navigation.getMenu().findItem(R.id.menuCreateUser));
        assertNull(navigation.getMenu().findItem(R.id.menuMobileRecharge));
    }

    @Test
    public void refreshAndAccountBalanceShowTheBalanceAndStoreTheSupportNumber() {
        HomeRecharge home = retailerHome();
        click(shown(home).getView(), R.id.imgRefresh);
        // One balance reply both shows the dialog and sets the label to the same text, and stores
        // the support number under "callmobile".
        awaitDialog("Available balance Rs. 1500.00");
        assertEquals("Available balance Rs. 1500.00", ((TextView) shown(home).getView().findViewById(R.id.lblBalance)).getText().toString());
        assertEquals("9876500000", RechargePreferences.getStringValue(home, "callmobile"));
        press(AlertDialog.BUTTON_POSITIVE);

        HomeRecharge distributor = distributorHome();
        // Grid position 10 checks the distributor's balance, which comes back as 10000.00 against
        // the retailer's 1500.00.
        tapGrid(distributor, 10);
        awaitDialog("Available balance Rs. 10000.00");
    }

    @Test
    public void newsShowsTheServersNewsText() {
        HomeRecharge home = retailerHome();
        // Position 14 opens news; its text arrives later, hence the wait on the text's content.
        tapGrid(home, 14);
        NewsFragment news = awaitShown(home, NewsFragment.class);
        TextView text = news.getView().findViewById(R.id.txtNews);
        await(() -> text.getText().toString().startsWith("Recharge offers this week"));
        assertEquals("News", home.getSupportActionBar().getTitle());
    }

    @Test
    public void updateNoticeShowsOnlyWhenTheServerHasANewerVersion() {
        HomeRecharge home = retailerHome();
        // Launching sends one version check, and while the backend's version is not newer no
        // dialog appears.
        awaitRequests("versionUpdate.php", 1);
        assertEquals("", dialogMessage());

        // After the backend's version is raised, the "versionupdate" broadcast triggers a second
        // check, which now shows the notice.
        backend.currentVersion = "4.1";
        home.sendBroadcast(new Intent("versionupdate"));
        awaitDialog("There is newer version of this Application available");
        assertEquals(2, requests("versionUpdate.php"));
    }

    @Test
    public void callSupportCallsTheStoredNumberOrAsksForThePermission() {
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        HomeRecharge home = retailerHome();
        // Without CALL_PHONE the drawer item only requests the permission, and no call intent is
        // started.
        drawer(home, R.id.menuCallSupport);
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_CALL, shadowOf(home).getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Tapping tile 15 leads to "callmobile" being stored, as the wait checks; tile 13 then
        // dials that number with ACTION_CALL.
        tapGrid(home, 15);
        await(() -> !RechargePreferences.getStringValue(home, "callmobile").isEmpty());
        tapGrid(home, 13);
        Intent call = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:9876500000", call.getDataString());
    }

    @Test
    public void plansOpensTheTariffAppWhenInstalledElseItsStorePage() {
        HomeRecharge home = retailerHome();
        // With the tariff app not installed, tile 12 opens its store page by package id.
        tapGrid(home, 12);
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=in.ireff.android"));

        // Registering the package with a MAIN/LAUNCHER activity makes the launch lookup succeed,
        // so the same tile now starts that activity directly.
        ComponentName tariff = new ComponentName("in.ireff.android", "in.ireff.android.Main");
        PackageInfo info = new PackageInfo();
        info.packageName = tariff.getPackageName();
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(tariff);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(tariff, launcher);
        tapGrid(home, 12);
        assertEquals(tariff, shadowOf(home).getNextStartedActivity().getComponent());
    }

    @Test
    public void changePasswordChecksItsFieldsAndChangesItOnTheServer() throws Exception {
        HomeRecharge home = retailerHome();
        drawer(home, R.id.menuChangePassword);
        View form = awaitShown(home, ChangePassword.class).getView();
        click(form, R.id.btnChangePassword);
        assertEquals("Enter current password", layoutError(form, R.id.inLayCurrentPassword));

        type(form, R.id.txtCurrentPassword, "ret1pass");
        type(form, R.id.txtNewPassword, "new&pass1");
        // The confirmation differs only in letter case, and it is rejected, so the match check is
        // case-sensitive.
        type(form, R.id.txtConfirmPassword, "NEW&PASS1");
        click(form, R.id.btnChangePassword);
        awaitSnackbar(home, "New Password and Confirm Password should be same");

        // The new and confirm fields now agree, so only the wrong current password can cause the
        // rejection.
        type(form, R.id.txtCurrentPassword, "wrong");
        type(form, R.id.txtConfirmPassword, "new&pass1");
        click(form, R.id.btnChangePassword);
        awaitSnackbar(home, "The current password is wrong");

        type(form, R.id.txtCurrentPassword, "ret1pass");
        click(form, R.id.btnChangePassword);
        awaitSnackbar(home, "Password changed");
        // Checks the change on the backend by logging in with the new password, whose "&" is
        // URL-encoded as %26, and checks that the stored preference was updated as well.
        assertTrue(serve("balancecheck1.php?username=retailer1&password=new%26pass1").contains("\"status\":\"success\""));
        assertEquals("new&pass1", RechargePreferences.getStringValue(home, "password"));
    }

    @Test
    public void changeMpinOpensThePinScreenAndLogoutClearsTheLoginAfterConfirming() {
        HomeRecharge home = retailerHome();
        // Change MPIN starts the MPin activity with from=changePin instead of showing a fragment.
        drawer(home, R.id.menuChangeMPin);
        Intent pin = shadowOf(home).getNextStartedActivity();
        assertEquals(MPin.class.getName(), pin.getComponent().getClassName());
        assertEquals("changePin", pin.getStringExtra("from"));

        drawer(home, R.id.menuLogout);
        awaitDialog("Are you sure want to logout?");
        // Cancelling logout keeps the stored login. Confirming clears the user name and the
        // first-time flag, starts RechargeSettings and finishes home.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("retailer1", RechargePreferences.getStringValue(home, "UserName"));

        drawer(home, R.id.menuLogout);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("", RechargePreferences.getStringValue(home, "UserName"));
        assertFalse(RechargePreferences.getBooleanValue(home, "isFirstTime"));
        assertEquals(RechargeSettings.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
