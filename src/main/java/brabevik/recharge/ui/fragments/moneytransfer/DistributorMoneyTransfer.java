/*
 * Shows a distributor's money-transfer balance and links to the transfer and statement screens.
 * The balance first comes from the Balance argument. Tapping the refresh icon starts a spinning
 * animation and requests the dashboard again. The reply handler writes the new message into the
 * label and stops the spin. The request tag string is the same one the handler matches, so the two
 * must change together.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.fragments.distributor.DmtTransferDistributor;
import brabevik.recharge.webservice.WebService;

public class DistributorMoneyTransfer extends FragmentParent implements View.OnClickListener {

    private View view;
    private TextView lblBalance;
    private Button btnDmtTransfer, btnDmtStatement;
    private ImageView imgRefresh;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


        view = inflater.inflate(R.layout.fragment_money_transfer_distributor, container, false);
        init();
        return view;
    }

    private void init() {

        setupToolbar(getAppCompatActivity(), "Money transfer");
        imgRefresh = view.findViewById(R.id.imgRefresh);
        imgRefresh.setOnClickListener(this);

        btnDmtTransfer = view.findViewById(R.id.btnDmtTransfer);
        btnDmtTransfer.setOnClickListener(this);
        btnDmtStatement = view.findViewById(R.id.btnDmtStatement);
        lblBalance = view.findViewById(R.id.lblBalance);


        btnDmtStatement.setOnClickListener(this);

        // containsKey leaves the label as laid out when no balance was passed, but getArguments()
        // itself must not be null.
        if (getArguments().containsKey("Balance")) {

            String strBalance = getArguments().getString("Balance");
            lblBalance.setText(strBalance);
            imgRefresh.clearAnimation();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.imgRefresh:

                // Spins the icon about its centre (0.5 of its own width and height) from 30 to 360
                // degrees. That is a 330-degree sweep every 2000 ms, restarted from 30 without
                // end. This class stops it only through clearAnimation in onSuccessResponse.
                RotateAnimation rotateAnimation = new RotateAnimation(30.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                rotateAnimation.setRepeatMode(Animation.RESTART);
                rotateAnimation.setRepeatCount(Animation.INFINITE);
                rotateAnimation.setDuration(2000);

                imgRefresh.startAnimation(rotateAnimation);

                callBalService();

                break;
            case R.id.btnDmtTransfer:

                // Both navigation buttons open their screens with no arguments bundle.
                setFragment(new DmtTransferDistributor(), null);

                break;

            case R.id.btnDmtStatement:
                setFragment(new DmtTransfer(), null);
                break;
            default:
                break;
        }
    }

    private void callBalService() {
        String username = RechargePreferences.getStringValue(getActivity(), "UserName");
        String password = RechargePreferences.getStringValue(getActivity(), "password");

        String url = "http://dmt.example/apk/dmtdashboard.php?";
        // Only the credentials are sent, with no dmt action. The reply is expected in the same
        // DMT_REG/message shape as the registration reply.
        String callingUrl = url + "username=" + Uri.encode(username) + "&password=" + Uri.encode(password);

        // The tag dmtdashboard.php? must equal the string checked in onSuccessResponse, or the
        // reply is ignored there.
        WebService.getInstance(getActivity()).doRequestwithGET(getActivity(), "dmtdashboard.php?", callingUrl, new HashMap<String, String>(), this, true);
    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);
        try {
            JSONObject jsObj = new JSONObject(responseMsg);

            if (jsObj.has("status")) {
                String status = Helper.getJsonObjectValueForString(jsObj, "status");

                // A success reply updates the label only when DMT_REG is exactly YES and a message
                // exists; in other success cases the icon keeps spinning. An error status stops
                // the spin and leaves the label unchanged. A JSONException also leaves it
                // spinning.
                if (tag.equals("dmtdashboard.php?")) {
                    if (status.equalsIgnoreCase("success")) {

                        if (jsObj.has("Results")) {
                            JSONObject jsonObject = jsObj.getJSONObject("Results");

                            if (jsonObject.has("DMT_REG"))
                                if ((jsonObject.getString("DMT_REG")).equals("YES"))
                                    if (jsonObject.has("message")) {
                                        lblBalance.setText(jsonObject.getString("message"));
                                        imgRefresh.clearAnimation();
                                    }
                        }

                    } else if (status.equalsIgnoreCase("error")) {
                        imgRefresh.clearAnimation();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
