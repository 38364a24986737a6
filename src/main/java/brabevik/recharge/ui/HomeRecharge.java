/*
 * Hosts the main screen: a navigation drawer whose menu depends on the stored userType, and a
 * content area that setFragment swaps as drawer items are chosen. Both money transfer entries
 * first ask the server for dmtdashboard.php, and onSuccessResponse routes the reply by its tag to
 * a transfer, remitter search or remitter registration fragment. A version check runs at creation
 * and again on each "versionupdate" broadcast while the screen is resumed, showing an update
 * dialog on success. Call support checks the SIM state and the CALL_PHONE permission before
 * dialling the stored number.
 */
package brabevik.recharge.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.fragments.HomeFragment;
import brabevik.recharge.ui.fragments.NewsFragment;
import brabevik.recharge.ui.fragments.RechargeTabFragment;
import brabevik.recharge.ui.fragments.distributor.ChangePassword;
import brabevik.recharge.ui.fragments.distributor.CreateUser;
import brabevik.recharge.ui.fragments.distributor.FundTransfer;
import brabevik.recharge.ui.fragments.distributor.FundTransferHistory;
import brabevik.recharge.ui.fragments.distributor.PaymentReport;
import brabevik.recharge.ui.fragments.distributor.PaymentRequest;
import brabevik.recharge.ui.fragments.distributor.UserList;
import brabevik.recharge.ui.fragments.recharge.WaterBillPay;
import brabevik.recharge.ui.fragments.moneytransfer.AddRemitter;
import brabevik.recharge.ui.fragments.moneytransfer.DistributorMoneyTransfer;
import brabevik.recharge.ui.fragments.moneytransfer.RemitterSearch;
import brabevik.recharge.ui.fragments.transactions.BookComplaint;
import brabevik.recharge.ui.fragments.transactions.CheckStatus;
import brabevik.recharge.ui.fragments.transactions.LastTransactions;
import brabevik.recharge.ui.fragments.transactions.PurchaseHistory;
import brabevik.recharge.ui.fragments.transactions.UtilityReport;
import brabevik.recharge.webservice.WebService;

