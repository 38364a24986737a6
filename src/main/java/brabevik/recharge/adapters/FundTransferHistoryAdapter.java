/*
 * Lists fund transfers, one row per FundTransferData, showing date, sender and receiver names and
 * mobile numbers, and the amount. Rows are inflated from inflate_fund_transfer_history into a
 * FundTransferHolder that looks up its six labels once; onBindViewHolder then copies the record's
 * fields into them, adding a rupee prefix to the amount.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import brabevik.recharge.R;
import brabevik.recharge.model.FundTransferData;

public class FundTransferHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<FundTransferData> fundTransferDatas;
    private Context context;
    NumberFormat numberFormat;

    public FundTransferHistoryAdapter(List<FundTransferData> fundTransferDatas, Context context) {
        this.fundTransferDatas = fundTransferDatas;
        this.context = context;
        numberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_fund_transfer_history, parent, false);
        return new FundTransferHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FundTransferData reportData = fundTransferDatas.get(position);
        // The cast holds because onCreateViewHolder only creates FundTransferHolder instances.
        FundTransferHolder fundTransferHolder = (FundTransferHolder) holder;

        fundTransferHolder.lblDate.setText(reportData.Date);
        fundTransferHolder.lblToMobile.setText(reportData.ToMob);
        // The amount is shown as text after a fixed prefix: an Amount of 500 becomes "Rs. 500",
        // without currency formatting.
        fundTransferHolder.lblAmount.setText("Rs. " + reportData.Amount);
        fundTransferHolder.lblFromMobile.setText(reportData.FromMob);
        fundTransferHolder.lblFrom.setText(reportData.FromUser);
        fundTransferHolder.lblTo.setText(reportData.ToUser);
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list must be non-null when the adapter is shown.
        return fundTransferDatas.size();
    }

    /**
     * Looks up the row's labels once so that each bind only sets their text.
     */
    class FundTransferHolder extends RecyclerView.ViewHolder{

        TextView lblFrom,lblTo,lblToMobile,lblFromMobile,lblAmount,lblDate;

        public FundTransferHolder(View itemView) {
            super(itemView);
            lblFrom = itemView.findViewById(R.id.lblFrom);
            lblTo = itemView.findViewById(R.id.lblTo);
            lblToMobile = itemView.findViewById(R.id.lblToMobile);
            lblFromMobile = itemView.findViewById(R.id.lblFromMobile);
            lblAmount = itemView.findViewById(R.id.lblAmount);
            lblDate = itemView.findViewById(R.id.lblDate);
        }
    }
}
