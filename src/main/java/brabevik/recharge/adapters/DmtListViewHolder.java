/*
 * Holds the eight labels of one transfer row and fills them from a DmtTransferData, colouring the
 * status by its value.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import brabevik.recharge.R;
import brabevik.recharge.model.DmtTransferData;

public class DmtListViewHolder extends RecyclerView.ViewHolder{
    private TextView lblStatus,lblDate,lblFromTo,lblBeneficery,lblImpsId,lblAmount,lblNewBalance,lblOldBalance;


    public DmtListViewHolder(View itemView) {
        super(itemView);
        lblStatus = itemView.findViewById(R.id.lblStatus);
        lblDate = itemView.findViewById(R.id.lblDate);
        lblFromTo = itemView.findViewById(R.id.lblFromTo);
        lblBeneficery = itemView.findViewById(R.id.lblBeneficery);
        lblImpsId = itemView.findViewById(R.id.lblImpsId);
        lblAmount = itemView.findViewById(R.id.lblAmount);
        lblNewBalance = itemView.findViewById(R.id.lblNewBalance);
        lblOldBalance = itemView.findViewById(R.id.lblOldBalance);
    }

    void setValues(Context ctx,DmtTransferData dmtTransferData){
        // The match is exact and case-sensitive: "SUCCESS" is green, "FAILURE" red, and any other
        // value, such as "success" or "PENDING", blue. Status must be non-null. Each branch sets
        // both text and colour, so a recycled row never keeps the last row's colour.
        if (dmtTransferData.Status.equals("SUCCESS")){
            lblStatus.setText(dmtTransferData.Status);
            lblStatus.setTextColor(ctx.getResources().getColor(R.color.green));
        }
        else if (dmtTransferData.Status.equals("FAILURE")){
            lblStatus.setText(dmtTransferData.Status);
            lblStatus.setTextColor(ctx.getResources().getColor(R.color.red_300));
        }
        else {
            lblStatus.setText(dmtTransferData.Status);
            lblStatus.setTextColor(ctx.getResources().getColor(R.color.blue_400));
        }
        // The remaining fields are copied unchanged, so dates and amounts show as they are stored.
        lblDate.setText(dmtTransferData.Date);
        lblFromTo.setText(dmtTransferData.From_To);
        lblBeneficery.setText(dmtTransferData.Beneficiary);
        lblImpsId.setText(dmtTransferData.IMPS_ID);
        lblAmount.setText(dmtTransferData.Amount);
        lblNewBalance.setText(dmtTransferData.New_Balance);
        lblOldBalance.setText(dmtTransferData.Old_Balance);
    }
}
