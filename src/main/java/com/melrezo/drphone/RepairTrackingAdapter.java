/*
 * Lists repair-tracking records from a JSON array as rows with invoice id, status label, product
 * name and date. Every field is read with optString, so a missing key shows as empty text instead
 * of ending the bind. Tapping a row opens MyActivityTrackingDetail with the whole record,
 * serialised as JSON text, under values[73].
 */
package com.melrezo.drphone;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RepairTrackingAdapter extends RecyclerView.Adapter {

    Context context;
    private JSONArray trackingItems;

    public RepairTrackingAdapter(Context context, JSONArray trackingItems) {
        this.context = context;
        this.trackingItems = trackingItems;
    }

    @Override
    public int getItemCount() {
        // A null array is shown as zero rows.
        if (trackingItems == null)
            return 0;
        return trackingItems.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RepairTrackingViewHolder viewHolder = (RepairTrackingViewHolder) holder;

        try {

            // Declared final so the click listener below can send this exact record. If the entry
            // at this position is not a JSON object, getJSONObject throws, and the catch leaves
            // the row as it was, with whatever text and listener it already had.
            final JSONObject root = trackingItems.getJSONObject(position);
            String invoiceId = root.optString(AppConstants.values[70]);
            String statusCode = root.optString(AppConstants.values[40]);
            String productName = root.optString(AppConstants.values[71]);
            String date = root.optString(AppConstants.values[72]);

            viewHolder.invoiceId.setText(invoiceId);

            // Only codes 1 to 3 have a label; any other code clears the recycled view's earlier
            // status text.
            if (statusCode.equals("1")) {
                // For example, "2" shows the done label. The code is compared as a string, so a
                // numeric 2 in the JSON also matches once optString converts it, while "02" does
                // not.
                viewHolder.status.setText(context.getString(R.string.fixing));
            } else if (statusCode.equals("2")) {
                viewHolder.status.setText(context.getString(R.string.done));
            } else if (statusCode.equals("3")) {
                viewHolder.status.setText(context.getString(R.string.picked_up));
            } else {
                viewHolder.status.setText("");
            }

            viewHolder.productName.setText(productName);
            viewHolder.date.setText(date);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    HashMap map = new HashMap();

                    // root + "" serialises the record with JSONObject.toString, so the detail
                    // screen gets the full record and not just its id.
                    map.put(AppConstants.values[73], root + "");

                    AppUtils.getInstance().openActivity(context, MyActivityTrackingDetail.class, map);

                }
            });

        } catch (JSONException e) {
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_repair_tracking, null);

        // create ViewHolder

        return new RepairTrackingViewHolder(itemLayoutView);

    }

    public static final class RepairTrackingViewHolder extends RecyclerView.ViewHolder {

        public TextView date;
        public TextView status;
        public TextView invoiceId;
        public TextView productName;

        public RepairTrackingViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            date = (TextView) itemLayoutView.findViewById(R.id.tv_tracking_date);
            status = (TextView) itemLayoutView.findViewById(R.id.tv_tracking_status);
            invoiceId = (TextView) itemLayoutView.findViewById(R.id.tv_tracking_invoice_id);
            productName = (TextView) itemLayoutView.findViewById(R.id.tv_tracking_product_name);
        }
    }
}
