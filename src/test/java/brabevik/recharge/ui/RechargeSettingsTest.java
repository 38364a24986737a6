/*
 * Tests the login screen against the backend that BackendTest supplies. A seeded user's login
 * opens MPin in setup mode with the credentials and user type as extras. Blank fields are flagged
 * locally, a wrong password brings up the server's message, and the forgot-password dialog checks
 * the number before sending it.
 */
package brabevik.recharge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;

public class RechargeSettingsTest extends BackendTest {

    /**
     * Builds a fresh activity on each call, so a second login in one test starts with empty fields
     * and no earlier errors.
     */
    private RechargeSettings login(String user, String password) {
        RechargeSettings login = Robolectric.buildActivity(RechargeSettings.class).setup().get();
        type(login.getWindow().getDecorView(), R.id.txtUserName, user);
        type(login.getWindow().getDecorView(), R.id.txtPassword, password);
        click(login.getWindow().getDecorView(), R.id.btnSave);
        return login;
    }

    private Intent awaitPinScreen(RechargeSettings login) {
        // A one-element array carries the intent out of the lambda, which may only capture
        // effectively final locals. await polls until the activity has started something.
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void seededUsersLogInAndReachThePinScreenThatSetsAPin() {
        Intent pin = awaitPinScreen(login("retailer1", "ret1pass"));
        assertEquals(MPin.class.getName(), pin.getComponent().getClassName());
        assertEquals("setPin", pin.getStringExtra("from"));
        assertEquals("Retailer", pin.getStringExtra("userType"));
        assertEquals("retailer1", pin.getStringExtra("username"));
        assertEquals("ret1pass", pin.getStringExtra("password"));

        // The second seeded account takes the same path, and its user type reads "Distributor".
        assertEquals("Distributor", awaitPinScreen(login("distributor1", "dist1pass")).getStringExtra("userType"));
    }

    @Test
    public void emptyFieldsShowTheirErrorsAndSendNothing() {
        RechargeSettings login = login("", "");
        assertEquals("Please enter username", ((EditText) login.findViewById(R.id.txtUserName)).getError().toString());
        assertEquals("Please enter Password", ((EditText) login.findViewById(R.id.txtPassword)).getError().toString());
        login = login("retailer1", "");
        assertEquals("Please enter Password", ((EditText) login.findViewById(R.id.txtPassword)).getError().toString());
        // Both rejected logins stop before the network, so no request to userlogin.php is counted.
        assertEquals(0, requests("userlogin.php"));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        RechargeSettings login = login("retailer1", "wrong");
        awaitSnackbar(login, "Invalid username or password");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void forgotPasswordSendsTheTenDigitNumberAndShowsTheReply() {
        RechargeSettings login = Robolectric.buildActivity(RechargeSettings.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.txtForgotPassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.txtEmail);

        dialog.findViewById(R.id.btnGetOTP).performClick();
        assertEquals("Please enter Mobile Number", ShadowToast.getTextOfLatestToast());
        // Five digits is short of the ten the number needs, so a toast shows and, as in the empty
        // case, nothing is sent.
        number.setText("98765");
        dialog.findViewById(R.id.btnGetOTP).performClick();
        assertEquals("Make sure entered ", ShadowToast.getTextOfLatestToast());
        assertEquals(0, requests("userotplogin.php"));

        // A full ten-digit number is sent. The reply shows as a snackbar on the login screen and
        // the dialog is dismissed.
        number.setText("9876500001");
        dialog.findViewById(R.id.btnGetOTP).performClick();
        awaitSnackbar(login, "Your login details have been sent to 9876500001");
        assertEquals(false, dialog.isShowing());
    }
}
