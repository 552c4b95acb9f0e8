/*
 * Lists news items as rows with a title and an image, where a tap opens the news detail screen
 * with the item's fields passed as a map of strings. The image object is read in its own try, so
 * an item without one still gets its title and click bound.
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
import org.json.JSONObject;

import java.util.HashMap;

public final class NewsAdapter extends RecyclerView.Adapter {
    Context context;
    private JSONArray newsList;

    public NewsAdapter(Context context, JSONArray newsList) {
        this.context = context;
        this.newsList = newsList;
    }

    public final int getItemCount() {
        return newsList.length();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NewsHolder myHolder = (NewsHolder) holder;
        try {
            final JSONObject jsonObject = newsList.getJSONObject(position);
            String imageUrl = "";
            // A missing image object is caught here, leaving imageUrl empty so the title and
            // listener are still bound.
            try {
                JSONObject imageObject = jsonObject.getJSONObject(AppConstants.values[22]);
                imageUrl = AppUtils.getInstance().getImageUrl(context, imageObject);
            } catch (Exception ex) {
            }
            String title = String.valueOf(jsonObject.get(AppConstants.values[27]));
            myHolder.title.setText(title);


            // loadImage is called even when no URL was found.
            AppUtils.getInstance().loadImage(context, imageUrl, myHolder.image);

            final String link = String.valueOf(jsonObject.get(AppConstants.values[52]));
            final String id = String.valueOf(jsonObject.get(AppConstants.values[63]));
            // Copied into a final local so the click listener can use it; imageUrl itself is
            // reassigned above and so cannot be captured.
            final String imageString = imageUrl;
            final String date = String.valueOf(jsonObject.get(AppConstants.values[51]));
            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        // The nested array is read only on tap; if it is missing, tapping shows
                        // the unexpected error dialog rather than opening the detail screen, and
                        // otherwise it is passed as its JSON text.
                        JSONArray tempArray = jsonObject.getJSONArray(AppConstants.values[53]);
                        HashMap<String, String> dataSet = new HashMap<>();
                        dataSet.put(AppConstants.values[63], id);
                        dataSet.put(AppConstants.values[22], imageString);
                        dataSet.put(AppConstants.values[52], link);
                        dataSet.put(AppConstants.values[27], title);
                        dataSet.put(AppConstants.values[21], String.valueOf(tempArray));
                        dataSet.put(AppConstants.values[51], date);
                        AppUtils.getInstance().openActivity(context, MyActivityNewsDetail.class, dataSet);
                    } catch (Exception ex) {
                        new AlertMessageDialog(
                                context,
                                "",
                                context.getString(R.string.unexpected_error)
                        ).show();
                    }
                }
            });


        } catch (Exception ex) {
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout_ attributes in the layout are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_news, null);
        return new NewsHolder(view);
    }

    /**
     * Finds the image and title views once per created row.
     */
    public static final class NewsHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private TextView title;

        public NewsHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_news);
            title = (TextView) itemView.findViewById(R.id.tv_news_title);
        }
    }
}
