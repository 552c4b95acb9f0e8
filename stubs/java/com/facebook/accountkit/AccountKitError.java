// Stand-in for Account Kit's error (the real library is not available).
package com.facebook.accountkit;

public final class AccountKitError {
    private final String userFacingMessage;

    public AccountKitError(String userFacingMessage) {
        this.userFacingMessage = userFacingMessage;
    }

    public String getUserFacingMessage() {
        return userFacingMessage;
    }

    @Override
    public String toString() {
        return "AccountKitError: " + userFacingMessage;
    }
}
