// Stands in for Facebook's GraphResponse: the answer object or the error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject object;
    private final FacebookRequestError error;

    GraphResponse(JSONObject object, FacebookRequestError error) { this.object = object; this.error = error; }
    public JSONObject getJSONObject() { return object; }
    public FacebookRequestError getError() { return error; }
}
