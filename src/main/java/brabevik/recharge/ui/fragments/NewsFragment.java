/*
 * Shows a news text fetched from the server on its own screen. After the layout is inflated,
 * checkBalance sets the toolbar title, finds the text view, and sends one GET request that carries
 * the stored user name and password. The request goes through WebService, with this fragment as
 * the callback. WebService later calls onSuccessResponse with the raw body, which is parsed as
 * JSON. The news string reaches the text view only when the body has a success status and its
 * Results object holds a news key.
 */
package brabevik.recharge.ui.fragments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.webservice.WebService;

public class NewsFragment extends FragmentParent {

    private View rootView;
    /**
     * Assigned in checkBalance before the request is sent, so it is already set when
     * onSuccessResponse writes to it.
     */
    private TextView txtNews;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_news, container, false);
        setHasOptionsMenu(true);
        // Must come after inflation, because checkBalance looks up txtNews inside rootView.
        checkBalance();
        return rootView;
    }

    // The balance check response also carries the news text shown here.
    private void checkBalance() {
        setupToolbar(getAppCompatActivity(), getString(R.string.news));
        txtNews = rootView.findViewById(R.id.txtNews);

        // Both stored values go through Uri.encode, so a space or an & inside them cannot split
        // the query string into extra parameters.
        String callingUrl =
                "http://api.backend.example/apk/balancecheck1.php?username="+
                        Uri.encode(RechargePreferences.getStringValue(getActivity(), "UserName"))+"&password="+
                        Uri.encode(RechargePreferences.getStringValue(getActivity(), "password"));

        // The tag "balancecheck1.php?" is passed back to the callbacks, the empty map adds no
        // parameters, and the last flag is false here while the distributor screens pass true.
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "balancecheck1.php?",
                callingUrl, new HashMap<String, String>(),this, false);
    }
    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj =  new JSONObject(responseMsg);
            // Status must equal "success" exactly, with case, so "SUCCESS" leaves the text view as
            // the layout set it.
            if (jsObj.has("status")&&
                    Helper.getJsonObjectValueForString(jsObj, "status").
                    equals("success")){
                if (jsObj.has("Results")){
                    JSONObject resultobj=jsObj.getJSONObject("Results");
                    if (resultobj.has("news")){
                        String strNews=Helper.getJsonObjectValueForString(
                                resultobj,"news");
                        txtNews.setText(strNews);
                    }
                }
            }

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
