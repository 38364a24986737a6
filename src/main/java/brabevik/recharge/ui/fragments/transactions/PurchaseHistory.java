/*
 * Shows the logged-in user's credit purchase history in a list, fetched from the server with
 * stored credentials. init checks the stored user type and the fragment arguments. It either loads
 * the user's own history at once, or first fetches a user list into a spinner whose selection then
 * loads that user's history. Both requests report back through onSuccessResponse, which tells them
 * apart by the tag passed to WebService and fills either the recycler view or the spinner. The
 * userDatas list is shared by the two paths and must be filled before the spinner listener reads
 * it.
 */
package brabevik.recharge.ui.fragments.transactions;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.adapters.PurchaseHistoryAdapter;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.model.CreditHistory;
import brabevik.recharge.model.UserData;
import brabevik.recharge.webservice.WebService;

public class PurchaseHistory extends FragmentParent {
    private View rootView;
    private View lnrRoot;
    private RecyclerView recyclerView;
    private AppCompatSpinner spinUser;
    /**
     * Users from the userlist.php? reply, in the same order as name, so a spinner position maps
     * straight to a user.
     */
    List<UserData> userDatas;
    String[] name;
    ArrayAdapter<String> userDataAdapter;
    /**
     * Arguments kept from init; onSuccessResponse checks the fromPurchase key again to decide
     * whether an empty result closes the screen.
     */
    Bundle bundle;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_purchase_history, container, false);
        // init looks up views in rootView, so it can only run after inflation.
        init();
        return rootView;
    }

    private void init() {
        lnrRoot = rootView.findViewById(R.id.lnrRoot);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getAppCompatActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        spinUser = rootView.findViewById(R.id.spinUsersList);
        setupToolbar(getAppCompatActivity(),getResources().getString(R.string.purchase_history));

        // With no connection nothing is requested and no listener is attached, so the list stays
        // empty.
        if (InternetUtils.isConnected((getAppCompatActivity()))) {
            // Only a Distributor is offered the user picker; the comparison ignores case, so
            // DISTRIBUTOR also matches.
            if (RechargePreferences.getStringValue(getAppCompatActivity(), "userType").equalsIgnoreCase("Distributor")) {
                bundle = getArguments();
                // A distributor opened with no arguments sends neither request.
                if (bundle != null) {
                    // Coming from a purchase shows only the distributor's own history, so the user
                    // picker is hidden.
                    if (bundle.containsKey("fromPurchase")) {
                        rootView.findViewById(R.id.lnrSpin).setVisibility(View.GONE);
                        getHistory("");
                    } else {
                        rootView.findViewById(R.id.lnrSpin).setVisibility(View.VISIBLE);
                        getUserList();
                    }
                }
            } else {
                rootView.findViewById(R.id.lnrSpin).setVisibility(View.GONE);
                getHistory("");
            }

            // Setting the adapter in onSuccessResponse makes Android report an initial selection,
            // so the first listed user's history loads without a tap. Position i indexes userDatas
            // because name was built in the same order.
            spinUser.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    getHistory(userDatas.get(i).USERNAME);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    private void getHistory(String toUser) {
        // Credentials are read from preferences on every call. Uri.encode stops characters such as
        // & or spaces in them from splitting the query.
        String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
        String callingUrl = "http://login.topupdesk.example/apk/ucredithistory.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password) + "&cuser=" + Uri.encode(username);

        // An empty toUser asks for the caller's own history; a chosen user adds a further cuser
        // parameter carrying that name.
        if (toUser.length() > 0) {
            callingUrl = callingUrl + "&cuser=" + Uri.encode(toUser);
        }

        // The tag ucredithistory.php? is what onSuccessResponse matches to send this reply to the
        // list rather than the spinner.
        WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "ucredithistory.php?", callingUrl, new HashMap(), this, true);
    }

    private void getUserList() {
        // Unlike getHistory, this shows a snackbar when there is no connection.
        if (!InternetUtils.isConnected(getAppCompatActivity())) {
            Snackbar.make(lnrRoot, "No Internet", Snackbar.LENGTH_LONG).show();
        } else {
            String username = RechargePreferences.getStringValue(getAppCompatActivity(), "UserName");
            String password = RechargePreferences.getStringValue(getAppCompatActivity(), "password");
            String callingUrl = "http://login.topupdesk.example/apk/userlist.php?username=" + Uri.encode(username) + "&password=" + Uri.encode(password);

            // Tagged userlist.php? so the reply fills the spinner instead of the list.
            WebService.getInstance(getAppCompatActivity()).doRequestwithGET(getAppCompatActivity(), "userlist.php?", callingUrl, new HashMap(), this, true);
        }
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            // A reply without status is ignored silently; a failed status shows the server's
            // message only when one is present.
            if (jsObj.has("status")) {
                if (Helper.getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if (tag.equalsIgnoreCase("ucredithistory.php?")) {
                        if (jsObj.has("Results")) {
                            JSONArray resultArr = jsObj.getJSONArray("Results");
                            Gson gson = new Gson();
                            if (resultArr.length() > 0) {
                                recyclerView.setVisibility(View.VISIBLE);
                                // Gson maps each Results object onto CreditHistory fields, and
                                // Arrays.asList wraps the parsed array in a fixed-size list.
                                List<CreditHistory> creditHistories = Arrays.asList(gson.fromJson(resultArr.toString(), CreditHistory[].class));
                                Log.d("Purchase History", "onSuccessResponse: " + creditHistories.size());
                                PurchaseHistoryAdapter purchaseHistoryAdapter = new PurchaseHistoryAdapter(creditHistories, getAppCompatActivity());
                                recyclerView.setAdapter(purchaseHistoryAdapter);
                            } else {
                                Snackbar snackbar = Snackbar.make(lnrRoot, "No Purchase History found.", Snackbar.LENGTH_LONG);

                                // Reached from a purchase, an empty history closes this screen
                                // after one second. isAdded stops the pop if the fragment was
                                // already removed during that delay.
                                if (bundle != null && bundle.containsKey("fromPurchase")) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                getFragmentManager().popBackStack();
                                            }
                                        }
                                    }, 1000L);
                                } else {
                                    // Otherwise the list is hidden, so rows left from a previously
                                    // chosen user disappear.
                                    recyclerView.setVisibility(View.GONE);
                                }

                                snackbar.show();
                            }
                        }
                    }else if(tag.equalsIgnoreCase("userlist.php?")){
                        if (jsObj.has("Results")) {
                            JSONArray resultArr = jsObj.getJSONArray("Results");
                            Gson gson = new Gson();
                            userDatas = Arrays.asList(gson.fromJson(resultArr.toString(), UserData[].class));

                            // Each label reads USERNAME (SHOPNAME); for example, user r1 with shop
                            // Main St gives r1 (Main St).
                            name = new String[userDatas.size()];
                            for (int i = 0 ; i < userDatas.size() ; i++){
                                name[i] = userDatas.get(i).USERNAME+" ("+userDatas.get(i).SHOPNAME+")";
                            }

                            userDataAdapter = new ArrayAdapter<String>(getAppCompatActivity(), android.R.layout.simple_dropdown_item_1line, name);
                            spinUser.setAdapter(userDataAdapter);
                        }
                    }
                } else if (jsObj.has("message")) {
                    Snackbar.make(lnrRoot, Helper.getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                }
            }

        } catch (Exception ex) {
            // Malformed JSON or a type mismatch is only logged, and the screen keeps whatever it
            // showed before.
            ex.printStackTrace();
        }
    }

    @Override
    public void onErrorResponse(String tag, int responseCode, String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
        // Any transport failure gets the same fixed text, whichever of the two requests failed.
        Snackbar.make(lnrRoot, "There was an error processing your request. Please try after some time.", Snackbar.LENGTH_LONG).show();
    }
}
