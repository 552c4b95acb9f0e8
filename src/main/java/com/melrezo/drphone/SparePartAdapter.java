/*
 * Lists spare-part products, held as an ArrayList of JSON objects, as rows with an image, a title
 * and a price. Binding takes the first image object, picks a URL key by screen density and loads
 * it through AppUtils.loadImage. It then sets the title, shows or hides the price, and attaches a
 * tap that opens MyActivityProductDetail with the product's JSON text.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SparePartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    private ArrayList<JSONObject> products;
    protected final int viewTypeOne = 1;
    protected final int viewTypeTwo = 2;
    private Context context;

    public SparePartAdapter(Context context, ArrayList<JSONObject> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemCount (){
        // A null list is shown as zero rows.
        if (products == null)
            return 0;

        return products.size();
    }

    public static final class SparePartViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView image;
        public TextView price;

        public SparePartViewHolder(View itemView){
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.tv_product_title);
            this.image = (ImageView) itemView.findViewById(R.id.iv_product);
            this.price = (TextView) itemView.findViewById(R.id.tv_product_price);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position){

        SparePartViewHolder sparePartViewHolder = (SparePartViewHolder) holder;

        final JSONObject product = products.get(position);

        try {
            JSONArray productJsonArray;
            productJsonArray = product.optJSONArray(AppConstants.values[22]);

            // Only the first image is used. A missing or empty array gives no URL, so the row shows
            // the loading image and the rest of the bind still runs.
            JSONObject productImage = productJsonArray != null && productJsonArray.length() > 0 ? productJsonArray.getJSONObject(0) : new JSONObject();
            String imageUrl = "";

            // LDPI, MDPI and HDPI read values[23], and any other density reads values[24]; a
            // missing key gives an empty URL.
            if (AppUtils.getInstance().getDensityName(context).equals("LDPI"))
            {
                imageUrl = productImage.optString(AppConstants.values[23]);
            }else if(AppUtils.getInstance().getDensityName(context).equals("MDPI") || AppUtils.getInstance().getDensityName(context).equals("HDPI"))
            {
                imageUrl = productImage.optString(AppConstants.values[23]);
            }else {
                imageUrl = productImage.optString(AppConstants.values[24]);
            }

            AppUtils.getInstance().loadImage(context, imageUrl, sparePartViewHolder.image);

            // The title is required: get() throws on a missing key, and the outer catch then skips
            // the price and the click listener.
            String title = product.get(AppConstants.values[27]) + "";
            sparePartViewHolder.title.setText(title);

            try {
                // A missing price makes get() throw, and the row hides the price field; a JSON
                // null still shows as the text "null". Visibility is set on both paths, so once
                // this step runs a recycled row does not keep the previous product's state.
                String price = product.get(AppConstants.values[36]) + "";
                sparePartViewHolder.price.setVisibility(View.VISIBLE);
                sparePartViewHolder.price.setText(price);
            } catch (Exception ex) {
                sparePartViewHolder.price.setVisibility(View.GONE);
            }

            sparePartViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    try {
                        HashMap map = new HashMap();
                        // Sends the product object captured when this listener was set, rather
                        // than re-reading it by position.
                        map.put(AppConstants.values[20], product + "");

                        AppUtils.getInstance().openActivity(context, MyActivityProductDetail.class, map);
                    } catch (Exception e) {
                    }
                }
            });
        } catch (Exception e) {
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){

        // Passing parent with attachToRoot false keeps the row layout's own layout_ attributes,
        // and the RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_spare_part_product,parent,
                false);

        return new SparePartViewHolder(view);
    }
}
