/*
 * Shows products from a JSON array as rows with a name, a price and one image chosen by screen
 * density. Tapping a row opens the product detail screen with the whole product object passed as
 * JSON text, so that screen reads its own fields from it. The adapter keeps no per-row state
 * beyond the array and the position each listener captures.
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

public final class ProductAdapter extends RecyclerView.Adapter {
    Context context;
    JSONArray products;

    public ProductAdapter(Context context, JSONArray productArray) {
        this.context = context;
        this.products = productArray;
    }

    public final int getItemCount() {
        return products.length();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProductHolder myHolder = (ProductHolder) holder;
        try {
            final JSONObject productDetail = products.getJSONObject(position);
            // Only the first image of the array is used; a missing or empty array gives no URL, so
            // the row shows the loading image and is still bound.
            JSONArray images = productDetail.optJSONArray(AppConstants.values[22]);
            JSONObject imageObject = images != null && images.length() > 0 ? images.getJSONObject(0) : new JSONObject();
            // LDPI, MDPI and HDPI all read the URL under values[23], and any other density name
            // reads values[24]; optString yields an empty string when the key is absent.
            String densityUrl;
            if (AppUtils.getInstance().getDensityName(context).equals("LDPI")) {
                densityUrl = imageObject.optString(AppConstants.values[23]);
            } else if (AppUtils.getInstance().getDensityName(context).equals("MDPI")) {
                densityUrl = imageObject.optString(AppConstants.values[23]);
            } else if (AppUtils.getInstance().getDensityName(context).equals("HDPI")) {
                densityUrl = imageObject.optString(AppConstants.values[23]);
            } else {
                densityUrl = imageObject.optString(AppConstants.values[24]);
            }
            // get throws when the name key is missing, which skips the rest of this row's binding,
            // including its image and click listener.
            String name = "";
            // Concatenating with "" gives the text "null" for a JSON null, so only a missing price
            // or a truly empty string reaches the N/A fallback below.
            name += productDetail.get(AppConstants.values[27]);

            String price = "";
            price += productDetail.optString(AppConstants.values[36]);

            myHolder.title.setText(name);
            // For example, a price of "250" is shown as written.
            if (!price.equals("")) {
                myHolder.price.setText(price);
            } else {
                myHolder.price.setText("N/A");
            }
            AppUtils.getInstance().loadImage(context, densityUrl, myHolder.image);

            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try{
                        HashMap<String, String> dataSet = new HashMap<>();
                        // The whole product object at the captured position goes across as its
                        // JSON text under one key.
                        dataSet.put(AppConstants.values[20], ""+products.get(position));
                        AppUtils.getInstance().openActivity(context, MyActivityProductDetail.class, dataSet);
                    }catch (Exception ex){}
                }
            });
        } catch (Exception ex) {
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout_ attributes in the layout are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_home_products, null);
        return new ProductHolder(view);
    }

    /**
     * Holds the image, name and price views, found once per created row.
     */
    public static final class ProductHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView price;

        public ProductHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_home_product);
            title = (TextView) itemView.findViewById(R.id.tv_home_product_title);
            price = (TextView) itemView.findViewById(R.id.tv_product_price);
        }
    }
}
