/*
 * Shows a remitter's details and beneficiary list, and runs beneficiary deletion and fund transfer
 * through one shared web-service callback. On creation it sends a remitter search keyed by the
 * stored mobile number. Every request passes this fragment as listener, and onSuccessResponse
 * picks its branch from the request tag ("dmtapi.php?", "otpdelete", "deleteben", "transferfund")
 * to update views or open the next step. Deletion takes two requests: the first gets the server to
 * issue an OTP, then the OTP dialog sends it back together with the beneficiary id. The remitter
 * id, the list and the dialogs are fields set by earlier steps and read by later ones, so transfer
 * and delete requests depend on the search reply having already filled id.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.BeneficeryListAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.TransactionData;
import brabevik.recharge.webservice.WebService;

public class ShowBeneficeryDetails extends FragmentParent implements View.OnClickListener {

    private View rootView;
    private Button btnChangeRemitter, btnAddBeneficery;
    private TextView lblRemitterName, lblMobileNumber, lblTotalLimit, lblAvailablelimit;
    private EditText txtTransferAmount;
    private RecyclerView rcyclView;
    private SpinnerAdapter adapter;
    /**
     * Copied from the "remitter" object of the search reply; id goes out as remitter_id in every
     * transfer and delete request, and id and mobile are handed to AddNewBeneficery.
     */
    private String id, name, mobile, totalLimit, remaininglimit;
    private BeneficeryListAdapter beneficeryListAdapter;
    /**
     * Beneficiary list built from the search reply and given to BeneficeryListAdapter; a confirmed
     * delete removes from this same list and then notifies the adapter.
     */
    private ArrayList<TransactionData> transDatas;
    private LinearLayout lnrRoot;
    /**
     * Kept as fields because onSuccessResponse dismisses them once the matching request succeeds;
     * each show method replaces them with a new dialog.
     */
    private Dialog transferDialog, otpAlert;
    /**
     * Transfer mode sent as tmode, written by the spinner's selection callback in
     * showTransferAlert.
     */
    private String strSelectedItem;
    private TextView lblNorecords;
    /**
     * List index saved when a row's delete button is clicked and used only when the "deleteben"
     * reply succeeds, so a later delete click before that reply overwrites it.
     */
    private int deletedPosition;
    /**
     * Spinner entries; the spinner position indexes this array both for the row text and for
     * strSelectedItem.
     */
    private String[] transferModes = new String[]{"IMPS", "NEFT"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.money_transfer, container, false);
        init();
        return rootView;
    }

    private void init() {
        // The search request is sent before the views are looked up; its reply later writes the
        // remitter labels and the list found below.
        callService();
        setupToolbar(getAppCompatActivity(), "Money Transfer");
        lblRemitterName = rootView.findViewById(R.id.lblRemitterName);
        lblMobileNumber = rootView.findViewById(R.id.lblMobileNumber);
        lblTotalLimit = rootView.findViewById(R.id.lblTotalLimit);
        lblAvailablelimit = rootView.findViewById(R.id.lblAvailablelimit);
        btnChangeRemitter = rootView.findViewById(R.id.btnChangeRemitter);
        btnAddBeneficery = rootView.findViewById(R.id.btnAddBeneficery);
        rcyclView = rootView.findViewById(R.id.rcyclView);
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        lblNorecords = rootView.findViewById(R.id.lblNorecords);
        btnAddBeneficery.setOnClickListener(this);
        btnChangeRemitter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The transfer and delete buttons live in BeneficeryListAdapter rows, which get this
        // fragment as their click listener; the row data travels in view tags, so the keys read
        // here must match the keys used when the tags were set.
        switch (v.getId()) {
            case R.id.btnTransfer:
                // Tag keys do not match the values they carry: lblAccountNO holds the beneficiary
                // id, lblStatus the account number, lblIFSCCode the mobile number and btnDelete
                // the IFSC code, so read them by key exactly as written.
                final String strTransferBenfId = (String) v.getTag(R.id.lblAccountNO);
                final String strTransferName = (String) v.getTag(R.id.lblBankName);
                final String strAccountNo = (String) v.getTag(R.id.lblStatus);
                final String strMobileNo = (String) v.getTag(R.id.lblIFSCCode);
                final String strIfscCode = (String) v.getTag(R.id.btnDelete);
                showTransferAlert(strTransferBenfId, strMobileNo, strTransferName, strAccountNo, strIfscCode);
                break;
            case R.id.btnDelete:
                String strbeneficeryid = (String) v.getTag(R.id.lblMobileNo);
                // The cast needs an Integer tag; the position is kept until the OTP step finishes.
                deletedPosition = (int) v.getTag(R.id.lblAccountHolderName);
                showDeleteAlert(strbeneficeryid);
                break;
            case R.id.btnChangeRemitter:
                // Pops this fragment off the back stack, returning to the screen that added it.
                getFragmentManager().popBackStack();
                break;
            case R.id.btnAddBeneficery:
                Bundle bundle = new Bundle();
                bundle.putString("id", id);
                bundle.putString("mobile", mobile);
                // Passes the remitter values filled by the search reply; they are null if that
                // reply has not yet succeeded.
                setFragment(new AddNewBeneficery(), bundle);
                break;
        }
    }

    /**
     * Builds a fresh transfer dialog on every call and replaces transferDialog and
     * txtTransferAmount, so the response callback always acts on the latest one. Confirm checks
     * only that the amount is non-empty, then asks for a second confirmation through showTransfer,
     * passing the mode currently held in strSelectedItem.
     */
    private void showTransferAlert(final String strBenID, final String strMobileNO, String strName, final String strAccNo, final String strIfscCode) {
        transferDialog = new Dialog(getActivity());
        transferDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        transferDialog.setContentView(R.layout.alert_transfer_amount);
        transferDialog.setCancelable(true);
        Spinner spinner = transferDialog.findViewById(R.id.spinner1);
        TextView txtView = transferDialog.findViewById(R.id.lblMsg);
        txtTransferAmount = transferDialog.findViewById(R.id.editText1);
        Button button = transferDialog.findViewById(R.id.btnConfirm);
        adapter = new SpinnerAdapter(getContext());
        spinner.setAdapter(adapter);
        txtView.setText("Transfer to " + strName);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Maps the chosen row to its mode, for example position 1 gives "NEFT".
                strSelectedItem = transferModes[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked here; the amount text is sent as typed, URI-encoded in
                // the request.
                if (!TextUtils.isEmpty(txtTransferAmount.getText().toString())) {
                    showTransfer(strBenID, strMobileNO, strAccNo, txtTransferAmount.getText().toString(), strSelectedItem, strIfscCode);
                } else {
                    hideKeyBoard(txtTransferAmount, getActivity());
                    // The snackbar is anchored to lnrRoot in the fragment layout, not to the
                    // dialog.
                    Snackbar.make(lnrRoot, "Please enter amount", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        transferDialog.show();
    }

    /**
     * Sends a GET with dmt=Fund_Transfer and credentials read from RechargePreferences; the
     * "transferfund" tag routes the reply to the transfer branches of onSuccessResponse.
     */
    private void callTransferWebService(String strBenID, String strMobileNO, String strAccNo, String strAmount, String strSelectedItem, String strIfscCode) {
        String strUserName = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String strPassWord = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String callingUrl = "http://api.transfer-service.example/apk/dmtapi.php?" + "username=" + Uri.encode(strUserName) + "&password=" + Uri.encode(strPassWord) + "&dmt=Fund_Transfer&beneficiary_id=" + strBenID + "&remitter_mobile=" + Uri.encode(strMobileNO) + "&remitter_id=" + id + "&tmode=" + strSelectedItem + "&tamount=" + Uri.encode(strAmount) + "&baccount=" + strAccNo + "&ifsc=" + strIfscCode;
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "transferfund", callingUrl, new HashMap<String, String>(), this, true);
    }

    /**
     * YES does not delete yet; it only asks the server to start the OTP step.
     */
    void showDeleteAlert(final String strBenID) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Alert!!");
        alert.setMessage("Are you sure to delete?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callDeleteOTP(strBenID);
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alert.show();
    }

    /**
     * First delete step (dmt=B_Delete); a success reply carries a Beneficiary_id that opens the
     * OTP dialog.
     */
    private void callDeleteOTP(String benID) {
        String strUserName = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String strPassWord = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String callingUrl = "http://api.transfer-service.example/apk/dmtapi.php?" + "username=" + Uri.encode(strUserName) + "&password=" + Uri.encode(strPassWord) + "&dmt=B_Delete&beneficiary_id=" + benID + "&remitter_id=" + id;
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "otpdelete", callingUrl, new HashMap<String, String>(), this, true);
    }

    /**
     * Second delete step (dmt=B_DeleteVal) with the OTP; the "deleteben" tag makes a success reply
     * remove the row at deletedPosition.
     */
    private void callDeleteService(String strOTP, String strBenID) {
        String strUserName = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String strPassWord = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String callingUrl = "http://api.transfer-service.example/apk/dmtapi.php?" + "username=" + Uri.encode(strUserName) + "&password=" + Uri.encode(strPassWord) + "&dmt=B_DeleteVal&beneficiary_id=" + strBenID + "&remitter_id=" + id + "&del_otp=" + Uri.encode(strOTP);
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "deleteben", callingUrl, new HashMap<String, String>(), this, true);
    }

    /**
     * Handles only bodies that contain "status", branching on "success", "error" or "pending" (any
     * case); other status values and bodies without "status" are ignored. A missing key read with
     * getString throws JSONException, which skips the rest of the branch and is only printed.
     */
    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");
                if (status.equalsIgnoreCase("success")) {
                    // "Results" carries replies to the tagged actions; the search reply is read
                    // from "data" in the separate block below, so both blocks are checked on every
                    // success.
                    if (jsObj.has("Results")) {
                        JSONObject jsonObject = jsObj.getJSONObject("Results");
                        if (tag.equals("otpdelete")) {
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                            // The OTP dialog is given the beneficiary id from the server reply,
                            // not the one from the clicked row.
                            showOTPAlert(jsonObject.getString("Beneficiary_id"));
                        } else if (tag.equals("deleteben")) {
                            // Uses the otpAlert from showOTPAlert and removes at the index saved
                            // on the click, which assumes the list has not changed since then.
                            otpAlert.dismiss();
                            transDatas.remove(deletedPosition);
                            beneficeryListAdapter.notifyDataSetChanged();
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        } else if (tag.equals("transferfund")) {
                            transferDialog.dismiss();
                            Bundle bundle = new Bundle();
                            // When "message" is present the fixed text "Success" is stored,
                            // because TransferStatus compares it exactly to choose its icon.
                            if (jsonObject.has("message"))
                                bundle.putString("message", "Success");
                            if (jsonObject.has("opr_id"))
                                bundle.putString("opr_id", jsonObject.getString("opr_id"));
                            if (jsonObject.has("name"))
                                bundle.putString("name", jsonObject.getString("name"));
                            if (jsonObject.has("closinging_bal"))
                                bundle.putString("closinging_bal", jsonObject.getString("closinging_bal"));
                            if (jsonObject.has("amount"))
                                bundle.putString("amount", jsonObject.getString("amount"));
                            setFragment(new TransferStatus(), bundle);
                        }

                    }
                    // Tag of the remitter search sent by callService.
                    if (tag.equals("dmtapi.php?")) {
                        if (jsObj.has("data")) {
                            JSONObject jsonData = jsObj.getJSONObject("data");
                            if (jsonData.has("remitter")) {
                                JSONObject jsonObjectdata = jsonData.getJSONObject("remitter");
                                // Each getString throws if its key is absent, so a partial
                                // remitter object leaves the later fields and labels unchanged.
                                id = jsonObjectdata.getString("id");
                                name = jsonObjectdata.getString("name");
                                mobile = jsonObjectdata.getString("mobile");
                                totalLimit = jsonObjectdata.getString("totalLimit");
                                remaininglimit = jsonObjectdata.getString("remaininglimit");
                                lblRemitterName.setText(name);
                                lblMobileNumber.setText(mobile);
                                lblTotalLimit.setText(totalLimit);
                                lblAvailablelimit.setText(remaininglimit);
                            }
                            if (jsonData.has("beneficiary")) {
                                Gson gson = new Gson();
                                JSONArray benArr = jsonData.getJSONArray("beneficiary");
                                // A non-empty array rebuilds the list and adapter from scratch,
                                // with Gson mapping each object to TransactionData; an empty array
                                // hides the list and shows the no-records label. If "beneficiary"
                                // is absent, visibility is left as it was.
                                if (benArr != null && benArr.length() > 0) {
                                    transDatas = new ArrayList<>();
                                    for (int i = 0; i < benArr.length(); i++) {
                                        TransactionData transactionData = gson.fromJson(benArr.getJSONObject(i).toString(), TransactionData.class);
                                        transDatas.add(transactionData);
                                    }
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                                    rcyclView.setLayoutManager(linearLayoutManager);
                                    rcyclView.setVisibility(View.VISIBLE);
                                    beneficeryListAdapter = new BeneficeryListAdapter(transDatas, getActivity(), this);
                                    rcyclView.setAdapter(beneficeryListAdapter);
                                    lblNorecords.setVisibility(View.GONE);
                                } else {
                                    rcyclView.setVisibility(View.GONE);
                                    lblNorecords.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                } else if (status.equalsIgnoreCase("error")) {
                    if (jsObj.has("Results")) {
                        JSONObject jsonObject = jsObj.getJSONObject("Results");
                        if (tag.equals("otpdelete")) {
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        } else if (tag.equals("deleteben")) {
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        } else if (tag.equals("transferfund")) {
                            // The keyboard is hidden because the transfer dialog is still open
                            // over the fragment.
                            hideKeyBoard(txtTransferAmount, getActivity());
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        } else if(tag.equals("dmtapi.php?")){
                            Snackbar.make(lnrRoot, jsonObject.getString("message"), Snackbar.LENGTH_LONG).show();
                        }
                    }
                } else if (status.equalsIgnoreCase("pending")) {
                    if (tag.equals("transferfund")) {
                        if (jsObj.has("Results")) {
                            JSONObject jsonObject = jsObj.getJSONObject("Results");
                            transferDialog.dismiss();
                            Bundle bundle = new Bundle();
                            if (jsonObject.has("message"))
                                bundle.putString("message", "pending");
                            if (jsonObject.has("opr_id"))
                                bundle.putString("opr_id", jsonObject.getString("opr_id"));
                            if (jsonObject.has("name"))
                                bundle.putString("name", jsonObject.getString("name"));
                            if (jsonObject.has("closinging_bal"))
                                bundle.putString("closinging_bal", jsonObject.getString("closinging_bal"));
                            if (jsonObject.has("amount"))
                                bundle.putString("amount", jsonObject.getString("amount"));
                            setFragment(new TransferStatus(), bundle);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showSuccessTransferAlert(String message) {
        final Dialog successAlert = new Dialog(getAppCompatActivity(), R.style.FullHeightDialog);
        successAlert.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.alert_money_transfer_sucess, null, false);
        TextView lblStatus = view.findViewById(R.id.lblStatus);
        Button btnOk = view.findViewById(R.id.btnOk);
        successAlert.setContentView(view);
        lblStatus.setText(message);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                successAlert.dismiss();
            }
        });
        successAlert.show();
    }

    /**
     * Replaces otpAlert with a new dialog whose title and resend button are hidden. Confirm trims
     * the input, rejects an empty OTP with a snackbar, and otherwise sends the delete request; the
     * dialog stays open until a successful "deleteben" reply dismisses it.
     */
    private void showOTPAlert(final String strBenID) {
        otpAlert = new Dialog(getAppCompatActivity(), R.style.FullHeightDialog);
        otpAlert.setCancelable(true);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.alert_validate_beneficery, null, false);
        final EditText txtOTP = view.findViewById(R.id.txtOTP);
        final Button btnConfirm = view.findViewById(R.id.btnConfirm);
        Button btnResend = view.findViewById(R.id.btnResend);
        TextView lblTitle = view.findViewById(R.id.lblTitle);
        lblTitle.setVisibility(View.GONE);
        otpAlert.setContentView(view);
        btnResend.setVisibility(View.GONE);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(txtOTP.getText().toString().trim())) {
                    hideKeyBoard(txtOTP, getActivity());
                    callDeleteService(txtOTP.getText().toString().trim(), strBenID);
                } else {
                    hideKeyBoard(txtOTP, getActivity());
                    Snackbar.make(lnrRoot, "Invalid OTP", Snackbar.LENGTH_LONG).show();
                }
            }
        });
        otpAlert.show();
    }

    /**
     * Remitter search (dmt=R_Search) using the "mobile" value stored in RechargePreferences; its
     * tag "dmtapi.php?" is the key that onSuccessResponse matches for this reply.
     */
    private void callService() {
        String strUserName = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String strPassWord = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String callingUrl = "http://api.transfer-service.example/apk/dmtapi.php?" + "username=" + Uri.encode(strUserName) + "&password=" + Uri.encode(strPassWord) + "&dmt=R_Search&rmobile=" + Uri.encode(RechargePreferences.getStringValue(getAppCompatActivity(), "mobile"));
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "dmtapi.php?", callingUrl, new HashMap<String, String>(), this, true);
    }

    /**
     * View holder for spinner rows, stored in the row's tag so a recycled row skips findViewById.
     */
    static class ListContent {
        TextView text;
    }

    /**
     * Final YES/NO confirmation; NO closes only this alert, and the transfer dialog stays open.
     */
    private void showTransfer(final String strBenID, final String strMobileNO, final String strAccNo, final String strValue, final String strSelectedItem, final String strIfscCode) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle("Alert!!");
        alert.setMessage("Are you want to Transfer?");
        alert.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callTransferWebService(strBenID, strMobileNO, strAccNo, strValue, strSelectedItem, strIfscCode);
            }
        });
        alert.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        alert.show();
    }

    /**
     * Inner (non-static) adapter that reads the outer transferModes, so the spinner rows and the
     * selection callback use the same indices; getItem returns the position rather than the mode
     * string.
     */
    public class SpinnerAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        Context context;

        public SpinnerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return transferModes.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ListContent holder;
            View v = convertView;
            // Inflates and tags a row only when no recycled view is given; otherwise the holder
            // stored in the tag is reused.
            if (v == null) {
                mInflater = (LayoutInflater) context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = mInflater.inflate(R.layout.row_textview, null);
                holder = new ListContent();
                holder.text = v.findViewById(R.id.textView1);
                v.setTag(holder);

            } else {
                holder = (ListContent) v.getTag();
            }
            holder.text.setText(transferModes[position]);
            return v;
        }
    }
}
