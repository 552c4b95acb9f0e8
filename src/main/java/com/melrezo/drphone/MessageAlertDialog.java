/*
 * Fills a custom layout with a title, a message and two button labels, hiding each view whose
 * string is empty so it takes no space. No click handlers are set, and all four strings must be
 * non-null because isEmpty is called on each.
 */
package com.melrezo.drphone;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * Dialog for message alert
 */
public final class MessageAlertDialog extends Dialog {
    private Context context;
    private TextView titleView;
    private TextView messageView;
    private TextView firstButtonView;
    private TextView secondButtonView;

    public MessageAlertDialog(Context context, String title, String message, String firstButton, String secondButton) {
        super(context, R.style.Theme_AppCompat_Dialog_Alert);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_message_alert);
        setCanceledOnTouchOutside(false);
        this.context = context;

        this.titleView = (TextView) findViewById(R.id.tv_dialog_title);
        this.messageView = (TextView) findViewById(R.id.tv_dialog_message);
        this.firstButtonView = (TextView) findViewById(R.id.tv_dialog_button_first);
        this.secondButtonView = (TextView) findViewById(R.id.tv_dialog_button_second);

        // GONE rather than INVISIBLE removes the view from the layout. For example, a title of ""
        // with a message of "Saved" gives a dialog showing only the message and the buttons.
        if (title.isEmpty()) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }

        if (message.isEmpty()) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setVisibility(View.VISIBLE);
        }

        if (firstButton.isEmpty()) {
            firstButtonView.setVisibility(View.GONE);
        } else {
            firstButtonView.setVisibility(View.VISIBLE);
        }

        if (secondButton.isEmpty()) {
            secondButtonView.setVisibility(View.GONE);
        } else {
            secondButtonView.setVisibility(View.VISIBLE);
        }

        // Text is set whatever the visibility, so a hidden view holds the empty string.
        titleView.setText(title);
        messageView.setText(message);
        firstButtonView.setText(firstButton);
        secondButtonView.setText(secondButton);
    }
}
