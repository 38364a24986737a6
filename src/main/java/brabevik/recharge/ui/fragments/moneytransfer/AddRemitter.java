/*
 * Completes money-transfer registration for the current user, with the OTP checked on the device.
 * The name, mobile number, expected OTP and registration fee all arrive in the fragment arguments.
 * The name and mobile are shown read-only, and the fee is appended to a label. When the typed OTP
 * equals the passed one, a Register request with the stored credentials is sent. A success reply
 * carrying DMT_REG YES and a message opens the role-specific money-transfer screen, passing that
 * message as its Balance argument.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class AddRemitter extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private EditText txtUserName, txtMobileNo, txtOTP;
    private Button btnSubmit;
    /**
     * strOTP is the expected code from the arguments. userRole, read from the userType preference,
     * picks the screen opened after registration.
     */
    private String strOTP, userRole;
    private TextView lblMsgBalance, lblUserName, lblMobileNumber;
    private LinearLayout lnrRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.add_new_remitter, container, false);
        init();
        // Inflate the layout for this fragment
        return rootView;
    }

    /**
     * initialize the xml component
     */
    private void init() {

        setupToolbar(getAppCompatActivity(), "Add Remitter");


        userRole = RechargePreferences.getStringValue(getAppCompatActivity(), "userType");
        // The argument keys are read without checks, and a missing key gives null. A missing
        // Regfees, for example, makes the label end in the text null.
        String strUserName = getArguments().getString("username");
        String strMobileNumber = getArguments().getString("mobileno");
        strOTP = getArguments().getString("OTP");
        String strfees = getArguments().getString("Regfees");
        txtUserName = rootView.findViewById(R.id.txtUserName);
        txtMobileNo = rootView.findViewById(R.id.txtMobileNo);
        txtOTP = rootView.findViewById(R.id.txtOTP);
        lblMsgBalance = rootView.findViewById(R.id.lblMsgBalance);
        lblMsgBalance.setText(getString(R.string.your_registration_fee)+" "+strfees);

        txtUserName.setText(strUserName);
        // Name and mobile are disabled so that only the OTP field can be edited.
        txtUserName.setEnabled(false);
        txtMobileNo.setEnabled(false);
        txtMobileNo.setText(strMobileNumber);

        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);

        lnrRoot = rootView.findViewById(R.id.lnrRoot);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnSubmit:

                validate();

                break;
            default:
                break;
        }
    }

    /**
     * Only the emptiness test trims. The match compares the raw text, so a correct code with a
     * trailing space fails with otp_not_match. If strOTP is null, equals always returns false and
     * no request can be sent.
     */
    private void validate() {

        if (TextUtils.isEmpty(txtOTP.getText().toString().trim())) {
            txtOTP.setError(getString(R.string.enter_the_otp));
        } else if (txtOTP.getText().toString().equals(strOTP)) {
            hideKeyBoard(getActivity());
            callWebService();
        } else {
            txtOTP.setError(getString(R.string.otp_not_match));
        }

    }


    /**
     * Call the service that registers the user for money transfer
     */
    private void callWebService() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

        String url = "http://dmt.example/apk/dmtdashboard.php?";
        // The query carries only the stored credentials and the Register action; the OTP was
        // already checked in validate().
        String callingUrl = url + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&dmt=Register";

        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "retailerregistration", callingUrl, new HashMap<String, String>(), this, true);

    }


    /**
     * No tag check is made, since this fragment sends only the registration request. Navigation
     * needs all of these: status success, Results present, DMT_REG exactly YES (case-sensitive),
     * and message present. A role other than Distributor or Retailer, compared ignoring case,
     * leaves the user on this screen.
     */
    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);

        try {
            JSONObject jsObj = new JSONObject(responseMsg);

            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");

                if (status.equalsIgnoreCase("success")) {

                    if (jsObj.has("Results")) {
                        JSONObject jsonObject = jsObj.getJSONObject("Results");

                        if (jsonObject.has("DMT_REG"))
                            if ((jsonObject.getString("DMT_REG")).equals("YES"))
                                if (jsonObject.has("message")) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("Balance", jsonObject.getString("message"));
                                    if (userRole.equalsIgnoreCase("Distributor")) {

                                        setFragment(new DistributorMoneyTransfer(), bundle);

                                    } else if (userRole.equalsIgnoreCase("Retailer")) {
                                        setFragment(new RemitterSearch(), bundle);
                                    }
                                }
                    }

                } else if (status.equalsIgnoreCase("error")) {
                    // On error the message is read from the top level of the reply, not from
                    // Results. If it is absent, a JSONException is thrown and only printed.
                    Snackbar.make(lnrRoot, jsObj.getString("message"), Snackbar.LENGTH_SHORT).show();
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);

    }
}
