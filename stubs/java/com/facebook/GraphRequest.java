// Stands in for Facebook's GraphRequest: answered from an in-memory graph a test fills (the user, friends,
// app requests {id, from: {id, name}, to: {id}, message}); callbacks on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static JSONObject me = new JSONObject();
    public static JSONArray friends = new JSONArray();
    public static List<JSONObject> appRequests = new ArrayList<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final String path;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, String path, Callback callback) {
        this.token = token; this.path = path; this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, "me", r -> callback.onCompleted(r.getJSONObject(), r));
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String path, Callback callback) {
        return new GraphRequest(token, path, callback);
    }

    public static GraphRequest newDeleteObjectRequest(AccessToken token, String id, Callback callback) {
        return new GraphRequest(token, "DELETE " + id, callback);
    }

    public void setParameters(Bundle parameters) { this.parameters = parameters; }

    public void executeAsync() {
        GraphResponse response;
        try {
            if (token == null || token.isExpired()) throw new JSONException("no valid access token");
            response = new GraphResponse(answer(), null);
        } catch (JSONException e) {
            response = new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
        GraphResponse answer = response;
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer));
    }

    private JSONObject answer() throws JSONException {
        JSONObject answer = new JSONObject();
        if (path.equals("me")) {
            String fields = parameters.getString("fields");
            // With no fields parameter, the whole in-memory user object is returned. Facebook's
            // Graph API gives only default fields such as id and name.
            if (fields == null) return me;
            for (String field : fields.split(",")) answer.putOpt(field, me.opt(field));
        } else if (path.equals("me/friends")) {
            // The answer holds only data, with no paging as the Graph API adds, so every friend
            // comes back in a single page.
            answer.put("data", friends);
        } else if (path.equals("me/apprequests")) {
            JSONArray received = new JSONArray();
            for (JSONObject request : appRequests) {
                if (me.optString("id").equals(request.getJSONObject("to").getString("id"))) received.put(request);
            }
            answer.put("data", received);
        } else if (path.startsWith("DELETE ") && appRequests.removeIf(r -> path.equals("DELETE " + r.optString("id")))) {
            answer.put("success", true);
        } else {
            throw new JSONException("no object " + path);
        }
        return answer;
    }
}
