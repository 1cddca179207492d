/*
 * Sends real Volley requests to the local budget service started by TestSupport. One test logs in,
 * uploads a bitmap and reads the image back. The other test checks that a timeout counted on one
 * request's retry policy does not carry over to a later request from the same queue. Answer
 * records whichever callback fires, and await runs the main looper until one of them has.
 */
package lt.renbevan.budget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import lt.renbevan.budget.utils.ImageUtils;
import lt.renbevan.budget.utils.Utils;
import lt.renbevan.budget.utils.WSRequest;
import lt.renbevan.budget.utils.WSRequestRework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class WSRequestTest {

    /** Collects one answer of a request. */
    static class Answer implements WSRequest.WSRequestListener {
        /**
         * Set by onSuccess; error is set by either failure callback, so exactly one of them
         * answers await.
         */
        JSONObject json;
        String error;

        @Override
        public void onSuccess(JSONObject response) {
            json = response;
        }

        @Override
        public void onWrongResultStatus(JSONObject response) {
            // A reply with a wrong result status is kept as its JSON text, so the failure message
            // shows what the server said.
            error = response.toString();
        }

        @Override
        public void onError(String message) {
            error = message;
        }

        Answer await() throws Exception {
            TestSupport.waitFor(() -> json != null || error != null);
            // Error is the assertion message, so when only an error arrived the failure shows its
            // text.
            assertNotNull(error, json);
            return this;
        }
    }

    @Test
    public void addedImageComesBackFromServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.grantLicence(app, TestSupport.startStandIns(), "VALID");
        Answer login = new Answer();
        // The password is sent as its md5 hash; the session id in the reply becomes the auth token
        // that later calls carry.
        WSRequest.userLogin(app, "ona", Utils.md5("ona456"), login);
        Utils.SetAuthToken(app, login.await().json.getJSONObject("Session").getString("Id"));

        Bitmap bitmap = Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        Answer added = new Answer();
        // Uploads a 6 by 4 red bitmap for entity 7 of type FixedAsset under the file name
        // "receipt".
        WSRequest.addImage(app, "FixedAsset", 7, bitmap, "receipt", "a note", added);
        int id = added.await().json.getInt("Id");

        Answer image = new Answer();
        // The decoded width of 6 shows that the image came back at the stored size.
        WSRequest.getImage(app, id, 6, 4, image);
        JSONObject json = image.await().json;
        assertEquals("receipt", json.getString("FileName"));
        Bitmap back = ImageUtils.decodeImageFromBase64(json.getString("ContentBase64"));
        assertEquals(6, back.getWidth());
        assertFalse(json.getString("ContentBase64").isEmpty());
    }

    /** Sends twice; Volley counts a timeout on the first; returns the policy the second starts with. */
    static RetryPolicy secondRequestsPolicy(RequestQueue queue, Runnable send) throws Exception {
        List<Request<?>> finished = new ArrayList<>();
        // Each request is collected as the queue finishes it, so the test can read the policy that
        // request carried.
        RequestQueue.RequestFinishedListener<Object> listener = finished::add;
        queue.addRequestFinishedListener(listener);
        send.run();
        TestSupport.waitFor(() -> finished.size() == 1);
        // Counts one timeout on the first request's policy; if the requests shared one policy
        // object, the second would start with a retry count of 1.
        finished.get(0).getRetryPolicy().retry(new TimeoutError());
        send.run();
        TestSupport.waitFor(() -> finished.size() == 2);
        queue.removeRequestFinishedListener(listener);
        // The listener is removed first so that it does not collect requests from later calls on
        // this shared queue.
        return finished.get(1).getRetryPolicy();
    }

    @Test
    public void timeoutOfOneRequestLeavesLaterRequestsTheirRetry() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.grantLicence(app, TestSupport.startStandIns(), "VALID");
        RetryPolicy policy = secondRequestsPolicy(WSRequest.getRequestQueue(app), () -> WSRequest.getImage(app, 1, 6, 4, new Answer()));
        // A fresh policy: no retries counted and the 30000 ms starting timeout.
        assertEquals(0, policy.getCurrentRetryCount());
        assertEquals(30000, policy.getCurrentTimeout());
        // The same check repeats for the queue used by WSRequestRework.
        policy = secondRequestsPolicy(WSRequestRework.getRequestQueue(app),
                () -> WSRequestRework.Requests.getPurchaseDocuments(app, "", null, null));
        assertEquals(0, policy.getCurrentRetryCount());
        assertEquals(30000, policy.getCurrentTimeout());
    }
}
