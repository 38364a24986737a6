/*
 * Loads the logged-in user's utility report once, when the view is created, and shows it in a
 * recycler view. init sends a single GET with the stored credentials when online. The reply comes
 * back through onSuccessResponse, which parses the Results array into UtilityReportData rows for
 * UtilityReportAdapter. Server messages and transport failures appear as snackbars on lnrRoot.
 */
package brabevik.recharge.ui.fragments.transactions;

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
import brabevik.recharge.adapters.UtilityReportAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.UtilityReportData;
import brabevik.recharge.webservice.WebService;

public class UtilityReport extends FragmentParent {
    private View rootView;
    private View lnrRoot;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        // init looks up views in rootView, so it must follow inflation.
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.utility_report));

        // Offline, nothing is sent and the list stays empty with no message.
        if (InternetUtils.isConnected(getAppCompatActivity())) {
            String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
            // Uri.encode escapes the stored credentials so characters such as & cannot split the
            // query.
            String callingUrl = "http://login.topupdesk.example/apk/utilityreport.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);

            // onSuccessResponse never checks the tag passed here and treats every reply as this
            // report.
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "rechargeapi.php?", callingUrl, new HashMap(), this, true);
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);

        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    // A success without Results leaves the list as it was. An empty Results array
                    // sets an adapter with no rows, and no message is shown either way.
                    if (jsObj.has("Results")) {
                        JSONArray resultArr = jsObj.getJSONArray("Results");
                        Gson gson = new Gson();
                        // Gson fills one UtilityReportData per Results object, matching JSON keys
                        // to field names.
                        List<UtilityReportData> utilityReportDatas = Arrays.asList(gson.fromJson(resultArr.toString(), UtilityReportData[].class));
                        UtilityReportAdapter utilityReportAdapter = new UtilityReportAdapter(utilityReportDatas, getAppCompatActivity());
                        recyclerView.setAdapter(utilityReportAdapter);
                    }
                } else if (jsObj.has("message")) {
                    // A non-success status shows the server's message when there is one; a reply
                    // lacking status is ignored.
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                }
            }

        } catch (Exception ex) {
            // Parse failures are only logged, so the user sees nothing.
            ex.printStackTrace();
        }

    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // The fixed text is shown whatever the response code or body.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
