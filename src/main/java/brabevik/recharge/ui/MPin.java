/*
 * Drives the MPIN screen from the "from" extra. onCreate sets the title and hides the fields that
 * mode does not use. onClick then validates the input and, depending on the mode, stores
 * preferences, checks the stored PIN or returns a result. The PIN and login are kept in
 * RechargePreferences under PreferenceKeys, where the checking modes read them back.
 * newPinConfirmed is shared by the set and change modes.
 */
package brabevik.recharge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import brabevik.recharge.R;
import brabevik.recharge.app.AppCompatParent;
import brabevik.recharge.helper.Helper;
import brabevik.recharge.helper.PreferenceKeys;
import brabevik.recharge.helper.RechargePreferences;

/**
 * The MPIN screen. The extra "from" chooses what it does: "setPin" (after login) stores the login
 * and a new PIN typed twice, "changePin" replaces the PIN after the current one is typed, and any
 * other value asks for the stored PIN: "setpin" (from SplashScreen) then opens HomeRecharge, a
 * screen's class name (request TO_PIN) returns RESULT_OK with "from" echoed.
 */
public class MPin extends AppCompatParent implements View.OnClickListener {
    private String from;
    private EditText txtPin, txtNewPin, txtConfirmPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mpin);
        from = getIntent().getStringExtra("from");
        // A missing extra becomes the empty string, so the equals checks never see null; it falls
        // into the enter-PIN mode.
        if (from == null) {
            from = "";
        }
        txtPin = findViewById(R.id.txtPin);
        txtNewPin = findViewById(R.id.txtNewPin);
        txtConfirmPin = findViewById(R.id.txtConfirmPin);
        findViewById(R.id.btnSubmit).setOnClickListener(this);

        if (from.equals("setPin")) {
            setTitle("Set MPIN");
            txtPin.setVisibility(View.GONE);
        } else if (from.equals("changePin")) {
            setTitle("Change MPIN");
        } else {
            setTitle("Enter MPIN");
            txtNewPin.setVisibility(View.GONE);
            txtConfirmPin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        hideKeyBoard(this);
        // Set mode skips the current-PIN check and returns early; every other mode first needs the
        // stored PIN typed correctly.
        if (from.equals("setPin")) {
            if (newPinConfirmed()) {
                Intent intent = getIntent();
                // The login arrives as extras from the launching screen and is stored only once
                // the new PIN is confirmed, so a mismatch leaves nothing saved.
                RechargePreferences.setStringValue(this, PreferenceKeys.userName, intent.getStringExtra("username"));
                RechargePreferences.setStringValue(this, PreferenceKeys.password, intent.getStringExtra("password"));
                RechargePreferences.setStringValue(this, PreferenceKeys.userType, intent.getStringExtra("userType"));
                RechargePreferences.setStringValue(this, PreferenceKeys.rechargePin, txtNewPin.getText().toString().trim());
                RechargePreferences.setBooleanValue(this, PreferenceKeys.isFirstTime, true);
                Helper.showActivity(this, HomeRecharge.class);
            }
            return;
        }

        String pin = txtPin.getText().toString().trim();
        if (pin.isEmpty()) {
            txtPin.setError("Please enter the MPIN");
        } else if (!pin.equals(RechargePreferences.getStringValue(this, PreferenceKeys.rechargePin))) {
            txtPin.setError("Wrong MPIN");
        } else if (from.equals("changePin")) {
            if (newPinConfirmed()) {
                RechargePreferences.setStringValue(this, PreferenceKeys.rechargePin, txtNewPin.getText().toString().trim());
                Toast.makeText(getApplicationContext(), "MPIN changed", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else if (from.equals("setpin")) {
            Helper.showActivity(this, HomeRecharge.class);
        } else {
            // Every other value of "from" returns to the caller with "from" echoed, so the caller
            // can tell which screen asked for the PIN.
            Intent data = new Intent();
            data.putExtra("from", from);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Returns false after setting the error on the failing field, checking first for an empty new
     * PIN and then for a mismatch. Both values are trimmed, so " 1234" and "1234" match.
     */
    private boolean newPinConfirmed() {
        String newPin = txtNewPin.getText().toString().trim();
        if (newPin.isEmpty()) {
            txtNewPin.setError("Please enter the MPIN");
            return false;
        }
        if (!newPin.equals(txtConfirmPin.getText().toString().trim())) {
            txtConfirmPin.setError("MPIN does not match");
            return false;
        }
        return true;
    }
}
