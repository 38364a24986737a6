/*
 * Holds the views of one beneficiary row and binds a TransactionData record to them. The
 * constructor looks up the six labels and two buttons once. setValues then writes the record's
 * fields and a verified flag, and stores tags that let the shared click listener tell which record
 * was pressed.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import brabevik.recharge.R;
import brabevik.recharge.model.TransactionData;

public class BeneficeryViewHolder extends RecyclerView.ViewHolder {
    private TextView lblAccountHolderName, lblAccountNO, lblIFSCCode, lblBankName, lblMobileNo, lblStatus;
    private Button btnTransfer,btnDelete;

    public BeneficeryViewHolder(View itemView) {
        super(itemView);
        lblAccountHolderName = itemView.findViewById(R.id.lblAccountHolderName);
        lblAccountNO = itemView.findViewById(R.id.lblAccountNO);
        lblIFSCCode = itemView.findViewById(R.id.lblIFSCCode);
        lblBankName= itemView.findViewById(R.id.lblBankName);
        lblMobileNo = itemView.findViewById(R.id.lblMobileNo);
        lblStatus = itemView.findViewById(R.id.lblStatus);

        btnTransfer = itemView.findViewById(R.id.btnTransfer);
        btnDelete = itemView.findViewById(R.id.btnDelete);

    }

    /**
     * Binds a row and tags its buttons: it fills the text fields and hands the shared listener to
     * both buttons.
     */
    void setValues(TransactionData transactionData,int position,
                 View.OnClickListener onClick,Context ctx){
        lblAccountHolderName.setText(transactionData.name);
        lblAccountNO.setText(transactionData.account);
        lblIFSCCode.setText(transactionData.ifsc);
        lblBankName.setText(transactionData.bank);
        lblMobileNo.setText(transactionData.mobile);

        // Any non-empty status counts as verified, whatever its text; a null or empty status shows
        // NOT VERIFIED in red.
        if (!TextUtils.isEmpty(transactionData.status)){
            lblStatus.setText("VERIFIED");
            lblStatus.setTextColor(ContextCompat.getColor(ctx,R.color.green));
        }
        else {
            lblStatus.setText("NOT VERIFIED");
            lblStatus.setTextColor(ContextCompat.getColor(ctx,R.color.red_300));
        }
        // Both buttons get the same listener, so it must tell them apart by the clicked view and
        // read the record from the tags set below.
        btnTransfer.setOnClickListener(onClick);
        btnDelete.setOnClickListener(onClick);

        // View ids serve only as tag keys and don't match the value stored: on the transfer
        // button, btnDelete holds the IFSC code, lblAccountNO the id, lblIFSCCode the mobile
        // number, lblBankName the name and lblStatus the account. A listener must read with
        // exactly these keys.
        btnTransfer.setTag(R.id.btnDelete,transactionData.ifsc);
        btnTransfer.setTag(R.id.lblAccountNO,transactionData.id);
        btnTransfer.setTag(R.id.lblIFSCCode, transactionData.mobile);
        btnTransfer.setTag(R.id.lblBankName,transactionData.name);
        btnTransfer.setTag(R.id.lblStatus,transactionData.account);
        // The delete button carries the record id under lblMobileNo and the adapter position,
        // boxed as an Integer, under lblAccountHolderName.
        btnDelete.setTag(R.id.lblMobileNo,transactionData.id);
        btnDelete.setTag(R.id.lblAccountHolderName,position);
    }
}
