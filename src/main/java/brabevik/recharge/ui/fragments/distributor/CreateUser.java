/*
 * Lets a distributor register a new user account. The create button checks six fields in order and
 * checks connectivity, then opens the MPin activity for a result instead of calling the server.
 * onActivityResult sends the request only when MPin returns RESULT_OK for request TO_PIN, with a
 * "from" extra that names this class. WebService answers through onSuccessResponse or
 * onErrorResponse. A success that carries a message clears most of the fields for the next entry.
 * Cancel pops the back stack.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.MPin;
import brabevik.recharge.webservice.WebService;

public class CreateUser extends FragmentParent {

    /**
     * Used only as the log tag for the cancel message.
     */
    private final static String TAG = "Create User";
    @BindView(R.id.inLayUserName)
    TextInputLayout inLayUserName;
    @BindView(R.id.txtPassword)
    TextInputEditText txtPassword;
    @BindView(R.id.txtMobileNo)
    TextInputEditText txtMobileNo;
    @BindView(R.id.inLayCommission)
    TextInputLayout inLayCommission;
    @BindView(R.id.inLayMobileNo)
    TextInputLayout inLayMobileNo;
    @BindView(R.id.inLayPassword)
    TextInputLayout inLayPassword;
    @BindView(R.id.txtUserName)
    TextInputEditText txtUserName;
    @BindView(R.id.txtShopName)
    TextInputEditText txtShopName;
    @BindView(R.id.inLayShopName)
    TextInputLayout inLayShopName;
    @BindView(R.id.txtEmailID)
    TextInputEditText txtEmailID;
    @BindView(R.id.inLayEmailID)
    TextInputLayout inLayEmailID;
    @BindView(R.id.txtCommision)
    TextInputEditText txtCommision;
    /**
     * Anchor view for every Snackbar on this screen.
     */
    @BindView(R.id.lnrRoot)
    LinearLayout lnrRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_create_user, container, false);
        ButterKnife.bind(this, rootView);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.create_user));
        return rootView;
    }

    @OnClick(R.id.btnCancel)
    void OnCancel() {
        hideKeyBoard(getActivity());
        Log.d(TAG, "OnCancel() called");
        // Pops the most recent back stack entry, returning to whatever screen opened this form.
        getFragmentManager().popBackStack();
    }

    @OnClick(R.id.btnCreateUser)
    void createUser() {
        hideKeyBoard(getActivity());
        // The first empty field ends the click, so errors appear one at a time in this order.
        // Commission is checked only for being non-empty, not for being a number.
        if (!validateFieldsEmpty(txtUserName, inLayUserName, "Enter User Name"))
            return;
        if (!validateFieldsEmpty(txtPassword, inLayPassword, "Enter Password"))
            return;
        if (!validateFieldsEmpty(txtMobileNo, inLayMobileNo, "Enter MobileNumber"))
            return;
        if (!validateFieldsEmpty(txtShopName, inLayShopName, "Enter Shop Name"))
            return;
        if (!validateFieldsEmpty(txtEmailID, inLayEmailID, "Enter Email Id"))
            return;
        if (!validateFieldsEmpty(txtCommision, inLayCommission, "Enter Commission"))
            return;
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
            return;
        }
        // The user is created only after the MPin check returns in onActivityResult.
        Intent intent=new Intent(getAppCompatActivity(), MPin.class);
        // The class name is sent along so that onActivityResult can confirm the result belongs to
        // this fragment. The result therefore needs a "from" extra with the same value.
        intent.putExtra("from", getClass().getName());
        // TO_PIN is the request code that onActivityResult switches on.
        startActivityForResult(intent, TO_PIN);

    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            // A body without a status key shows nothing to the user.
            if (jsObj.has("status")) {
                if (Helper.getJsonObjectValueForString(jsObj, "status").
                        equalsIgnoreCase("success")) {
                    if(jsObj.has("message")){
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString
                                (jsObj, "message"), Snackbar.LENGTH_LONG).show();
                        // Fields are cleared only when the success response also has a message.
                        // With no message, the form keeps its values.
                        clearTextFields();
                    }

                }
                else {
                    if(jsObj.has("message")){
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString
                                (jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // Every error shows the same fixed message whatever the tag or code.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }

    /**
     * txtCommision is left alone, so the commission value carries over to the next user entered.
     */
    void clearTextFields() {
        txtUserName.setText("");
        txtPassword.setText("");
        txtMobileNo.setText("");
        txtShopName.setText("");
        txtEmailID.setText("");
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed PIN entry ends here, and no request is sent.
        if (resultCode==Activity.RESULT_OK){
            switch (requestCode){
                case TO_PIN:
                    if (data!=null){
                         Bundle bundle=data.getExtras();
                        if (bundle!=null){
                            if (bundle.containsKey("from")){
                                String from=bundle.getString("from");
                                // Compared ignoring case with the same getClass().getName() value
                                // that createUser put in, so a result meant for another screen is
                                // ignored.
                                if (from.equalsIgnoreCase(getClass().getName())){
                                    String username=RechargePreferences.getStringValue(
                                            getAppCompatActivity(), "UserName");
                                    String password=RechargePreferences.getStringValue(getAppCompatActivity(),"password");
                                    // The form is read again now, after the PIN screen, so the
                                    // request carries whatever the fields hold when MPin returns.
                                    // Every value except the two passwords is trimmed, and each is
                                    // Uri.encode'd so that spaces or & cannot break the query.
                                    String callingUrl= "http://api.backend.example/apk/newuser.php?username="+Uri.encode(username)+"&password="+
                                            Uri.encode(password)+"&runame="+Uri.encode(txtUserName.getText().toString().trim())+
                                            "&rpwd="+Uri.encode(txtPassword.getText().toString())+
                                            "&rmob="+Uri.encode(txtMobileNo.getText().toString().trim())+
                                            "&rshop="+Uri.encode(txtShopName.getText().toString().trim())+
                                            "&rmail="+Uri.encode(txtEmailID.getText().toString().trim())+
                                            "&rcom="+Uri.encode(txtCommision.getText().toString().trim());
                                    // Tagged "newuser.php?" for the callbacks, with the same true
                                    // flag that ChangePassword passes.
                                    WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "newuser.php?",
                                            callingUrl, new HashMap<String,
                                                    String>(),this, true);
                                }
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
