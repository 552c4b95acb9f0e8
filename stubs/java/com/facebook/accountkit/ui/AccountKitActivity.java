// Stand-in for Account Kit's verification screen (the real library is not available). It shows
// nothing: with system property stub.accountkit.phone set that number counts as verified (it
// becomes the current account and the result carries a token), otherwise the flow is cancelled.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.Account;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;
import com.facebook.accountkit.PhoneNumber;

import java.util.UUID;

public class AccountKitActivity extends Activity {
    public static final String ACCOUNT_KIT_ACTIVITY_CONFIGURATION = "AccountKitConfiguration";

    public enum ResponseType {
        CODE,
        TOKEN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String phone = System.getProperty("stub.accountkit.phone");
        Intent data = new Intent();
        if (phone != null && !phone.isEmpty()) {
            String accountId = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits() % 1000000000000000L));
            AccountKit.setCurrentAccount(new Account(accountId, new PhoneNumber(phone)));
            AccessToken token = new AccessToken("AK" + UUID.randomUUID().toString().replace("-", ""), accountId);
            data.putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(token, null, false));
            setResult(RESULT_OK, data);
        } else {
            data.putExtra(AccountKitLoginResult.RESULT_KEY, new AccountKitLoginResult(null, null, true));
            setResult(RESULT_CANCELED, data);
        }
        finish();
    }
}
