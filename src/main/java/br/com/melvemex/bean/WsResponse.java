/*
 * Carries the parsed JSON body, the response headers and the HTTP status of one request. Only the
 * JSON object can be read back, and ListsTest expects it to be null when the server never answers.
 */
package br.com.melvemex.bean;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * What Webservice.get read from one request. A failed request leaves every field unset.
 */
public class WsResponse {

    private JSONObject jsonObject;
    private Map<String, List<String>> headerFields;
    private int responseCode;

    public JSONObject getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public void setHeaderFields(Map<String, List<String>> headerFields) {
        this.headerFields = headerFields;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
