/*
 * Lists related products from a JSON array as rows with an image, a title and a price. Binding
 * takes the first image object, picks a URL key by screen density and loads it through
 * AppUtils.loadImage. It then sets the title and click listener and, in a separate step, the
 * price. Tapping a row opens MyActivityProductDetail with that product's JSON text and finishes
 * the activity passed as context, so the context must be an Activity.
 */
package com.melrezo.drphone;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RelatedProductAdapter extends RecyclerView.Adapter {


    Context context;
    JSONArray products;

    public RelatedProductAdapter(Context context, JSONArray products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        // A null array is shown as zero rows.
        if (products == null)
            return 0;
        return products.length();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        RelatedProductViewHolder viewHolder = (RelatedProductViewHolder) holder;

        JSONObject product;

        try {
            JSONArray productJsonArray;

            product = products.getJSONObject(position);
            // Only the first image in the array is used. A missing or empty array gives no URL, so
            // the row shows the loading image and the rest of the bind still runs.
            productJsonArray = product.optJSONArray(AppConstants.values[22]);

            JSONObject productImage = productJsonArray != null && productJsonArray.length() > 0 ? productJsonArray.getJSONObject(0) : new JSONObject();
            String imageUrl = "";

            // LDPI, MDPI and HDPI all read key values[23], and every other density reads
            // values[24]; optString gives an empty URL for a missing key.
            if (AppUtils.getInstance().getDensityName(context).equals("LDPI"))
            {
                imageUrl = productImage.optString(AppConstants.values[23]);
            }else if(AppUtils.getInstance().getDensityName(context).equals("MDPI") || AppUtils.getInstance().getDensityName(context).equals("HDPI"))
            {
                imageUrl = productImage.optString(AppConstants.values[23]);
            }else {
                imageUrl = productImage.optString(AppConstants.values[24]);
            }

            AppUtils.getInstance().loadImage(context, imageUrl, viewHolder.image);

            // Unlike the price, the title is required: get() throws on a missing key, and the
            // catch below ends the bind.
            String title = product.get(AppConstants.values[27]) + "";
            viewHolder.title.setText(title);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        HashMap map = new HashMap();
                        // When the row is tapped, the product is re-read from the array by the
                        // position captured at bind time, rather than using the object bound
                        // above.
                        map.put(AppConstants.values[20], products.getJSONObject(position) + "");

                        AppUtils.getInstance().openActivity(context, MyActivityProductDetail.class, map);
                        ((Activity) context).finish();

                    } catch (Exception e) {

                    }
                }
            });

        }catch (Exception e)
        {
            // Any failure above ends the bind here, so the price step runs only after the title
            // and click listener are set.
            return;
        }

        // Price is optional: a missing keys[36] reads as an empty string.
        try {
            String price = product.optString(AppConstants.values[36]);
            // A missing or empty price shows as "N/A", but a JSON null comes through as the text
            // "null".
            if (!price.equals(""))
            {

                viewHolder.price.setText(price);
            }else {

                viewHolder.price.setText("N/A");
            }

        }catch (Exception e)
        {

        }
    }

    /**
     * Inflating with a null root drops the root element's layout_ attributes, so the
     * RecyclerView's layout manager supplies default params.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_related_product, null);

        // create ViewHolder

        return new RelatedProductViewHolder(itemLayoutView);

    }

    public static final class RelatedProductViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView price;
        private ImageView image;

        public RelatedProductViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            title = (TextView) itemLayoutView.findViewById(R.id.tv_product_title);
            price = (TextView) itemLayoutView.findViewById(R.id.tv_product_price);
            image = (ImageView) itemLayoutView.findViewById(R.id.iv_product);
        }
    }
}
