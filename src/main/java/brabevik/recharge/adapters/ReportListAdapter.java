/*
 * Shows a list of DmtReportData records in a RecyclerView, one row per record. Rows are inflated
 * from inflate_report_list and wrapped in ReportViewHolder, which fills the labels. This adapter
 * only looks up the record by position and passes it, with the context, to the holder.
 */
package brabevik.recharge.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import brabevik.recharge.R;
import brabevik.recharge.model.DmtReportData;

public class ReportListAdapter extends RecyclerView.Adapter<ReportViewHolder> {

    private Context context;
    private LayoutInflater layoutInflater;
    private ArrayList<DmtReportData> dmtReportDatas;

    public ReportListAdapter(Context context, ArrayList<DmtReportData> dmtReportDatas) {
        this.context = context;
        this.dmtReportDatas = dmtReportDatas;
        // The inflater is built once from the context and reused for every row.
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.inflate_report_list, parent, false);
        return new ReportViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        holder.setValues(context, dmtReportDatas.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView never asks to bind a position from
        // it.
        return dmtReportDatas != null ? dmtReportDatas.size() : 0;
    }
}
