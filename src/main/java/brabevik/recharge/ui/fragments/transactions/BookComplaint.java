/*
 * Files a complaint against a recharge by its RC id, with an optional note, using a GET request
 * that carries the stored login values. The id field is prefilled from the "status_id" argument
 * that CheckStatus and LastTransactions supply when their complaint button is tapped. The submit
 * button checks the id and sends the request. onSuccessResponse shows the server message and
 * clears the id on success, while onErrorResponse shows a generic Snackbar. A TO_PIN result whose
 * extras name this class sends the request again from the current id.
 */
package brabevik.recharge.ui.fragments.transactions;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class BookComplaint extends FragmentParent implements View.OnClickListener
{
    /**
     * lnrRoot is the anchor view for every Snackbar on this screen.
     */
    private View rootView, lnrRoot;
    private EditText txtRCId;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_book_complaint, container, false);
        init();
        return rootView;
    }

    private void init()
    {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        txtRCId = rootView.findViewById(R.id.txtRCid);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.book_complaint));

        rootView.findViewById(R.id.btnGetStatus).setOnClickListener(this);
        // Arguments are read after the views are bound so the id can go straight into txtRCId. For
        // example, opening from a transaction with RC_ID 123 shows "123". Without arguments the
        // field starts empty.
        Bundle extras = getArguments();
        if (extras != null && extras.containsKey("status_id"))
        {
            txtRCId.setText(extras.getString("status_id"));
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg)
    {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try
        {
            JSONObject jsObj = new JSONObject(responseMsg);
            // A reply without "status" is ignored. On success the message appears in an alert and
            // only the id field is cleared; the note keeps its text. Any other status shows the
            // message in a Snackbar.
            if (jsObj.has("status"))
            {
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success"))
                {
                    if (jsObj.has("message"))
                    {
                        showAlert(null, Helper.getJsonObjectValueForString(jsObj, "message"));
                        txtRCId.setText("");
                    }
                } else
                {
                    if (jsObj.has("message"))
                        Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                }
            }
        } catch (Exception ex)
        {
            // A reply that is not valid JSON is printed and otherwise ignored.
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg)
    {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // The same generic text is shown whatever the response code or message.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // In this layout the submit button carries the id btnGetStatus.
            case R.id.btnGetStatus:
                hideKeyBoard(getActivity());
                String rcId = txtRCId.getText().toString().trim();
                // Only the id is required; a blank note is sent as an empty value.
                if (rcId.length() == 0)
                {
                    txtRCId.setError("Please enter the valid ID.");
                    txtRCId.requestFocus();
                } else
                {
                    if (InternetUtils.isConnected(getAppCompatActivity()))
                    {
                        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                        // The note view is looked up at click time rather than kept in a field.
                        String note = ((EditText) rootView.findViewById(R.id.txtNote)).getText().toString().trim();
                        // Username, password, id and note are each passed through Uri.encode, so a
                        // note such as "late & failed" stays a single parameter.
                        String callingUrl = "http://api.billservice.example/apk/bookcomplaint.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&id=" + Uri.encode(rcId) + "&note=" + Uri.encode(note);
                        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", callingUrl, new HashMap<String, String>(), this, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case TO_PIN:
                    if (data != null)
                    {
                        Bundle bundle = data.getExtras();
                        if (bundle != null && bundle.containsKey("from"))
                        {
                            String from = bundle.getString("from");
                            // Responds only when the "from" extra matches this class name, so
                            // TO_PIN results meant for WaterBillPay are skipped.
                            if (from.equalsIgnoreCase(this.getClass().getName()))
                            {
                                String rcId = txtRCId.getText().toString().trim();
                                String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
                                String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
                                // The request is rebuilt from the id currently in the field.
                                String callingUrl = "http://api.billservice.example/apk/bookcomplaint.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&id=" + Uri.encode(rcId);
                                WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", callingUrl, new HashMap<String, String>(), this, true);
                            }
                        }
                    }
                    break;

            }
        }
    }
}
