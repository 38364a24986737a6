/*
 * Home dashboard: a grid of menu items chosen by the stored user type, where each tap is routed by
 * grid position to a fragment, a web request or a device action. Two requests share one callback,
 * onSuccessResponse, which separates them by tag. The DMT dashboard reply picks a money-transfer
 * or registration screen. The balance reply updates the label, shows a dialog and saves the
 * support number. call_action later dials that saved number, after checkSimStatus confirms a ready
 * SIM and isPermissionGranted confirms the call permission. A spinning refresh icon runs from a
 * tap until any reply or error arrives.
 */
package brabevik.recharge.ui.fragments;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.HomeGridAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.HomeMenuItem;
import brabevik.recharge.ui.fragments.distributor.CreateUser;
import brabevik.recharge.ui.fragments.distributor.FundTransfer;
import brabevik.recharge.ui.fragments.distributor.FundTransferHistory;
import brabevik.recharge.ui.fragments.distributor.PaymentReport;
import brabevik.recharge.ui.fragments.distributor.PaymentRequest;
import brabevik.recharge.ui.fragments.distributor.UserList;
import brabevik.recharge.ui.fragments.moneytransfer.AddRemitter;
import brabevik.recharge.ui.fragments.moneytransfer.DistributorMoneyTransfer;
import brabevik.recharge.ui.fragments.moneytransfer.RemitterSearch;
import brabevik.recharge.ui.fragments.recharge.EBBillPay;
import brabevik.recharge.ui.fragments.transactions.BookComplaint;
import brabevik.recharge.ui.fragments.transactions.CheckStatus;
import brabevik.recharge.ui.fragments.transactions.LastTransactions;
import brabevik.recharge.ui.fragments.transactions.PurchaseHistory;
import brabevik.recharge.ui.fragments.transactions.UtilityReport;
import brabevik.recharge.webservice.WebService;

