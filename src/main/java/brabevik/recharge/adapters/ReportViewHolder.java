/*
 * Holds the eight labels of one DMT report row and fills them from a DmtReportData record. The
 * views are looked up once when the holder is made. setValues then runs for each record bound to
 * the row, copying eight fields and coloring the status.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import brabevik.recharge.R;
import brabevik.recharge.model.DmtReportData;

public class ReportViewHolder extends RecyclerView.ViewHolder {

    private TextView lblRemitter, lblBeneficiary, lblAccount, lblAmount, lblCharges, lblDate, lblStatus, lblImpsId;

    public ReportViewHolder(View itemView) {
        super(itemView);
        lblRemitter = itemView.findViewById(R.id.lblRemitter);
        lblBeneficiary = itemView.findViewById(R.id.lblBeneficiary);
        lblAccount = itemView.findViewById(R.id.lblAccount);
        lblAmount = itemView.findViewById(R.id.lblAmount);
        lblCharges = itemView.findViewById(R.id.lblCharges);
        lblDate = itemView.findViewById(R.id.lblDate);
        lblStatus = itemView.findViewById(R.id.lblStatus);
        lblImpsId = itemView.findViewById(R.id.lblImpsId);
    }

    /**
     * Status must not be null, since equals is called on it. The match is case-sensitive, so
     * "success" falls into the blue branch. Every branch sets a color, so a recycled row never
     * keeps the color of an earlier record.
     */
    public void setValues(Context ctx, DmtReportData dmtReportData) {
        lblRemitter.setText(dmtReportData.Remitter);
        lblBeneficiary.setText(dmtReportData.Beneficiary);
        lblAccount.setText(dmtReportData.Account);
        lblAmount.setText(dmtReportData.Amount);
        lblCharges.setText(dmtReportData.Charges);
        lblDate.setText(dmtReportData.Date);
        lblStatus.setText(dmtReportData.Status);
        lblImpsId.setText(dmtReportData.IMPS_ID);
        if (dmtReportData.Status.equals("SUCCESS"))
            lblStatus.setTextColor(ctx.getResources().getColor(R.color.green));
        else if (dmtReportData.Status.equals("FAILURE"))
            lblStatus.setTextColor(ctx.getResources().getColor(R.color.red_300));
        else
            lblStatus.setTextColor(ctx.getResources().getColor(R.color.blue_400));
    }
}
