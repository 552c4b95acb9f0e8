// Stand-in for the Facebook SDK's login manager (the real library is not available). It starts
// the stand-in login screen (com.facebook.FacebookActivity) for result with REQUEST_CODE.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public final class LoginManager {
    /** Request code of the login screen. */
    public static final int REQUEST_CODE = 64206;
    public static final String EXTRA_PERMISSIONS = "com.facebook.stub.PERMISSIONS";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(activity, FacebookActivity.class);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS,
                new ArrayList<String>(permissions != null ? permissions : new ArrayList<String>()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (callback == null) {
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    String token = data != null ? data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN) : null;
                    String userId = data != null ? data.getStringExtra(FacebookActivity.EXTRA_USER_ID) : null;
                    if (token == null) {
                        token = "EAA" + UUID.randomUUID().toString().replace("-", "");
                    }
                    if (userId == null) {
                        userId = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
                    }
                    callback.onSuccess(new LoginResult(new AccessToken(token, userId)));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Login failed with result code " + resultCode));
                }
            }
        });
    }
}
