/*
 * Shows the user's payment report as a list. onCreateView inflates the layout and init() sets up a
 * vertical RecyclerView and the toolbar. When online, init() sends one GET to paymentreqreport.php
 * with the stored credentials and passes this fragment as the callback. onSuccessResponse maps the
 * JSON body onto PaymentReportData and hands it to PaymentReportAdapter, or shows the server's
 * message in a Snackbar.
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
import android.widget.LinearLayout;

import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.PaymentReportAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.PaymentReportData;
import brabevik.recharge.webservice.WebService;

public class PaymentReport extends FragmentParent {


    /**
     * Kept so init() can look up child views; init() must run only after onCreateView has assigned
     * it.
     */
    private View rootView;
    private LinearLayout lnrRoot;
    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Same layout as UserList, so it must contain both lnrRoot and recycler_view for init() to
        // find them.
        rootView = inflater.inflate(R.layout.fragment_last_transactions, container, false);
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.payment_report));
        // When offline no request is sent, and nothing in this fragment retries it, so the list
        // stays empty for this view.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "Please check your internet connection.", Snackbar.LENGTH_LONG).show();
        } else {
            String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
            // Credentials are URL-encoded, so characters such as & or spaces in them do not split
            // the query string.
            String callingUrl = "http://api.topup-service.example/apk/paymentreqreport.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);
            // The tag comes back to the callbacks; this screen sends only one request, so
            // onSuccessResponse never checks it.
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "paymentreqreport.php?", callingUrl, new HashMap(), this, true);
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            // A body without a status key is ignored silently: no list and no message.
            if (jsObj.has("status")) {
                Gson gson = new Gson();
                // Gson maps the whole object, so the report rows are read from the same JSON that
                // carries status.
                PaymentReportData paymentReportData = gson.fromJson(jsObj.toString(), PaymentReportData.class);
                // The comparison ignores case, so SUCCESS also fills the list; any other status
                // falls through to the message branch.
                if (paymentReportData.status.equalsIgnoreCase("success")) {
                    PaymentReportAdapter paymentReportAdapter = new PaymentReportAdapter(paymentReportData, getAppCompatActivity());
                    recyclerView.setAdapter(paymentReportAdapter);
                } else {
                    if(jsObj.has("message")) {
                        String msg = Helper.getJsonObjectValueForString(jsObj, "message");
                        Snackbar.make(lnrRoot, msg, Snackbar.LENGTH_LONG).show();

                    }
                }
            }
        } catch (Exception ex) {
            // Malformed JSON or a failed mapping only prints the stack trace; the user gets no
            // feedback on screen.
            ex.printStackTrace();
        }
    }

    /**
     * Only defers to FragmentParent; unlike UserList, no Snackbar is shown here.
     */
    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }
}
