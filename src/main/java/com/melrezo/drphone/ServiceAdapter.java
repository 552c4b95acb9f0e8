/*
 * Shows services from a JSON array as rows with a title and an image; a tap opens the service
 * detail screen with the whole service object passed as JSON text.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public final class ServiceAdapter extends RecyclerView.Adapter {
    Context context;
    JSONArray services;

    public ServiceAdapter(Context context, JSONArray services) {
        this.context = context;
        this.services = services;

    }

    public final int getItemCount() {
        return services.length();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ServiceHolder myHolder = (ServiceHolder) holder;

        // If the title or image lookup throws, the rest of this block is skipped, but the click
        // listener below is still attached because it sits outside the try.
        try {
            final JSONObject object = services.getJSONObject(position);
            String title = "";
            // Concatenating with "" turns the value into text, so a JSON null becomes "null".
            title += object.get(AppConstants.values[27]);
            JSONObject imageObject = object.getJSONObject(AppConstants.values[22]);
            String imageUrl = AppUtils.getInstance().getImageUrl(context, imageObject);

            AppUtils.getInstance().loadImage(context, imageUrl, myHolder.image);
            myHolder.title.setText(title);
        } catch (Exception ex) {}


        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                try {
                    HashMap<String, String> dataSet = new HashMap<>();
                    // services.get throws JSONException for a position outside the array, which
                    // brings up the unexpected error dialog instead of the detail screen.
                    dataSet.put(AppConstants.values[29], "" + services.get(position));
                    AppUtils.getInstance().openActivity(context, MyActivityServiceDetail.class, dataSet);
                } catch (JSONException e) {
                    new AlertMessageDialog(context,
                            "",
                            context.getString(R.string.unexpected_error))
                            .show();
                }
            }
        });
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout_ attributes in the layout are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_services, null);
        return new ServiceHolder(view);
    }

    /**
     * Holds the title and image views, found once per created row.
     */
    public static final class ServiceHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private ImageView image;

        public ServiceHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_service_title);
            image = (ImageView) itemView.findViewById(R.id.iv_home_service);
        }
    }
}
