/*
 * A screen for transferring funds from the logged-in account to one of its users. On view creation
 * it binds its widgets, sets the toolbar title from a string resource and requests userlist.php.
 * The reply fills the spinner, and each selection records that user's USERNAME. The transfer
 * button, or an OK TO_PIN result tagged with this class's name, sends ectransfer.php with the
 * stored credentials, the amount and the chosen user. Replies return through onSuccessResponse,
 * which branches on the request tag.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemSelected;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.UserData;
import brabevik.recharge.webservice.WebService;

public class FundTransfer extends FragmentParent {

    @BindView(R.id.lnrRoot)
    LinearLayout lnrRoot;
    @BindView(R.id.spinnerUsers)
    Spinner spinnerUsers;
    @BindView(R.id.btnTransfer)
    AppCompatButton btnTransfer;
    @BindView(R.id.txtTransferAmount)
    TextInputEditText txtTransferAmount;
    /**
     * Kept in step with name: both come from the same Results array, so spinner positions index
     * this list.
     */
    List<UserData> userDatas;
    ArrayAdapter<String> userDataAdapter;
    String[] name;
    /**
     * Stays null until the spinner reports a selection, and is sent as touser in each transfer.
     */
    String selectedUserName;
    @BindView(R.id.inLayTransferAmount)
    TextInputLayout inLayTransferAmount;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the shared fragment_fund_transfer layout; each id bound below must exist in it.
        View rootView = inflater.inflate(R.layout.fragment_fund_transfer, container, false);

        // Must run before init so that lnrRoot exists for the no-connection Snackbar.
        ButterKnife.bind(this, rootView);

        init();
        return rootView;
    }

    private void init() {
        // The title comes from resources, and the user list is requested only once per created
        // view.
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.fund_transfer));
        this.getUserList();
    }

    @OnItemSelected(R.id.spinnerUsers)
    void onSpinnerItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The position maps straight into userDatas because the labels were built in list order.
        selectedUserName = userDatas.get(position).USERNAME;

    }


    @OnClick(R.id.btnTransfer)
    void onClickbtnTranfer() {
        // The keyboard is hidden first, regardless of whether the connection check passes.
        hideKeyBoard(getActivity());
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(this.lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
        } else {
            String username = RechargePreferences.getStringValue
                    (getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue
                    (getAppCompatActivity(), "password");

            // Trims the amount and URL-encodes every value; for example " 100 " is sent as 100.
            // Emptiness or format is not checked here.
            String callingUrl = "ectransfer.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&amount=" +
                    Uri.encode(txtTransferAmount.getText().toString().trim())
                    + "&&touser=" + Uri.encode(selectedUserName);

            callingUrl = "http://api.rechargeportal.example/apk/" + callingUrl;
            // The tag "ectransfer.php?" must match the branch in onSuccessResponse for the reply
            // to be handled.
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET
                    (getAppCompatActivity(), "ectransfer.php?", callingUrl, new HashMap<String, String>(), FundTransfer.this,
                            true);
        }

    }


    private void getUserList() {
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(this.lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
        } else {
            String username = RechargePreferences.getStringValue
                    (getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue
                    (getAppCompatActivity(), "password");

            // This list request has no dmt parameter, unlike the one in DmtTransferDistributor.
            String callingUrl = "userlist.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
            callingUrl = "http://api.rechargeportal.example/apk/" + callingUrl;
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET
                    (getAppCompatActivity(), "userlist.php?", callingUrl, new HashMap<String, String>(), FundTransfer.this,
                            true);
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        // Replies without a "status" key are ignored. Any exception during parsing is caught and
        // printed, and the view is left unchanged.
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if (tag.equalsIgnoreCase("userlist.php?")) {
                        if (jsObj.has("Results")) {
                            JSONArray resultArr = jsObj.getJSONArray("Results");
                            Gson gson = new Gson();
                            // Each Results element becomes a UserData. Its label reads USERNAME
                            // (Rs.BALANCE) - SHOPNAME, for example "u2 (Rs.75) - S2".
                            userDatas = Arrays.asList(gson.fromJson(resultArr.toString(), UserData[].class));
                            name = new String[userDatas.size()];
                            for (int i = 0; i < userDatas.size(); i++) {
                                name[i] = userDatas.get(i).USERNAME + " (Rs." + userDatas.get(i).BALANCE + ") - " + userDatas.get(i).SHOPNAME;
                            }
                            userDataAdapter = new ArrayAdapter<>(
                                    getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, name);
                            // Each list reply installs a fresh adapter, replacing the previous
                            // entries.
                            spinnerUsers.setAdapter(userDataAdapter);
                        }
                    } else if (tag.equalsIgnoreCase("ectransfer.php?")) {
                        if (jsObj.has("message")) {
                            // On a successful transfer reply with a message, the amount is cleared
                            // and the message is shown in an alert.
                            txtTransferAmount.setText("");
                            this.showAlert(null, Helper.getJsonObjectValueForString(jsObj, "message"));
                        }
                    }
                } else {
                    // A failed status surfaces the server's message, if present, as a Snackbar.
                    if (jsObj.has("message")) {
                        Snackbar.make(this.lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // A generic message is shown for any transport failure, whichever request failed.
        Snackbar.make(this.lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The transfer is sent only when the OK TO_PIN result carries a "from" extra equal
                // to this class's full name, which separates it from other screens' results.
                case TO_PIN: {
                    if (data != null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            if (bundle.containsKey("from")) {
                                String from = bundle.getString("from");
                                if (from.equalsIgnoreCase(this.getClass().getName())) {
                                    String username = RechargePreferences.getStringValue
                                            (getAppCompatActivity(), "UserName");
                                    String password = RechargePreferences.getStringValue
                                            (getAppCompatActivity(), "password");

                                    // The request is rebuilt from the current amount and selection
                                    // at the moment the result arrives.
                                    String callingUrl = "ectransfer.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&amount=" +
                                            Uri.encode(txtTransferAmount.getText().toString().trim())
                                            + "&&touser=" + Uri.encode(selectedUserName);
                                    callingUrl = "http://api.rechargeportal.example/apk/" + callingUrl;
                                    WebService.getInstance(getAppCompatActivity()).doRequestwithGET
                                            (getAppCompatActivity(), "ectransfer.php?",
                                                    callingUrl, new HashMap<String, String>(), FundTransfer.this,
                                                    true);
                                }
                            }
                        }
                    }
                }
                break;
            }
        }
    }

}
