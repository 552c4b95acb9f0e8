/*
 * Shows a fixed six-row main menu: position 0 is a header that opens repair tracking, and
 * positions 1 to 5 are icon-and-title rows that each open a screen or, for the last, ask to log
 * out. getItemViewType separates the header from the rows, onCreateViewHolder inflates the layout
 * for that type, and onBindViewHolder picks the icon, title and click action by position. The item
 * count, the view types and both position switches must stay in step whenever an entry is added or
 * removed.
 */
package com.melrezo.drphone;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class MainMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for resource strings and as the context every screen is started from.
     */
    Context context;

    public MainMenuAdapter(Context context) {
        this.context = context;
    }

    /**
     * One header plus five menu rows, matching cases 1 to 5 in both switches below.
     */
    public final int getItemCount() {
        return 6;
    }

    /**
     * onCreateViewHolder checks for exactly 0 to build the header; every other type gets a menu
     * row.
     */
    public final int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The header binds no data, only a click that opens repair tracking with a null data map.
        if (holder instanceof HeaderHolder) {
            HeaderHolder headerHolder = (HeaderHolder) holder;
            headerHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    AppUtils.getInstance().openActivity(context, MyActivityRepairTracking.class, null);
                }
            });
            return;
        }
        // Any holder that is not a header is a MenuItemHolder, since onCreateViewHolder only
        // builds these two kinds.
        MenuItemHolder menuItemHolder = (MenuItemHolder) holder;
        // For example, position 3 gets the profile icon and the my account title, and the click
        // switch below opens MyActivityMyAccount for it.
        switch (position) {
            case 1:
                menuItemHolder.icon.setImageResource(R.drawable.icon_find_us);
                menuItemHolder.title.setText(context.getString(R.string.find_us));
                break;
            case 2:
                menuItemHolder.icon.setImageResource(R.drawable.icon_videos_gallery);
                menuItemHolder.title.setText(context.getString(R.string.video_gallery));
                break;
            case 3:
                menuItemHolder.icon.setImageResource(R.drawable.icon_my_profile);
                menuItemHolder.title.setText(context.getString(R.string.my_account));
                break;
            case 4:
                menuItemHolder.icon.setImageResource(R.drawable.icon_about_us);
                menuItemHolder.title.setText(context.getString(R.string.about_us));
                break;
            case 5:
                menuItemHolder.icon.setImageResource(R.drawable.icon_logout);
                menuItemHolder.title.setText(context.getString(R.string.logout));
                break;
        }

        // The position is captured at bind time, and binding a recycled view again replaces this
        // listener with a new one.
        menuItemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                switch (position) {
                    case 1:
                        AppUtils.getInstance().openActivity(context, MyActivityFindUs.class, null);
                        break;
                    case 2:
                        AppUtils.getInstance().openActivity(context, MyActivityVideoGallery.class, null);
                        break;
                    case 3:
                        AppUtils.getInstance().openActivity(context, MyActivityMyAccount.class, null);
                        break;
                    case 4:
                        AppUtils.getInstance().openActivity(context, MyActivityAboutUs.class, null);
                        break;
                    case 5:
                        // Logout asks first, in a dialog with an empty title and yes and no
                        // buttons.
                        new AlertMessageDialog(context,
                                "",
                                context.getString(R.string.message_logout),
                                context.getString(R.string.yes),
                                context.getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        // Yes blanks two stored preferences and only then switches
                                        // to the login screen; the cast needs context to be an
                                        // Activity, or it throws.
                                        AppUtils.getInstance().savePreference(context, AppConstants.values[17], "");
                                        AppUtils.getInstance().savePreference(context, AppConstants.values[82], "");
                                        AppUtils.getInstance().switchActivity((Activity) context, MyActivityLogin.class);
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialogInterface, int i) {
                                        // No only closes the dialog and leaves the menu as it was.
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                }
            }
        });
    }

    /**
     * Silences lint's warning about the null parent used when inflating menu rows below.
     */
    @SuppressLint("InflateParams")
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The header is inflated against the parent without attaching it, so the root layout
            // parameters in its layout are applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_menu_header, parent, false);
            return new HeaderHolder(view);
        }
        // Menu rows are inflated with no parent, so the root layout_ attributes in their layout
        // are not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_main_menu_item, null);
        return new MenuItemHolder(view);
    }

    public static final class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    public static final class MenuItemHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;

        MenuItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_menu_item);
            title = (TextView) itemView.findViewById(R.id.tv_menu_title);
        }
    }
}
