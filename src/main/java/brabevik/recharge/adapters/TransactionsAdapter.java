/*
 * Lists recent recharge transactions in a RecyclerView, one row per TransactionsRecharge, with the
 * amount shown as currency in the en-IN locale. Rows come from inflate_last_transaction and are
 * held by the inner TransactionHolder. onBindViewHolder copies the record's fields into the holder
 * and uses the status text to decide both the status color and whether the complaint button shows.
 * Every row's button shares the click listener passed in, and each button carries its own record
 * as the view tag.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

import brabevik.recharge.R;
import brabevik.recharge.model.TransactionsRecharge;

public class TransactionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<TransactionsRecharge> transactionsRecharges;
    private Context ctx;
    /**
     * One currency formatter is built in the constructor and reused for every row, rather than
     * created on each bind.
     */
    NumberFormat numberFormat;
    /**
     * Set on each visible complaint button; the handler can read the clicked row's record from the
     * view with getTag.
     */
    View.OnClickListener onClickListener;

    public TransactionsAdapter(List<TransactionsRecharge> transactionsRecharges, Context ctx, View.OnClickListener onClickListener) {
        this.transactionsRecharges = transactionsRecharges;
        this.ctx = ctx;
        this.onClickListener = onClickListener;
        this.numberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_last_transaction, parent,
                false);

        return new TransactionHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransactionsRecharge transactionsRecharge = transactionsRecharges.get(position);

        // The cast holds because onCreateViewHolder only creates TransactionHolder.
        TransactionHolder transactionHolder = (TransactionHolder) holder;
        transactionHolder.lblStatus.setText(transactionsRecharge.STAT);
        transactionHolder.lblDate.setText(transactionsRecharge.DT);
        transactionHolder.lblMobileNumber.setText(transactionsRecharge.MOB);
        // AMT goes through the currency formatter, so it shows with the locale's currency symbol
        // and digit grouping rather than as raw text.
        transactionHolder.lblAmount.setText(numberFormat.format(transactionsRecharge.AMT));

        transactionHolder.lblId.setText(transactionsRecharge.OPERATOR_ID);

        // An empty or null RC_ID clears lblVmrId, so a recycled row shows no earlier id.
        if(!TextUtils.isEmpty(transactionsRecharge.RC_ID)) {
            transactionHolder.lblVmrId.setText(transactionsRecharge.RC_ID);
        } else {
            transactionHolder.lblVmrId.setText("");
        }

        transactionHolder.lblProvider.setText(transactionsRecharge.PROVIDER);

        // The test ignores case, so "Error" or "failure" also turn red. STAT must not be null,
        // since equalsIgnoreCase is called on it. Both branches set a color, so a recycled row
        // never keeps an earlier color.
        if (transactionsRecharge.STAT.equalsIgnoreCase("ERROR") || transactionsRecharge.STAT.equalsIgnoreCase("FAILURE")) {
            transactionHolder.lblStatus.setTextColor(ContextCompat.getColor(ctx, R.color.red_300));
        } else {
            transactionHolder.lblStatus.setTextColor(ContextCompat.getColor(ctx, R.color.green));
        }

        // The same test hides the complaint button. Only rows whose status is neither ERROR nor
        // FAILURE get the tag and listener. A hidden recycled button may still carry an older tag,
        // but it cannot be clicked while GONE.
        if (transactionsRecharge.STAT.equalsIgnoreCase("ERROR") || transactionsRecharge.STAT.equalsIgnoreCase("FAILURE")) {
            transactionHolder.btnBookComplaint.setVisibility(View.GONE);
        } else {
            transactionHolder.btnBookComplaint.setVisibility(View.VISIBLE);
            transactionHolder.btnBookComplaint.setTag(transactionsRecharge);
            transactionHolder.btnBookComplaint.setOnClickListener(onClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return transactionsRecharges.size();
    }

    class TransactionHolder extends RecyclerView.ViewHolder {
        TextView lblDate, lblStatus, lblMobileNumber, lblAmount, lblId, lblVmrId, lblProvider;
        Button btnBookComplaint;

        public TransactionHolder(View itemView) {
            super(itemView);

            lblDate = itemView.findViewById(R.id.lblDate);
            lblStatus = itemView.findViewById(R.id.lblStatus);
            lblMobileNumber = itemView.findViewById(R.id.lblMobileNumber);
            lblAmount = itemView.findViewById(R.id.lblAmount);
            lblId = itemView.findViewById(R.id.lblId);
            lblVmrId = itemView.findViewById(R.id.lblVmrId);
            lblProvider = itemView.findViewById(R.id.lblProvider);
            btnBookComplaint = itemView.findViewById(R.id.btnBookComplaint);
        }
    }
}
