/*
 * Lists utility report records in a RecyclerView, one row per UtilityReportData, showing customer,
 * service number, mobile, amount, category, date and status. Rows are inflated from
 * inflate_utility_report into the inner UtilityReportHolder, which looks up its seven labels once.
 * onBindViewHolder copies the record's fields into the labels and colors the status red for errors
 * and failures, green otherwise.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import brabevik.recharge.R;
import brabevik.recharge.model.UtilityReportData;

public class UtilityReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<UtilityReportData> utilityReports;
    private Context ctx;
    NumberFormat numberFormat;

    public UtilityReportAdapter(List<UtilityReportData> utilityReports, Context ctx) {
        this.utilityReports = utilityReports;
        this.ctx = ctx;
        this.numberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_utility_report, parent, false);

        return new UtilityReportHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        UtilityReportData data = utilityReports.get(position);

        // The cast holds because onCreateViewHolder only creates UtilityReportHolder.
        UtilityReportHolder utilityReportHolder = (UtilityReportHolder) holder;
        utilityReportHolder.lblCustomerName.setText(data.Customer_Name);
        utilityReportHolder.lblStatus.setText(data.STATUS);
        utilityReportHolder.lblServiceNumber.setText(data.Service_R_R_No);
        utilityReportHolder.lblMobileNo.setText(data.Customer_Mob);
        // BILL_AMOUNT goes to the label as it stands, without the currency formatting that
        // TransactionsAdapter applies to its amounts.
        utilityReportHolder.lblAmount.setText(data.BILL_AMOUNT);
        utilityReportHolder.lblCategory.setText(data.Category);
        utilityReportHolder.lblDate.setText(data.E_TIME);

        // Case is ignored, so "error" and "Failure" turn red as well; any other status, including
        // an empty one, turns green. STATUS must not be null, because equalsIgnoreCase is called
        // on it. Setting the color in both branches keeps a recycled row from showing the previous
        // record's color.
        if (data.STATUS.equalsIgnoreCase("ERROR") || data.STATUS.equalsIgnoreCase("FAILURE")) {
            utilityReportHolder.lblStatus.setTextColor(ContextCompat.getColor(ctx, R.color.red_300));
        } else {
            utilityReportHolder.lblStatus.setTextColor(ContextCompat.getColor(ctx, R.color.green));
        }

    }

    @Override
    public int getItemCount() {
        return utilityReports.size();
    }

    class UtilityReportHolder extends RecyclerView.ViewHolder {
        TextView lblStatus, lblCustomerName, lblServiceNumber, lblMobileNo, lblAmount, lblCategory, lblDate;

        public UtilityReportHolder(View itemView) {
            super(itemView);

            lblStatus = itemView.findViewById(R.id.lblStatus);
            lblCustomerName = itemView.findViewById(R.id.lblCustomerName);
            lblServiceNumber = itemView.findViewById(R.id.lblServiceNumber);
            lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
            lblAmount = itemView.findViewById(R.id.lblAmount);
            lblCategory = itemView.findViewById(R.id.lblCategory);
            lblDate = itemView.findViewById(R.id.lblDate);
        }
    }
}
