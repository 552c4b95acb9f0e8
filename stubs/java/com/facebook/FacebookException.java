// Stand-in for the Facebook SDK's exception type (the real library is not available).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
