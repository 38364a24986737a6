/*
 * Covers the payment request form and its report for a retailer. The modes load from the server,
 * each blank field is flagged in turn before anything is sent, and a zero amount is refused. A
 * filled request is stored with its fields as sent, and the report test seeds one request and
 * reads back its row.
 */
package brabevik.recharge.ui.fragments.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;

import org.junit.Test;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;
import brabevik.recharge.ui.HomeRecharge;

public class PaymentRequestTest extends BackendTest {

    @Test
    public void paymentModesLoadAndAFilledRequestIsRecorded() throws Exception {
        HomeRecharge home = retailerHome();
        // Position 10 on the retailer grid opens the payment request form, and position 11 opens
        // the report.
        tapGrid(home, 10);
        View form = awaitShown(home, PaymentRequest.class).getView();
        Spinner modes = form.findViewById(R.id.spinnerPaymentMode);
        await(() -> modes.getAdapter() != null);
        assertEquals(3, modes.getAdapter().getCount());
        assertEquals("Cash Deposit", modes.getAdapter().getItem(2));
        modes.setSelection(2);
        ((Spinner) form.findViewById(R.id.spinnerPaymentType)).setSelection(1);

        int[] fields = {R.id.txtRequestAmount, R.id.txtRemarks, R.id.txtRequestNumber, R.id.txtNotes};
        String[] errors = {"Please enter amount.", "Please enter remarks.", "Please enter request number.", "Please enter notes."};
        String[] values = {"500", "topup & fees", "UTR778899", "paid at branch"};
        // Each click flags only the first empty field in this order. Filling one field per pass
        // walks through all four errors without any request reaching paymentreq.php.
        for (int i = 0; i < fields.length; i++) {
            click(form, R.id.btnPaymentRequest);
            assertEquals(errors[i], error(form, fields[i]));
            type(form, fields[i], values[i]);
        }
        assertEquals(0, requests("paymentreq.php"));

        // A zero amount passes the blank check but is refused as invalid.
        type(form, R.id.txtRequestAmount, "0");
        click(form, R.id.btnPaymentRequest);
        awaitSnackbar(home, "Enter a valid amount");
        type(form, R.id.txtRequestAmount, "500");
        click(form, R.id.btnPaymentRequest);
        awaitDialog("Payment request 1 of Rs. 500.00 sent");
        String report = serve("paymentreqreport.php?username=retailer1&password=ret1pass");
        // The stored request keeps the mode's name, the reference and the remarks with their
        // ampersand intact.
        assertTrue(report.contains("\"PAY_MODE\":\"Cash Deposit\"") && report.contains("\"REF_ID\":\"UTR778899\"")
                && report.contains("\"REMARKS\":\"topup & fees\""));
    }

    @Test
    public void paymentReportListsTheRequestsWithTheirStatus() throws Exception {
        // The request is sent with paymentmode=1 and is listed with the pay mode "NEFT" and the
        // status "Success".
        serve("paymentreq.php?username=retailer1&password=ret1pass&paymentAmount=750&utype=Retailer&remarks=r&paymentmode=1&transnum=UTR1&notes=n&paytype=NORMAL");
        HomeRecharge home = retailerHome();
        tapGrid(home, 11);
        View list = awaitShown(home, PaymentReport.class).getView();
        await(() -> rows(list, R.id.recycler_view) == 1);
        View request = row(list, R.id.recycler_view, 0);
        assertEquals("1", text(request, R.id.lblID));
        assertEquals("UTR1", text(request, R.id.lblRefId));
        assertEquals("NEFT", text(request, R.id.lblPayMode));
        assertEquals("Success", text(request, R.id.lblStatus));
    }
}
