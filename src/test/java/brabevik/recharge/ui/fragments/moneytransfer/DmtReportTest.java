/*
 * Tests the money-transfer report and statement for a retailer, and the distributor's move of
 * money-transfer balance to a user. The report and statement tests first serve TRANSFER, one IMPS
 * transfer of 700 from remitter 9876543210 to beneficiary 1002, so there is exactly one record to
 * find. The report is reached from the remitter search, and the statement through a date range.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;
import brabevik.recharge.helper.ConstantsRecharge;
import brabevik.recharge.ui.HomeRecharge;
import brabevik.recharge.ui.fragments.distributor.DmtTransferDistributor;

public class DmtReportTest extends BackendTest {
    private static final String TRANSFER = "dmtapi.php?username=retailer1&password=ret1pass&dmt=Fund_Transfer&beneficiary_id=1002"
            + "&remitter_mobile=9876543210&remitter_id=1001&tmode=IMPS&tamount=700&baccount=123456789012&ifsc=SBIN0001234";

    private static void pickDate(View form, int layout, LocalDate date) {
        click(form, layout);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog counts months from zero, so the month value is lowered by one. idle
        // then lets the chosen date land in the form.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void reportListsTheTransfersOfAllOrOneRemitter() throws Exception {
        serve(TRANSFER);
        HomeRecharge home = retailerHome();
        tapGrid(home, 3);
        View search = awaitShown(home, RemitterSearch.class).getView();
        click(search, R.id.btnReport);
        View all = awaitShown(home, Report.class).getView();
        await(() -> rows(all, R.id.recyclerView) == 1);
        View transfer = row(all, R.id.recyclerView, 0);
        assertEquals("Sunil Rao", text(transfer, R.id.lblBeneficiary));
        assertEquals("700.00", text(transfer, R.id.lblAmount));
        assertEquals("SUCCESS", text(transfer, R.id.lblStatus));

        // Leaving for news and coming back rebuilds the Report with a new view. That view fetches
        // Dmt_Report.php a second time and shows the same single row.
        drawer(home, R.id.menuNews);
        home.onBackPressed();
        await(() -> shown(home) instanceof Report && shown(home).getView() != all);
        awaitRequests("Dmt_Report.php", 2);
        assertEquals(1, rows(shown(home).getView(), R.id.recyclerView));

        home.onBackPressed();
        View again = awaitShown(home, RemitterSearch.class).getView();
        // Searching another remitter number gives a report with no rows, so the no-records label
        // shows.
        type(again, R.id.txtBeneficeryNO, "9123456780");
        click(again, R.id.btnReport);
        await(() -> shown(home) instanceof Report && shown(home).getView() != all
                && shown(home).getView().findViewById(R.id.lblNoRecords).getVisibility() == View.VISIBLE);
    }

    @Test
    public void statementListsTheTransfersBetweenTheChosenDates() throws Exception {
        serve(TRANSFER);
        HomeRecharge home = retailerHome();
        tapGrid(home, 3);
        click(awaitShown(home, RemitterSearch.class).getView(), R.id.btnDmtStatement);
        View form = awaitShown(home, DmtTransfer.class).getView();
        // Asking with no dates picked is refused with a snackbar.
        click(form, R.id.btnGetTransfer);
        awaitSnackbar(home, "Please select Date");

        LocalDate today = LocalDate.now();
        pickDate(form, R.id.lytFromDate, today.minusDays(30));
        // A range ending yesterday leaves out today's seeded transfer, so no records show. Moving
        // the end to today brings the transfer in.
        pickDate(form, R.id.lytToDate, today.minusDays(1));
        assertEquals(today.minusDays(30).toString(), text(form, R.id.txtFromDate));
        click(form, R.id.btnGetTransfer);
        await(() -> form.findViewById(R.id.lblNoRecords).getVisibility() == View.VISIBLE);

        pickDate(form, R.id.lytToDate, today);
        click(form, R.id.btnGetTransfer);
        await(() -> rows(form, R.id.recyclerView) == 1);
        View line = row(form, R.id.recyclerView, 0);
        // The line shows the balance before and after the 700: 30000 - 700 = 29300.
        assertEquals("30000.00", text(line, R.id.lblOldBalance));
        assertEquals("29300.00", text(line, R.id.lblNewBalance));
    }

    @Test
    public void aDistributorMovesMoneyTransferBalanceToAUserAndRefreshesItsOwn() {
        HomeRecharge home = distributorHome();
        tapGrid(home, 3);
        View dmt = awaitShown(home, DistributorMoneyTransfer.class).getView();
        click(dmt, R.id.btnDmtTransfer);
        View form = awaitShown(home, DmtTransferDistributor.class).getView();
        Spinner users = form.findViewById(R.id.spinnerUsers);
        await(() -> users.getAdapter() != null);
        // retailer2 starts with no money-transfer balance.
        assertEquals("retailer2 (Rs.0.00) - Sai Telecom", users.getAdapter().getItem(0));
        type(form, R.id.txtTransferAmount, "400");
        click(form, R.id.btnTransfer);
        awaitDialog("Rs. 400.00 transferred to retailer2");
        type(form, R.id.txtTransferAmount, "200");
        // Delivers the OK result that MPin returns for a confirmed PIN, naming this form as
        // "from", so the typed 200 is sent without a click. That second call goes to
        // dmt_ectransfer.php, and none goes to the plain fund-transfer endpoint.
        shown(home).onActivityResult(ConstantsRecharge.TO_PIN, Activity.RESULT_OK, new Intent().putExtra("from", DmtTransferDistributor.class.getName()));
        awaitRequests("dmt_ectransfer.php", 2);
        assertEquals(0, requests("ectransfer.php"));

        home.onBackPressed();
        View back = awaitShown(home, DistributorMoneyTransfer.class).getView();
        // The refresh icon reloads the distributor's own balance, which the wait polls until it
        // reads Rs. 4400.00.
        click(back, R.id.imgRefresh);
        await(() -> text(back, R.id.lblBalance).equals("Rs. 4400.00"));
    }
}
