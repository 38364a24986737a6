/*
 * Checks the transaction reports (last transactions, check status, complaint booking, utility
 * report and purchase history) plus one adapter edge case. Most tests first place recharges or
 * payments with serve so the backend has records, then open a grid tile and wait for the list to
 * fill. Rows are read by position, and a row's complaint button is followed to BookComplaint to
 * check that the RC ID carries over. retailer1 starts at 1500.00, as the check status row shows.
 */
package brabevik.recharge.ui.fragments.transactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.Arrays;

import org.junit.Test;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;
import brabevik.recharge.adapters.TransactionsAdapter;
import brabevik.recharge.model.TransactionsRecharge;
import brabevik.recharge.ui.HomeRecharge;

public class TransactionsTest extends BackendTest {
    /**
     * Credentials for retailer1, used to build the utility bill request.
     */
    private static final String AUTH = "username=retailer1&password=ret1pass";

    /** A recharge that succeeds (RC ID 1003), then one the balance can't pay (RC ID 1005). */
    private void twoRecharges() throws Exception {
        // 100 out of 1500.00 succeeds and leaves 1400.00.
        serve("rechargeapi.php?uname=retailer1&password=ret1pass&provider=AT&mobno=9876543210&amount=100");
        // 5000 is more than the 1400.00 left, so this recharge fails.
        serve("rechargeapi.php?uname=retailer1&password=ret1pass&provider=JIO&mobno=9123456789&amount=5000");
    }

    @Test
    public void lastTransactionsListTheRechargesAndOfferAComplaintOnTheOnesThatDidNotFail() throws Exception {
        twoRecharges();
        HomeRecharge home = retailerHome();
        tapGrid(home, 5);
        View list = awaitShown(home, LastTransactions.class).getView();
        // Rows arrive asynchronously, and both recharges must be listed.
        await(() -> rows(list, R.id.recycler_view) == 2);

        // The failed recharge is listed first, above the earlier successful one.
        View failed = row(list, R.id.recycler_view, 0);
        assertEquals("FAILURE", text(failed, R.id.lblStatus));
        // A failed recharge offers no complaint button.
        assertEquals(View.GONE, failed.findViewById(R.id.btnBookComplaint).getVisibility());
        View done = row(list, R.id.recycler_view, 1);
        assertEquals("9876543210", text(done, R.id.lblMobileNumber));
        assertEquals("1003", text(done, R.id.lblVmrId));
        assertTrue(text(done, R.id.lblAmount).contains("100"));

        click(done, R.id.btnBookComplaint);
        // The complaint form opens with the row's RC ID filled in.
        assertEquals("1003", text(awaitShown(home, BookComplaint.class).getView(), R.id.txtRCid));
    }

    @Test
    public void aRecycledRowWithoutAnRcIdShowsNoEarlierId() {
        HomeRecharge home = retailerHome();
        // Two rows, both SUCCESS and only the first with an RC ID, are bound in turn to one
        // holder, as a recycled view would be.
        TransactionsRecharge[] rows = {new TransactionsRecharge(), new TransactionsRecharge()};
        for (TransactionsRecharge row : rows) {
            row.STAT = "SUCCESS";
        }
        rows[0].RC_ID = "1003";
        TransactionsAdapter adapter = new TransactionsAdapter(Arrays.asList(rows), home, null);
        RecyclerView list = new RecyclerView(home);
        list.setLayoutManager(new LinearLayoutManager(home));
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        // Binding row 0 sets the id to 1003; binding row 1 on the same holder must clear it rather
        // than leave 1003 showing.
        adapter.bindViewHolder(holder, 1);
        assertEquals("", text(holder.itemView, R.id.lblVmrId));
    }

