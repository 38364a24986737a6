/*
 * Shows the account's fund transfer history in a list. onCreateView inflates the layout and keeps
 * its root, and init finds the views, prepares the RecyclerView and, when online, requests
 * ddebithistory.php with the stored credentials. A successful reply's Results array is parsed into
 * FundTransferData and handed to a new FundTransferHistoryAdapter. Failures appear as a Snackbar
 * anchored on lnrRoot.
 */
package brabevik.recharge.ui.fragments.distributor;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.FundTransferHistoryAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.FundTransferData;
import brabevik.recharge.webservice.WebService;

public class FundTransferHistory extends FragmentParent {


    private View rootView;
    private View lnrRoot;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Held in a field because init looks up its views from it.
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        init();
        return rootView;
    }

    private void init() {
        // Found before the connectivity check, since every Snackbar in this class anchors on it.
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // The layout manager is set before any request, so the adapter that arrives later can lay
        // out at once.
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.fund_transfer_history));

        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(this.lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
        } else {
            String username = RechargePreferences.getStringValue
                    (getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue
                    (getAppCompatActivity(), "password");

            String callingUrl = "ddebithistory.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
            callingUrl = "http://api.rechargeportal.example/apk/" + callingUrl;
            // This class is passed as the listener, so the reply arrives in onSuccessResponse or
            // onErrorResponse.
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET
                    (getAppCompatActivity(), "ddebithistory.php?", callingUrl, new HashMap<String, String>(), this, true);
        }

    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        // The tag is not checked, so any success reply delivered here is treated as history.
        // Replies without "status" are ignored, and parse errors are printed only.
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if (jsObj.has("Results")) {
                        JSONArray resultArr = jsObj.getJSONArray("Results");
                        Gson gson = new Gson();
                        // Arrays.asList gives a fixed-size list over the parsed array, and the
                        // adapter receives it directly.
                        List<FundTransferData> fundTransferDatas =
                                Arrays.asList(gson.fromJson(resultArr.toString(), FundTransferData[].class));
                        FundTransferHistoryAdapter transferHistoryAdapter =
                                new FundTransferHistoryAdapter(fundTransferDatas, getAppCompatActivity());
                        // Each reply replaces the adapter, so repeated loads do not add rows to
                        // earlier ones.
                        recyclerView.setAdapter(transferHistoryAdapter);
                    }
                } else {
                    if (jsObj.has("message")) {
                        // A non-success status shows the server's message when one is present.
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
        // Any transport error shows this fixed message on the same anchor.
        Snackbar.make(this.lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
