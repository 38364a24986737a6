/*
 * Entry screen for money transfer: it shows the DMT wallet balance and lets the user look up a
 * remitter by mobile number. Two kinds of request share this fragment as listener: the balance
 * call, tagged dmtdashboard.php?, and the search, tagged dmtapi.php?. onSuccessResponse decides
 * between them by that tag. A found remitter is saved under the mobile preference and leads to
 * ShowBeneficeryDetails, and an unknown one (status RNF) leads to RemitterRegistration with the
 * number. The statement and report buttons open DmtTransfer and Report. The refresh icon spins
 * while a balance request is pending and stops on a reply, an error or a parse failure.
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
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class RemitterSearch extends FragmentParent implements View.OnClickListener {

    private View rootView,lnrRoot;
    private EditText txtBeneficeryNO;
    private Button btnContinue, btnDmtStatement,btnReport;
    private TextInputLayout inBeneficeryNO;
    private TextView lblBalance;
    private ImageView imgRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search_beneficery, container, false);
        init();
        return rootView;
    }


    private void init() {
        callBalService();
        setupToolbar(getAppCompatActivity(), "Money Transfer");
        imgRefresh = rootView.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(this);
        lblBalance = rootView.findViewById(R.id.lblBalance);
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        // A Balance argument, if present, is shown at once so the label is not empty while the
        // fresh value loads. getArguments must not be null here.
        if (getArguments().containsKey("Balance")) {
            String strBalance = getArguments().getString("Balance");
            lblBalance.setText(strBalance);
            imgRefresh.clearAnimation();
        }

        txtBeneficeryNO = rootView.findViewById(R.id.txtBeneficeryNO);
        inBeneficeryNO = rootView.findViewById(R.id.inBeneficeryNO);
        btnContinue = rootView.findViewById(R.id.btnContinue);
        btnContinue.setOnClickListener(this);
        btnReport = rootView.findViewById(R.id.btnReport);
        btnReport.setOnClickListener(this);
        btnDmtStatement = rootView.findViewById(R.id.btnDmtStatement);
        btnDmtStatement.setOnClickListener(this);
        // The simulated click runs the imgRefresh case of onClick, which starts the spin animation
        // and requests the balance.
        imgRefresh.performClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgRefresh:
                // Turns the icon about its centre from 30 to 360 degrees every 2000 ms and
                // restarts without end, until a response handler calls clearAnimation.
                RotateAnimation rotateAnimation = new RotateAnimation(30, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
                rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
                rotateAnimation.setDuration(2000);
                imgRefresh.startAnimation(rotateAnimation);
                callBalService();
                break;
            case R.id.btnDmtStatement:
                setFragment(new DmtTransfer(), null);
                break;
            case R.id.btnContinue:
                String strMbl = txtBeneficeryNO.getText().toString();
                // Accepts a number of at least 10 characters that starts with 6, 7, 8 or 9. For
                // example, 9876543210 passes, 98765 fails the length check and 5123456789 fails
                // the prefix check. Longer input is not cut, and every failure sets the same error
                // text.
                if (strMbl.length() < 10) {
                    inBeneficeryNO.setError("Invalid MobileNo");
                } else {
                    if ((strMbl.startsWith("9") || strMbl.startsWith("8") || strMbl.startsWith("7") || strMbl.startsWith("6"))) {
                        if (TextUtils.isEmpty(txtBeneficeryNO.getText().toString().trim())) {
                            inBeneficeryNO.setError("Invalid MobileNo");
                        } else {
                            hideKeyBoard(getActivity());
                            callService();
                        }
                    } else {
                        inBeneficeryNO.setError("Invalid MobileNo");
                    }
                }
                break;
            case R.id.btnReport:
                // With an empty field the report opens with no filter. Otherwise the typed number
                // is passed as MobileNo, which Report sends as its remitter parameter.
                String strNo=txtBeneficeryNO.getText().toString();
                if(TextUtils.isEmpty(txtBeneficeryNO.getText())) {
                    setFragment(new Report(), null);
                }
                else {
                    Bundle bundle = new Bundle();
                    bundle.putString("MobileNo", strNo);
                    setFragment(new Report(), bundle);
                }
                break;
        }
    }

    /**
     * The tag must match the string onSuccessResponse checks exactly, or the search reply is
     * ignored.
     */
    private void callService() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String callingUrl = "http://api.topup-portal.example/apk/dmtapi.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password)
                + "&dmt=R_Search&rmobile=" + Uri.encode(txtBeneficeryNO.getText().toString().trim());
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "dmtapi.php?", callingUrl, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                if (tag.equals("dmtapi.php?")) {
                    if (status.equalsIgnoreCase("success")) {
                        // The number is stored under mobile before ShowBeneficeryDetails opens,
                        // since that screen is given no bundle.
                        RechargePreferences.setStringValue(getAppCompatActivity(), "mobile", txtBeneficeryNO.getText().toString());

                        setFragment(new ShowBeneficeryDetails(), null);
                    } else if (status.equalsIgnoreCase("RNF")) {
                        // RNF opens registration, passing the number under the mobilenumber key
                        // that RemitterRegistration reads in init.
                        Bundle bundle = new Bundle();
                        bundle.putString("mobilenumber", txtBeneficeryNO.getText().toString());
                        setFragment(new RemitterRegistration(), bundle);
                    } else if (status.equalsIgnoreCase("error")) {
                        // An error clears the stored number, so a number from an earlier
                        // successful search does not stay stored.
                        RechargePreferences.setStringValue(getAppCompatActivity(), "mobile", "");
                        inBeneficeryNO.setError("Invalid MobileNo");
                    }
                }
                else if(tag.equals("dmtdashboard.php?"))
                {
                    if (status.equalsIgnoreCase("success")) {
                        if (jsObj.has("Results")) {
                            JSONObject jsonObject = jsObj.getJSONObject("Results");
                            // The balance label is updated and the spinner stopped only when
                            // DMT_REG is exactly YES and a message is present.
                            if(jsonObject.has("DMT_REG"))
                            {if (jsonObject.getString("DMT_REG").equals("YES")) {
                                if (jsonObject.has("message")) {
                                    lblBalance.setText(jsonObject.getString("message"));
                                    imgRefresh.clearAnimation();
                                }
                            }}
                        }
                    }
                    else if (status.equalsIgnoreCase("error")) {
                        imgRefresh.clearAnimation();
                        Snackbar.make(lnrRoot, jsObj.getString("message"), Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, including a JSON parse failure or a missing message key, stops the
            // spinner so it does not keep turning.
            imgRefresh.clearAnimation();
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        imgRefresh.clearAnimation();
    }

    /**
     * Uses getActivity rather than getAppCompatActivity because init calls this before any view is
     * bound. The reply is told apart from the search by its tag.
     */
    private void callBalService() {
        String username = RechargePreferences.getStringValue(getActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getActivity(), "password");
        String callingUrl = "http://api.topup-portal.example/apk/dmtdashboard.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "dmtdashboard.php?", callingUrl, new HashMap<String, String>(), this, true);
    }
}
