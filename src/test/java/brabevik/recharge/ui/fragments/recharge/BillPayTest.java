/*
 * Pays electricity and water bills through their forms and checks validation, the server's reply
 * dialog and the stored report. refusesEachEmptyField fills each form one field at a time, proving
 * no bill request is sent until every field is set. The balances then step down from Rs. 1500.00
 * by each bill paid.
 */
package brabevik.recharge.ui.fragments.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;

import org.junit.Test;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;
import brabevik.recharge.helper.ConstantsRecharge;
import brabevik.recharge.ui.HomeRecharge;

public class BillPayTest extends BackendTest {

    /** Clicks Pay with each field filled in turn, and checks the error the next empty one shows. */
    private static void refusesEachEmptyField(View form, Object... fieldErrorValue) {
        // The varargs come in triples of field id, expected error and value, so the length must be
        // a multiple of three. For example, the first triple clicks Pay, expects the service
        // number error, then types 556677. After the loop every field is filled, but Pay has not
        // yet been clicked with all of them.
        for (int i = 0; i < fieldErrorValue.length; i += 3) {
            click(form, R.id.btnPayBill);
            assertEquals(fieldErrorValue[i + 1], error(form, (Integer) fieldErrorValue[i]));
            type(form, (Integer) fieldErrorValue[i], (String) fieldErrorValue[i + 2]);
        }
    }

    @Test
    public void ebBillGoesToTheServerAndItsReplyIsShown() throws Exception {
        HomeRecharge home = retailerHome();
        tapGrid(home, 4);
        View form = awaitShown(home, EBBillPay.class).getView();
        ((AppCompatSpinner) form.findViewById(R.id.spinnerEBRegion)).setSelection(2);
        refusesEachEmptyField(form,
                R.id.txtServiceNumber, "Please enter the service number.", "556677",
                R.id.txtName, "Please enter the customer name.", "Ravi & Sons",
                R.id.txtMobileNumber, "Please enter the customer mobile number.", "9876512345",
                R.id.txtAmount, "Please enter the amount.", "5000");
        // No bill request has been made yet, so every refusal was checked locally.
        assertEquals(0, requests("utilitybill.php"));

        click(form, R.id.btnPayBill);
        // 5000 is over the 1500.00 balance, so the server refuses it and the amount is then
        // lowered to 120.
        awaitSnackbar(home, "Insufficient balance: Rs. 1500.00");
        type(form, R.id.txtAmount, "120");
        click(form, R.id.btnPayBill);
        awaitDialog("Electricity bill of Rs. 120.00 for 556677 paid. Balance Rs. 1380.00");
        // 1500.00 minus 120.00 leaves 1380.00, and a successful payment also clears the form.
        assertEquals("", text(form, R.id.txtServiceNumber));
        // The customer name with an ampersand is stored whole, which shows the app encodes it in
        // the request.
        assertTrue(serve("utilityreport.php?username=retailer1&password=ret1pass").contains("\"Customer Name\":\"Ravi & Sons\""));

        type(form, R.id.txtServiceNumber, "556678");
        type(form, R.id.txtName, "Ravi");
        type(form, R.id.txtMobileNumber, "9876512345");
        type(form, R.id.txtAmount, "100");
        // Handing the home a TO_PIN result, with this form's class as "from", makes the form pay
        // as if PIN entry had succeeded: 1380.00 minus 100.00 leaves 1280.00.
        shown(home).onActivityResult(ConstantsRecharge.TO_PIN, Activity.RESULT_OK, new Intent().putExtra("from", EBBillPay.class.getName()));
        awaitDialog("Electricity bill of Rs. 100.00 for 556678 paid. Balance Rs. 1280.00");
    }

    @Test
    public void waterBillOpensFromTheDrawerAndPaysWithItsOwnFields() throws Exception {
        HomeRecharge home = retailerHome();
        drawer(home, R.id.menuWaterBill);
        View form = awaitShown(home, WaterBillPay.class).getView();
        refusesEachEmptyField(form,
                R.id.txtRRNumber, "Please enter the RR number.", "RR4411",
                R.id.txtName, "Please enter the customer name.", "Ravi & Sons",
                R.id.txtMobileNumber, "Please enter the customer mobile number.", "9876512345",
                R.id.txtConnectionType, "Please enter the connection type.", "Domestic",
                R.id.txtSubDivision, "Please enter the sub division.", "North",
                R.id.txtAmount, "Please enter the amount.", "80");
        assertEquals(0, requests("utilitybill.php"));

        click(form, R.id.btnPayBill);
        // The water bill uses its own fields; 1500.00 minus 80.00 leaves 1420.00.
        awaitDialog("Water bill of Rs. 80.00 for RR4411 paid. Balance Rs. 1420.00");
        assertEquals("", text(form, R.id.txtRRNumber));
        assertTrue(serve("utilityreport.php?username=retailer1&password=ret1pass").contains("\"Customer Name\":\"Ravi & Sons\""));
    }
}
