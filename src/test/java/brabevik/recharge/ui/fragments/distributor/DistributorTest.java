/*
 * Exercises the distributor's home grid and drawer against the BackendTest server, one screen per
 * test. Each test opens a home screen logged in as a seeded distributor, taps a grid position,
 * waits for the fragment and drives its views. It then checks the UI, or queries the server
 * directly through serve. Forms that need a PIN start MPin for a result, and confirmPin answers
 * with the same OK result that MPin gives when it confirms for a caller.
 */
package brabevik.recharge.ui.fragments.distributor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;
import brabevik.recharge.ui.HomeRecharge;
import brabevik.recharge.ui.MPin;
import brabevik.recharge.ui.fragments.HomeFragment;
import brabevik.recharge.ui.fragments.NewsFragment;
import brabevik.recharge.ui.fragments.transactions.PurchaseHistory;

public class DistributorTest extends BackendTest {

    /** Answers the MPin screen that the form opened as the right PIN would. */
    private static void confirmPin(HomeRecharge home, Class<?> caller) {
        IntentForResult pin = shadowOf(home).getNextStartedActivityForResult();
        // The started intent must name MPin and carry the caller's class as "from", which is the
        // confirmation mode that MPinTest covers.
        assertEquals(MPin.class.getName(), pin.intent.getComponent().getClassName());
        assertEquals(caller.getName(), pin.intent.getStringExtra("from"));
        shadowOf(home).receiveResult(pin.intent, Activity.RESULT_OK, new Intent().putExtra("from", caller.getName()));
        idle();
    }

    @Test
    public void createUserConfirmsThePinThenCreatesARetailerWhoCanLogIn() throws Exception {
        HomeRecharge home = distributorHome();
        tapGrid(home, 0);
        View form = awaitShown(home, CreateUser.class).getView();
        int[] layouts = {R.id.inLayUserName, R.id.inLayPassword, R.id.inLayMobileNo, R.id.inLayShopName, R.id.inLayEmailID, R.id.inLayCommission};
        int[] fields = {R.id.txtUserName, R.id.txtPassword, R.id.txtMobileNo, R.id.txtShopName, R.id.txtEmailID, R.id.txtCommision};
        String[] errors = {"Enter User Name", "Enter Password", "Enter MobileNumber", "Enter Shop Name", "Enter Email Id", "Enter Commission"};
        String[] values = {"retailer3", "ret3&pass", "9876500004", "Lakshmi Stores", "lakshmi@shop.example", "2"};
        // Each click flags only the next empty field, in this order, and typing into that field
        // moves the check on to the following one.
        for (int i = 0; i < fields.length; i++) {
            click(form, R.id.btnCreateUser);
            assertEquals(errors[i], layoutError(form, layouts[i]));
            type(form, fields[i], values[i]);
        }
        click(form, R.id.btnCreateUser);
        confirmPin(home, CreateUser.class);
        awaitSnackbar(home, "User retailer3 created");
        assertEquals("", text(form, R.id.txtUserName));
        // Logging in as the new user through the server proves two things: the password kept its
        // ampersand, sent encoded as %26, and the account was stored as a retailer with the given
        // shop.
        assertTrue(serve("userlogin.php?username=retailer3&password=ret3%26pass").contains("\"UserType\":\"Retailer\",\"UserName\":\"retailer3\",\"ShopName\":\"Lakshmi Stores\""));

        // retailer2 is already seeded, so the server refuses to create it again, and that refusal
        // comes only after the PIN has been confirmed.
        type(form, R.id.txtUserName, "retailer2");
        type(form, R.id.txtPassword, "x");
        type(form, R.id.txtMobileNo, "9876500005");
        type(form, R.id.txtShopName, "Other");
        type(form, R.id.txtEmailID, "o@shop.example");
        click(form, R.id.btnCreateUser);
        confirmPin(home, CreateUser.class);
        awaitSnackbar(home, "The user name retailer2 is already taken");

        click(form, R.id.btnCancel);
        awaitShown(home, HomeFragment.class);
    }

    @Test
    public void userListShowsTheDistributorsUsers() {
        HomeRecharge home = distributorHome();
        tapGrid(home, 1);
        View list = awaitShown(home, UserList.class).getView();
        await(() -> rows(list, R.id.recycler_view) == 1);
        View user = row(list, R.id.recycler_view, 0);
        assertEquals("UserName: retailer2", text(user, R.id.lblUserName));
        assertEquals("ShopName: Sai Telecom", text(user, R.id.lblShopName));
        assertEquals("Balanace: 700.00", text(user, R.id.lblBalance));
    }

