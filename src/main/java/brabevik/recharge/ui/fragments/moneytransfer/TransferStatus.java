/*
 * Shows the result of a fund transfer from the Bundle built by ShowBeneficeryDetails: status text,
 * name, amount, closing balance and operator id, each set only when its key is present. The
 * "message" value also picks the icon: exactly "Success" gives the success drawable, exactly
 * "pending" the pending one, and anything else keeps the layout's default. OK leaves by popping
 * the back stack.
 */
package brabevik.recharge.ui.fragments.moneytransfer;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import brabevik.recharge.R;
import brabevik.recharge.app.FragmentParent;

public class TransferStatus extends FragmentParent implements View.OnClickListener {
    private Button btnOk;
    private View rootView;
    private TextView lblStatus, lblName, lblAmount, lblClosingBalance, lblOprId;
    private ImageView imgStatus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_transfer_status, container, false);
        setHasOptionsMenu(true);
        init();
        return rootView;
    }

    private void init() {
        setupToolbar(getAppCompatActivity(), "Transaction details");
        lblStatus = rootView.findViewById(R.id.lblStatus);
        lblName = rootView.findViewById(R.id.lblName);
        lblAmount = rootView.findViewById(R.id.lblAmount);
        lblClosingBalance = rootView.findViewById(R.id.lblClosingBalance);
        lblOprId = rootView.findViewById(R.id.lblOprId);
        btnOk = rootView.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(this);
        imgStatus = rootView.findViewById(R.id.imgStatus);
        // Without arguments every label keeps the text it was inflated with.
        if (getArguments() != null) {
            if (getArguments().containsKey("message")) {
                lblStatus.setText(getArguments().getString("message"));
                // The comparison is case-sensitive and matches the fixed strings the sender
                // stores, not the server's message text.
                if(getArguments().getString("message").equals("Success")){
                    imgStatus.setImageResource(R.drawable.ic_status_success);
                }else if(getArguments().getString("message").equals("pending")){
                    imgStatus.setImageResource(R.drawable.ic_action_pending);
                }
            }
            if (getArguments().containsKey("name")) {
                lblName.setText(getArguments().getString("name"));
            }
            if (getArguments().containsKey("amount")) {
                lblAmount.setText(getArguments().getString("amount"));
            }
            if (getArguments().containsKey("closinging_bal")) {
                lblClosingBalance.setText(getArguments().getString("closinging_bal"));
            }
            if (getArguments().containsKey("opr_id")) {
                lblOprId.setText(getArguments().getString("opr_id"));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnOk:
                // Pops the back stack, so the screen shown next is whatever the transaction that
                // added this fragment replaced.
                getFragmentManager().popBackStack();
                break;
        }
    }
}
