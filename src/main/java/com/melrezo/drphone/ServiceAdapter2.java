/*
 * Lists services from a JSON array as tiles with a title and an image fetched through Volley. Each
 * bind cancels any request left on the ImageView's tag by an earlier bind, tags the new request,
 * shows a placeholder and queues the request. A tile's tag therefore holds the request from its
 * most recent complete bind. Tapping a tile opens MyActivityServiceDetail with that service's JSON
 * text.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

public final class ServiceAdapter2 extends RecyclerView.Adapter {


    Context context;
    JSONArray services;

    public ServiceAdapter2(Context context, JSONArray services) {
        this.context = context;
        this.services = services;
    }

    @Override
    public int getItemCount() {
        // services must be non-null, since its length is read directly.
        return services.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ServiceViewHolder serviceViewHolder = (ServiceViewHolder) holder;

        try {
            JSONObject service = services.getJSONObject(position);
            String serviceName = service.get(AppConstants.values[27]) + "";

            // The value under values[22] is read here as a JSON object, not an array, and handed
            // whole to getImageUrl; a missing or non-object value throws, and the catch skips the
            // rest of the bind.
            JSONObject serviceImages = service.getJSONObject(AppConstants.values[22]);
            String imageUrl = AppUtils.getInstance().getImageUrl (context, serviceImages);

            // A maximum width and height of 0, 0 tell Volley to decode the bitmap at its full
            // size.
            ImageRequest imageRequest = new ImageRequest(imageUrl,

                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            serviceViewHolder.image.setImageBitmap(response);
                        }

                    }, 0, 0, null,
                    new Response.ErrorListener() {
                        public void onErrorResponse(VolleyError error) {
                            // On failure the tile keeps the loading image rather than a blank
                            // view.
                            serviceViewHolder.image.setImageResource(R.drawable.image_loading);
                        }
                    });
            // A tile bound again cancels its earlier service's image and shows the placeholder
            // until its own image comes.
            if (serviceViewHolder.image.getTag() instanceof ImageRequest) {
                ((ImageRequest) serviceViewHolder.image.getTag()).cancel();
            }
            // The tag is set before queueing so that a quick rebind finds this request and cancels
            // it; Volley does not deliver a cancelled request's response, which keeps a late image
            // off a reused tile.
            serviceViewHolder.image.setTag(imageRequest);
            serviceViewHolder.image.setImageResource(R.drawable.image_loading);
            RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(imageRequest);

            serviceViewHolder.title.setText(serviceName);

            serviceViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    HashMap map = new HashMap();

                    try {
                        // Sends the service's JSON text as read at tap time, using the position
                        // captured at bind time.
                        map.put(AppConstants.values[29], services.get(position) + "");
                        AppUtils.getInstance().openActivity(context, MyActivityServiceDetail.class, map);
                    } catch (Exception e) {
                    }
                }
            });
        }catch (Exception e)
        {
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_main_services, null);

        // create ViewHolder

        return new ServiceViewHolder(itemLayoutView);

    }

    public static final class ServiceViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        ImageView image;

        public ServiceViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            title = (TextView) itemLayoutView.findViewById(R.id.tv_main_service_title);
            image = (ImageView) itemLayoutView.findViewById(R.id.iv_main_service);
        }
    }
}
