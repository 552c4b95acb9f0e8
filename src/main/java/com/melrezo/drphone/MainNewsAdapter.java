/*
 * Lists news items from a JSON array, each row showing a Volley-loaded image, a description, a
 * date, a share button and a tap into the news detail screen. onBindViewHolder reads the item at
 * its position, starts the image request and keeps it in the image view's tag so a later bind of
 * the same view can cancel it, then wires both listeners with values read at bind time. The detail
 * screen gets the item's fields as a map of strings, including a nested array turned into text.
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

public final class MainNewsAdapter extends RecyclerView.Adapter {
    /**
     * Used for resource strings, image URL lookup and starting screens.
     */
    Context context;
    private JSONArray newsList;

    public MainNewsAdapter(Context context, JSONArray newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    public final int getItemCount() {
        // A null array counts as empty, so the list shows no rows.
        if (newsList == null) {
            return 0;
        } else {
            return newsList.length();
        }
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final MainNewsHolder mainNewsHolder = (MainNewsHolder) holder;
        try {
            // Any lookup that throws here jumps to the outer catch and ends binding, so a recycled
            // row keeps whatever text and listeners it held for its previous item.
            final JSONObject jsonObject = newsList.getJSONObject(position);
            JSONObject imageObject = jsonObject.getJSONObject(AppConstants.values[22]);
            final String imageUrl = AppUtils.getInstance().getImageUrl(context, imageObject);

            // Maximum width and height of 0 let Volley decode the bitmap at full size; on failure
            // the row shows the loading image.
            final ImageRequest imageRequest = new ImageRequest(
                    imageUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public final void onResponse(Bitmap response) {
                            mainNewsHolder.image.setImageBitmap(response);
                            // Fades the image to full opacity; this assumes the layout starts it
                            // transparent.
                            mainNewsHolder.image.animate().setDuration(300).alpha(1f).start();
                        }
                    },
                    0,
                    0,
                    null,
                    new Response.ErrorListener() {
                        @Override
                        public final void onErrorResponse(VolleyError error) {
                            mainNewsHolder.image.setImageResource(R.drawable.image_loading);
                        }
                    });

            // A row bound again cancels its earlier item's image and shows the placeholder until
            // its own image comes.
            if (mainNewsHolder.image.getTag() instanceof ImageRequest) {
                ((ImageRequest) mainNewsHolder.image.getTag()).cancel();
            }
            mainNewsHolder.image.setTag(imageRequest);
            mainNewsHolder.image.setImageResource(R.drawable.image_loading);
            // The request joins the queue held by RequestManager, which is given the application
            // context rather than the adapter's context.
            RequestManager.getInstance(context.getApplicationContext()).addToRequestQueue(imageRequest);

            // String.valueOf turns a JSON null into the text "null", while a missing key makes get
            // throw.
            final String description = String.valueOf(jsonObject.get(AppConstants.values[27]));
            mainNewsHolder.description.setText(description);


            final String date = String.valueOf(jsonObject.get(AppConstants.values[51]));
            mainNewsHolder.date.setText(date);


            // Link and id are not shown in the row; they are kept for the share action and the
            // detail screen.
            final String link = String.valueOf(jsonObject.get(AppConstants.values[52]));
            final String newsId = String.valueOf(jsonObject.get(AppConstants.values[63]));

            // Sharing sends the description and the news id, not the link.
            mainNewsHolder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    AppUtils.getInstance().shareItem(context, description, newsId);
                }
            });

            mainNewsHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // The nested array is read only on tap; if it is missing, the row still
                        // shows in the list but tapping it brings up the unexpected error dialog
                        // instead of the detail screen.
                        JSONArray tempArray = jsonObject.getJSONArray(AppConstants.values[53]);
                        HashMap<String, String> dataSet = new HashMap<>();
                        dataSet.put(AppConstants.values[63], newsId);
                        dataSet.put(AppConstants.values[22], imageUrl);
                        dataSet.put(AppConstants.values[52], link);
                        dataSet.put(AppConstants.values[27], description);
                        dataSet.put(AppConstants.values[51], date);
                        // The array travels as its JSON text, since the map holds only strings.
                        dataSet.put(AppConstants.values[21], String.valueOf(tempArray));
                        AppUtils.getInstance().openActivity(context, MyActivityNewsDetail.class, dataSet);
                    } catch (Exception ex) {
                        new AlertMessageDialog(context, "", context.getString(R.string.unexpected_error)).show();
                    }
                }
            });

        } catch (Exception ex) {
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_news, parent, false);
        return new MainNewsHolder(view);
    }

    /**
     * Caches the four views of a news row, found once when the row is created.
     */
    public static final class MainNewsHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public ImageView shareButton;
        public TextView date;
        public TextView description;

        public MainNewsHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_main_news);
            shareButton = (ImageView) itemView.findViewById(R.id.iv_main_share);
            date = (TextView) itemView.findViewById(R.id.tv_main_news_date);
            description = (TextView) itemView.findViewById(R.id.tv_main_news_desc);
        }
    }
}
