/*
 * Registers a new beneficiary for a remitter and then confirms it with an OTP sent by the server.
 * The account number, IFSC code and name are checked for emptiness. They are then sent with the
 * stored credentials and with the remitter id and mobile taken from the arguments. A successful
 * reply yields a beneficiary id and opens an OTP dialog whose confirm and resend buttons send
 * further requests. onSuccessResponse routes all three replies by their request tag.
 * strBeneficeryID and otpAlert carry state between these steps, so both OTP calls depend on a
 * registration reply having arrived first.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.app.Dialog;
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

public class AddNewBeneficery extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private Button btnSave;
    private TextInputLayout inAccountNo, inIfsccode, inBeneficeryName, inBankName;
    private EditText txtAccountNo, txtIfscCode, txtBeneficeryName, txtBankName;
    private LinearLayout lnrRoot;
    /**
     * strRemitterId and strMobileNO come from the fragment arguments. strBeneficeryID is set only
     * by a successful registration reply and is then sent with every OTP request.
     */
    private String strRemitterId, strMobileNO, strBeneficeryID;
    /**
     * The dialog built by showOTPAlert(). It is dismissed after a validation reply of either
     * status.
     */
    private Dialog otpAlert;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        rootView = inflater.inflate(R.layout.fragment_add_new_beneficery, container, false);
        init();
        // Inflate the layout for this fragment
        return rootView;
    }


    /**
     * Reads the remitter id and mobile from the arguments, leaving a field null when its key is
     * absent. getArguments() itself is used without a check, so the fragment must be created with
     * a bundle.
     */
    private void init() {

        setupToolbar(getAppCompatActivity(), "Add Beneficery");
        if (getArguments().getString("id") != null)
            strRemitterId = getArguments().getString("id");

        if (getArguments().getString("mobile") != null)
            strMobileNO = getArguments().getString("mobile");

        txtAccountNo = rootView.findViewById(R.id.txtAccountNo);
        txtIfscCode = rootView.findViewById(R.id.txtIfscCode);
        txtBeneficeryName = rootView.findViewById(R.id.txtBeneficeryName);

        inAccountNo = rootView.findViewById(R.id.inAccountNo);
        inIfsccode = rootView.findViewById(R.id.inIfsccode);
        inBeneficeryName = rootView.findViewById(R.id.inBeneficeryName);

        btnSave = rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(this);

        lnrRoot = rootView.findViewById(R.id.lnrRoot);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btnSave:

                validate();

                break;
            default:
                break;
        }
    }

    /**
     * Checks the three fields in order and marks only the first empty one; a form with both IFSC
     * and name empty shows just the IFSC error. Input made only of spaces counts as empty because
     * of trim(). Only when all three pass is the keyboard hidden and the registration request
     * sent.
     */
    private void validate() {

        if (TextUtils.isEmpty(txtAccountNo.getText().toString().trim())) {
            inAccountNo.setError("Enter Mobile No");
        } else if (TextUtils.isEmpty(txtIfscCode.getText().toString().trim())) {
            inIfsccode.setError("Please enter IFSC Code");
        } else if (TextUtils.isEmpty(txtBeneficeryName.getText().toString().trim())) {
            inBeneficeryName.setError("Please enter the name");
        } else {
            hideKeyBoard(getActivity());
            callWebService();

        }

    }

    private void callWebService() {

        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");


        String url = "http://dmt.example/apk/dmtapi.php?";
        // Builds a GET query with dmt=B_Register. Typed values pass through Uri.encode, so a name
        // such as "A & B" becomes A%20%26%20B and cannot split the query at the ampersand.
        String callingUrl = url + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&dmt=B_Register&baccount=" + Uri.encode(txtAccountNo.getText().toString().trim()) + "&bifsc=" + Uri.encode(txtIfscCode.getText().toString().trim()) + "&remitter_id=" + strRemitterId + "&remitter_mobile=" + Uri.encode(strMobileNO) + "&bname=" + Uri.encode(txtBeneficeryName.getText().toString());

        // The tag addbeneficery is how onSuccessResponse tells this reply apart from the two OTP
        // replies, and this fragment is passed as the listener.
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "addbeneficery", callingUrl, new HashMap<String, String>(), this, true);

    }

    /**
     * Parses the body as JSON and acts only when it has a status key. A success or error status,
     * compared ignoring case, is then routed by tag; any other status is ignored. A body that is
     * not JSON, or lacks a key read with getJSONObject or getString, throws JSONException, which
     * is only printed, so the user sees no message.
     */
    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);

        try {
            JSONObject jsObj = new JSONObject(responseMsg);

            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");

                if (status.equalsIgnoreCase("success")) {
                    if (tag.equals("addbeneficery")) {
                        if (jsObj.has("Results")) {
                            JSONObject jsonObject = jsObj.getJSONObject("Results");
                            // The beneficiary id is kept for the later validate and resend
                            // requests. The OTP dialog opens only when Results is present.
                            strBeneficeryID = jsonObject.getString("Beneficiary_id");
                            showOTPAlert();
                        }

                    } else if (tag.equals("validateOTP")) {

                        JSONObject jsonObject = jsObj.getJSONObject("Results");

                        hideKeyBoard(getActivity());
                        // After a confirmed OTP the dialog is closed, the server message is shown,
                        // and the fragment is popped off the back stack.
                        otpAlert.dismiss();
                        Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        getFragmentManager().popBackStack();

                    } else if (tag.equals("resendOTP")) {

                        JSONObject jsonObject = jsObj.getJSONObject("Results");

                        hideKeyBoard(getActivity());
                        // A successful resend only shows the server message and leaves the dialog
                        // open for the new code.
                        Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                    }


                } else if (status.equalsIgnoreCase("error")) {

                    // Error replies are shown only when they carry a Results object; its message
                    // is displayed for whichever tag matched.
                    if (jsObj.has("Results")) {
                        JSONObject jsonObject = jsObj.getJSONObject("Results");


                        if (tag.equals("addbeneficery")) {


                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();

                        } else if (tag.equals("validateOTP")) {

                            // A failed validation also closes the dialog. showOTPAlert is reached
                            // only from a registration success, so entering another code means
                            // registering again.
                            otpAlert.dismiss();
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();

                        } else if (tag.equals("resendOTP")) {
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a new cancelable dialog on every call and stores it in otpAlert, replacing any
     * earlier reference. txtOTP is final so both button listeners can read it.
     */
    private void showOTPAlert() {

        otpAlert = new Dialog(getAppCompatActivity(), R.style.FullHeightDialog);
        otpAlert.setCancelable(true);
        otpAlert.setContentView(R.layout.alert_validate_beneficery);
        final EditText txtOTP = otpAlert.findViewById(R.id.txtOTP);
        Button btnConfirm = otpAlert.findViewById(R.id.btnConfirm);
        Button btnResend = otpAlert.findViewById(R.id.btnResend);


        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A code that is empty after trimming is not sent; the keyboard is hidden and an
                // Invalid OTP message is shown instead.
                if (!TextUtils.isEmpty(txtOTP.getText().toString().trim())) {
                    callOTPValidateService(txtOTP.getText().toString().trim());

                } else {
                    FragmentParent.hideKeyBoard(txtOTP, getActivity());

                    Snackbar.make(lnrRoot, "Invalid OTP", Snackbar.LENGTH_LONG).show();
                }


            }
        });


        btnResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentParent.hideKeyBoard(txtOTP, getActivity());

                callResendOTPService();

            }
        });

        otpAlert.show();


    }

    private void callOTPValidateService(String strOTP) {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");


        String url = "http://dmt.example/apk/dmtapi.php?";
        // Sends dmt=B_OTPVal with the saved remitter and beneficiary ids and the encoded code,
        // tagged validateOTP for routing in onSuccessResponse.
        String callingUrl = url + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&dmt=B_OTPVal&remitter_id=" + strRemitterId + "&beneficiary_id=" + strBeneficeryID + "&beneficiary_otp=" + Uri.encode(strOTP);

        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "validateOTP", callingUrl, new HashMap<String, String>(), this, true);
    }


    /**
     * Error callbacks go straight to FragmentParent, with no handling of their own here.
     */
    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }

    /**
     * Sends the resend request only when the stored mobile preference is non-empty; otherwise it
     * shows Remitter Not found and sends nothing. The check reads the preference, not strMobileNO
     * from the arguments.
     */
    private void callResendOTPService() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");

        if (!TextUtils.isEmpty(RechargePreferences.getStringValue(getAppCompatActivity(), "mobile"))) {
            String url = "http://dmt.example/apk/dmtapi.php?";
            String callingUrl = url + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&dmt=B_ResendOTP&remitter_id=" + strRemitterId + "&beneficiary_id=" + strBeneficeryID;

            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "resendOTP", callingUrl, new HashMap<String, String>(), this, true);
        } else {
            Snackbar.make(lnrRoot, "Remitter Not found", Snackbar.LENGTH_LONG).show();
        }
    }
}
