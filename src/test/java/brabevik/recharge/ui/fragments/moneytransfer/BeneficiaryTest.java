/*
 * Drives the money-transfer screens for the remitter 9876543210: adding a beneficiary with OTP
 * checks and resend, transferring to the seeded beneficiary Sunil Rao, and deleting that
 * beneficiary after an OTP. Each test searches for the remitter through MoneyTransferTest.search
 * and waits for the beneficiary list. It then works through the dialogs, reading OTPs back from
 * the backend with lastOtp and forming wrong ones with wrongOtp.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;
import brabevik.recharge.ui.HomeRecharge;

public class BeneficiaryTest extends BackendTest {

    private View details(HomeRecharge home) {
        MoneyTransferTest.search(home, "9876543210");
        View details = awaitShown(home, ShowBeneficeryDetails.class).getView();
        // The list loads asynchronously, so tests wait for at least one row before touching it.
        await(() -> rows(details, R.id.rcyclView) > 0);
        return details;
    }

    /** Lays the screen out at a phone's size and returns the width that the view got. */
    private static int laidOutWidth(HomeRecharge home, View screen, int id) {
        View root = home.getWindow().getDecorView();
        // Measuring and laying out the whole decor view at exactly 1080 by 1920 gives every view a
        // real width. A width above zero then shows that the view is not squeezed out at that
        // size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return screen.findViewById(id).getWidth();
    }

    /** The OTP dialog that shows after the previous one (null: the first). */
    private static Dialog awaitOtpDialog(Dialog previous) {
        // The latest dialog can still be the previous one, so the wait also needs a different
        // dialog that is showing and holds an OTP field.
        await(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest != null && latest != previous && latest.isShowing() && latest.findViewById(R.id.txtOTP) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void confirmOtp(Dialog dialog, String otp) {
        type(dialog.getWindow().getDecorView(), R.id.txtOTP, otp);
        click(dialog.getWindow().getDecorView(), R.id.btnConfirm);
    }

    @Test
    public void addBeneficiaryValidatesTheOtpTheServerSentAndResendSendsANewOne() {
        HomeRecharge home = retailerHome();
        View details = details(home);
        click(details, R.id.btnAddBeneficery);
        View form = awaitShown(home, AddNewBeneficery.class).getView();
        click(form, R.id.btnSave);
        assertEquals("Enter Mobile No", layoutError(form, R.id.inAccountNo));
        type(form, R.id.txtAccountNo, "50100223344");
        click(form, R.id.btnSave);
        assertEquals("Please enter IFSC Code", layoutError(form, R.id.inIfsccode));
        type(form, R.id.txtIfscCode, "HDFC0001234");
        click(form, R.id.btnSave);
        assertEquals("Please enter the name", layoutError(form, R.id.inBeneficeryName));
        type(form, R.id.txtBeneficeryName, "Shetty & Sons");

        click(form, R.id.btnSave);
        Dialog first = awaitOtpDialog(null);
        // A wrong OTP is rejected with a snackbar. The form stays, so saving again asks for a new
        // OTP in a second dialog.
        confirmOtp(first, wrongOtp(lastOtp("9876543210")));
        awaitSnackbar(home, "Invalid OTP");

        click(form, R.id.btnSave);
        Dialog second = awaitOtpDialog(first);
        // Resend sends a fresh OTP, and lastOtp then returns that one, which the second dialog
        // accepts.
        click(second.getWindow().getDecorView(), R.id.btnResend);
        awaitSnackbar(home, "OTP sent again to 9876543210");
        confirmOtp(second, lastOtp("9876543210"));
        awaitSnackbar(home, "Beneficiary Shetty & Sons verified");
        awaitShown(home, ShowBeneficeryDetails.class);
    }

    private static void transfer(View details, int mode, String amount) {
        click(row(details, R.id.rcyclView, 0), R.id.btnTransfer);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View form = dialog.getWindow().getDecorView();
        assertEquals("Transfer to Sunil Rao", text(form, R.id.lblMsg));
        ((Spinner) form.findViewById(R.id.spinner1)).setSelection(mode);
        // Runs the selection's queued callbacks before the amount is typed, so the chosen mode is
        // in place when confirm is clicked.
        idle();
        type(form, R.id.editText1, amount);
        click(form, R.id.btnConfirm);
        // An empty amount is refused before the confirmation alert, so the alert is only awaited
        // for a non-empty amount.
        if (!amount.isEmpty()) {
            awaitDialog("Are you want to Transfer?");
            press(AlertDialog.BUTTON_POSITIVE);
        }
    }

    @Test
    public void transferMovesTheMoneyAndShowsItsStatus() {
        HomeRecharge home = retailerHome();
        View details = details(home);
        assertTrue(laidOutWidth(home, details, R.id.lblAvailablelimit) > 0);
        // The checks come in order: a blank amount, then 40000 against the balance of Rs.
        // 30000.00, then 26000 against the remitter's remaining limit of Rs. 25000.00.
        transfer(details, 0, "");
        awaitSnackbar(home, "Please enter amount");
        transfer(details, 0, "40000");
        awaitSnackbar(home, "Insufficient money transfer balance: Rs. 30000.00");
        transfer(details, 0, "26000");
        awaitSnackbar(home, "The remitter's remaining limit is Rs. 25000.00");

        // 1000 succeeds and leaves 30000 - 1000 = 29000 as the closing balance.
        transfer(details, 0, "1000");
        View status = awaitShown(home, TransferStatus.class).getView();
        assertEquals("Success", text(status, R.id.lblStatus));
        assertEquals("Sunil Rao", text(status, R.id.lblName));
        assertEquals("1000.00", text(status, R.id.lblAmount));
        assertTrue(laidOutWidth(home, status, R.id.lblAmount) > 0);
        assertEquals("29000.00", text(status, R.id.lblClosingBalance));
        assertTrue(text(status, R.id.lblOprId).startsWith("IMPS"));

        click(status, R.id.btnOk);
        View back = awaitShown(home, ShowBeneficeryDetails.class).getView();
        await(() -> rows(back, R.id.rcyclView) > 0);
        // Mode 1 with 500 comes back pending but is still deducted: 29000 - 500 = 28500.
        transfer(back, 1, "500");
        View pending = awaitShown(home, TransferStatus.class).getView();
        assertEquals("pending", text(pending, R.id.lblStatus));
        assertEquals("28500.00", text(pending, R.id.lblClosingBalance));
    }

    @Test
    public void deleteRemovesTheBeneficiaryAfterTheRightOtp() {
        HomeRecharge home = retailerHome();
        View details = details(home);
        click(row(details, R.id.rcyclView, 0), R.id.btnDelete);
        awaitDialog("Are you sure to delete?");
        press(AlertDialog.BUTTON_POSITIVE);
        awaitSnackbar(home, "OTP sent to 9876543210");
        Dialog otpDialog = awaitOtpDialog(null);
        String otp = lastOtp("9876543210");

        confirmOtp(otpDialog, wrongOtp(otp));
        awaitSnackbar(home, "Invalid OTP");
        // The wrong OTP leaves the beneficiary in place. The same dialog then takes the right OTP,
        // and the row goes.
        assertEquals(1, rows(details, R.id.rcyclView));
        confirmOtp(otpDialog, otp);
        awaitSnackbar(home, "Beneficiary Sunil Rao deleted");
        assertEquals(0, rows(details, R.id.rcyclView));
    }
}
