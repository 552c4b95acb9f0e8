// Stand-in for Account Kit's phone number (the real library is not available): toString() is the
// full number as given.
package com.facebook.accountkit;

public final class PhoneNumber {
    private final String number;

    public PhoneNumber(String number) {
        this.number = number;
    }

    @Override
    public String toString() {
        return number;
    }
}
