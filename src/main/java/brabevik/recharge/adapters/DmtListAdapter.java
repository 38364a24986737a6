/*
 * Shows transfer records in a RecyclerView. Each row is inflated from inflate_dmt_transfer and
 * handed to DmtListViewHolder.setValues with its DmtTransferData and the context, which is needed
 * to look up the status colour.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import brabevik.recharge.R;
import brabevik.recharge.model.DmtTransferData;

public class DmtListAdapter extends RecyclerView.Adapter<DmtListViewHolder> {
    Context context;
    private ArrayList<DmtTransferData> dmtTransfers;
    private LayoutInflater layoutInflater;

    public DmtListAdapter(Context ctx,ArrayList<DmtTransferData> transferData){
        this.dmtTransfers = transferData;
        this.context = ctx;
        // The inflater is built once from the context and reused for every row.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public DmtListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.inflate_dmt_transfer, parent, false);
        return new DmtListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DmtListViewHolder holder, int position) {
        DmtTransferData dmtTransferData = dmtTransfers.get(position);
        holder.setValues(context, dmtTransferData);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown instead of failing.
        return dmtTransfers != null ? dmtTransfers.size() : 0;
    }
}
