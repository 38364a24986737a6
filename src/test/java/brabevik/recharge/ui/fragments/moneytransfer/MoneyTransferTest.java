/*
 * Drives the money transfer screens through the home activity against the test backend, checking
 * both what each screen shows and which requests reach the server. Each test starts from a
 * logged-in home (retailer, distributor or a given user) and reaches a screen from the grid or the
 * drawer. It then types into fields, clicks, and waits for the next fragment, snackbar or list
 * rows. Some tests first change server state with serve, such as a password change, so the app's
 * stored credentials no longer match or must be encoded.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;
import brabevik.recharge.helper.RechargePreferences;
import brabevik.recharge.ui.HomeRecharge;

public class MoneyTransferTest extends BackendTest {

    /** Money Transfer from the grid, then a search for the remitter; returns the search form. */
    static View search(HomeRecharge home, String mobile) {
        // Grid position 3 is the money transfer tile; for a registered retailer it lands on
        // RemitterSearch, while an unregistered user gets AddRemitter instead, as the registration
        // test shows.
        tapGrid(home, 3);
        View form = awaitShown(home, RemitterSearch.class).getView();
        type(form, R.id.txtBeneficeryNO, mobile);
        click(form, R.id.btnContinue);
        // The form is returned rather than the next screen, so callers can check field errors for
        // a refused number or type another one and continue.
        return form;
    }

    @Test
    public void theDashboardOpensTheRolesScreenWithTheMoneyTransferBalanceOrTheRefreshError() throws Exception {
        HomeRecharge retailer = retailerHome();
        tapGrid(retailer, 3);
        View search = awaitShown(retailer, RemitterSearch.class).getView();
        assertEquals("Rs. 30000.00", text(search, R.id.lblBalance));

        // Changing the password on the server leaves the app holding the old one, so the balance
        // refresh on the next line is refused and its error reaches a snackbar.
        serve("changepass.php?username=retailer1&password=ret1pass&oldpass=ret1pass&newpass=other");
        click(search, R.id.imgRefresh);
        awaitSnackbar(retailer, "Invalid username or password");

        // A distributor reaches money transfer only through its own drawer entry and sees its own
        // balance, not the retailer's.
        HomeRecharge distributor = distributorHome();
        drawer(distributor, R.id.menuMoneyTransferDistributor);
        View dmt = awaitShown(distributor, DistributorMoneyTransfer.class).getView();
        assertEquals("Rs. 5000.00", text(dmt, R.id.lblBalance));
    }

    @Test
    public void aPasswordWithAnAmpersandStillOpensMoneyTransferAndItsReport() throws Exception {
        // The new password contains an ampersand, sent here as %26; the rest of the test checks
        // that the app also encodes it when it loads the balance and the report.
        serve("changepass.php?username=retailer1&password=ret1pass&oldpass=ret1pass&newpass=ret1%26pass");
        HomeRecharge home = home("retailer1", "ret1&pass", "Retailer");
        drawer(home, R.id.menuMoneyTransfer);
        View search = awaitShown(home, RemitterSearch.class).getView();
        assertEquals("Rs. 30000.00", text(search, R.id.lblBalance));

        // One fund transfer is made directly, so the report has exactly one row to show.
        serve("dmtapi.php?username=retailer1&password=ret1%26pass&dmt=Fund_Transfer&beneficiary_id=1002&remitter_mobile=9876543210"
                + "&remitter_id=1001&tmode=IMPS&tamount=700&baccount=123456789012&ifsc=SBIN0001234");
        click(search, R.id.btnReport);
        View report = awaitShown(home, Report.class).getView();
        await(() -> rows(report, R.id.recyclerView) == 1);
    }

    @Test
    public void anUnregisteredUserRegistersWithTheRightOtpAndPaysTheFee() throws Exception {
        HomeRecharge home = home("retailer2", "ret2pass", "Retailer");
        tapGrid(home, 3);
        View form = awaitShown(home, AddRemitter.class).getView();
        assertEquals("Your registration fee is 100.00", text(form, R.id.lblMsgBalance));
        assertEquals("9876500003", text(form, R.id.txtMobileNo));

        click(form, R.id.btnSubmit);
        assertEquals("Please enter the OTP", error(form, R.id.txtOTP));
        // wrongOtp gives a value that differs from the last OTP sent to this number, so the form
        // must refuse it and not register the user.
        type(form, R.id.txtOTP, wrongOtp(lastOtp("9876500003")));
        click(form, R.id.btnSubmit);
        assertEquals("OTP does not match", error(form, R.id.txtOTP));
        // The count of one shows that neither the empty nor the wrong OTP submission made a
        // further dashboard request.
        assertEquals(1, requests("dmtdashboard.php"));

        type(form, R.id.txtOTP, lastOtp("9876500003"));
        click(form, R.id.btnSubmit);
        // With the right OTP the user is registered and lands on remitter search with a zero money
        // transfer balance.
        assertEquals("Rs. 0.00", text(awaitShown(home, RemitterSearch.class).getView(), R.id.lblBalance));
        // The registration fee of 100.00 was taken from the main balance, which the backend now
        // reports as Rs. 600.00.
        assertTrue(serve("balancecheck1.php?username=retailer2&password=ret2pass").contains("Rs. 600.00"));
    }

    @Test
    public void searchRefusesABadNumberAndOpensTheKnownRemitter() {
        HomeRecharge home = retailerHome();
        View form = search(home, "98765");
        // Five digits are too short for a mobile number, so the form shows a layout error and
        // stays put.
        assertEquals("Invalid MobileNo", layoutError(form, R.id.inBeneficeryNO));
        type(form, R.id.txtBeneficeryNO, "5876543210");
        click(form, R.id.btnContinue);
        // A ten-digit number starting with 5 is also refused, and neither refused number produced
        // a dmtapi request.
        assertEquals(0, requests("dmtapi.php"));

        type(form, R.id.txtBeneficeryNO, "9876543210");
        click(form, R.id.btnContinue);
        View details = awaitShown(home, ShowBeneficeryDetails.class).getView();
        // The searched number is kept in preferences under "mobile", which the details screen
        // reads; the last test relies on this.
        assertEquals("9876543210", RechargePreferences.getStringValue(home, "mobile"));
        // The remitter's name arrives asynchronously, so the test waits for it before reading the
        // limits.
        await(() -> text(details, R.id.lblRemitterName).equals("Anil Kumar"));
        assertEquals("25000.00", text(details, R.id.lblTotalLimit));
        assertEquals("25000.00", text(details, R.id.lblAvailablelimit));
        View beneficiary = row(details, R.id.rcyclView, 0);
        assertEquals("Sunil Rao", text(beneficiary, R.id.lblAccountHolderName));
        assertEquals("VERIFIED", text(beneficiary, R.id.lblStatus));

        click(details, R.id.btnChangeRemitter);
        awaitShown(home, RemitterSearch.class);
    }

    @Test
    public void anUnknownRemitterIsRegisteredAndThenHasNoBeneficiaries() {
        HomeRecharge home = retailerHome();
        search(home, "9123456780");
        // A number the backend does not know sends the app to registration, with the number
        // prefilled.
        View form = awaitShown(home, RemitterRegistration.class).getView();
        assertEquals("9123456780", text(form, R.id.txtRemitterMobileNO));
        // Continue with blank fields shows one error at a time: the name first, then the PIN code.
        click(form, R.id.btnContinue);
        assertEquals("Please enter the name", layoutError(form, R.id.inFullName));
        type(form, R.id.txtFullName, "Meena Devi");
        click(form, R.id.btnContinue);
        assertEquals("Please enter the PIN code", layoutError(form, R.id.inPinCode));

        type(form, R.id.txtPinCode, "560002");
        click(form, R.id.btnContinue);
        // After registration the app returns to search and announces the new remitter.
        View again = awaitShown(home, RemitterSearch.class).getView();
        awaitSnackbar(home, "Remitter Meena Devi registered");

        type(again, R.id.txtBeneficeryNO, "9123456780");
        click(again, R.id.btnContinue);
        View details = awaitShown(home, ShowBeneficeryDetails.class).getView();
        // The new remitter has no beneficiaries, so the empty-list label becomes visible.
        await(() -> details.findViewById(R.id.lblNorecords).getVisibility() == View.VISIBLE);
        assertEquals("Meena Devi", text(details, R.id.lblRemitterName));
    }

    @Test
    public void aFailedRemitterSearchShowsTheServersMessageOnTheDetailsScreen() {
        HomeRecharge home = retailerHome();
        // Setting the preference directly and opening the details screen without a search sends
        // the short number to the server, whose refusal text appears in a snackbar.
        RechargePreferences.setStringValue(home, "mobile", "12345");
        home.setFragment(new ShowBeneficeryDetails(), null);
        awaitSnackbar(home, "Invalid remitter mobile number 12345");
    }
}
