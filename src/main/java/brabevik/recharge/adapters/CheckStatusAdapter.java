/*
 * Lists recharge transactions, one row per TransactionsRecharge, showing date, mobile number,
 * formatted amount, status, ids, provider and old and new balance. A status of ERROR or FAILURE
 * gives a failure icon and hides the complaint button. Any other status gives a success icon and a
 * visible complaint button that carries the item as its tag and calls the listener given to the
 * constructor.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import brabevik.recharge.R;
import brabevik.recharge.model.TransactionsRecharge;

public class CheckStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private List<TransactionsRecharge> transactionsRecharges;
    private Context ctx;
    NumberFormat numberFormat;
    private View.OnClickListener clickListener;

    public CheckStatusAdapter(List<TransactionsRecharge> transactionsRecharges, Context ctx
            , View.OnClickListener clickListener) {
        this.transactionsRecharges = transactionsRecharges;
        this.ctx = ctx;
        // One Indian English currency formatter is made per adapter and reused for every row's
        // amount.
        numberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_status_list_item, parent, false);
        return new TransactionHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransactionsRecharge rechargeItem = transactionsRecharges.get(position);
        // The cast holds because onCreateViewHolder only ever creates TransactionHolder instances.
        TransactionHolder transactionHolder = (TransactionHolder) holder;

        transactionHolder.lblDate.setText(rechargeItem.DT);
        transactionHolder.lblMobileNumber.setText(rechargeItem.MOB);
        transactionHolder.lblAmount.setText(numberFormat.format(rechargeItem.AMT));
        transactionHolder.lblStatus.setText(rechargeItem.STAT);
        transactionHolder.lblId.setText("ID: " + rechargeItem.OPERATOR_ID);
        transactionHolder.lblVmrId.setText("RC ID: " + rechargeItem.RC_ID);
        transactionHolder.lblProvider.setText("Provider: "+rechargeItem.PROVIDER);
        transactionHolder.lblOldBalance.setText("O.Bal: "+rechargeItem.OLD_BAL);
        transactionHolder.lblNewBalance.setText("N.Bal: "+rechargeItem.NEW_BAL);

        // Case is ignored, so "failure" or "Error" also count as failed. STAT must be non-null,
        // since equalsIgnoreCase is called on it.
        if (rechargeItem.STAT.equalsIgnoreCase("ERROR") | rechargeItem.STAT.equalsIgnoreCase("FAILURE")) {
            transactionHolder.imgStatus.setImageResource(R.drawable.ic_status_failure);
            // Hiding the button matters for recycled holders: one last used for a successful row
            // would otherwise keep its visible button and that row's tag.
            transactionHolder.btnBookComplaint.setVisibility(View.GONE);
        }
        else {
            transactionHolder.imgStatus.setImageResource(R.drawable.ic_status_success);
            transactionHolder.btnBookComplaint.setVisibility(View.VISIBLE);
            // The tag holds the whole item, so the listener reads the transaction from the clicked
            // view without needing the position.
            transactionHolder.btnBookComplaint.setTag(rechargeItem);
            transactionHolder.btnBookComplaint.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so the list must be non-null before the adapter is shown.
        return transactionsRecharges.size();
    }

    class TransactionHolder extends RecyclerView.ViewHolder{
        TextView lblDate,lblStatus,lblMobileNumber,lblAmount,lblId,lblVmrId,lblProvider,lblOldBalance,lblNewBalance;
        ImageView imgStatus;
        Button btnBookComplaint;

        public TransactionHolder(View itemView) {
            super(itemView);
            lblDate = itemView.findViewById(R.id.lblDate);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            lblMobileNumber = itemView.findViewById(R.id.lblMobileNumber);
            lblAmount = itemView.findViewById(R.id.lblAmount);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            lblId = itemView.findViewById(R.id.lblId);
            lblVmrId = itemView.findViewById(R.id.lblVMRId);
            btnBookComplaint = itemView.findViewById(R.id.btnBookComplaint);
            lblProvider = itemView.findViewById(R.id.lblProvider);
            lblOldBalance = itemView.findViewById(R.id.lblOldBalnce);
            lblNewBalance= itemView.findViewById(R.id.lblNewBalance);
            // The balance section is made visible when each holder is built, so every row shows
            // its old and new balance.
            itemView.findViewById(R.id.lnrBalanceInfo).setVisibility(View.VISIBLE);
        }
    }
}
