/*
 * Collects a water bill form (RR number, customer name, mobile number, connection type, sub
 * division, amount), checks it when the pay button is tapped and sends it as a GET request whose
 * query string carries the stored login values and the encoded fields. The mobile number can also
 * come from a picked contact. The contacts icon either opens the picker at once or goes through
 * PermissionsActivity first, and onActivityResult handles both returns. A TO_PIN result whose
 * extras name this class sends the same request again from the current field values. The reply
 * comes back in onSuccessResponse, which shows the server message and clears the form on success.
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

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.webservice.WebService;

public class WaterBillPay extends FragmentParent implements View.OnClickListener
{

    /**
     * Inflated layout; init looks up every child view through it, so it must be assigned before
     * init runs.
     */
    private View rootView;
    private static final String TAG = WaterBillPay.class.getSimpleName();
    private LinearLayout lnrRoot;
    /**
     * Form fields; each request reads and trims them again, so it always uses what is on screen at
     * that moment.
     */
    private EditText txtMobileNumber, txtAmount, txtRRNumber, txtName, txtConnectionType, txtSubDivision;
    /**
     * Handed to PermissionsActivity when contacts access has not yet been granted.
     */
    private final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_water_bill, container, false);
        init();
        return rootView;

    }

    private void init()
    {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        txtMobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        txtAmount = rootView.findViewById(R.id.txtAmount);
        txtRRNumber = rootView.findViewById(R.id.txtRRNumber);
        txtName = rootView.findViewById(R.id.txtName);
        txtConnectionType = rootView.findViewById(R.id.txtConnectionType);
        txtSubDivision = rootView.findViewById(R.id.txtSubDivision);
        // Both the contacts icon and the pay button go to onClick, which tells them apart by view
        // id.
        rootView.findViewById(R.id.imgContacts).setOnClickListener(this);
        rootView.findViewById(R.id.btnPayBill).setOnClickListener(this);

    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.imgContacts:
                // Opens the contact picker, or first asks for READ_CONTACTS if it is not granted.
                startPermissionsActivity();
                break;
            case R.id.btnPayBill:
                hideKeyBoard(getActivity());
                String mobilenumber = txtMobileNumber.getText().toString().trim();
                String amount = txtAmount.getText().toString().trim();
                String rrNumber = txtRRNumber.getText().toString().trim();
                String name = txtName.getText().toString().trim();
                String connectionType = txtConnectionType.getText().toString().trim();
                String subDivision = txtSubDivision.getText().toString().trim();

                // Fields are checked in a fixed order, and only the first empty one gets an error
                // and focus. For example, with the RR number filled and the name blank, only the
                // name is flagged, even if the amount is blank too. Whitespace-only input counts
                // as empty because every value was trimmed.
                if (rrNumber.length() == 0)
                {
                    txtRRNumber.setError("Please enter the RR number.");
                    txtRRNumber.requestFocus();
                } else if (name.length() == 0)
                {
                    txtName.setError("Please enter the customer name.");
                    txtName.requestFocus();
                } else if (mobilenumber.length() == 0)
                {
                    txtMobileNumber.setError("Please enter the customer mobile number.");
                    txtMobileNumber.requestFocus();
                } else if (connectionType.length() == 0)
                {
                    txtConnectionType.setError("Please enter the connection type.");
                    txtConnectionType.requestFocus();
                } else if (subDivision.length() == 0)
                {
                    txtSubDivision.setError("Please enter the sub division.");
                    txtSubDivision.requestFocus();
                } else if (amount.length() == 0)
                {
                    txtAmount.setError("Please enter the amount.");
                    txtAmount.requestFocus();
                } else
                {
                    // When the device is offline nothing is sent; the user gets a Snackbar
                    // instead.
                    if (InternetUtils.isConnected(getAppCompatActivity()))
                    {
                        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                        // Every value goes through Uri.encode, so spaces, '&' or '=' in a field
                        // cannot split the query string. For example, a name "A & B" is sent as
                        // A%20%26%20B. billtype=2 and mobapi=apk are fixed for this form.
                        String callingUrl = "http://api.billservice.example/apk/utilitybill.php?uname=" + Uri.encode(username) +
                                "&password=" + Uri.encode(password) + "&billtype=2&rrno=" + Uri.encode(rrNumber) + "&cname=" + Uri.encode(name) + "&ctype=" + Uri.encode(connectionType) + "&sdiv=" + Uri.encode(subDivision) + "&cmob=" + Uri.encode(mobilenumber) + "&bamount=" + Uri.encode(amount) + "&mobapi=apk";
                        // The tag "rechargeapi.php?" is the string onSuccessResponse matches on,
                        // and this fragment is passed in to receive the reply.
                        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", callingUrl, new HashMap<String, String>(), this, true);
                    } else
                    {
                        Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
                    }
                }
                break;
        }
    }

    private void startPermissionsActivity()
    {
        // If READ_CONTACTS is already granted, the picker opens at once with PICK_CONTACT.
        // Otherwise PermissionsActivity is started with REQUEST_NEEDED_PERMISSION, and
        // onActivityResult opens the picker when it returns.
        if (ContextCompat.checkSelfPermission(getAppCompatActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED)
        {
            Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(contactPickerIntent, PICK_CONTACT);
        } else
        {
            PermissionsActivity.startActivityForResult(getAppCompatActivity(), REQUEST_NEEDED_PERMISSION, PERMISSIONS);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on; a cancelled picker leaves the form as it was.
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case PICK_CONTACT:
                    Uri contactData = data.getData();
                    // Queries the row of the picked contact; managedQuery ties the cursor's
                    // lifetime to the activity.
                    Cursor cursor = getAppCompatActivity().managedQuery(contactData, null, null, null, null);
                    String phoneNumber = null;
                    // For each contact row, the phone table is queried by contact id only when
                    // HAS_PHONE_NUMBER is 1, and the last phone row read wins. For example, a
                    // contact with a mobile and a work number fills in whichever comes last in
                    // that cursor. For a contact with no numbers, phoneNumber stays null when the
                    // field is set.
                    while (cursor.moveToNext())
                    {
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
                        String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                        if (Integer.parseInt(hasPhone) == 1)
                        {
                            Cursor phones = getAppCompatActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
                            while (phones.moveToNext())
                            {
                                phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            }
                            // This cursor comes straight from the content resolver rather than
                            // managedQuery, so it is closed here.
                            phones.close();
                        }
                        txtMobileNumber.setText(phoneNumber);
                    }
                    break;
                case REQUEST_NEEDED_PERMISSION:
                    if (resultCode != 1)
                    {
                        // Returning from the permission screen opens the contact picker, the same
                        // step taken when permission was already granted.
                        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        startActivityForResult(contactPickerIntent, PICK_CONTACT);
                    }
                    break;
                case TO_PIN:
                    if (data != null)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle != null && bundle.containsKey("from"))
                        {
                            String from = bundle.getString("from");
                            // The request is sent again only when the result's "from" extra equals
                            // this fragment's class name. A TO_PIN result meant for another
                            // fragment, such as BookComplaint, which makes the same check, is
                            // ignored.
                            if (from.equalsIgnoreCase(this.getClass().getName()))
                            {
                                // Values are read again from the fields, and the URL is built the
                                // same way as in onClick.
                                String mobilenumber = txtMobileNumber.getText().toString().trim();
                                String amount = txtAmount.getText().toString().trim();
                                String rrNumber = txtRRNumber.getText().toString().trim();
                                String name = txtName.getText().toString().trim();
                                String connectionType = txtConnectionType.getText().toString().trim();
                                String subDivision = txtSubDivision.getText().toString().trim();

                                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                                String callingUrl = "http://api.billservice.example/apk/utilitybill.php?uname=" + Uri.encode(username) +
                                        "&password=" + Uri.encode(password) + "&billtype=2&rrno=" + Uri.encode(rrNumber) + "&cname=" + Uri.encode(name) + "&ctype=" + Uri.encode(connectionType) + "&sdiv=" + Uri.encode(subDivision) + "&cmob=" + Uri.encode(mobilenumber) + "&bamount=" + Uri.encode(amount) + "&mobapi=apk";
                                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", callingUrl, new HashMap<String, String>(), this, true);
                            }
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg)
    {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try
        {
            // Only replies carrying the request tag are parsed.
            if (tag.equalsIgnoreCase("rechargeapi.php?"))
            {
                JSONObject jsObj = new JSONObject(responseMsg);
                // A reply without "status" is ignored. On "success" (in any letter case) the
                // message appears in an alert and every field is cleared; if the reply has no
                // "message", the form stays filled. Any other status shows the message in a
                // Snackbar and keeps the input.
                if (jsObj.has("status"))
                {
                    if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success"))
                    {
                        if (jsObj.has("message"))
                        {
                            showAlert(null, Helper.getJsonObjectValueForString(jsObj, "message"));
                            txtMobileNumber.setText("");
                            txtAmount.setText("");
                            txtRRNumber.setText("");
                            txtName.setText("");
                            txtConnectionType.setText("");
                            txtSubDivision.setText("");
                        }
                    } else
                    {
                        if (jsObj.has("message"))
                            Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }

            }
        } catch (Exception ignored)
        {

        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg)
    {
        // Leaves error handling to FragmentParent; this screen adds no message of its own.
        super.onErrorResponse(tag, responseCode, responseMsg);
    }
}
