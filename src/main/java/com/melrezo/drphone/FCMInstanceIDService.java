package com.melrezo.drphone;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class FCMInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public final void onTokenRefresh() {
    	
        FirebaseInstanceId instanceId = FirebaseInstanceId.getInstance();
        // Reads the cached token entry; a missing or stale one triggers a fresh fetch, but the
        // value saved below is still the cached one and may be null.
        com.google.firebase.iid.r tokenEntry = instanceId.e();
        if (tokenEntry == null || tokenEntry.b(instanceId.e.b())) {
            instanceId.c();
        }
        String token = tokenEntry != null ? tokenEntry.a : null;
        
        // With no cached entry the token is null, which is stored as an empty value.
        AppUtils.savePreference(getApplicationContext(), AppConstants.values[76], token);
        
    }
}
