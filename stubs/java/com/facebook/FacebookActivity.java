// Stand-in for the Facebook login screen (the real library is not available). It shows nothing:
// with system property stub.facebook.first_name set the login succeeds with a made-up token,
// otherwise it is cancelled.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.stub.ACCESS_TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.stub.USER_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String firstName = System.getProperty("stub.facebook.first_name");
        if (firstName != null && !firstName.isEmpty()) {
            Intent data = new Intent();
            data.putExtra(EXTRA_ACCESS_TOKEN, "EAA" + UUID.randomUUID().toString().replace("-", ""));
            data.putExtra(EXTRA_USER_ID, Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L)));
            setResult(RESULT_OK, data);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
