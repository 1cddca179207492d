package lt.renbevan.budget.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Base64;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import lt.renbevan.budget.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class represents a single web service request and has static methods for ease of use
 */
public class WSRequest {

    /**
     * WebService request timeout in milliseconds
     */
    private static final int WS_TIMEOUT_MS = 30000;
    /**
     * WS retry policy allowing 1 retry on timeout/error. Volley counts retries and grows the
     * timeout in the policy, so each request has its own.
     */
    private DefaultRetryPolicy RETRY_POLICY = new DefaultRetryPolicy(WS_TIMEOUT_MS, 1, 1f);

    /**
     * Evaluates to "WSRequest". It is only used as the log tag.
     */
    private String TAG = getClass().getSimpleName();

    private Context mContext;
    /**
     * One queue is shared by all requests. It is created lazily from the first context passed to
     * getRequestQueue.
     */
    private static RequestQueue mRequestQueue;
    private String mJSONRequest, mWSUrl;
    private WSRequestListener mListener;
    private int mRequestType;

    /**
     * Generic listener for all WS requests, used to delegate onSuccess and onException calls
     */
    public interface WSRequestListener {
        void onSuccess(JSONObject WSResponse);
        void onWrongResultStatus(JSONObject response);
        void onError(String message);
    }

    /**
     * Construct a WS request with JSON body, type, URL and listener for callbacks
     * @param context Caller context
     * @param jsonRequest String represents JSON string as WS request body
     * @param requestType Integer represents Request.Method constant for JSONObjectRequest type
     * @param WSUrl Absolute URL or path relative to the licensed WS URL
     * @param listener Callback listener to handle WS Response
     */
    public WSRequest(Context context, String jsonRequest, int requestType, String WSUrl, WSRequestListener listener){
        // The application context is kept so that a pending request does not hold on to an
        // activity. The queue is created from this context.
        mContext = context.getApplicationContext();
        mJSONRequest = jsonRequest;
        mRequestType = requestType;

        SecurePreferences prefs = new SecurePreferences(context);
        // The check ignores case and also matches "https". Anything else is appended to the stored
        // base URL. The relative paths below begin with "/", so a base with a trailing slash
        // produces "//". With no base stored, the bare path is used.
        if(!WSUrl.toLowerCase().startsWith("http"))
            this.mWSUrl = prefs.getString("license_app_settings_ws_url", "")
                              + WSUrl;
        else
            this.mWSUrl = WSUrl;

        mListener = listener;
    }

