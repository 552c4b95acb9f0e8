// Stand-in for Account Kit's login type (the real library is not available).
package com.facebook.accountkit.ui;

public enum LoginType {
    PHONE,
    EMAIL
}
