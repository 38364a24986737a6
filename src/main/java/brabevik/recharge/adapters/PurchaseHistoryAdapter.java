/*
 * Lists credit purchase records, one row per CreditHistory, showing a serial number, sender,
 * receiver, amount and date. Rows are inflated from inflate_purchase_history_new into a
 * CreditHistoryHolder that looks up its five labels once, and onBindViewHolder writes the record's
 * fields into them with short text prefixes.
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
import brabevik.recharge.model.CreditHistory;

public class PurchaseHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CreditHistory> creditHistories;
    private Context ctx;
    NumberFormat numberFormat;

    public PurchaseHistoryAdapter(List<CreditHistory> creditHistories, Context ctx) {
        this.creditHistories = creditHistories;
        this.ctx = ctx;
        numberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_purchase_history_new, parent, false);
        return new CreditHistoryHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CreditHistory creditHistory = creditHistories.get(position);
        // The cast holds because onCreateViewHolder only creates CreditHistoryHolder instances.
        CreditHistoryHolder creditHistoryHolder = (CreditHistoryHolder) holder;
        creditHistoryHolder.lblSNo.setText(creditHistory.SNo);
        creditHistoryHolder.lblFromUser.setText("From: " + creditHistory.FromUser);
        creditHistoryHolder.lblToUser.setText("To: " + creditHistory.ToUser);
        // The amount is joined to a fixed prefix without a space or currency formatting: an Amount
        // of 250 shows as "Amount: Rs.250".
        creditHistoryHolder.lblAmount.setText("Amount: Rs." + creditHistory.Amount);
        creditHistoryHolder.lblDate.setText(creditHistory.Date);
    }

    @Override
    public int getItemCount() {
        // There is no null check, so the list must be non-null when the adapter is shown.
        return creditHistories.size();
    }

    /**
     * Caches the row's labels so that each bind only sets their text.
     */
    class CreditHistoryHolder extends RecyclerView.ViewHolder {

        TextView lblSNo, lblFromUser, lblToUser, lblAmount, lblDate;

        public CreditHistoryHolder(View itemView) {
            super(itemView);
            lblSNo = itemView.findViewById(R.id.lblSNo);
            lblFromUser = itemView.findViewById(R.id.lblFromUser);
            lblToUser = itemView.findViewById(R.id.lblToUser);
            lblAmount = itemView.findViewById(R.id.lblAmount);
            lblDate = itemView.findViewById(R.id.lblDate);
        }
    }
}
