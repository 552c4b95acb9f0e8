// Stand-in for Account Kit's entry point (the real library is not available). It holds the
// account verified by the stand-in AccountKitActivity; logOut() clears it.
package com.facebook.accountkit;

import android.os.Handler;
import android.os.Looper;

public final class AccountKit {
    private static volatile Account currentAccount;

    private AccountKit() {
    }

    /** Posts onSuccess with the verified account, or onError when there is none. */
    public static void getCurrentAccount(final AccountKitCallback<Account> callback) {
        final Account account = currentAccount;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (account != null) {
                    callback.onSuccess(account);
                } else {
                    callback.onError(new AccountKitError("No verified account"));
                }
            }
        });
    }

    /** Clears the verified account (test reset). */
    public static void logOut() {
        currentAccount = null;
    }

    /** Records the account the stand-in AccountKitActivity has just verified. */
    public static void setCurrentAccount(Account account) {
        currentAccount = account;
    }
}
