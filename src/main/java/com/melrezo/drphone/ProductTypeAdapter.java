/*
 * Binds each product type's image and title from its JSON object, and on tap opens the spare part
 * screen with the type, the title and the brand and category arrays, all as strings. The type
 * value is read at bind time only to be forwarded.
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

/**
 * Grid of product types; brands and categories are not shown here, only forwarded to the
 * spare part screen.
 */
public final class ProductTypeAdapter extends RecyclerView.Adapter {
    Context context;
    JSONArray brands, categories;
    /**
     * Holds the types array passed as the constructor's first argument; its length sets the item
     * count.
     */
    private JSONArray products;

    public ProductTypeAdapter(Context context, JSONArray types, JSONArray brands, JSONArray categories) {
        this.context = context;
        this.products = types;
        this.brands = brands;
        this.categories = categories;
    }

    public final int getItemCount() {
        return products.length();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ProductTypeHolder myHolder = (ProductTypeHolder) holder;
        try {
            JSONObject jsonObject = products.getJSONObject(position);
            // If the image object, type or title is missing, get throws and the row keeps the
            // content and click action it had before.
            JSONObject object = jsonObject.getJSONObject(AppConstants.values[22]);
            String imageUrl = AppUtils.getInstance().getImageUrl(context, object);
            AppUtils.getInstance().loadImage(context, imageUrl, myHolder.icon);
            // Concatenating with "" turns the value into text, so a JSON null becomes "null".
            final String type = "" + jsonObject.get(AppConstants.values[26]);

            final String title = "" + jsonObject.get(AppConstants.values[27]);
            myHolder.title.setText(title);

            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    try {
                        HashMap<String, String> dataSet = new HashMap<>();
                        dataSet.put(AppConstants.values[26], type);
                        dataSet.put(AppConstants.values[27], title);
                        // String.valueOf gives each array's JSON text, or "null" when the array
                        // passed in was null.
                        dataSet.put(AppConstants.values[44], "" + String.valueOf(brands));
                        dataSet.put(AppConstants.values[45], "" + String.valueOf(categories));
                        AppUtils.getInstance().openActivity(context, MyActivitySparePart.class, dataSet);
                    } catch (Exception ex) {
                    }
                }
            });
        } catch (Exception ex) {
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so the root layout_ attributes in the layout are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_product, null);
        return new ProductTypeHolder(view);
    }

    /**
     * Holds the icon and title views, found once per created row.
     */
    public static final class ProductTypeHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public ProductTypeHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_product_type);
            title = (TextView) itemView.findViewById(R.id.tv_product_type);
        }
    }
}
