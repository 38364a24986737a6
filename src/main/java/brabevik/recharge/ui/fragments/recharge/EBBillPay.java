/*
 * Fragment that collects a service number, a customer name, a mobile number, an amount and a
 * region, then submits a bill payment as a GET request through WebService. The region code comes
 * from the spinner position. The mobile number can be typed or picked from contacts, after a
 * READ_CONTACTS check that may go through PermissionsActivity first. Child-activity results are
 * dispatched in onActivityResult by FragmentParent's request codes. The reply is read as JSON with
 * status and message fields, and onSuccessResponse matches it by the tag passed with the request.
 */
package brabevik.recharge.ui.fragments.recharge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.webservice.WebService;

public class EBBillPay extends FragmentParent implements View.OnClickListener {
    private static final String TAG = "EBBillPay";
    /**
     * Handed to PermissionsActivity when contacts access is not yet granted.
     */
    private final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    private View rootView;
    private AppCompatSpinner spinner;
    private EditText txtServiceNumber, txtName, txtMobileNumber, txtAmount;
    private LinearLayout lnrRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_eb_bill, container, false);
        init();
        return rootView;
    }

    private void init() {
        // Sets the host toolbar title; this runs on every view creation because init is called
        // from onCreateView.
        setupToolbar(getAppCompatActivity(), "EB Bill Pay");
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        txtMobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        txtAmount = rootView.findViewById(R.id.txtAmount);
        txtServiceNumber = rootView.findViewById(R.id.txtServiceNumber);
        txtName = rootView.findViewById(R.id.txtName);
        spinner = rootView.findViewById(R.id.spinnerEBRegion);
        rootView.findViewById(R.id.imgContacts).setOnClickListener(this);
        rootView.findViewById(R.id.btnPayBill).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPayBill: {
                hideKeyBoard(getActivity());
                String mobilenumber = txtMobileNumber.getText().toString().trim();
                String amount = txtAmount.getText().toString().trim();
                String serviceNumber = txtServiceNumber.getText().toString().trim();
                String name = txtName.getText().toString().trim();
                // Spinner positions start at 0 but the region code sent starts at 1, so the third
                // region (position 2) is sent as code=3.
                int region = spinner.getSelectedItemPosition() + 1;

                // Validation follows the form order: service number, name, mobile, amount, then
                // connectivity; only the first failure is reported and focused.
                if (serviceNumber.length() == 0) {
                    txtServiceNumber.setError("Please enter the service number.");
                    txtServiceNumber.requestFocus();
                } else if (name.length() == 0) {
                    txtName.setError("Please enter the customer name.");
                    txtName.requestFocus();
                } else if (mobilenumber.length() == 0) {
                    txtMobileNumber.setError("Please enter the customer mobile number.");
                    txtMobileNumber.requestFocus();
                } else if (amount.length() == 0) {
                    txtAmount.setError("Please enter the amount.");
                    txtAmount.requestFocus();
                } else if (!InternetUtils.isConnected(getAppCompatActivity())) {
                    Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
                } else {
                    // Credentials come from stored preferences; every typed value goes through
                    // Uri.encode, and billtype is fixed at 1 for this screen.
                    String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                    String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                    String callingUrl = "http://recharge.example/apk/utilitybill.php?uname=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&billtype=1&sec=" + Uri.encode(serviceNumber) + "&cname=" + Uri.encode(name) + "&cmob=" + Uri.encode(mobilenumber) + "&bamount=" + Uri.encode(amount) + "&code=" + region + "&mobapi=apk&version=4.0";
                    // Reuses the recharge tag, so onSuccessResponse must recognise
                    // "rechargeapi.php?" even though this request goes to the bill endpoint.
                    WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", callingUrl, new HashMap<>(), this, true);
                }
            }
            break;

            case R.id.imgContacts: {
                // Picks a contact directly, or after a permission round trip.
                startPermissionsActivity();
            }
            break;
        }
    }

    /**
     * With READ_CONTACTS already granted the contacts picker opens at once; otherwise
     * PermissionsActivity is shown and its result returns under REQUEST_NEEDED_PERMISSION.
     */
    private void startPermissionsActivity() {
        if (ContextCompat.checkSelfPermission(getAppCompatActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, PICK_CONTACT);
        } else {
            PermissionsActivity.startActivityForResult(getAppCompatActivity(), REQUEST_NEEDED_PERMISSION, PERMISSIONS);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so a cancelled pick keeps the current text.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TO_PIN: {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null && bundle.containsKey("from")) {
                            String from = bundle.getString("from");
                            // Runs only when the result names this class; the request is rebuilt
                            // from the current fields and the spinner's current position, so any
                            // edits made in the meantime are what gets sent.
                            if (from.equalsIgnoreCase(this.getClass().getName())) {
                                String mobilenumber = txtMobileNumber.getText().toString().trim();
                                String amount = txtAmount.getText().toString().trim();
                                String serviceNumber = txtServiceNumber.getText().toString().trim();
                                String name = txtName.getText().toString().trim();
                                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                                String callingUrl = "http://recharge.example/apk/utilitybill.php?uname=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&billtype=1&sec=" + Uri.encode(serviceNumber) + "&cname=" + Uri.encode(name) + "&cmob=" + Uri.encode(mobilenumber) + "&bamount=" + Uri.encode(amount) + "&code=" + (spinner.getSelectedItemPosition() + 1) + "&mobapi=apk";
                                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", callingUrl, new HashMap<>(), this, true);
                            }
                        }
                    }
                }
                break;

                case PICK_CONTACT: {
                    Uri contactData = data.getData();
                    Cursor cursor = getAppCompatActivity().managedQuery(contactData, null, null, null, null);
                    String phNumber = null;
                    // For each contact row with a phone number, the last number the phone query
                    // returns is kept, so a contact with numbers A then B fills the field with B.
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER arrives as a string; parsing it gives 1 when the
                        // contact has a number.
                        if (Integer.parseInt(hasPhone) == 1) {
                            Cursor phones = getAppCompatActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            while (phones.moveToNext()) {
                                phNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            phones.close();
                        }
                        txtMobileNumber.setText(phNumber);
                    }
                    // This break sits inside the case block and ends the switch, as the trailing
                    // breaks of the other cases do.
                    break;
                }

                case REQUEST_NEEDED_PERMISSION: {
                    if (resultCode != 1) {
                        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(intent, PICK_CONTACT);
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            if (tag.equalsIgnoreCase("rechargeapi.php?")) {
                // A reply that is not valid JSON throws here and drops to the catch below, so
                // nothing is shown and the form stays filled.
                JSONObject jsObj = new JSONObject(responseMsg);
                if (jsObj.has("status")) {
                    String status = Helper.getJsonObjectValueForString(jsObj, "status");
                    // On "success" with a message, the message is shown in a dialog and the four
                    // text fields are cleared, while the region spinner keeps its position. Any
                    // other status shows the message in a Snackbar, and a reply without a status
                    // or a message shows nothing.
                    if (status.equalsIgnoreCase("success")) {
                        if (jsObj.has("message")) {
                            showAlert(null, Helper.getJsonObjectValueForString(jsObj, "message"));
                            txtMobileNumber.setText("");
                            txtAmount.setText("");
                            txtServiceNumber.setText("");
                            txtName.setText("");
                        }
                    } else if (jsObj.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }
}
