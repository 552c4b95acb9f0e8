/*
 * Binds each JSON shop entry to a row showing its name and address, and shares the selection with
 * MyActivityFindUs through that activity's selectedPosition, destLat and destLng fields. A tap
 * stores the position and coordinates on the activity, rebinds every row so only the chosen one is
 * tinted, and then asks the activity to close the list and show the shop's card.
 */
package com.melrezo.drphone;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The find-us list of shops; tapping a row selects that shop as a marker tap does.
 */
public final class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.LocationHolder> {

    private MyActivityFindUs activity;
    private JSONArray locations;

    public LocationListAdapter(MyActivityFindUs activity, JSONArray locations) {
        this.activity = activity;
        this.locations = locations;
    }

    @Override
    public int getItemCount() {
        return locations.length();
    }

    @Override
    public LocationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_location_list, parent, false);
        return new LocationHolder(view);
    }

    @Override
    public void onBindViewHolder(LocationHolder holder, final int position) {
        try {
            final JSONObject location = locations.getJSONObject(position);
            // Prepending "" turns any JSON value into text, so a number prints as digits and a
            // JSON null as "null"; a missing key throws, and the catch leaves the row unfilled.
            holder.title.setText("" + location.get(AppConstants.values[27]));
            holder.address.setText("" + location.get(AppConstants.values[60]));
            // Rows are reused, so both colours are set on every bind; only the row matching the
            // activity's selectedPosition gets the grey tint.
            holder.itemView.setBackgroundResource(position == activity.selectedPosition
                    ? R.color.color_gray_transparent : R.color.color_transparent);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The position is stored before notifyDataSetChanged rebinds all rows, so
                        // the tint moves to this row immediately.
                        activity.selectedPosition = position;
                        // Coordinates are parsed from their text form, so both JSON numbers and
                        // numeric strings work; any other text throws, and the remaining steps are
                        // skipped.
                        activity.destLat = Double.parseDouble("" + location.get(AppConstants.values[58]));
                        activity.destLng = Double.parseDouble("" + location.get(AppConstants.values[59]));
                        notifyDataSetChanged();
                        // Hides the list, then shows the shop's card.
                        activity.toggleLocationList();
                        activity.showLocationDetails("" + location.get(AppConstants.values[27]),
                                "" + location.get(AppConstants.values[60]),
                                "" + location.get(AppConstants.values[16]),
                                "" + location.get(AppConstants.values[61]));
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    static final class LocationHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView address;

        LocationHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_location_list_title);
            address = (TextView) itemView.findViewById(R.id.tv_location_list_address);
        }
    }
}
