// Stand-in for the Facebook SDK's result callback (the real library is not available).
package com.facebook;

public interface FacebookCallback<T> {
    void onSuccess(T result);

    void onCancel();

    void onError(FacebookException error);
}
