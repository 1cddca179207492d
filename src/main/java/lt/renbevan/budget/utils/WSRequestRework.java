/*
 * Sends JSON POST requests to the web service through one shared Volley queue and routes each
 * outcome to a success or error listener. Every constructor call rebuilds a static request body
 * holding the device, license, language and session data. The Requests helpers then add their
 * payload to that static body and call sendRequest, so the constructor, the put and sendRequest
 * must run in that order. A response whose ResultStatus.IsOk is true goes to onStatusOk, any other
 * response to onWrongResults, and network or parse failures to onError.
 */
package lt.renbevan.budget.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.PrintWriter;
import java.io.StringWriter;

import lt.renbevan.budget.intefaces.WSErrorListener;
import lt.renbevan.budget.intefaces.WSSuccessListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WSRequestRework implements WSErrorListener, WSSuccessListener {

    private WSErrorListener mWSErrorListener;
    private WSSuccessListener mWSSuccessListener;
    private String mWSUrl;
    private Context mContext;
    /**
     * Never changed after this, so every request is sent as a POST.
     */
    private int mRequestType = Request.Method.POST;

    private static final int WS_TIMEOUT_MS = 1000 * 30;
    /**
     * A 30 s timeout with one retry. The multiplier of 1.0 adds the current timeout on retry, so
     * the second attempt waits 60 s. Each request has its own, since Volley keeps that count in it.
     */
    private DefaultRetryPolicy RETRY_POLICY = new DefaultRetryPolicy(WS_TIMEOUT_MS, 1, 1.0f);

    private String TAG = "WSRequest";

    public static class Requests {

        public static void getPurchaseDocuments(Context context, String id, WSSuccessListener successListener, WSErrorListener errorListener) {
            String WS_METHOD = "/Modules/dgsBudget.svc/get_budget_usage_documents";
            WSRequestRework wsRequestRework = new WSRequestRework(context, WS_METHOD, successListener, errorListener);
            try {
                // Must come after the constructor, which replaces the static body; the id string
                // is sent as given under SnapshotId_List, next to Consumer.
                mWsRequestJSONObject.put("SnapshotId_List", id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            wsRequestRework.sendRequest();
        }

        public static void registerPurchaseDocument(Context context, JSONObject doc, WSSuccessListener successListener, WSErrorListener errorListener) {
            String WS_METHOD = "/Modules/dgsBudget.svc/register_budget_usage_document";
            WSRequestRework wsRequestRework = new WSRequestRework(context, WS_METHOD, successListener, errorListener);
            try {
                // The document object is nested whole under PurchaseDocument, beside the Consumer
                // block.
                mWsRequestJSONObject.put("PurchaseDocument", doc);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            wsRequestRework.sendRequest();
        }

    }

    /**
     * Created on the first getRequestQueue call and reused for every later request.
     */
    private static RequestQueue mRequestQueue;
    // Request body shared by all instances; rebuilt by each constructor call
    private static JSONObject mWsRequestJSONObject;

    /**
     * Synchronized so that two first calls cannot each build a queue; only the first caller's
     * context is used to create it.
     */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    public WSRequestRework(Context context, String url, WSSuccessListener wsSuccessListener, WSErrorListener wsErrorListener) {

        this.mContext = context;
        // A null listener falls back to this instance, whose onError and onWrongResults show the
        // message through WSUtils and whose onStatusOk drops the response.
        this.mWSErrorListener = wsErrorListener == null ? this : wsErrorListener;
        this.mWSSuccessListener = wsSuccessListener == null ? this : wsSuccessListener;
        // Written through this, but the field is static, so each new instance replaces the body
        // that every instance sends.
        this.mWsRequestJSONObject = getWSRequestJSONObject(context);
        this.mWSUrl = WSUtils.getWsUrl(context, url);
    }

    public void sendRequest() {

        try {
            // The static body is read here, so it carries whatever payload was put into it after
            // the latest constructor call.
            JsonObjectRequest jsObjRequest = new JsonObjectRequest(mRequestType, this.mWSUrl, mWsRequestJSONObject,

                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            handleResponse(response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            handleError(error);
                        }
                    });

            // This request is never answered from Volley's response cache.
            jsObjRequest.setShouldCache(false);
            jsObjRequest.setRetryPolicy(RETRY_POLICY);

            WSRequestRework.getRequestQueue(mContext).add(jsObjRequest);
        } catch (Exception e) {
            // A failure here is printed and passed to the error listener.
            e.printStackTrace();
            this.mWSErrorListener.onError(e.getMessage());
        }
    }

    /**
     * Builds {Consumer: {DeviceId, LicenseKey, LanguageCode, Session: {Id}}}; if a put fails
     * before Consumer is attached, an empty object is returned and sent as is.
     */
    private static JSONObject getWSRequestJSONObject(Context context) {
        JSONObject retVal = new JSONObject();

        try {
            JSONObject consumer = new JSONObject();
            consumer.put("DeviceId", WSUtils.getDeviceId(context));
            consumer.put("LicenseKey", WSUtils.getLicenseKey());
            consumer.put("LanguageCode", WSUtils.getLanguageCode(context));

            JSONObject session = new JSONObject();
            session.put("Id", WSUtils.getAuthToken(context));
            consumer.put("Session", session);

            retVal.put("Consumer", consumer);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return retVal;
    }

    private void handleError(VolleyError error) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        error.printStackTrace(pw);

        // networkResponse is null when no HTTP response arrived, as on a timeout, so the code
        // shows as UNKNOWN; the stack trace goes only to the log, while the listener gets the
        // message and code.
        LogUtils.LOGE(TAG, "makeCall() : ERROR from Volley, response code: " + (error.networkResponse != null ? error.networkResponse.statusCode : "UNKNOWN") + "\n, stacktrace: " + sw.toString());
        this.mWSErrorListener.onError("\nMessage: " + error.getLocalizedMessage() + "\nResponse Code: " + (error.networkResponse != null ? error.networkResponse.statusCode : "UNKNOWN"));
    }

    @Override
    public void onError(String message) {
        WSUtils.showErrorMessage(this.mContext, message);
    }

    private void handleResponse(JSONObject response) {
        try {
            // toString(4) indents with four spaces and can itself throw JSONException, which the
            // catch below also handles.
            LogUtils.LOGD(TAG, "JSON response body: " + response.toString(4));

            // A missing ResultStatus or IsOk throws into the catch, which reports it as an error.
            if (response.getJSONObject("ResultStatus").getBoolean("IsOk")) {
                this.mWSSuccessListener.onStatusOk(response);
            } else {
                this.mWSSuccessListener.onWrongResults(response);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            this.mWSErrorListener.onError(e.getMessage());
        }
    }

    /**
     * Default success handler when none was given: the response is ignored.
     */
    @Override
    public void onStatusOk(JSONObject response) {
    }

    @Override
    public void onWrongResults(JSONObject response) {
        WSUtils.showErrorMessage(this.mContext, response);
    }
}
