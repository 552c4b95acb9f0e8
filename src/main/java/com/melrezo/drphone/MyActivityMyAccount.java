/*
 * Shows the signed-in user's name, phone and optional email, read from the user JSON that the
 * login screen saved under AppConstants.values[17], and opens a change-password dialog on tap. The
 * up button is enabled here and handled by MyActivityController, which closes the screen unless
 * the loading overlay is visible.
 */
package com.melrezo.drphone;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class MyActivityMyAccount extends MyActivityController {

    private RelativeLayout changePasswordLayout;
    private TextView userNameText, userPhoneText, userEmailText;
    private LinearLayout userEmailLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        // getSupportActionBar returns the toolbar set just above, which is why it can be used here
        // without a null check.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_my_my_account));

        changePasswordLayout = (RelativeLayout) findViewById(R.id.relative_change_password);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        userPhoneText = (TextView) findViewById(R.id.tv_user_phone);
        userEmailText = (TextView) findViewById(R.id.tv_user_email);
        userEmailLayout = (LinearLayout) findViewById(R.id.linea_user_email);

        final String userInfo = AppUtils.getPreference(MyActivityMyAccount.this, AppConstants.values[17]);
        try {
            // If nothing is stored or the stored JSON lacks a name or phone, the catch leaves the
            // views as they are in the layout.
            JSONObject jUser = new JSONObject(userInfo);

            // The keys match the login and sign-up code: values[13] holds the name, values[16] the
            // phone and values[12] the email.
            String userName = "" + jUser.get(AppConstants.values[13]);
            String userPhone = "" + jUser.get(AppConstants.values[16]);
            // A missing or empty email hides the email row.
            String userEmail = "" + jUser.optString(AppConstants.values[12]);

            userNameText.setText(userName);
            userPhoneText.setText(userPhone);

            if (!userEmail.isEmpty()) {
                userEmailLayout.setVisibility(View.VISIBLE);
                userEmailText.setText(userEmail);
            } else {
                userEmailLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {

        }


        changePasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap creates and shows a new dialog.
                new ChangePasswordDialog(MyActivityMyAccount.this).show();
            }
        });
    }
}
