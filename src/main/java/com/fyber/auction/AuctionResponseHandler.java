/*
 * Receives the auction's HTTP reply and completes the shared future. A parsed, non-empty JSON body
 * becomes an AuctionHttpResponse. An error, a 204 or an empty body completes the future with an
 * exception. process skips parsing for a 204, so onSuccess receives a null body in that case.
 */
package com.fyber.auction;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.http.responses.JsonObjectResponseHandler;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuctionResponseHandler extends JsonObjectResponseHandler {
    public final SettableFuture<AuctionHttpResponse> resultFuture;
    /**
     * Stays -1 until onSuccess runs. onError never updates it.
     */
    public int lastStatusCode = -1;

    public AuctionResponseHandler(SettableFuture<AuctionHttpResponse> resultFuture) {
        Collections.emptyMap();
        this.resultFuture = resultFuture;
    }

    @Override
    public void onError(int statusCode, Map headers, Object response, String errorMessage) {
        Logger.error(
                "AuctionRequestResponseHandler - auction request Failed: \n"
                        + "Status code: " + statusCode + "\n"
                        + "Error message: " + errorMessage + "\n"
                        + "Server response:\n"
                        + Utils.safeJsonPrettyPrint((JSONObject) response)
        );
        // Anyone waiting on the future receives the server's error message as the exception
        // message.
        resultFuture.setException(new Exception(errorMessage));
    }

    @Override
    public void onSuccess(int statusCode, Map headers, Object parsedBody) {
        JSONObject response = (JSONObject) parsedBody;
        lastStatusCode = statusCode;

        // This is checked first, so a 204 counts as no fill even though it arrives through
        // onSuccess.
        if (statusCode == HttpURLConnection.HTTP_NO_CONTENT) {
            Logger.debug("Auction replied with a 204 (no fill)");
            resultFuture.setException(new Exception());
        } else if (response == null || response.length() == 0) {
            resultFuture.setException(new Exception());
        } else {
            resultFuture.set(new AuctionHttpResponse(headers, response));
        }
    }

    @Override
    public JSONObject process(int retCode, InputStream in) throws JSONException, IOException {
        return retCode == HttpURLConnection.HTTP_NO_CONTENT ? null : super.process(retCode, in);
    }
}
