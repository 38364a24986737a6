/*
 * Lists money-transfer report rows for the logged-in user, optionally narrowed to one remitter.
 * The remitter number comes from the MobileNo argument that RemitterSearch sets, or is empty when
 * the fragment opens without arguments. init sends the report request straight away. The reply is
 * parsed into DmtReportData objects with Gson and shown through ReportListAdapter. An empty result
 * or an error status shows the no-records label instead.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.ReportListAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.DmtReportData;
import brabevik.recharge.webservice.WebService;

public class Report extends FragmentParent {
    private View rootView;
    private String strMobileNO;
    private RecyclerView recyclerView;
    /**
     * Rebuilt from scratch on each non-empty reply; the adapter is handed this same list.
     */
    private ArrayList<DmtReportData> dmtReportDatas = new ArrayList<>();
    private TextView lblNoRecords;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_report, container, false);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Report");
        recyclerView = rootView.findViewById(R.id.recyclerView);
        lblNoRecords = rootView.findViewById(R.id.lblNoRecords);
        // Both branches send the request and differ only in the remitter number. It is empty when
        // no bundle was passed, as when RemitterSearch opens the report with a blank field.
        if (getArguments() != null) {
            strMobileNO = getArguments().getString("MobileNo");
            callService();

        } else {
            strMobileNO = "";
            callService();
        }
    }

    private void callService() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        // The remitter parameter is always sent; when strMobileNO is empty it carries no value.
        String callingUrl = "http://api.topup-portal.example/apk/Dmt_Report.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password)
                + "&remitter=" + Uri.encode(strMobileNO);
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "dmtReport", callingUrl, new HashMap<String, String>(), this, true);

    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                if (status.equals("success")) {
                    if (jsObj.has("Results")) {
                        JSONArray jsonArray = jsObj.getJSONArray("Results");
                        Gson gson = new Gson();
                        if (jsonArray.length() > 0) {
                            // Clearing before adding keeps rows from an earlier reply out of the
                            // new list.
                            dmtReportDatas.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                DmtReportData dmtReportData = gson.fromJson(jsonObject.toString(), DmtReportData.class);
                                dmtReportDatas.add(dmtReportData);
                            }
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(linearLayoutManager);
                            ReportListAdapter reportListAdapter = new ReportListAdapter(getActivity(), dmtReportDatas);
                            recyclerView.setAdapter(reportListAdapter);
                            lblNoRecords.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        } else {
                            recyclerView.setVisibility(View.GONE);
                            lblNoRecords.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (status.equals("error")) {
                    recyclerView.setVisibility(View.GONE);
                    lblNoRecords.setVisibility(View.VISIBLE);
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
