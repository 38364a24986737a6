/*
 * Shows a list of beneficiary records in a RecyclerView. Each row is inflated from
 * inflate_beneficery_details and filled by BeneficeryViewHolder.setValues, which gets the row's
 * record, its position and the one click listener passed to the constructor, so that listener
 * serves the buttons of every row.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import brabevik.recharge.R;
import brabevik.recharge.model.TransactionData;

public class BeneficeryListAdapter extends RecyclerView.Adapter<BeneficeryViewHolder>{
    ArrayList<TransactionData> lstBenData;
    View.OnClickListener onClick;
    LayoutInflater layoutInflater;
    Context ctxt;

    public BeneficeryListAdapter(ArrayList<TransactionData> lstBenData,
                                 Context ctx,
                                 View.OnClickListener onClick) {
        this.lstBenData = lstBenData;
        this.ctxt = ctx;
        this.onClick = onClick;
        // The inflater is built once from the given context and reused for every row that is
        // created.
        layoutInflater = LayoutInflater.from(ctxt);
    }

    @Override
    public BeneficeryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.inflate_beneficery_details, parent, false);
        return new BeneficeryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BeneficeryViewHolder holder, int position) {
        // The holder may be recycled from another position, so setValues is run again on each
        // bind.
        TransactionData transactionData = lstBenData.get(position);
        holder.setValues(transactionData, position, onClick, ctxt);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return lstBenData != null ? lstBenData.size() : 0;
    }
}
