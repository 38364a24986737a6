/*
 * Collects a username and password, sends them as a GET login request through the WebService
 * singleton, and on a successful reply opens MPin to set a PIN, passing along the user type and
 * credentials. A forgot-password dialog sends a mobile number to a second endpoint. Both requests
 * register this activity as the callback, so onSuccessResponse tells them apart only by the tag
 * string given when each request was made, and those strings must match exactly. nextImage and
 * previousImage form a slideshow on two delayed callbacks that bounces back and forth over
 * imageArray.
 */
package brabevik.recharge.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.InternetUtils;
import brabevik.recharge.webservice.WebService;

public class RechargeSettings extends AppCompatParent implements View.OnClickListener {
    EditText txtUsername, txtPassword;
    FrameLayout lnrRoot;
    private TextView txtForgotPassword;
    private ImageView imgView;
    private int[] imageArray;
    /**
     * currentIndex is the next slide to show and starts at 0; startIndex and endIndex bound
     * imageArray and are fixed in init, so with two images the range is 0 to 1.
     */
    private int currentIndex, startIndex, endIndex;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        init();
    }

    private void init() {
        findViewById(R.id.btnSave).setOnClickListener(this);
        txtUsername = findViewById(R.id.txtUserName);
        txtPassword = findViewById(R.id.txtPassword);
        lnrRoot = findViewById(R.id.lnrRoot);
        txtForgotPassword = findViewById(R.id.txtForgotPassword);
        imgView = findViewById(R.id.imgView);
        txtForgotPassword.setOnClickListener(this);
        // The order here is the slideshow sequence; endIndex is derived from the length, so adding
        // a drawable extends the cycle with no other change.
        imageArray = new int[]{R.drawable.splashscreen, R.drawable.img_splash};
        startIndex = 0;
        endIndex = imageArray.length - 1;
    }

    /**
     * Shows the current slide, steps forward, and after 2000 ms either continues forward or, once
     * the index passes endIndex, steps back into range and hands off to previousImage. Starting at
     * 0 with two images: it shows 0, then 1, then index 2 exceeds 1, so it returns to 1 and
     * previousImage shows 1 again, meaning each end slide stays up for two ticks (4 s).
     */
    private void nextImage() {
        imgView.setImageResource(imageArray[currentIndex]);
        currentIndex++;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentIndex > endIndex) {
                    currentIndex--;
                    previousImage();
                } else {
                    nextImage();
                }
            }
        }, 2000);

    }

    /**
     * Mirror of nextImage: shows the slide, steps back, and when the index drops below startIndex
     * restores it and returns to nextImage. From index 1: it shows 1, then 0, then -1 is restored
     * to 0 and nextImage shows 0 again.
     */
    private void previousImage() {
        imgView.setImageResource(imageArray[currentIndex]);
        currentIndex--;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentIndex < startIndex) {
                    currentIndex++;
                    nextImage();
                } else {
                    previousImage();
                }
            }
        }, 2000);

    }

    @Override
    public void onClick(View view) {
        hideKeyBoard(this);
        switch (view.getId()) {
            case R.id.btnSave:
                // This check does not stop the flow, so both field errors can show at once; the
                // username is checked again below, so an empty username never reaches the request.
                if (TextUtils.isEmpty(txtUsername.getText().toString().trim()))
                    txtUsername.setError("Please enter username");
                if (TextUtils.isEmpty(txtPassword.getText().toString().trim()))
                    txtPassword.setError("Please enter Password");
                else if (TextUtils.isEmpty(txtUsername.getText().toString().trim()))
                    break;
                else if (InternetUtils.isConnected(this)) {
                    // Both values are URL-encoded; the username is trimmed but the password is
                    // sent as typed, while the empty check above looks at the trimmed password.
                    String callingUrl = "http://portal.example/apk/userlogin.php?username=" + Uri.encode(txtUsername.getText().toString().trim()) + "&password=" + Uri.encode(txtPassword.getText().toString());
                    // The tag argument is the key onSuccessResponse compares against, so it must
                    // stay identical to the string checked there.
                    WebService.getInstance(this).doRequestwithGET(this, "userlogin.php?", callingUrl,
                            new HashMap<String, String>(), this, true);
                } else Snackbar.make(lnrRoot, getString(R.string.internetfail), Snackbar.LENGTH_LONG).show();
                break;
            case R.id.txtForgotPassword:
                showalert();
                break;
            default:
                break;
        }
    }

    /**
     * The dialog is non-cancelable, so back and outside taps do nothing; it closes only through
     * Get OTP with valid input or through the Cancel button.
     */
    private void showalert() {
        final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        final Dialog forgetPasswordAlert = new Dialog(RechargeSettings.this, R.style.FullHeightDialog);
        forgetPasswordAlert.setCancelable(false);
        forgetPasswordAlert.setContentView(R.layout.forgot_password_alert);
        final EditText txtForgotMobile = forgetPasswordAlert.findViewById(R.id.txtEmail);
        Button getOTP = forgetPasswordAlert.findViewById(R.id.btnGetOTP);
        Button cancel = forgetPasswordAlert.findViewById(R.id.btnCancel);
        getOTP.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation runs on trimmed text. Empty input moves focus and shows a toast. Any
                // length other than 10 shows a toast and keeps the dialog open. Exactly 10
                // characters sends the request.
                if (txtForgotMobile.getText().toString().trim().equals("")) {
                    txtForgotMobile.requestFocus();
                    Toast.makeText(getApplicationContext(), "Please enter Mobile Number", Toast.LENGTH_LONG).show();
                } else if (txtForgotMobile.getText().toString().trim().length() != 10) {
                    Toast.makeText(getApplicationContext(), "Make sure entered ", Toast.LENGTH_LONG).show();
                } else if (txtForgotMobile.getText().toString().trim().length() == 10) {
                    imm.hideSoftInputFromWindow(txtForgotMobile.getWindowToken(), 0);
                    // The untrimmed field text is what gets sent. The dialog closes right after
                    // the request is queued, so the reply appears later as a Snackbar on the
                    // activity.
                    getOTP(txtForgotMobile.getText().toString());
                    forgetPasswordAlert.dismiss();
                }

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                forgetPasswordAlert.dismiss();

            }
        });
        forgetPasswordAlert.show();


    }

    @Override
    public void onSuccessResponse(String tag, int responseCode, String responseMsg) {
        super.onSuccessResponse(tag, responseCode, responseMsg);

        // Replies without a status key are ignored, and malformed JSON is only logged; in both
        // cases the screen stays as it is.
        try {
            JSONObject jsObj = new JSONObject(responseMsg);
            if (jsObj.has("status")) {
                // Success is matched case-insensitively; any other status shows the server
                // message, if present, whichever request it answers.
                if (getJsonObjectValueForString(jsObj, "status").equalsIgnoreCase("success")) {
                    if (tag.equals("userlogin.php?")) {
                        if (jsObj.has("Results")) {
                            JSONArray resultArr = jsObj.getJSONArray("Results");
                            if (resultArr != null && resultArr.length() > 0) {
                                // Only the first entry of Results is read; an empty array or a
                                // missing UserType key leaves the user on this screen with no
                                // feedback.
                                JSONObject resultObj = resultArr.getJSONObject(0);
                                if (resultObj.has("UserType")) {
                                    Intent intent = new Intent(this, MPin.class);
                                    // finish removes this screen from the back stack, so pressing
                                    // back in MPin does not return to the login form.
                                    intent.putExtra("from", "setPin");
                                    intent.putExtra("userType", getJsonObjectValueForString(resultObj, "UserType"));
                                    intent.putExtra("username", txtUsername.getText().toString().trim());
                                    intent.putExtra("password", txtPassword.getText().toString().trim());
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        }
                    } else if (tag.equals("userotplogin.php?mobileno=")) {
                        Snackbar.make(lnrRoot, getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }

                } else {
                    if (jsObj.has("message")) {
                        Snackbar.make(lnrRoot, getJsonObjectValueForString(jsObj, "message"), Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onErrorResponse(String tag, int responseCode,
                                String responseMsg) {
        super.onErrorResponse(tag, responseCode, responseMsg);
    }

    /**
     * The tag must match the OTP branch in onSuccessResponse; the mobile number is URL-encoded
     * into the query.
     */
    private void getOTP(String mobileNo) {
        String otpUrl = "http://portal.example/apk/userotplogin.php?mobileno=" + Uri.encode(mobileNo);
        WebService.getInstance(this).doRequestwithGET(this, "userotplogin.php?mobileno=", otpUrl, new HashMap<String, String>()
                , RechargeSettings.this, true);
    }
}
