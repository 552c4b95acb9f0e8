// Stand-in for the Facebook SDK's Graph request (the real library is not available). Only the
// "me" request: the profile comes from system properties stub.facebook.first_name,
// stub.facebook.last_name and stub.facebook.email, read when the request runs.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;

public final class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public Bundle getParameters() {
        return parameters;
    }

    /** Posts onCompleted to the main looper. */
    public void executeAsync() {
        // Unlike the SDK, this makes no network request: the profile is built from system
        // properties on the main looper. Nothing is returned, whereas the SDK returns a
        // GraphRequestAsyncTask.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    private GraphResponse execute() {
        String firstName = System.getProperty("stub.facebook.first_name");
        if (accessToken == null || firstName == null || firstName.isEmpty()) {
            return new GraphResponse(null, new FacebookRequestError(190, "No signed-in Facebook user"));
        }
        String lastName = System.getProperty("stub.facebook.last_name", "");
        String email = System.getProperty("stub.facebook.email");
        // Only id, first_name, last_name and email can ever appear, whatever the fields parameter
        // asks for.
        Set<String> fields = requestedFields();
        JSONObject profile = new JSONObject();
        try {
            put(profile, fields, "id", accessToken.getUserId());
            put(profile, fields, "first_name", firstName);
            put(profile, fields, "last_name", lastName);
            if (email != null && !email.isEmpty()) {
                put(profile, fields, "email", email);
            }
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(-1, e.getMessage()));
        }
        return new GraphResponse(profile, null);
    }

    /** The names in the "fields" parameter, or null when all fields are wanted. */
    private Set<String> requestedFields() {
        String value = parameters.getString("fields");
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        Set<String> fields = new HashSet<String>();
        for (String field : value.split(",")) {
            fields.add(field.trim());
        }
        return fields;
    }

    private static void put(JSONObject profile, Set<String> fields, String name, String value)
            throws JSONException {
        if (value != null && (fields == null || fields.contains(name))) {
            profile.put(name, value);
        }
    }
}
