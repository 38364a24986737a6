/*
 * Lets a signed-in distributor change their password. ButterKnife.bind in onCreateView fills the
 * annotated fields and wires the button to onClickChangePassword. That method stops at the first
 * empty field, checks that the two new entries match, checks connectivity, and only then sends one
 * GET request. WebService answers through onSuccessResponse or onErrorResponse. On a success
 * status the new password replaces the stored one, so later requests from any screen use it.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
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
import brabevik.recharge.webservice.WebService;

public class ChangePassword extends FragmentParent {

    @BindView(R.id.inLayCurrentPassword)
    TextInputLayout inLayCurrentPassword;
    @BindView(R.id.inLayNewPassword)
    TextInputLayout inLayNewPassword;
    @BindView(R.id.inLayConfirmPassword)
    TextInputLayout inLayConfirmPassword;
    @BindView(R.id.txtCurrentPassword)
    TextInputEditText txtCurrentPassword;
    @BindView(R.id.txtNewPassword)
    TextInputEditText txtNewPassword;
    @BindView(R.id.txtConfirmPassword)
    TextInputEditText txtConfirmPassword;
    /**
     * The view that every Snackbar on this screen is anchored to.
     */
    private View rootView;
    private LinearLayout lnrRoot;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.change_password));
        // Has to run before any click can arrive, because the @BindView fields stay null until
        // this call.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @OnClick(R.id.btnChangePassword)
    void onClickChangePassword(){
        hideKeyBoard(getActivity());
        // When validateFieldsEmpty returns false the click ends, so only the first empty field is
        // reported, in the order current, new, confirm.
        if (!validateFieldsEmpty(txtCurrentPassword, inLayCurrentPassword,"Enter current password"))
            return;
        if (!validateFieldsEmpty(txtNewPassword,inLayNewPassword,"Enter new password"))
            return;
        if (!validateFieldsEmpty(txtConfirmPassword,inLayConfirmPassword,"Enter confirm password"))
            return;
        // Compared exactly and without trim, so "abc" and "abc " do not match. The current
        // password is trimmed before it is sent, but the new one is not.
        if (!txtNewPassword.getText().toString().
                equals(txtConfirmPassword.getText().toString())){
            Snackbar.make(rootView,"New Password and Confirm Password should be same",
                    Snackbar.LENGTH_LONG).show();
            return;
        }
        // Checked after the field checks, so field errors still show while the device is offline.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(rootView, "No Internet", Snackbar.LENGTH_LONG).show();
            return;
        }
        // The stored credentials identify the account. The typed current password travels
        // separately as oldpass.
        String username=RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password=RechargePreferences.getStringValue(getAppCompatActivity(),"password");
        String callingUrl= "http://api.backend.example/apk/changepass.php?username="+Uri.encode(username)+"&password="+
                Uri.encode(password)+"&oldpass="+Uri.encode(txtCurrentPassword.getText().toString().trim())+
                "&newpass="+Uri.encode(txtNewPassword.getText().toString());

        // The tag "changepass.php?" is what WebService hands back to onSuccessResponse and
        // onErrorResponse.
        WebService.getInstance(getAppCompatActivity()).
                doRequestwithGET(getAppCompatActivity(), "changepass.php?", callingUrl,
                        new HashMap<String, String>(), this, true);

    }
    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            // A body without a status key shows nothing. A parse error falls into the catch below
            // and is only printed.
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                // Unlike the news screen, the status is matched ignoring case, so "SUCCESS" also
                // counts.
                if (Helper.getJsonObjectValueForString(jsObj, "status").
                        equalsIgnoreCase("success")) {
                    // Saved before any message is shown, so the stored password changes even when
                    // the server sends no message. The value is read from the field when the
                    // response arrives, not when the request was sent.
                    RechargePreferences.setStringValue(getAppCompatActivity(), "password", txtNewPassword.getText().toString());
                    if(jsObj.has("message")){
                        Snackbar.make(rootView, Helper.getJsonObjectValueForString
                                (jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }

                }
                else {
                    if(jsObj.has("message")){
                        Snackbar.make(rootView, Helper.getJsonObjectValueForString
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
        // Every error gets the same fixed message; the tag and response code are not inspected.
        super.onErrorResponse(tag, responseCode, responseMsg);
        Snackbar.make(rootView, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }

}
