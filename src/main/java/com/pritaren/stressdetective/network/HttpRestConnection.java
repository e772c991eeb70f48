/*
 * Performs one blocking HTTP call and reports the outcome to a RequestHandler as an Android
 * Message, so it must run off the main thread, as FoodDetectiveClient arranges through
 * ParseExecutor. Each call configures a new client from MySSLSocketFactory with a 60-second
 * connect timeout and a 60-second read timeout. Only POST carries the name-value pairs, as a
 * URL-encoded form body; PUT, DELETE and GET send just the URL. A 200 or 201 reply with a decoded
 * body becomes SUCCESS with that text, and every other outcome, thrown errors included, becomes
 * FAILURE with a message string.
 */
package com.pritaren.stressdetective.network;

import android.os.Message;

import com.pritaren.stressdetective.utils.Utils;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public final class HttpRestConnection {

    /**
     * Set connection timeout interval to 60 seconds
     */
    private static final int CONNECTION_TIMEOUT_INTERVAL = 60 * 1000;

    /**
     * Set socket timeout to 60 seconds
     */
    private static final int TIMEOUT_INTERVAL = 60 * 1000;

    /**
     * Never throws to its caller. Each path ends in sending one message to the handler, and
     * exceptions from encoding or the network are turned into FAILURE.
     */
    public static void execute(String httpRequestUrl, List<NameValuePair> nameValuePairs, RequestMethod method, RequestHandler requestHandler) {
        final HttpClient httpclient = MySSLSocketFactory.getNewHttpClient();
        final HttpParams httpParameters = httpclient.getParams();
        // Enable the Expect: 100-continue handshake
        HttpProtocolParams.setUseExpectContinue(httpclient.getParams(), true);
        // Set the connection timeout
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT_INTERVAL);
        // Set the socket timeout
        HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_INTERVAL);
        // Create a local instance of HttpContext
        final HttpContext localContext = new BasicHttpContext();
        try {
            HttpUriRequest httpRequestBase = null;
            switch (method) {
                case POST:
                    httpRequestBase = new HttpPost(httpRequestUrl);
                    final UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(nameValuePairs);
                    ((HttpPost) httpRequestBase).setEntity(formEntity);
                    break;
                case PUT:
                    httpRequestBase = new HttpPut(httpRequestUrl);
                    break;
                case DELETE:
                    httpRequestBase = new HttpDelete(httpRequestUrl);
                    break;
                case GET:
                    httpRequestBase = new HttpGet(httpRequestUrl);
                    break;
                // No enum value reaches this branch. Any exception thrown in the try block is
                // caught below and reported as FAILURE.
                default:
                    throw new IllegalArgumentException("Request Methods Should be Post,Delete,Put or Get");
            }
            final HttpResponse httpResponse = httpclient.execute(httpRequestBase, localContext);
            if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 201 || httpResponse.getStatusLine().getStatusCode() == 200) {
                final HttpEntity entity = httpResponse.getEntity();
                // When the decoder returns null, the result is reported as FAILURE even though the
                // status was a success.
                final String content = DecodeEntity.getASCIIContentFromEntity(entity);
                if (content != null) {
                    Utils.log("Response From Server:" + content);
                    Message.obtain(requestHandler, FoodDetectiveConstants.SUCCESS, content).sendToTarget();
                } else {
                    Utils.log("Response From Server:Error");
                    Message.obtain(requestHandler, FoodDetectiveConstants.FAILURE, "Unknown Error").sendToTarget();
                }
            } else {
                Utils.log("Unable to Process your request");
                // The message carries the status line's reason phrase, not the numeric code.
                Message.obtain(requestHandler, FoodDetectiveConstants.FAILURE, "Unable to process your request Error is:" + httpResponse.getStatusLine().getReasonPhrase())
                        .sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utils.log("Unable to Process your request");
            // Timeouts, I/O errors and encoding errors all end here alike, with the exception's
            // message appended to the text.
            Message.obtain(requestHandler, FoodDetectiveConstants.FAILURE, "Unable to process your request " + e.getMessage()).sendToTarget();
        }
    }

}
