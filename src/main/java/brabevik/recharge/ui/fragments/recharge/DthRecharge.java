/*
 * Fragment that collects a subscriber number, an operator and an amount, then sends a recharge
 * request as a GET call through WebService and shows the server's reply. The operator comes back
 * from the ListOptions activity as a display name plus a provider key kept in rechargeKey. The
 * number can be typed or picked from contacts, after a READ_CONTACTS check that may go through
 * PermissionsActivity first. Child-activity results arrive in onActivityResult, keyed by request
 * codes from FragmentParent. The server reply arrives in onSuccessResponse, matched by the tag
 * passed with the request, and then the form is reset.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.ui.ListOptions;
import brabevik.recharge.webservice.WebService;

public class DthRecharge extends FragmentParent implements View.OnClickListener {
    private static final String TAG = "MobileRecharge";
    /**
     * Permission list handed to PermissionsActivity when the contacts picker is requested without
     * READ_CONTACTS granted.
     */
    private final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};
    private View rootView;
    private EditText txtMobileNumber, txtAmount;
    private TextView lblOperator;
    private LinearLayout lnrRoot;
    /**
     * Provider key returned by the operator picker; empty means no operator is chosen, which
     * blocks the recharge button, and it is emptied again after each successful reply.
     */
    private String rechargeKey = "";
    // The ListOptions list (and the word in the hint): "dth", or "mobile" / "postpaid" in the subclasses.
    String rechargeOption = "dth";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The same layout serves every rechargeOption value; only the hint and error text are
        // worded from it.
        rootView = inflater.inflate(R.layout.fragment_mobile_recharge, container, false);
        // init must run after inflation because it looks up every view inside rootView.
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        txtMobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        txtAmount = rootView.findViewById(R.id.txtAmount);
        lblOperator = rootView.findViewById(R.id.lblOperator);
        rootView.findViewById(R.id.lnrOperator).setOnClickListener(this);
        rootView.findViewById(R.id.imgContacts).setOnClickListener(this);
        rootView.findViewById(R.id.btnRecharge).setOnClickListener(this);

        // Built once when the view is created, so rechargeOption must be set before onCreateView;
        // for example "dth" gives "Please enter dth number".
        txtMobileNumber.setHint("Please enter " + rechargeOption + " number");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lnrOperator: {
                // Opens the operator list for the current option; the choice comes back under
                // SELECT_OPERATOR.
                Intent i = new Intent(getAppCompatActivity(), ListOptions.class);
                i.putExtra("recharge_option", rechargeOption);
                startActivityForResult(i, SELECT_OPERATOR);
            }
            break;

            case R.id.btnRecharge: {

                hideKeyBoard(getActivity());

                String mobilenumber = txtMobileNumber.getText().toString().trim();
                String amount = txtAmount.getText().toString().trim();
                // Checks run in order and stop at the first failure: number, then operator, then
                // amount, then connectivity, so only one message shows per tap.
                if (mobilenumber.length() == 0) {
                    txtMobileNumber.setError("Please enter the " + rechargeOption + " number.");
                    txtMobileNumber.requestFocus();
                } else if (rechargeKey.length() == 0) {
                    Snackbar.make(lnrRoot, "Please select the operator.", Snackbar.LENGTH_LONG).show();
                } else if (amount.length() == 0) {
                    txtAmount.setError("Please enter the amount.");
                    txtAmount.requestFocus();
                } else if (!InternetUtils.isConnected(getAppCompatActivity())) {
                    Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
                } else {
                    // Credentials are read from stored preferences on each tap; the typed values
                    // go through Uri.encode, while rechargeKey is appended exactly as ListOptions
                    // returned it.
                    String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                    String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                    String callingUrl = "http://recharge.example/rechargeapi.php?uname=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&provider=" + rechargeKey + "&mobno=" + Uri.encode(mobilenumber) + "&amount=" + Uri.encode(amount) + "&mobapi=apk&version=4.0";
                    // The tag "rechargeapi.php?" is what onSuccessResponse compares against to
                    // recognise this reply.
                    WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", callingUrl, new HashMap<>(), this, true);
                }
            }
            break;

            case R.id.imgContacts: {
                // Goes straight to the contacts picker when permission is already granted,
                // otherwise asks for it first.
                startPermissionsActivity();
            }
            break;
        }
    }

    /**
     * Both branches end in PICK_CONTACT: directly here, or through REQUEST_NEEDED_PERMISSION in
     * onActivityResult once PermissionsActivity returns.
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
        // Cancelled or failed child activities are ignored entirely, leaving the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case SELECT_OPERATOR: {
                    if (data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // Both extras are optional; a result without recharge_key leaves the
                            // previous key in place.
                            if (extras.containsKey("mobile"))
                                lblOperator.setText(extras.getString("mobile"));
                            if (extras.containsKey("recharge_key"))
                                rechargeKey = extras.getString("recharge_key");
                        }
                    }
                }
                break;

                case TO_PIN: {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null && bundle.containsKey("from")) {
                            String from = bundle.getString("from");
                            // Acts only when the result names this exact class, so a result meant
                            // for another fragment type sends nothing; the request is rebuilt from
                            // the fields as they are now.
                            if (from.equalsIgnoreCase(this.getClass().getName())) {
                                String mobilenumber = txtMobileNumber.getText().toString().trim();
                                String amount = txtAmount.getText().toString().trim();
                                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                                String callingUrl = "http://recharge.example/apk/rechargeapi.php?uname=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&provider=" + rechargeKey + "&mobno=" + Uri.encode(mobilenumber) + "&amount=" + Uri.encode(amount) + "&mobapi=apk";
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
                    // Walks every row of the picked contact; for each row with a phone number, the
                    // inner loop keeps the last number the phone query returns, so a contact with
                    // numbers A then B fills the field with B.
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        // HAS_PHONE_NUMBER is read as a string and parsed; 1 means the contact has
                        // at least one number.
                        if (Integer.parseInt(hasPhone) == 1) {
                            Cursor phones = getAppCompatActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{id}, null);
                            while (phones.moveToNext()) {
                                phNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            phones.close();
                        }
                        txtMobileNumber.setText(phNumber);
                    }
                }
                break;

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
            // Only the recharge tag is handled. The whole reply text, trimmed, is shown as-is,
            // then the inputs, the operator label and the key are reset, so the next recharge
            // starts from an empty form.
            if (tag.equalsIgnoreCase("rechargeapi.php?")) {
                showAlert(null, responseMsg.trim());
                txtMobileNumber.setText("");
                txtAmount.setText("");
                lblOperator.setText("Select Operator");
                rechargeKey = "";
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }
}