    @Test
    public void fundTransferMovesBalanceToTheChosenUser() throws Exception {
        // Changes the distributor's password to one with an ampersand first, so the transfer
        // requests must encode it to authenticate.
        serve("changepass.php?username=distributor1&password=dist1pass&oldpass=dist1pass&newpass=dist1%26pass");
        HomeRecharge home = home("distributor1", "dist1&pass", "Distributor");
        tapGrid(home, 2);
        View form = awaitShown(home, FundTransfer.class).getView();
        Spinner users = form.findViewById(R.id.spinnerUsers);
        await(() -> users.getAdapter() != null);
        // Each spinner entry joins the user name, the balance and the shop name. retailer2 starts
        // at Rs. 700.00.
        assertEquals("retailer2 (Rs.700.00) - Sai Telecom", users.getAdapter().getItem(0));

        // 20000 is more than the distributor's Rs. 10000.00, so the transfer is refused with that
        // balance quoted.
        type(form, R.id.txtTransferAmount, "20000");
        click(form, R.id.btnTransfer);
        awaitSnackbar(home, "Insufficient balance: Rs. 10000.00");

        type(form, R.id.txtTransferAmount, "300");
        click(form, R.id.btnTransfer);
        awaitDialog("Rs. 300.00 transferred to retailer2");
        // The 300 takes the distributor from 10000 to 9700 and retailer2 from 700 to 1000.
        assertTrue(serve("balancecheck1.php?username=distributor1&password=dist1%26pass").contains("Rs. 9700.00"));
        assertTrue(serve("balancecheck1.php?username=retailer2&password=ret2pass").contains("Rs. 1000.00"));
    }

    @Test
    public void fundTransferHistoryListsTheTransfersMade() throws Exception {
        // Seeds one transfer of 250 on the server before the app opens, so the history has exactly
        // one row.
        serve("ectransfer.php?username=distributor1&password=dist1pass&amount=250&touser=retailer2");
        HomeRecharge home = distributorHome();
        tapGrid(home, 6);
        View list = awaitShown(home, FundTransferHistory.class).getView();
        await(() -> rows(list, R.id.recycler_view) == 1);
        View transfer = row(list, R.id.recycler_view, 0);
        assertEquals("distributor1", text(transfer, R.id.lblFrom));
        assertEquals("retailer2", text(transfer, R.id.lblTo));
        assertEquals("9876500003", text(transfer, R.id.lblToMobile));
        assertEquals("Rs. 250.00", text(transfer, R.id.lblAmount));
    }

    @Test
    public void userPurchaseHistoryListsTheChosenUsersCreditsFromGridAndDrawer() throws Exception {
        serve("ectransfer.php?username=distributor1&password=dist1pass&amount=250&touser=retailer2");
        HomeRecharge home = distributorHome();
        tapGrid(home, 4);
        View grid = awaitShown(home, PurchaseHistory.class).getView();
        // From the grid, the screen shows the user chooser in lnrSpin. The own-history variant
        // hides it.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.lnrSpin).getVisibility());
        await(() -> rows(grid, R.id.recycler_view) == 1);
        assertEquals("To: retailer2", text(row(grid, R.id.recycler_view, 0), R.id.lblToUser));

        drawer(home, R.id.menuUserPurchaseHistory);
        // The drawer entry replaces the fragment with a new PurchaseHistory, so the wait also
        // requires a view different from the grid's.
        await(() -> shown(home) instanceof PurchaseHistory && shown(home).getView() != grid);
        View drawer = shown(home).getView();
        await(() -> rows(drawer, R.id.recycler_view) == 1);
        assertEquals("Amount: Rs.250.00", text(row(drawer, R.id.recycler_view, 0), R.id.lblAmount));
    }

    @Test
    public void ownPurchaseHistoryListsTheCreditsTheDistributorReceived() {
        HomeRecharge home = distributorHome();
        tapGrid(home, 5);
        View list = awaitShown(home, PurchaseHistory.class).getView();
        // Without the chooser, the list shows credits to the distributor itself, here the seeded
        // 5000 from company.
        assertEquals(View.GONE, list.findViewById(R.id.lnrSpin).getVisibility());
        await(() -> rows(list, R.id.recycler_view) == 1);
        View credit = row(list, R.id.recycler_view, 0);
        assertEquals("From: company", text(credit, R.id.lblFromUser));
        assertEquals("To: distributor1", text(credit, R.id.lblToUser));
        assertEquals("Amount: Rs.5000.00", text(credit, R.id.lblAmount));
    }

    @Test
    public void leavingAnEmptyOwnPurchaseHistoryAtOnceDoesNotCrash() {
        HomeRecharge home = home("distributor2", "dist2pass", "Distributor");
        tapGrid(home, 5);
        awaitShown(home, PurchaseHistory.class);
        awaitSnackbar(home, "No Purchase History found.");
        // distributor2 has no purchase history, so the snackbar shows before back is pressed.
        // Idling two more seconds lets work the fragment still has queued run after it is left,
        // and home must still show HomeFragment.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(shown(home) instanceof HomeFragment);
    }

    @Test
    public void theDistributorGridOpensTheSharedScreensAtItsOwnPositions() {
        HomeRecharge home = distributorHome();
        // Positions 7, 8 and 9 on the distributor grid open the payment request, payment report
        // and news screens, which the retailer reaches at other positions.
        tapGrid(home, 7);
        awaitShown(home, PaymentRequest.class);
        home.onBackPressed();
        awaitShown(home, HomeFragment.class);
        tapGrid(home, 8);
        awaitShown(home, PaymentReport.class);
        home.onBackPressed();
        awaitShown(home, HomeFragment.class);
        tapGrid(home, 9);
        awaitShown(home, NewsFragment.class);
    }
}
