/*
 * Lists payment requests from the Results list inside one PaymentReportData. Each row shows the
 * ids, a currency-formatted amount, pay mode, request and update dates, and a status reduced to
 * two labels. Rows are inflated from inflate_payment_report into a PaymentReportHolder that looks
 * up its labels once.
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
import java.util.Locale;

import brabevik.recharge.R;
import brabevik.recharge.model.PaymentReportData;

public class PaymentReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
  private PaymentReportData paymentReportData;
  private Context context;
  NumberFormat numberFormat;
  
  public PaymentReportAdapter(PaymentReportData paymentReportData, Context context) {
    this.paymentReportData = paymentReportData;
    this.context = context;
    // One Indian English currency formatter is made per adapter and reused for every row.
    numberFormat = NumberFormat.getCurrencyInstance(new Locale("en", "in"));
  }
  
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
                                  .inflate(R.layout.inflate_payment_report, parent, false);
    return new PaymentReportHolder(itemView);
  }
  
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The rows come from paymentReportData.Results, which must be non-null here and in
    // getItemCount.
    PaymentReportData.Results result = paymentReportData.Results.get(position);
    PaymentReportHolder paymentReportHolder = (PaymentReportHolder) holder;
    
    paymentReportHolder.lblID.setText(result.ID);
    paymentReportHolder.lblRefId.setText(result.REF_ID);
    paymentReportHolder.lblAmount.setText(numberFormat.format(result.AMOUNT));
    paymentReportHolder.lblPayMode.setText(result.PAY_MODE);
    paymentReportHolder.lblReqDate.setText(result.REQ_DATE);
    paymentReportHolder.lblUpdatedDate.setText(result.UPDATED_ON);
    // Only REJECTED, in any case, shows red "Rejected"; any other value, such as "APPROVED", shows
    // green "Success". STATUS must be non-null. Both branches set text and colour, so a recycled
    // row keeps neither from its last item.
    if ((result.STATUS.equalsIgnoreCase("REJECTED"))) {
      paymentReportHolder.lblStatus.setText("Rejected");
      paymentReportHolder.lblStatus.setTextColor(ContextCompat.getColor(context, R.color.red_300));
    }
    else {
      paymentReportHolder.lblStatus.setText("Success");
      paymentReportHolder.lblStatus.setTextColor(ContextCompat.getColor(context, R.color.green));
    }
  }
  
  @Override
  public int getItemCount() {
    // The row count is the size of Results, matching the index used in onBindViewHolder.
    return paymentReportData.Results.size();
  }
  
  class PaymentReportHolder extends RecyclerView.ViewHolder {
    
    TextView lblAmount, lblStatus, lblPayMode, lblID, lblRefId, lblReqDate, lblUpdatedDate;
    
    public PaymentReportHolder(View itemView) {
      super(itemView);
      lblAmount = itemView.findViewById(R.id.lblAmount);
      lblStatus = itemView.findViewById(R.id.lblStatus);
      lblPayMode = itemView.findViewById(R.id.lblPayMode);
      lblID = itemView.findViewById(R.id.lblID);
      lblRefId = itemView.findViewById(R.id.lblRefId);
      lblReqDate = itemView.findViewById(R.id.lblReqDate);
      lblUpdatedDate = itemView.findViewById(R.id.lblUpdatedDate);
    }
  }
}
