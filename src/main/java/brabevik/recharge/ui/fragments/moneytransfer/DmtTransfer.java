/*
 * Shows a money-transfer statement for a chosen date range. The user picks a from date and a to
 * date through DatePickerFragment dialogs, which write into read-only text fields. The button then
 * sends both dates with the stored login to the statement endpoint. The reply arrives later in
 * onSuccessResponse, which turns each entry of Results into DmtTransferData with Gson, fills
 * lstDmtTransfer and binds it to the RecyclerView through DmtListAdapter. When the server reports
 * an error, it shows the no-records label instead. init must bind the views before any click or
 * response handler runs.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.DmtListAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.DmtTransferData;
import brabevik.recharge.webservice.WebService;

public class DmtTransfer extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private RecyclerView recyclerView;
    private LinearLayout lytFromDate, lytToDate;
    /**
     * Holds the rows the adapter shows. It is cleared and refilled on each non-empty reply, so the
     * adapter built from it only ever sees the latest statement.
     */
    private ArrayList<DmtTransferData> lstDmtTransfer = new ArrayList<>();
    private EditText txtFromDate,txtToDate;
    private Button btnGetTransfer;
    private LinearLayout lnrRoot;
    private TextView lblNoRecords;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dmttransfer, container, false);
        init();
        return rootView;
    }

    /**
     * Binds views and listeners. The date fields are disabled, so their text changes only through
     * the picker dialogs opened from the surrounding layouts.
     */
    private void init() {
        setupToolbar(getAppCompatActivity(), "DMT Statement");
        recyclerView = rootView.findViewById(R.id.recyclerView);
        lytFromDate=rootView.findViewById(R.id.lytFromDate);
        lytToDate=rootView.findViewById(R.id.lytToDate);
        btnGetTransfer=rootView.findViewById(R.id.btnGetTransfer);
        txtFromDate=rootView.findViewById(R.id.txtFromDate);txtFromDate.setEnabled(false);
        txtToDate=rootView.findViewById(R.id.txtToDate);txtToDate.setEnabled(false);
        lytFromDate.setOnClickListener(this);
        lytToDate.setOnClickListener(this);
        btnGetTransfer.setOnClickListener(this);
        lnrRoot=rootView.findViewById(R.id.lnrRoot);
        lblNoRecords=rootView.findViewById(R.id.lblNoRecords);
    }

    /**
     * Builds a GET request from the saved credentials and the two date strings as the pickers
     * wrote them. The tag dmtlist is passed, but onSuccessResponse does not check it, because this
     * fragment sends only one kind of request.
     */
    private void getdmtlist() {
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String callingUrl = "http://api.topup-portal.example/apk/Dmt_Statement.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password)
                + "&todate=" + txtToDate.getText().toString() + "&frdate=" + txtFromDate.getText().toString();
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "dmtlist", callingUrl, new HashMap<String, String>(), this, true);
    }


    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            // The status is compared case-sensitively against success and error, so any other
            // value leaves the screen unchanged.
            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                if (status.equals("success")) {
                    if (jsObj.has("Results")) {
                        JSONArray jsonArray = jsObj.getJSONArray("Results");
                        Gson gson = new Gson();
                        if (jsonArray.length() > 0) {
                            // Clearing first keeps rows from an earlier query from mixing with the
                            // new ones.
                            lstDmtTransfer.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                DmtTransferData dmtTransfer = gson.fromJson(jsonObject.toString(), DmtTransferData.class);
                                lstDmtTransfer.add(dmtTransfer);
                            }
                            // A new layout manager and a new adapter are set on every reply
                            // instead of notifying an existing adapter.
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                            recyclerView.setLayoutManager(linearLayoutManager);
                            DmtListAdapter dmtListAdapter = new DmtListAdapter(getActivity(), lstDmtTransfer);
                            recyclerView.setAdapter(dmtListAdapter);
                            lblNoRecords.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                else if(status.equals("error"))
                {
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lytFromDate:
                DialogFragment fromDatePicker = new DatePickerFragment(txtFromDate);
                fromDatePicker.show(getFragmentManager(), "datePicker");
                break;
            case R.id.lytToDate:
            DialogFragment toDatePicker = new DatePickerFragment(txtToDate);
            toDatePicker.show(getFragmentManager(), "datePicker");
            break;
            case R.id.btnGetTransfer:
                // The snackbar appears only when both date fields are blank; if either field holds
                // a date, the request is sent.
                if(TextUtils.isEmpty(txtFromDate.getText().toString().trim()) && TextUtils.isEmpty(txtToDate.getText().toString().trim())) {
                    Snackbar.make(lnrRoot, "Please select Date", Snackbar.LENGTH_LONG).show();
                }
                else {
                    getdmtlist();
                }
                break;
        }
    }


    // Returns the number of whole years between the two dates
    private int timeDifferenceInYears(String time1, String time2, String timeformat) {
        SimpleDateFormat sdf = new SimpleDateFormat(timeformat);
        long diff = 0;
        int diffDays = 0;
        int diffYears = 0;
        try {
            //use simpleDateFormat to convert text returned into date items
            Date date1 = sdf.parse(time2);
            Date date2 = sdf.parse(time1);

            //get difference in ms
            diff = date1.getTime() - date2.getTime();
            Log.v("Data1", "" + date1.getTime());
            Log.v("Data2", "" + date2.getTime());
            diffDays = (int) (diff / (24 * 60 * 60 * 1000));
            Calendar a = getCalendar(date1);
            Calendar b = getCalendar(date2);
            diffYears = b.get(Calendar.YEAR) - a.get(Calendar.YEAR);
            if (a.get(Calendar.MONTH) > b.get(Calendar.MONTH) ||
                    (a.get(Calendar.MONTH) == b.get(Calendar.MONTH) && a.get(Calendar.DATE) > b.get(Calendar.DATE))) {
                diffYears--;
            }
            Log.e("", "TIme difference " + diff + " " + diffDays);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diffYears;
    }
    private Calendar getCalendar(Date date) {
        Calendar cal = Calendar.getInstance(Locale.US);
        cal.setTime(date);
        return cal;
    }
}
