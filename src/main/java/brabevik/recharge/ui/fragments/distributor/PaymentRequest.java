/*
 * Lets the user submit a payment request. After binding the form, it fetches the available payment
 * modes from paymentMode.php. When that answer arrives, the mode spinner is filled from the server
 * list and the type spinner from the fixed NORMAL/DMT array. Spinner selections store the chosen
 * mode ID and type, and the submit button checks the four text fields before sending everything to
 * paymentreq.php. Both requests come back through onSuccessResponse, which tells them apart by the
 * tag string given when each was sent.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatSpinner;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.PaymentMode;
import brabevik.recharge.webservice.WebService;

public class PaymentRequest extends FragmentParent {


    /**
     * Labels for the mode spinner, filled in the same order as paymentModeList.Results, so one
     * spinner position indexes both.
     */
    String[] paymentMode;
    /**
     * Fixed choices for the type spinner; the selected string itself is sent as paytype.
     */
    String[] paymentTypes = {"NORMAL", "DMT"};


    @BindView(R.id.txtRequestAmount)
    EditText txtRequestAmount;

    @BindView(R.id.txtRequestNumber)
    EditText txtRequestNumber;

    @BindView(R.id.txtRemarks)
    EditText txtRemarks;

    @BindView(R.id.txtNotes)
    EditText txtNotes;


    @BindView(R.id.btnPaymentRequest)
    AppCompatButton btnPaymentRequest;

    @BindView(R.id.spinnerPaymentMode)
    Spinner spinnerPaymentMode;

    @BindView(R.id.spinnerPaymentType)
    Spinner spinnerPaymentType;

    @BindView(R.id.lnrRoot)
    LinearLayout lnrRoot;

    ArrayAdapter<String> paymentModeAdapter;
    ArrayAdapter<String> paymentTypeAdapter;

    /**
     * Parsed answer of paymentMode.php. It stays null until that request succeeds, and
     * onItemSelected reads mode IDs from it.
     */
    PaymentMode paymentModeList;
    /**
     * Holds the server ID of the chosen mode, not its label. Until a selection is reported it is
     * null, and string concatenation then puts the text null into the request URL.
     */
    String selectedPaymentMode;

    String selectedPaymentType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_payment_request, container, false);
        // Binds the annotated fields and handlers. This must happen before init(), because the
        // response to its request fills the bound spinners.
        ButterKnife.bind(this, rootView);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.payment_request));

        init();
        return rootView;
    }


    private void init() {

        // Unlike the submit path, this request is sent without a connectivity check.
        getPaymentMode();
    }


    /**
     * One handler serves both spinners, so it tells them apart by comparing the spinner reference.
     */
    @OnItemSelected({R.id.spinnerPaymentMode, R.id.spinnerPaymentType})
    void onItemSelected(AppCompatSpinner spinner, int position) {

        if (spinner == spinnerPaymentMode) {
            // Example: if the server lists three modes and the user picks position 2, the ID comes
            // from Results.get(2), the same entry whose PAYMENTMODE label was shown at position 2.
            // The mode spinner only gets an adapter after paymentModeList is set.
            selectedPaymentMode = paymentModeList.Results.get(position).ID;
        } else if (spinner == spinnerPaymentType) {
            selectedPaymentType = paymentTypes[position];
        }
        Log.d("selectedPaymentMode", "OnSpinnerItemSelected() called with: position = [" + selectedPaymentMode + "]");
    }

    void getPaymentMode() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String callingUrl = "http://api.topup-service.example/apk/" + "paymentMode.php?" + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
        // The tag paymentMode.php? is matched case-insensitively in onSuccessResponse to route
        // this answer.
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "paymentMode.php?", callingUrl, new HashMap(), this, true);
    }


    @OnClick(R.id.btnPaymentRequest)
    void OnbtnClick() {
        hideKeyBoard(getActivity());
        String paymentAmt = txtRequestAmount.getText().toString().trim();
        String remarks = txtRemarks.getText().toString().trim();
        String txnNumber = txtRequestNumber.getText().toString().trim();
        String notes = txtNotes.getText().toString().trim();


        // Fields are checked in form order, and only the first empty one gets an error and focus.
        // For example, an amount of only spaces trims to empty, so the amount is flagged and
        // remarks, number and notes are not checked yet. The amount is tested only for emptiness,
        // not for being numeric.
        if (paymentAmt.length() == 0) {

            txtRequestAmount.setError("Please enter amount.");
            txtRequestAmount.requestFocus();

        } else if (remarks.length() == 0) {

            txtRemarks.setError("Please enter remarks.");
            txtRemarks.requestFocus();

        } else if (txnNumber.length() == 0) {

            txtRequestNumber.setError("Please enter request number.");
            txtRequestNumber.requestFocus();

        } else if (notes.length() == 0) {

            txtNotes.setError("Please enter notes.");
            txtNotes.requestFocus();

        } else {
            // Connectivity is checked only after validation, so an offline user still sees field
            // errors first.
            if (!InternetUtils.isConnected(getAppCompatActivity())) {
                Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            } else {
                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                // The text fields are sent trimmed, as they were validated. Mode and type come
                // from the spinner selections, and userType comes from preferences.
                String callingUrl = "http://api.topup-service.example/apk/" + "paymentreq.php?" + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&&" + "paymentAmount=" + Uri.encode(paymentAmt) + "&&" + "utype=" + RechargePreferences.getStringValue(getAppCompatActivity(), "userType") + "&&" + "remarks=" + Uri.encode(remarks) + "&&" + "paymentmode=" + selectedPaymentMode + "&" + "transnum=" + Uri.encode(txnNumber) + "&" + "notes=" + Uri.encode(notes) + "&" + "paytype=" + selectedPaymentType;
                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "paymentreq.php?", callingUrl, new HashMap(), this, true);
            }
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                // Both requests share this path; a non-success status from either one only shows
                // the server's message.
                if (status.equalsIgnoreCase("success")) {
                    if (tag.equalsIgnoreCase("paymentMode.php?")) {

                        Gson gson = new Gson();
                        // Stored in a field because onItemSelected later maps spinner positions
                        // back to IDs through it.
                        paymentModeList = gson.fromJson(jsObj.toString(), PaymentMode.class);
                        if (paymentModeList.status.equalsIgnoreCase("success")) {
                            // Labels are copied index by index, so spinner position i always
                            // matches Results.get(i).
                            paymentMode = new String[paymentModeList.Results.size()];

                            for (int i = 0; i < paymentModeList.Results.size(); i++) {
                                paymentMode[i] = paymentModeList.Results.get(i).PAYMENTMODE;
                            }

                            paymentModeAdapter = new ArrayAdapter<>(getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, paymentMode);
                            spinnerPaymentMode.setAdapter(paymentModeAdapter);

                            // The type adapter is also set here, so both spinners only become
                            // usable after the mode list arrives.
                            paymentTypeAdapter = new ArrayAdapter<>(getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, paymentTypes);
                            spinnerPaymentType.setAdapter(paymentTypeAdapter);
                        }

                    } else if (tag.equalsIgnoreCase("paymentreq.php?")) {
                        // The form is cleared only when the server sends a message; a success
                        // without one leaves the inputs filled and shows nothing.
                        if (jsObj.has("message")) {


                            txtRequestAmount.setText("");
                            txtRemarks.setText("");
                            txtRequestNumber.setText("");
                            txtNotes.setText("");
                            String msg = Helper.getJsonObjectValueForString(jsObj, "message");
                            showAlert(null, msg);

                        }

                    }

                } else {
                    if(jsObj.has("message")) {
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }


        } catch (Exception ex) {
            // Any parse or mapping failure only prints the trace, and the form is left as it was.
            ex.printStackTrace();
        }
    }

    /**
     * Defers entirely to FragmentParent; nothing here changes the form on failure.
     */
    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }
}