    // use getApplicationContext
    public static synchronized RequestQueue getRequestQueue(Context context) {
        // synchronized so that two first callers, such as the AsyncTask thread in addImage and the
        // main thread, cannot create two queues.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(context);
        }
        return mRequestQueue;
    }

    /**
     * Make a JSONObject request through Volley, with prior already set up members
     * @param requestTag Tag to cancel requests by
     */
    public void makeCall(final String requestTag) {
        // Any failure while building or queueing the request, such as a body that is not valid
        // JSON, is printed and passed to the listener's onError.
        try {
            LogUtils.LOGD(TAG, "WS_URL: " + mWSUrl);

            // mJSONRequest must be one complete JSON object. The helpers below build it from the
            // open header plus their own fields and a closing brace.
            JSONObject jsonBody = new JSONObject(mJSONRequest);

            // Request JSON from WS
            JsonObjectRequest jsonRequest = new JsonObjectRequest(mRequestType, mWSUrl, jsonBody,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LogUtils.LOGD(TAG, "JSON response body: " + response.toString());

                            try {
                                // Validate response status
                                JSONObject result_status = response.getJSONObject("ResultStatus");
                                if (result_status.getBoolean("IsOk")) {
                                    mListener.onSuccess(response);
                                }
                                else {
                                    mListener.onWrongResultStatus(response);
                                }
                            } catch (JSONException e) {
                                LogUtils.LOGE(TAG, "makeCall(): ERROR parsing result status.");
                                e.printStackTrace();
                                mListener.onError(e.getMessage());
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    StringWriter errors = new StringWriter();
                    PrintWriter pw = new PrintWriter(errors);
                    error.printStackTrace(pw);

                    // Without an HTTP response, for example on a timeout or no connection, the
                    // code reads "UNKNOWN".
                    mListener.onError(
                            "\nMessage: " + error.getLocalizedMessage() +
                            "\nResponse Code: " + ((error.networkResponse != null) ? error.networkResponse.statusCode : "UNKNOWN"));

                    LogUtils.LOGE(TAG, "makeCall() : ERROR from Volley, response code: " +
                            ((error.networkResponse != null) ? error.networkResponse.statusCode : "UNKNOWN") + "\n" +
                            ", stacktrace: " + errors.toString());
                }
            }
            );

            // All static helpers pass null, so every request they make shares the tag "JSON".
            // Cancelling by that tag cancels all of them.
            if (requestTag != null) {
                jsonRequest.setTag(requestTag);
            } else {
                jsonRequest.setTag("JSON");
            }

            // With caching off, every call reaches the server.
            jsonRequest.setShouldCache(false);
            jsonRequest.setRetryPolicy(RETRY_POLICY);

            // Volley delivers both listeners on the main thread, so callbacks may touch views.
            getRequestQueue(mContext).add(jsonRequest);
        }
        catch(Exception e) {
            e.printStackTrace();
            mListener.onError(e.getMessage());
        }
    }

    /**
     * @param context App context to retrieve device id
     * @return String as WS request body header
     */
    private static String wsRequestHeader(Context context) {

        SharedPreferences settingsPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // "en" is sent until a language preference is saved.
        String locale = settingsPrefs.getString(context.getString(R.string.pref_language_key), "en");

        // The header opens the outer object and leaves it unclosed. Callers must append either "}"
        // or ",\n" plus their fields and "}". Session Id is the stored auth token, which is ""
        // before login.
        return "{\n" +
                "    \"Consumer\": \n" +
                "    {\n" +
                "        \"DeviceId\": \"" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) + "\",\n" +
                "        \"LicenseKey\": \"Budget#1.0.0.0\",\n" +
                "        \"LanguageCode\": \"" + locale + "\",\n" +
                "        \"Session\": \n" +
                "        {\n" +
                "        \t\"Id\": \"" + Utils.GetAuthToken(context) + "\"\n" +
                "        }\n" +
                "    }";
    }

    /**
     * Sends web service request for license
     * @param context ApplicationContext to use with Volley library
     * @param username To use with WS
     * @param password To use with WS
     * @param listener Callback listener to handle WS Response
     */
    public static void getLicense(Context context, String username, String password, WSRequestListener listener) {

        // An absolute URL, so this works before a base WS URL has been stored. quote escapes
        // quotes and backslashes in the credentials.
        WSRequest licenseRequest = new WSRequest(context,
            wsRequestHeader(context) + ",\n" +
                "    \"UserName\": " + JSONObject.quote(username) + ",\n" +
                "    \"Pass\": " + JSONObject.quote(password) + "\n" +
                "}",
            Request.Method.POST,
            "https://license.example/WS/AppsApiServiceRF/AppsApiServiceRF.svc/get_license",
            listener);

        licenseRequest.makeCall(null);
    }

    /**
     * @param context ApplicationContext to use with Volley library
     * @param username To use with WS
     * @param password To use with WS
     * @param listener Callback listener to handle WS Response
     */
    public static void userLogin(Context context, String username, String password, WSRequestListener listener) {

        // A relative path, resolved against the stored base WS URL.
        WSRequest userLoginRequest = new WSRequest(context,
            wsRequestHeader(context) + ",\n" +
                "    \"UserName\": " + JSONObject.quote(username) + ",\n" +
                "    \"Pass\": " + JSONObject.quote(password) + "\n" +
                "}",
            Request.Method.POST,
            "/Core/dgsAuth.svc/auth",
            listener);

        userLoginRequest.makeCall(null);
    }

    /**
     * @param context ApplicationContext to use with Volley library
     * @param listener Callback listener to handle WS Response
     */
    public static void getUserCredentials(Context context, WSRequestListener listener) {

        // "}" closes the header, so the body carries only Consumer.
        WSRequest userCredentialswsRequest = new WSRequest(context,
            wsRequestHeader(context) + "}",
            Request.Method.POST,
            "/Core/dgsAuth.svc/get_user_profile",
            listener);

        userCredentialswsRequest.makeCall(null);
    }

    /**
     * Requests the whole data set for budget items, groups, budgets from web service
     * @param context ApplicationContext to use with Volley library
     * @param listener Callback listener to handle WS Response
     */
    public static void getAllData(Context context, WSRequestListener listener) {

        WSRequest getAllDataRequest = new WSRequest(context,
            wsRequestHeader(context) + "}",
            Request.Method.POST,
            "/Modules/dgsBudget.svc/get_all_data",
            listener);

        getAllDataRequest.makeCall(null);
    }

    /**
     * Sends WS request to register budget usage document on server
     * @param context ApplicationContext to use with Volley library
     * @param purchaseDocument JSONObject vith VLBIO document
     * @param listener Callback listener to handle WS Response
     */
    public static void registerPurchaseDocument(Context context, JSONObject purchaseDocument, WSRequestListener listener) {

        // The JSONObject is concatenated through its toString(), which emits JSON text.
        WSRequest purcaseDocRegRequest = new WSRequest(context,
                wsRequestHeader(context) + ",\n" +
                        "\"PurchaseDocument\": " + purchaseDocument + "}",
                Request.Method.POST,
                "/Modules/dgsBudget.svc/register_budget_usage_document",
                listener);

        purcaseDocRegRequest.makeCall(null);
    }

    /**
     * Retrieves registered budget usage documents for given snapshot ids
     * @param context ApplicationContext to use with Volley library
     * @param snapshotIdList Snapshot ids separated by ";"
     * @param listener Callback listener to handle WS Response
     */
    public static void getPurchaseDocuments(Context context, String snapshotIdList, WSRequestListener listener) {

        // snapshotIdList is sent as one string, in the ";"-terminated form built by
        // Utils.getSnapshotIdString.
        WSRequest getPurchaseDocuments = new WSRequest(context,
                wsRequestHeader(context) + ",\n" +
                        "    \"SnapshotId_List\": \"" + snapshotIdList + "\"\n" +
                        "}",
                Request.Method.POST,
                "/Modules/dgsBudget.svc/get_budget_usage_documents",
                listener);

        getPurchaseDocuments.makeCall(null);
    }

    /**
     * Retrieve image from server
     * @param context ApplicationContext to use with Volley library
     * @param imageID ID of image to retrieve
     * @param width Image width
     * @param height Image height
     * @param listener Callback listener to handle WS Response
     */
    public static void getImage(Context context, int imageID, final int width, final int height, WSRequestListener listener) {

        // All three numbers are sent as JSON strings, for example "Width": "200".
        WSRequest getImageRequest = new WSRequest(context,
            wsRequestHeader(context) + ",\n" +
                "    \"ContentId\": \"" + imageID + "\",\n" +
                "    \"Width\": \"" + width + "\",\n" +
                "    \"Height\": \"" + height + "\"\n" +
                "}",
            Request.Method.POST,
            "/Core/dgsFiles.svc/get_image_content",
            listener);

        getImageRequest.makeCall(null);
    }

    /**
     * Adds an image to object on web server using AsyncTask to encode bitmap
     * @param context ApplicationContext to use with Volley library
     * @param defID ID of object type e.g. FixedAsset, Invoice, Order, to what object image will be added
     * @param fixedAssetID ID of fixed asset
     * @param bitmap Bitmap itself
     * @param fileName String Filename without .jpg extension
     * @param note Note saved with image
     * @param listener Callback listener to handle WS Response
     */
    public static void addImage(final Context context, final String defID, final int fixedAssetID, final Bitmap bitmap,
                                                final String fileName, final String note, final WSRequestListener listener) {
        // JPEG compression and Base64 encoding run off the main thread. The listener is still
        // called on the main thread because Volley delivers responses there.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // JPEG quality 70 on a 0–100 scale.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                final String content64 = Base64.encodeToString(byteArray, Base64.DEFAULT);

                WSRequest wsAddImageRequest = new WSRequest(context,
                        wsRequestHeader(context) + ",\n" +
                                "    \"ContentBase64\": \"" + content64 + "\",\n" +
                                "    \"DefId\": \"" + defID + "\",\n" +
                                "    \"RefId\":" + fixedAssetID + ",\n" +
                                "    \"FileName\": " + JSONObject.quote(fileName) + ",\n" +
                                "    \"Ext\": \"jpg\", " +
                                "   \"Note\": " + JSONObject.quote(note) +
                                "}",
                        Request.Method.POST,
                        "/Core/dgsFiles.svc/add_file_content",
                        listener);

                wsAddImageRequest.makeCall(null);

                // Nothing is published back. The result arrives through the listener.
                return null;
            }
        }.execute();

    }
}
