/*
 * Registers a new remitter by mobile number, full name and PIN code. The screen is opened with a
 * mobilenumber argument, which fills in the mobile field. The continue button validates the three
 * fields, encodes the name into strFullName and then sends the registration request with the
 * stored login. If a success reply carries a message, the screen shows it and pops the back stack
 * to leave. On an error reply it shows the server's message and stays open.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class RemitterRegistration extends FragmentParent implements View.OnClickListener {
    private View rootView;
    private EditText txtRemitterMobileNO, txtFullName, txtPinCode;
    private TextInputLayout inRemitterMobileNo, inFullName, inPinCode;
    private Button btnContinue;
    /**
     * Set by validate just before it calls callWebService, and added to the URL as it stands, so
     * callWebService depends on validate having run first.
     */
    private String strFullName;
    private LinearLayout lnrRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_remitter_registration_, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Remitter Registration");
        // The argument bundle is required here, because getArguments is used without a null check.
        String strMobileNo = getArguments().getString("mobilenumber");
        txtRemitterMobileNO = rootView.findViewById(R.id.txtRemitterMobileNO);
        txtRemitterMobileNO.setText(strMobileNo);
        txtFullName = rootView.findViewById(R.id.txtFullName);
        txtPinCode = rootView.findViewById(R.id.txtPinCode);
        inRemitterMobileNo = rootView.findViewById(R.id.inRemitterMobileNo);
        inFullName = rootView.findViewById(R.id.inFullName);
        inPinCode = rootView.findViewById(R.id.inPinCode);
        btnContinue = rootView.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnContinue:
                validate();
                break;
        }
    }

    /**
     * Checks the fields from top to bottom and stops at the first blank one, so only one field
     * shows an error per click. Input made only of whitespace counts as blank. Errors set on
     * earlier clicks are not cleared here.
     */
    private void validate() {
        if (TextUtils.isEmpty(txtRemitterMobileNO.getText().toString().trim())) {
            inRemitterMobileNo.setError(getString(R.string.error_enter_MobileNo));
        } else if (TextUtils.isEmpty(txtFullName.getText().toString().trim())) {
            inFullName.setError(getString(R.string.error_name));
        } else if (TextUtils.isEmpty(txtPinCode.getText().toString().trim())) {
            inPinCode.setError(getString(R.string.error_pin_code));
        } else {
            hideKeyBoard(getActivity());
            strFullName=Uri.encode(txtFullName.getText().toString());
            callWebService();
        }
    }

    /**
     * Only the name arrives already encoded, through strFullName; the mobile number and PIN code
     * are trimmed and encoded here.
     */
    private void callWebService() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String callingUrl = "http://api.topup-portal.example/apk/dmtapi.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password)
                + "&dmt=R_Register&rmobile=" + Uri.encode(txtRemitterMobileNO.getText().toString().trim()) + "&rname=" + strFullName + "&rpincode=" + Uri.encode(txtPinCode.getText().toString().trim());
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "remitterregistration", callingUrl, new HashMap<String, String>(), this, true);
    }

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
                        if (jsonObject.has("message")) {
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                            getFragmentManager().popBackStack();
                        }

                    }
                } else if (status.equalsIgnoreCase("error")) {
                    JSONObject jsonObject = jsObj.getJSONObject("Results");
                    Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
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