public class HomeFragment extends FragmentParent implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LinearLayout lnrRoot;
    private ImageView imgRefresh;
    private View rootView;
    private final String[] PERMISSIONS = {Manifest.permission.CALL_PHONE};
    /**
     * Filled from the news field of a balance reply.
     */
    private String strNews;
    /**
     * Read once in init. onItemClick uses it to split each grid position between Distributor and
     * other roles, so a later change to the stored type is not seen until the view is created
     * again.
     */
    String userRole;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        setHasOptionsMenu(true);
        init();
        return rootView;
    }


    private void init() {
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.home));
        lnrRoot = rootView.findViewById(R.id.lnrSubRoot);
        imgRefresh = rootView.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(this);
        userRole = RechargePreferences.getStringValue(getAppCompatActivity(), "userType");
        GridView gridview = rootView.findViewById(R.id.gridview);
        // onItemClick dispatches on position alone, so the order of this list must match the case
        // numbers there for each role.
        List<HomeMenuItem> homeMenuItems = Helper.getMenuItem(RechargePreferences.getStringValue(getAppCompatActivity(), "userType"), getActivity());
        HomeGridAdapter homeGridAdapter = new HomeGridAdapter(homeMenuItems, getActivity());
        gridview.setAdapter(homeGridAdapter);
        gridview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgRefresh:
                // Rotates from 30 to 360 degrees around the icon's centre and restarts every 2000
                // ms without end; clearAnimation in onSuccessResponse or onErrorResponse is what
                // stops it.
                RotateAnimation rotateAnimation = new RotateAnimation(30, 360,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(2000);
                imgRefresh.startAnimation(rotateAnimation);
                checkBalance();
                break;
        }
    }

    /**
     * Sends the stored UserName and password, both URL-encoded, to the balance endpoint; the tag
     * must stay identical to the balancecheck1 branch in onSuccessResponse. Grid positions 10
     * (Distributor) and 15 also land here, without starting the spin animation.
     */
    private void checkBalance() {
        String callingUrl = "http://portal.example/apk/balancecheck1.php?username=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "UserName")) + "&password=" + Uri.encode(RechargePreferences.getStringValue(getActivity(), "password"));
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "balancecheck1.php?", callingUrl,
                new HashMap<String, String>(), this, false);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        // Cleared for every tag, not just the balance request.
        imgRefresh.clearAnimation();
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                // This is an exact, case-sensitive match; any status other than success or error
                // is ignored silently.
                if (status.equals("success")) {
                    // In the DMT dashboard reply, Results is an object rather than an array, and
                    // DMT_REG decides between a transfer screen and registration.
                    if (tag.equals("dmtdashboard.php?")) {
                        if (jsObj.has("Results")) {
                            JSONObject jsonObj = jsObj.getJSONObject("Results");
                            if (jsonObj.has("DMT_REG")) {
                                if (jsonObj.getString("DMT_REG").equals("YES")) {
                                    if (jsonObj.has("message")) {
                                        Bundle bundle = new Bundle();
                                        // The message text becomes the Balance argument. A
                                        // Distributor gets DistributorMoneyTransfer, a Retailer
                                        // gets RemitterSearch, and any other type stays on the
                                        // home screen.
                                        bundle.putString("Balance", jsonObj.getString("message"));

                                        if (RechargePreferences.getStringValue(getAppCompatActivity(), "userType").equalsIgnoreCase("Distributor"))
                                            setFragment(new DistributorMoneyTransfer(), bundle);

                                        else if (RechargePreferences.getStringValue(getAppCompatActivity(), "userType").equalsIgnoreCase("Retailer"))
                                            setFragment(new RemitterSearch(), bundle);
                                    }
                                } else if (jsonObj.getString("DMT_REG").equals("NO")) {
                                    // Registration needs USER_NAME and REG_FEE to be present;
                                    // MOBILE_NO and OTP fall back to empty strings, so AddRemitter
                                    // may receive blanks for them.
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
                    }

                    // This is not an else-if, but the two tags are distinct, so at most one branch
                    // runs. The block has its own catch, so an exception while reading the balance
                    // is logged and only this block is skipped.
                    if (tag.equals("balancecheck1.php?")) {
                        try {
                            if (jsObj.has("status")) {
                                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                                    if (jsObj.has("Results")) {
                                        JSONObject resultobj = jsObj.getJSONObject("Results");
                                        if (resultobj.has("message")) {
                                            String resbalance = Helper.getJsonObjectValueForString(resultobj, "message");
                                            strNews=Helper.getJsonObjectValueForString(resultobj,"news");
                                            // Takes the text after the "Rs. " marker: "Balance Rs.
                                            // 250.50" gives "250.50", which parses to 250.5.
                                            // Without the marker, the index 1 lookup throws;
                                            // trailing words after the number make parseDouble
                                            // throw. Either way the error is caught below, and the
                                            // label, dialog and support number stay unchanged,
                                            // though strNews has already been set.
                                            String balance = resbalance.split("Rs. ")[1];
                                            double bal = Double.parseDouble(balance);
                                            TextView lblBalance = rootView.findViewById(R.id.lblBalance);
                                            lblBalance.setText(resbalance);
                                            imgRefresh.clearAnimation();
                                            // Stores the support number under callmobile, the key
                                            // call_action dials; this fragment stores no number
                                            // until a balance reply arrives.
                                            RechargePreferences.setStringValue(getActivity(), "callmobile", Helper.getJsonObjectValueForString(resultobj, "support"));
                                            showAlert("Balance", resbalance);
                                        }
                                    }
                                } else {
                                    if (jsObj.has("message")) {
                                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }


                } else if (status.equals("error")) {
                    // Error replies show the top-level message whatever the tag.
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();

        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // Stops the refresh spin on failure; nothing else here reacts beyond what the parent does.
        imgRefresh.clearAnimation();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        // When offline, every tap only shows the Snackbar, including positions that need no
        // network, such as the SIM check or launching the external app.
        if (!InternetUtils.isConnected(getAppCompatActivity()))
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
        else {
            Bundle extras = new Bundle();
            // Each screen receives its position; some non-Distributor targets below get null
            // instead of this bundle.
            extras.putInt("position", position);
            switch (position) {
                // For non-Distributors, positions 0 to 2 all open RechargeTabFragment, differing
                // only in the position extra; Distributors get three separate screens.
                case 0:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new CreateUser(), extras);
                    else
                        setFragment(new RechargeTabFragment(), extras);
                    break;
                case 1:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new UserList(), extras);
                    else
                        setFragment(new RechargeTabFragment(), extras);
                    break;
                case 2:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new FundTransfer(), extras);
                    else
                        setFragment(new RechargeTabFragment(), extras);
                    break;
                case 3:
                    // Position 3 starts the DMT dashboard request for every role;
                    // onSuccessResponse picks the screen shown afterwards.
                    callService();
                    break;
                case 4:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new PurchaseHistory(), extras);
                    else
                        setFragment(new EBBillPay(), extras);
                    break;
                case 5:
                    if (userRole.equalsIgnoreCase("Distributor")) {
                        // Distributor position 5 reuses PurchaseHistory; the fromPurchase extra is
                        // what tells it apart from position 4.
                        extras.putString("fromPurchase", "distributer");
                        setFragment(new PurchaseHistory(), extras);
                    }
                    else
                        setFragment(new LastTransactions(), extras);
                    break;
                case 6:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new FundTransferHistory(), extras);
                    else
                        setFragment(new CheckStatus(), null);
                    break;
                case 7:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new PaymentRequest(), extras);
                    else
                        setFragment(new UtilityReport(), null);
                    break;
                case 8:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new PaymentReport(), extras);
                    else
                        setFragment(new PurchaseHistory(), null);
                    break;
                case 9:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        setFragment(new NewsFragment(), extras);
                    else
                        setFragment(new BookComplaint(), extras);
                    break;
                case 10:
                    if (userRole.equalsIgnoreCase("Distributor"))
                        checkBalance();
                    else
                        setFragment(new PaymentRequest(), null);
                    break;
                case 11:
                    setFragment(new PaymentReport(), null);
                    break;
                case 12:

                    try {
                        // getLaunchIntentForPackage returns null when the package is not
                        // installed, so startActivity throws and the catch opens the package's
                        // store page instead.
                        Intent launchIntent = getActivity().getPackageManager()
                                .getLaunchIntentForPackage("in.ireff.android");
                        startActivity(launchIntent);
                    } catch (Exception e) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=in.ireff.android")));
                    }
                    break;
                case 13:
                    // Position 13 leads to a direct phone call through checkSimStatus.
                    checkSimStatus();
                    break;
                case 14:
                    setFragment(new NewsFragment(),null);
                    break;
                case 15:
                    checkBalance();
                    break;
            }
        }
    }

    /**
     * Sends the stored credentials to the DMT dashboard endpoint under the tag onSuccessResponse
     * checks; unlike the refresh tap, it starts no animation.
     */
    private void callService() {
        String username = RechargePreferences.getStringValue(getActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getActivity(), "password");
        String callingUrl = "http://portal.example/apk/dmtdashboard.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "dmtdashboard.php?", callingUrl, new HashMap<String, String>(), this, true);
    }

    /**
     * Only SIM_STATE_READY moves on toward a call. The listed failure states all show the same
     * toast, and any state not listed falls through with no feedback.
     */
    void checkSimStatus() {
        TelephonyManager telMgr = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        switch (simState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
            case TelephonyManager.SIM_STATE_READY:
                // If permission is missing, isPermissionGranted has just requested it and returns
                // false, so the call is placed later from onRequestPermissionsResult.
                if (isPermissionGranted())
                    call_action();
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                Toast.makeText(getActivity().getApplicationContext(), "Please check sim card", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * This is not a pure check: on API 23 and above, a missing CALL_PHONE grant starts a system
     * request with code 1 as a side effect.
     */
    public boolean isPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getAppCompatActivity().checkSelfPermission(Manifest.permission.CALL_PHONE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("TAG", "Permission is granted");
                return true;
            } else {

                Log.v("TAG", "Permission is revoked");
                ActivityCompat.requestPermissions(getAppCompatActivity(), new String[]{Manifest.permission.CALL_PHONE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("TAG", "Permission is granted");
            return true;
        }
    }

    public void call_action() {
        // ACTION_CALL dials at once without a confirmation screen and needs CALL_PHONE; the number
        // comes from callmobile, saved by the balance reply.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + RechargePreferences.getStringValue(getActivity(), "callmobile")));
        startActivity(callIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // Code 1 matches the request in isPermissionGranted; an empty result array, as
                // from an interrupted request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    call_action();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Overrides the parent's dialog. The title is set only when non-empty, OK dismisses the
     * dialog, and it can also be cancelled with back.
     */
    @Override
    public void showAlert(String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAppCompatActivity());
        if (title != null && title.length() > 0) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);

        builder.setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.setCancelable(true);
        builder.create().show();
    }
}
