/*
 * NativeResponse that also carries an HTTP status code and writes it under "_httpCode" into both
 * the JSONObject and the JsonFactory builder forms of the response, through the two append hooks.
 */
package com.ximalaya.ting.android.hybridview.plugin.http.status;

import com.ximalaya.ting.android.hybridview.JsonFactory;
import com.ximalaya.ting.android.hybridview.NativeResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpStatusError extends NativeResponse {

    private int httpCode;

    public HttpStatusError(long code, int httpCode, String message) {
        super(code, message);
        this.httpCode = httpCode;
    }

    public HttpStatusError(long code, int httpCode, String message, Object data) {
        super(code, message, data);
        this.httpCode = httpCode;
    }

    public HttpStatusError(long code, int httpCode, String message, Object data, int dataMode) {
        super(code, message, data, dataMode);
        this.httpCode = httpCode;
    }

    /**
     * Returns the stored HTTP status code unchanged.
     */
    public int buildFallbackJson() {
        return this.httpCode;
    }

    /**
     * Later JSON output uses the new value.
     */
    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    @Override
    protected void appendJsonExtras(JSONObject out) {
        if (out != null) {
            try {
                // If adding the field throws, the error is ignored and the response goes out
                // without _httpCode.
                out.put("_httpCode", this.httpCode);
            } catch (JSONException e) {
            }
        }
    }

    @Override
    protected void appendBuilderExtras(JsonFactory.JsonObjectBuilder builder) {
        if (builder != null) {
            builder.put("_httpCode", this.httpCode);
        }
    }
}
