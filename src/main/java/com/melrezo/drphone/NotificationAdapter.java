/*
 * Lists notification JSON objects as rows showing title, message and date, tinted by read state,
 * each opening a detail screen on tap. The list is kept by reference and read at bind time. One
 * notificationType, set at construction, decides for every row whether a tap opens the tracking
 * detail ("0") or the promotion detail (any other value). Each tap forwards the type, the
 * notification id and the read flag in a map to AppUtils.openActivity.
 */
package com.melrezo.drphone;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public final class NotificationAdapter extends RecyclerView.Adapter {


    Context context;
    private ArrayList<JSONObject> notifications;
    /**
     * Applies to the whole adapter, not to each row, and is compared with "0" on every tap, so it
     * must not be null.
     */
    String notificationType = "";

    public NotificationAdapter(Context context, ArrayList<JSONObject> notifications, String notificationType) {
        this.context = context;
        this.notifications = notifications;
        this.notificationType = notificationType;
    }

    @Override
    public int getItemCount() {

        // A null list is shown as zero rows.
        if (notifications == null)
            return 0;

        return notifications.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        NotificationViewHolder viewHolder = (NotificationViewHolder) holder;

        try {
            JSONObject root = notifications.get(position);
            // get() throws on a missing key, and the catch then skips the rest of the bind, click
            // listener included; appending "" turns a JSON null into the text "null".
            String title = root.get(AppConstants.values[27]) + "";
            String message = root.get(AppConstants.values[31]) + "";
            String date = root.get(AppConstants.values[51]) + "";
            final String readFlag = root.get(AppConstants.values[92]) + "";
            final String notificationId = root.get(AppConstants.values[26]) + "";

            viewHolder.title.setText(title);
            viewHolder.message.setText(message);
            viewHolder.date.setText(date);

            // Only the exact string "1" counts as read; "0", "true" or "null" all get the unread
            // colour. Both branches set a colour, so a recycled row that binds fully does not keep
            // its previous tint.
            if (readFlag.equals("1"))
            {
                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_white));
            }else {

                viewHolder.itemView.setBackgroundColor(context.getResources().getColor(R.color.color_unread));
            }


            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    HashMap map = new HashMap();

                    Class goToClass;

                    // Both branches put the same three entries, and only the target screen
                    // differs. readFlag and notificationId were captured at bind time, so the tap
                    // sends the values this row was bound with.
                    if (notificationType.equals("0"))
                    {

                        map.put(AppConstants.values[88], notificationType);
                        map.put(AppConstants.values[26], notificationId);
                        map.put(AppConstants.values[92], readFlag);

                        goToClass = MyActivityTrackingDetail.class;
                        AppUtils.getInstance().openActivity(context, goToClass, map);
                    } else {

                        map.put(AppConstants.values[88], notificationType);
                        map.put(AppConstants.values[26], notificationId);
                        map.put(AppConstants.values[92], readFlag);

                        goToClass = MyActivityPromotionDetail.class;
                        AppUtils.getInstance().openActivity(context, goToClass, map);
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
                .inflate(R.layout.adapter_notification, null);

        // create ViewHolder

        return new NotificationViewHolder(itemLayoutView);

    }

    public static final class NotificationViewHolder extends RecyclerView.ViewHolder {

        private TextView title;
        private TextView message;
        private TextView date;


        public NotificationViewHolder(View itemLayoutView) {
            super(itemLayoutView);

            title = (TextView) itemLayoutView.findViewById(R.id.tv_notification_title);
            message = (TextView) itemLayoutView.findViewById(R.id.tv_notification_message);
            date = (TextView) itemLayoutView.findViewById(R.id.tv_notification_date);
        }
    }
}
