/*
 * Looks up the recharges made to a mobile number and lists them. The button checks the number and
 * sends a GET request with the stored login values. onSuccessResponse turns the reply's "Results"
 * array into TransactionsRecharge objects with Gson and shows them through CheckStatusAdapter. The
 * adapter receives this fragment as its listener, and onClick handles btnBookComplaint by reading
 * a TransactionsRecharge from the clicked view's tag and opening BookComplaint with its RC_ID.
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
import android.widget.EditText;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.CheckStatusAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.TransactionsRecharge;
import brabevik.recharge.webservice.WebService;

public class CheckStatus extends FragmentParent implements View.OnClickListener
{
    /**
     * lnrRoot anchors Snackbars; rootView is used to find child views in init.
     */
    private View rootView,lnrRoot;
    private RecyclerView recyclerView;
    private EditText txtMobileNumber;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_check_status, container, false);
        init();
        return rootView;
    }

    private void init()
    {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        // A default LinearLayoutManager lays the rows out in a single vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        txtMobileNumber = rootView.findViewById(R.id.txtMobileNumber);
        setupToolbar(getAppCompatActivity(), getResources().getString(R.string.check_status));
        rootView.findViewById(R.id.btnGetStatus).setOnClickListener(this);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg)
    {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try
        {
            JSONObject jsObj = new JSONObject(responseMsg);
            if(jsObj.has("status"))
            {
                if(Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success"))
                {
                    // A success reply without "Results" leaves the list as it was. With it, a new
                    // adapter replaces the whole list; for example, a second lookup for another
                    // number shows only that number's rows.
                    if(jsObj.has("Results"))
                    {
                        JSONArray resultArr = jsObj.getJSONArray("Results");
                        Gson gson = new Gson();
                        // Gson maps each array element onto a TransactionsRecharge. Arrays.asList
                        // returns a fixed-size list backed by that array.
                        List<TransactionsRecharge> transactionsRecharges = Arrays.asList(gson.fromJson(resultArr.toString(), TransactionsRecharge[].class));

                        CheckStatusAdapter checkStatusAdapter = new CheckStatusAdapter(transactionsRecharges,getAppCompatActivity(),this);
                        recyclerView.setAdapter(checkStatusAdapter);
                    }
                }
                else
                {
                  if(jsObj.has("message"))
                    Snackbar.make(lnrRoot,Helper.getJsonObjectValueForString(jsObj,"message"),Snackbar.LENGTH_LONG).show();
                }
            }
        }
        catch (Exception ex){
           // A reply that is not valid JSON, or that has a malformed "Results", is printed and
           // otherwise ignored.
           ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg)
    {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // Network-level failures get one generic message, whatever the response code.
        Snackbar.make(lnrRoot,"There was an error processing your request. Please try after some time.",Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnGetStatus:
                hideKeyBoard(getActivity());
                String mobNumber = txtMobileNumber.getText().toString().trim();
                 // The input is trimmed first, so a number made only of spaces counts as missing.
                 if(mobNumber.length()==0){
                txtMobileNumber.setError("Please enter the mobile number.");
                txtMobileNumber.requestFocus();
                }
                else
                {
                    if(InternetUtils.isConnected(getAppCompatActivity()))
                    {
                        String username = RechargePreferences.getStringValue(getAppCompatActivity(),"UserName");
                        String password = RechargePreferences.getStringValue(getAppCompatActivity(),"password");
                        // The number is sent encoded as the tomobile parameter, along with the
                        // encoded login values.
                        String callingUrl = "http://api.billservice.example/apk/checkstatus.php?username="+Uri.encode(username)+"&password="+Uri.encode(password)+"&tomobile="+Uri.encode(mobNumber);
                        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(),"rechargeapi.php?",callingUrl,new HashMap<String, String>(),this,true);
                    }
                }
                break;
            case R.id.btnBookComplaint:
                // The clicked view's tag must hold that row's TransactionsRecharge. RC_ID is
                // turned into a string by concatenation, so 123 becomes "123", which BookComplaint
                // reads with getString.
                TransactionsRecharge transactionsRecharge = (TransactionsRecharge)view.getTag();
                Bundle extras = new Bundle();
                extras.putString("status_id",""+transactionsRecharge.RC_ID);
                // BookComplaint receives the bundle as its arguments and prefills the id from
                // "status_id".
                setFragment(new BookComplaint(),extras);
                break;

        }
    }

}
