/*
 * Shows a fixed two-row menu of notification categories: row 0 is repair tracking and row 1 is
 * promotion, each with an icon, a title and a badge fed from the static counts in AppConstants.
 * Tapping either row opens MyActivityNotificationPromotion with values[46] set to "0" or "1",
 * matching the row position. No data list is held, and each row's content is chosen by its
 * position alone.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

public final class NotificationTypeAdapter extends RecyclerView.Adapter {

    Context context;

    public NotificationTypeAdapter(Context context) {

        this.context = context;
    }

    @Override
    public int getItemCount() {

        // Fixed at two to match the two switch cases; a third row would bind no content and get a
        // listener that does nothing.
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        NotificationTypeViewHolder viewHolder = (NotificationTypeViewHolder) holder;

        try {
            switch (i) {
                case 0:

                    viewHolder.icon.setImageResource(R.drawable.icon_noti_tracking);
                    viewHolder.title.setText( context.getString(R.string.repair_tracking));

                    // The count is shared static state kept as a string; counts above 99 show
                    // as "99+".
                    if (Integer.parseInt(AppConstants.trackingCount) > 0)
                    {
                        viewHolder.badge.setVisibility(View.VISIBLE);
                        // With trackingCount "150" the parse gives 150, which is over 99, so the
                        // badge reads "99+"; "7" shows as "7"; "0" or a negative value hides the
                        // badge.
                        viewHolder.countText.setText(Integer.parseInt(AppConstants.trackingCount) > 99 ? "99+" : AppConstants.trackingCount);
                    }else {
                        // Both states are set, so rebinding row 0 after its count drops to zero
                        // hides the badge again.
                        viewHolder.badge.setVisibility(View.GONE);
                    }

                    break;
                case 1:
                    viewHolder.icon.setImageResource(R.drawable.megaphone);
                    viewHolder.title.setText(context.getString(R.string.promotion));

                    // Same rule as the tracking row, applied to promotionCount. A count that is
                    // null or not a number makes parseInt throw, and the catch then skips the
                    // click listener for this bind.
                    if (Integer.parseInt(AppConstants.promotionCount) > 0)
                    {
                        viewHolder.badge.setVisibility(View.VISIBLE);
                        viewHolder.countText.setText(Integer.parseInt(AppConstants.promotionCount) > 99 ? "99+" : AppConstants.promotionCount);
                    }else {
                        viewHolder.badge.setVisibility(View.GONE);
                    }
                    break;
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    // i is the position captured at bind time; each case builds its own map
                    // holding only the category flag.
                    switch (i) {
                        case 0:
                            HashMap map = new HashMap();
                            map.put(AppConstants.values[46], "0");
                            AppUtils.getInstance().openActivity(context, MyActivityNotificationPromotion.class, map);
                            break;
                        case 1:
                            HashMap map1 = new HashMap();
                            map1.put(AppConstants.values[46], "1");
                            AppUtils.getInstance().openActivity(context, MyActivityNotificationPromotion.class, map1);
                            break;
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
                .inflate(R.layout.adapter_notification_type, null);

        // create ViewHolder

        return new NotificationTypeViewHolder(itemLayoutView);

    }

    public static final class NotificationTypeViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private ImageView icon;
        private TextView countText;
        private RelativeLayout badge;


        public NotificationTypeViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            title = (TextView) itemLayoutView.findViewById(R.id.tv_type_title);
            icon = (ImageView) itemLayoutView.findViewById(R.id.iv_type);

            countText = (TextView) itemLayoutView.findViewById(R.id.tv_noti_type_number);
            badge = (RelativeLayout) itemLayoutView.findViewById(R.id.relative_noti_type_number);
        }
    }
}