    @Test
    public void checkStatusListsTheRechargesOfATypedNumber() throws Exception {
        twoRecharges();
        HomeRecharge home = retailerHome();
        tapGrid(home, 6);
        View form = awaitShown(home, CheckStatus.class).getView();
        click(form, R.id.btnGetStatus);
        assertEquals("Please enter the mobile number.", error(form, R.id.txtMobileNumber));

        type(form, R.id.txtMobileNumber, "9876543210");
        click(form, R.id.btnGetStatus);
        // Only the recharge to the typed number is listed, not the one to 9123456789.
        await(() -> rows(form, R.id.recycler_view) == 1);
        View row = row(form, R.id.recycler_view, 0);
        assertEquals("RC ID: 1003", text(row, R.id.lblVMRId));
        // The balances around the 100.00 recharge run from 1500.00 to 1400.00.
        assertEquals("O.Bal: 1500.00", text(row, R.id.lblOldBalnce));
        assertEquals("N.Bal: 1400.00", text(row, R.id.lblNewBalance));

        click(row, R.id.btnBookComplaint);
        assertEquals("1003", text(awaitShown(home, BookComplaint.class).getView(), R.id.txtRCid));
    }

    @Test
    public void bookComplaintGetsANumberForAKnownRechargeOnly() throws Exception {
        twoRecharges();
        HomeRecharge home = retailerHome();
        tapGrid(home, 9);
        View form = awaitShown(home, BookComplaint.class).getView();
        click(form, R.id.btnGetStatus);
        // A blank ID is refused on the form itself.
        assertEquals("Please enter the valid ID.", error(form, R.id.txtRCid));

        type(form, R.id.txtRCid, "42");
        click(form, R.id.btnGetStatus);
        // An ID with no recharge behind it is refused by the server, in a snackbar.
        awaitSnackbar(home, "No recharge with RC ID 42 was found");

        type(form, R.id.txtRCid, "1003");
        // The note contains an ampersand; the backend log check below shows it arrived whole.
        type(form, R.id.txtNote, "not credited & no reply");
        click(form, R.id.btnGetStatus);
        awaitDialog("Complaint registered for RC ID 1003. Complaint number CMP");
        assertTrue(backend.log.stream().anyMatch(line -> line.endsWith("on RC ID 1003: not credited & no reply")));
        // A registered complaint clears the ID field.
        assertEquals("", text(form, R.id.txtRCid));
    }

    @Test
    public void utilityReportListsTheBillsPaid() throws Exception {
        // One water bill of 80 is paid directly, so the report has exactly one row.
        serve("utilitybill.php?" + AUTH + "&billtype=2&rrno=RR4411&ctype=Domestic&sdiv=North&cname=Ravi&cmob=9876512345&bamount=80");
        HomeRecharge home = retailerHome();
        tapGrid(home, 7);
        View list = awaitShown(home, UtilityReport.class).getView();
        await(() -> rows(list, R.id.recycler_view) == 1);
        View bill = row(list, R.id.recycler_view, 0);
        assertEquals("Water", text(bill, R.id.lblCategory));
        assertEquals("RR4411", text(bill, R.id.lblServiceNumber));
        assertEquals("Ravi", text(bill, R.id.lblCustomerName));
        assertEquals("80.00", text(bill, R.id.lblAmount));
        assertEquals("SUCCESS", text(bill, R.id.lblStatus));
    }

    @Test
    public void purchaseHistoryListsTheCreditsReceivedOrSaysThereAreNone() throws Exception {
        HomeRecharge home = retailerHome();
        tapGrid(home, 8);
        awaitShown(home, PurchaseHistory.class);
        // retailer1 has received no credits, so the empty case shows a snackbar.
        awaitSnackbar(home, "No Purchase History found.");

        // A distributor transfer of 250 to retailer2 gives that user one credit to list.
        serve("ectransfer.php?username=distributor1&password=dist1pass&amount=250&touser=retailer2");
        HomeRecharge retailer2 = home("retailer2", "ret2pass", "Retailer");
        tapGrid(retailer2, 8);
        View list = awaitShown(retailer2, PurchaseHistory.class).getView();
        assertEquals(View.GONE, list.findViewById(R.id.lnrSpin).getVisibility());
        await(() -> rows(list, R.id.recycler_view) == 1);
        View credit = row(list, R.id.recycler_view, 0);
        assertEquals("From: distributor1", text(credit, R.id.lblFromUser));
        assertEquals("Amount: Rs.250.00", text(credit, R.id.lblAmount));
    }
}