public class HomeRecharge extends AppCompatParent implements
        NavigationView.OnNavigationItemSelectedListener {

    /**
     * Closed before every navigation and toggled by the action bar home button; a back press
     * closes it before doing anything else.
     */
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;

    /**
     * Both this filter and the receiver below are created and registered in onResume and released
     * in onPause, so the receiver exists only while the screen is in front.
     */
    IntentFilter intentFilter;
    VersionUpdateReceiver versionUpdateReceiver;

    /**
     * Read once in init; onSuccessResponse compares it with Distributor or Retailer to choose the
     * money transfer screen, and any other role gets no screen.
     */
    String userRole;

    /**
     * CALL_PHONE is needed by the ACTION_CALL intent in call_action; the whole array is requested
     * with request code 1, the same code onRequestPermissionsResult checks.
     */
    private final String[] PERMISSIONS = new String[]{
            Manifest.permission.CALL_PHONE};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_recharge);

        // init must run after setContentView, because it looks up the drawer and navigation views
        // in this layout.
        init();
    }

    /**
     * Starts the version check, shows HomeFragment first, then picks the drawer menu by role: a
     * case-insensitive match on Distributor loads distributor_menu, and every other value loads
     * retailer_menu.
     */
    private void init() {

        versionUpdateChecker();
        getSupportActionBar().setTitle(getString(R.string.home));
        setFragment(new HomeFragment(), null);

        mNavigationView = findViewById(R.id.navigation_view);
        mDrawerLayout = findViewById(R.id.drawer);

        userRole = RechargePreferences.getStringValue(HomeRecharge.this, "userType");

        mNavigationView.setNavigationItemSelectedListener(this);

        if (RechargePreferences.getStringValue(this, "userType")
                .equalsIgnoreCase("Distributor")) {
            // inflateMenu adds to whatever the menu already holds, so clearing first keeps the
            // layout's own items from mixing with the role menu.
            mNavigationView.getMenu().clear();
            mNavigationView.inflateMenu(R.menu.distributor_menu);
        } else {
            mNavigationView.getMenu().clear();
            mNavigationView.inflateMenu(R.menu.retailer_menu);
        }
    }

    /**
     * Lets other code replace the action bar title that init sets to the home string.
     */
    public void setActionBarTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // The drawer closes first, whatever the item; each branch then swaps the content fragment,
        // starts an activity or shows a dialog.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        // Only the recharge branches put a position into this bundle (0 for menuMobileRecharge, 1
        // menuDthRecharge, 2 menuPostpaid, 3 menuEB); menuUserPurchaseHistory passes it empty,
        // whereas menuHistory passes null.
        Bundle extras = new Bundle();
        switch (item.getItemId()) {
            case R.id.menuCreateUser:
                setFragment(new CreateUser(), null);
                break;
            case R.id.menuUserList:
                setFragment(new UserList(), null);
                break;
            case R.id.menuFundTrasfer:
                setFragment(new FundTransfer(), null);
                break;
            case R.id.menuMoneyTransferDistributor:
                // Both money transfer entries only send the request here; which fragment opens is
                // decided later in onSuccessResponse from the reply and userRole.
                callService();
                break;
            case R.id.menuUserPurchaseHistory:
                setFragment(new PurchaseHistory(), extras);
                break;
            case R.id.menuFundTransferHistory:
                setFragment(new FundTransferHistory(), null);
                break;
            case R.id.menuPaymentRequest:
                setFragment(new PaymentRequest(), null);
                break;
            case R.id.menuPaymentReport:
                setFragment(new PaymentReport(), null);
                break;
            case R.id.menuChangePassword:
                setFragment(new ChangePassword(), null);
                break;
            case R.id.menuChangeMPin:
                // Starts MPin as a separate activity with the extra from set to changePin, instead
                // of swapping a fragment.
                Intent intent = new Intent(this, MPin.class);
                intent.putExtra("from", "changePin");
                startActivity(intent);
                break;
            case R.id.menuLogout:
                logoutAlert();
                break;
            case R.id.menuMobileRecharge:
                extras.putInt("position", 0);
                setFragment(new RechargeTabFragment(), extras);
                break;
            case R.id.menuDthRecharge:
                extras.putInt("position", 1);
                setFragment(new RechargeTabFragment(), extras);
                break;
            case R.id.menuPostpaid:
                extras.putInt("position", 2);
                setFragment(new RechargeTabFragment(), extras);
                break;
            case R.id.menuMoneyTransfer:
                callService();
                break;
            case R.id.menuEB:
                extras.putInt("position", 3);
                setFragment(new RechargeTabFragment(), extras);
                break;
            case R.id.menuWaterBill:
                setFragment(new WaterBillPay(), null);
                break;
            case R.id.menuTransactions:
                setFragment(new LastTransactions(), null);
                break;
            case R.id.menuCheckStatus:
                setFragment(new CheckStatus(), null);
                break;
            case R.id.menuReport:
                setFragment(new UtilityReport(), null);
                break;
            case R.id.menuHistory:
                setFragment(new PurchaseHistory(), null);
                break;
            case R.id.menuBookComplaint:
                setFragment(new BookComplaint(), null);
                break;
            case R.id.menuTariff:
                // Open the tariff app if installed, otherwise its store page
                try {
                    // getLaunchIntentForPackage returns null when the package is not installed;
                    // starting that intent then fails, and the catch handles the failure.
                    Intent launchIntent = getPackageManager()
                            .getLaunchIntentForPackage("in.ireff.android");
                    startActivity(launchIntent);
                } catch (Exception e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=in.ireff.android")));
                }
                break;
            case R.id.menuCallSupport:
                // Dials only when the SIM is ready and calling is permitted; checkSimStatus makes
                // both checks.
                checkSimStatus();
                break;
            case R.id.menuNews:
                setFragment(new NewsFragment(), null);
                break;
        }
        // Returning false leaves the chosen item unmarked in the drawer menu.
        return false;
    }

    /**
     * Sends the stored username and password as URL-encoded GET query values, so a password like
     * a&b goes out as a%26b and can't split the query. The tag dmtdashboard.php? is what
     * onSuccessResponse matches to recognise this reply, so the two strings must stay identical.
     */
    private void callService() {
        String username = RechargePreferences.getStringValue(HomeRecharge.this, "UserName");
        String password = RechargePreferences.getStringValue(HomeRecharge.this, "password");
        String callingUrl = "http://login.recharge-portal.example/apk/dmtdashboard.php?username=" + Uri.encode(username)
                + "&password=" + Uri.encode(password);
        // The parameters already travel in the URL, so the map is empty.
        WebService.getInstance(HomeRecharge.this).doRequestwithGET(HomeRecharge.this, "dmtdashboard.php?", callingUrl, new HashMap<String, String>(), HomeRecharge.this, true);
    }

    @Override
    public void onBackPressed() {
        onBack();
    }

    private void logoutAlert() {

        // Confirming clears every stored preference, including the credentials and userType this
        // class reads, then opens RechargeSettings and finishes this activity so back can't return
        // to it.
        new AlertDialog.Builder(this)
                .setMessage("Are you sure want to logout?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        RechargePreferences.clearPreferences(HomeRecharge.this);
                        Intent intent = new Intent(HomeRecharge.this, RechargeSettings.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The home button toggles the drawer, hiding the keyboard first; the event is still passed
        // to super either way.
        if (menuItem.getItemId() == android.R.id.home) {
            hideKeyBoard(this);
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        }

        return super.onOptionsItemSelected(menuItem);
    }

    private void onBack() {
        // An open drawer is closed first; otherwise, with exactly one back stack entry left, the
        // user must confirm before finish(), and with more entries the default back handling runs.
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                new AlertDialog.Builder(this)
                        .setMessage("Are you sure want to Exit?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {

            JSONObject jsObj = new JSONObject(responseMsg);

            if (jsObj.has("status")) {

                String status = getJsonObjectValueForString(jsObj, "status");
                // For this tag, a status of error shows the server's message; any status other
                // than success or error does nothing.
                if (tag.equals("dmtdashboard.php?")) {
                    if (status.equalsIgnoreCase("success")) {
                        if (jsObj.has("Results")) {

                            JSONObject jsonObj = jsObj.getJSONObject("Results");

                            // Registered users go to money transfer, others to remitter registration
                            if (jsonObj.has("DMT_REG")) {
                                // Example: DMT_REG YES with message 500 opens
                                // DistributorMoneyTransfer for a Distributor or RemitterSearch for
                                // a Retailer, with Balance set to 500 in the bundle; without a
                                // message key nothing opens.
                                if (jsonObj.getString("DMT_REG").equals("YES")) {
                                    if (jsonObj.has("message")) {
                                        Bundle bundle = new Bundle();
                                        bundle.putString("Balance", jsonObj.getString("message"));
                                        if (userRole.equalsIgnoreCase("Distributor")) {
                                            setFragment(new DistributorMoneyTransfer(), bundle);
                                        }

                                        else if(userRole.equalsIgnoreCase("Retailer")) {
                                            setFragment(new RemitterSearch(), bundle);
                                        }
                                    }
                                } else if (jsonObj.getString("DMT_REG").equals("NO")) {
                                    if (jsonObj.has("USER_NAME")) {
                                        String strUserName = jsonObj.getString("USER_NAME");
                                        String strMobileNO = "";
                                        String strOTP = "";
                                        if (jsonObj.has("MOBILE_NO")) {
                                            strMobileNO = jsonObj.getString("MOBILE_NO");
                                        }
                                        if (jsonObj.has("OTP")) {
                                            strOTP = jsonObj.getString("OTP");
                                        }
                                        if (jsonObj.has("REG_FEE")) {
                                            String strRegFee = jsonObj.getString("REG_FEE");
                                            Bundle bundle = new Bundle();
                                            bundle.putString("username", strUserName);
                                            bundle.putString("mobileno", strMobileNO);
                                            bundle.putString("OTP", strOTP);
                                            bundle.putString("Regfees", strRegFee);
                                            setFragment(new AddRemitter(), bundle);
                                        }
                                    }
                                }
                            }
                        }

                    } else if (status.equalsIgnoreCase("error")) {
                        Toast.makeText(this, getJsonObjectValueForString(jsObj, "message"), Toast.LENGTH_LONG).show();
                    }
                }
                // A successful version reply only needs a message key to be present; its text is
                // never shown, because the dialog uses fixed wording.
                if (tag.equals("versionUpdate.php?")) {
                    if (status.equalsIgnoreCase("success")) {
                        if (jsObj.has("message")) {
                            showAlert();
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showAlert() {
        // The positive button opens a store page, while Not now, or cancelling with back, just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(HomeRecharge.this);
        builder.setTitle("Update existing app?");
        builder.setMessage("There is newer version of this Application available. Click update to get it");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.pay.quick")));
            }
        });
        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.setCancelable(true);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        // Failures of both requests get only the parent's handling; no dialog or fragment change
        // happens here.
        super.onErrorResponse(tag, responseCode, responseMsg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The null check and reset keep a second onPause from unregistering a receiver already
        // removed, which would throw IllegalArgumentException.
        if (versionUpdateReceiver != null) {
            unregisterReceiver(versionUpdateReceiver);
            versionUpdateReceiver = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh filter and receiver are built on each resume to pair with the one onPause
        // releases.
        intentFilter = new IntentFilter();
        versionUpdateReceiver = new VersionUpdateReceiver();
        intentFilter.addAction("versionupdate");
        registerReceiver(versionUpdateReceiver, intentFilter);
    }

    /**
     * Sends the credentials plus version=4.0 to versionUpdate.php; the reply arrives in
     * onSuccessResponse under the versionUpdate.php? tag. Called from init and from
     * VersionUpdateReceiver.
     */
    public void versionUpdateChecker() {
        String username = RechargePreferences.getStringValue(HomeRecharge.this, "UserName");
        String password = RechargePreferences.getStringValue(HomeRecharge.this, "password");
        String callingUrl = "http://login.recharge-portal.example/apk/versionUpdate.php?username=" + Uri.encode(username)
                + "&password=" + Uri.encode(password) + "&version=4.0";
        WebService.getInstance(HomeRecharge.this).doRequestwithGET(HomeRecharge.this, "versionUpdate.php?", callingUrl, new HashMap<String, String>(), HomeRecharge.this, true);
    }

    void checkSimStatus() {
        // Five problem states show the same toast, and only SIM_STATE_READY can lead to a call;
        // states not listed here do nothing.
        TelephonyManager telMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_READY:
                // If the permission is missing, isPermissionGranted has already requested it, and
                // the call is placed later from onRequestPermissionsResult once it is granted.
                if (isPermissionGranted()) {
                    call_action();
                }
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Toast.makeText(getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * Returns true below Android M, where CALL_PHONE is granted at install. On M and later, any
     * missing permission triggers a request for the whole array and returns false without waiting
     * for the answer.
     */
    public boolean isPermissionGranted() {
        boolean permissionsGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : PERMISSIONS) {
                if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
                    permissionsGranted = false;
                }
            }
        }
        return permissionsGranted;
    }

    public void call_action() {
        // ACTION_CALL dials the number from the callmobile preference at once, without a dialer
        // step, which is why CALL_PHONE must be granted first.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + RechargePreferences.getStringValue(HomeRecharge.this, "callmobile")));
        startActivity(callIntent);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one isPermissionGranted uses; only the first result is checked,
        // which is the single CALL_PHONE entry.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call_action();
                }
                break;
        }
    }

    /**
     * Runs the version check again whenever a "versionupdate" broadcast arrives while this screen
     * is resumed.
     */
    class VersionUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The request is sent with this activity as callback, so its reply is handled in
            // onSuccessResponse just like the check from init.
            versionUpdateChecker();
        }
    }
}
