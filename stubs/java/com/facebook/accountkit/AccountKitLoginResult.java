// Stand-in for Account Kit's login result (the real library is not available). It travels as a
// Parcelable extra under RESULT_KEY.
package com.facebook.accountkit;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccountKitLoginResult implements Parcelable {
    public static final String RESULT_KEY = "account_kit_log_in_result";

    /**
     * Only a token, an error and a cancel flag are kept. There is no authorization code, which the
     * real result carries for the CODE response type.
     */
    private final AccessToken accessToken;
    private final AccountKitError error;
    private final boolean cancelled;

    public AccountKitLoginResult(AccessToken accessToken, AccountKitError error, boolean cancelled) {
        this.accessToken = accessToken;
        this.error = error;
        this.cancelled = cancelled;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public AccountKitError getError() {
        return error;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(accessToken != null ? 1 : 0);
        if (accessToken != null) {
            dest.writeString(accessToken.getToken());
            dest.writeString(accessToken.getAccountId());
        }
        dest.writeInt(error != null ? 1 : 0);
        if (error != null) {
            dest.writeString(error.getUserFacingMessage());
        }
        dest.writeInt(cancelled ? 1 : 0);
    }

    public static final Parcelable.Creator<AccountKitLoginResult> CREATOR =
            new Parcelable.Creator<AccountKitLoginResult>() {
                @Override
                public AccountKitLoginResult createFromParcel(Parcel source) {
                    AccessToken token = null;
                    if (source.readInt() != 0) {
                        String value = source.readString();
                        String accountId = source.readString();
                        token = new AccessToken(value, accountId);
                    }
                    AccountKitError error = null;
                    if (source.readInt() != 0) {
                        error = new AccountKitError(source.readString());
                    }
                    boolean cancelled = source.readInt() != 0;
                    return new AccountKitLoginResult(token, error, cancelled);
                }

                @Override
                public AccountKitLoginResult[] newArray(int size) {
                    return new AccountKitLoginResult[size];
                }
            };
}
