/*
 * Drives the MPin activity under Robolectric in each mode that its "from" extra selects:
 * first-time PIN setup after login, unlock, PIN change, and confirmation for a calling screen.
 * Each test opens the activity through open, fills the three PIN fields and clicks submit through
 * submit, and then checks the stored preferences, the field errors, the next started activity or
 * the returned result. The PIN stored under "rechargePin" is the shared state that ties setup,
 * unlock and change together.
 */
package brabevik.recharge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brabevik.recharge.R;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.fragments.distributor.CreateUser;

@RunWith(RobolectricTestRunner.class)
public class MPinTest {

    /**
     * Only the exact string "setPin" gets the login extras that the setup mode stores. Any other
     * value, including the lowercase "setpin" used for unlock, first stores 1234 as the PIN so
     * that the mode has one to check against.
     */
    private MPin open(String from) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MPin.class).putExtra("from", from);
        if (from.equals("setPin")) {
            intent.putExtra("username", "retailer1").putExtra("password", "ret1pass").putExtra("userType", "Retailer");
        } else {
            RechargePreferences.setStringValue(RuntimeEnvironment.getApplication(), "rechargePin", "1234");
        }
        return Robolectric.buildActivity(MPin.class, intent).setup().get();
    }

    private static EditText field(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Sets all three fields on every call, so a field a test leaves out is cleared rather than
     * kept from the previous submit.
     */
    private static void submit(MPin pin, String current, String newPin, String confirm) {
        field(pin, R.id.txtPin).setText(current);
        field(pin, R.id.txtNewPin).setText(newPin);
        field(pin, R.id.txtConfirmPin).setText(confirm);
        pin.findViewById(R.id.btnSubmit).performClick();
    }

    private static String pref(String key) {
        return RechargePreferences.getStringValue(RuntimeEnvironment.getApplication(), key);
    }

    @Test
    public void afterLoginThePinIsSetTwiceAndTheHomeScreenOpens() {
        MPin pin = open("setPin");
        // A mismatched confirmation puts the error on the confirm field and stores no PIN, which
        // the preference reads back as the empty string.
        submit(pin, "", "1234", "4321");
        assertEquals("MPIN does not match", field(pin, R.id.txtConfirmPin).getError().toString());
        assertEquals("", pref("rechargePin"));

        submit(pin, "", "1234", "1234");
        assertEquals("1234", pref("rechargePin"));
        assertEquals("retailer1", pref("UserName"));
        assertEquals("ret1pass", pref("password"));
        assertEquals("Retailer", pref("userType"));
        assertTrue(RechargePreferences.getBooleanValue(pin, "isFirstTime"));
        assertEquals(HomeRecharge.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unlockOpensHomeOnlyWithTheStoredPin() {
        // Empty input is rejected before the stored PIN is checked, and a wrong PIN starts
        // nothing. Only 1234, which open stored, opens the home screen.
        MPin pin = open("setpin");
        submit(pin, "", "", "");
        assertEquals("Please enter the MPIN", field(pin, R.id.txtPin).getError().toString());
        submit(pin, "9999", "", "");
        assertEquals("Wrong MPIN", field(pin, R.id.txtPin).getError().toString());
        assertNull(shadowOf(pin).getNextStartedActivity());

        submit(pin, "1234", "", "");
        assertEquals(HomeRecharge.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changeReplacesThePinAfterTheCurrentOne() {
        MPin pin = open("changePin");
        // A wrong current PIN keeps 1234 and leaves the screen open. The right one replaces the
        // PIN and finishes the activity.
        submit(pin, "1111", "5678", "5678");
        assertEquals("1234", pref("rechargePin"));
        assertFalse(pin.isFinishing());

        submit(pin, "1234", "5678", "5678");
        assertEquals("5678", pref("rechargePin"));
        assertTrue(pin.isFinishing());
    }

    @Test
    public void confirmationReturnsOkWithTheCallerName() {
        // A class name as "from" selects confirmation mode, which returns OK and echoes the
        // caller's name back instead of starting a screen.
        MPin pin = open(CreateUser.class.getName());
        submit(pin, "1234", "", "");
        assertEquals(Activity.RESULT_OK, shadowOf(pin).getResultCode());
        assertEquals(CreateUser.class.getName(), shadowOf(pin).getResultIntent().getStringExtra("from"));
        assertTrue(pin.isFinishing());
    }
}
