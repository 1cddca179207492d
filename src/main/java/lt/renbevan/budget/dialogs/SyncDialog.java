/*
 * Runs a two-phase sync with the web service from a full-screen dialog. First it sends each
 * locally unexported purchase document, one at a time, and then it asks the server for changes
 * relative to the local snapshots. Callbacks drive the export chain: exportPurchaseDocuments picks
 * a pending key, getDocumentImages attaches receipt photos to that key's JSON, and
 * registerPurchaseDocument posts it. The success callback removes the key and calls
 * exportPurchaseDocuments again, and once the map is empty the chain switches to
 * importPurchaseDocuments. mPurchaseDocuments serves as the shared work queue, and mInProgress,
 * kept by setSyncProgress, stops the dialog from being closed while a request is outstanding. A
 * web error, a wrong-results reply or a photo that cannot be encoded stops the chain and leaves
 * the current and remaining documents queued for the next button press.
 */
package lt.renbevan.budget.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.intefaces.DataChangedListener;
import lt.renbevan.budget.intefaces.WSErrorListener;
import lt.renbevan.budget.intefaces.WSSuccessListener;
import lt.renbevan.budget.models.PurchaseDoc;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.NotificationUtils;
import lt.renbevan.budget.utils.ObjectParser;
import lt.renbevan.budget.utils.Utils;
import lt.renbevan.budget.utils.WSRequestRework;
import lt.renbevan.budget.utils.WSUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDialog extends DialogFragment {
    BudgetDBAdapter mBudgetDbAdapter;
    TextView mTxtSyncStatus;
    ProgressBar mPbSync;
    Button mBtnSync;
    /**
     * Work queue keyed by document id, loaded once in onCreateView. Each entry is the JSON body
     * posted for that document, and it gets photo fields added just before sending.
     */
    HashMap<String, JSONObject> mPurchaseDocuments;
    /**
     * True while a request chain is running. The back button and the toolbar navigation both check
     * it, so the dialog cannot be closed mid-sync.
     */
    boolean mInProgress;

    private DataChangedListener mDataChangedListener;

    public static SyncDialog newInstance() {
        return new SyncDialog();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style must be set before getTheme() is read on the next line, otherwise the dialog
        // is built without this theme.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme);
        // An anonymous Dialog is used so that back presses can be ignored while mInProgress is
        // true.
        return new Dialog(getActivity(), getTheme()){
            @Override
            public void onBackPressed() {
                if(!mInProgress){
                    SyncDialog.this.dismiss();
                }
            }
        };
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement DataChangedListener; otherwise this cast throws
        // ClassCastException when the dialog is attached.
        mDataChangedListener = (DataChangedListener) context;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mDataChangedListener = (DataChangedListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.dialog_sync, container, false);

        Toolbar toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!mInProgress) {
                    dismiss();
                }
            }
        });

        mTxtSyncStatus = rootView.findViewById(R.id.txt_sync_status);
        mPbSync = rootView.findViewById(R.id.pb_sync);
        mBudgetDbAdapter = new BudgetDBAdapter(getActivity());
        // The pending list is read once per view, so documents saved while the dialog is open are
        // not queued until the view is recreated.
        mPurchaseDocuments = mBudgetDbAdapter.getPurchaseDocSyncList();

        mBtnSync = rootView.findViewById(R.id.btn_sync);
        mBtnSync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSync();
            }
        });


        // Before any sync the status shows how many documents are waiting; for example, 3 pending
        // documents put 3 into the unexported message.
        setSyncProgress(false, getString(R.string.format_unexported, mPurchaseDocuments.size()));

        return rootView;
    }

    private void startSync(){
        exportPurchaseDocuments();
    }

    private void exportPurchaseDocuments(){
        // An empty queue moves straight on to the import phase. The queue may be empty from the
        // start or after the last export succeeded, so a sync with nothing to send only imports.
        if(mPurchaseDocuments.size() == 0){
            importPurchaseDocuments();
        } else {
            // HashMap order is unspecified, so documents go out in no set order. Each key stays in
            // the map until its upload succeeds.
            String documentKey = getDocumentKey();
            if(documentKey != null) {
                // The count includes the document about to be sent, so it drops by one after each
                // completed upload.
                setSyncProgress(true, getString(R.string.format_unexported, mPurchaseDocuments.size()));
                getDocumentImages(documentKey);
            }
        }
    }

    private String getDocumentKey(){
        Iterator<String> iterator = mPurchaseDocuments.keySet().iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }

    private void importPurchaseDocuments(){
        setSyncProgress(true, getString(R.string.msg_importing));
        // The server receives the snapshot ids already held locally and replies with documents to
        // delete and documents that are new.
        getPurchaseDocuments(mBudgetDbAdapter.getPurchaseDocsSnapshotIdString());
    }

    private void getDocumentImages(String documentId){
        List<Uri> receiptPhotoUris = mBudgetDbAdapter.getPurchaseReceiptPhotoUris(documentId);
        if(receiptPhotoUris != null && receiptPhotoUris.size() > 0){
            // Photos are numbered from 1 in the JSON; for example, the second photo goes into
            // File_2 and its name into File_2_FileName.
            int index = 1;
            for (Uri receiptPhotoUri : receiptPhotoUris) {
                try {
                    String receiptPhotoBase64String = Utils.encodeImageToBase64(getActivity(), receiptPhotoUri.getLastPathSegment());
                    mPurchaseDocuments.get(documentId).put("File_" + index + "_FileName", receiptPhotoUri.getLastPathSegment());
                    mPurchaseDocuments.get(documentId).put("File_" + index, receiptPhotoBase64String);
                    index++;

                    // index reaches 6 after the fifth photo is added, so at most five photos are
                    // attached per document and any further ones are not sent.
                    if(index == 6){
                        break;
                    }

                } catch (Exception e) {
                    NotificationUtils.showError(getActivity(), e.getMessage());
                    setSyncProgress(false, getString(R.string.msg_sync_failed));
                    // The document stays unexported rather than going out without this photo.
                    return;
                }
            }
        }
        registerPurchaseDocument(documentId);
    }

    public void registerPurchaseDocument(final String documentId) {
        WSSuccessListener successListener = new WSSuccessListener() {
            @Override
            public void onStatusOk(JSONObject jsonObject) {
                try {

                    // When the reply yields a snapshot id of -1, the local document and its
                    // elements are deleted instead of having an id stored.
                    int snapshotId = ObjectParser.getSnapshotIdFromJSON(jsonObject);

                    if(snapshotId == -1){
                        mBudgetDbAdapter.deletePurchaseDocAndElementsByDocId(documentId);
                    } else {
                        mBudgetDbAdapter.updatePurchaseDocSnapshotId(documentId, snapshotId);
                    }

                } catch (JSONException e) {
                    NotificationUtils.showError(getActivity(), e.getMessage());
                    setSyncProgress(false, getString(R.string.msg_sync_failed));
                }

                // Removing the key before recursing is what advances the queue; without it the
                // same document would be sent again and again.
                mPurchaseDocuments.remove(documentId);
                // The call is made from the response callback, so the next upload starts only
                // after this one has been answered.
                exportPurchaseDocuments();
            }

            @Override
            public void onWrongResults(JSONObject jsonObject) {
                // Neither failure callback removes the key, so this document and the rest stay
                // queued and a new press of the button retries them.
                WSUtils.showErrorMessage(getActivity(), jsonObject);
                setSyncProgress(false, getString(R.string.msg_sync_failed));
            }
        };

        WSErrorListener errorListener = new WSErrorListener() {
            @Override
            public void onError(String message) {
                WSUtils.showErrorMessage(getActivity(), message);
                setSyncProgress(false, getString(R.string.msg_sync_failed));
            }
        };
        WSRequestRework.Requests.registerPurchaseDocument(getActivity(), mPurchaseDocuments.get(documentId), successListener, errorListener);
    }

    private void getPurchaseDocuments(String purchaseDocSnapshotString){
        WSSuccessListener successListener = new WSSuccessListener() {
            @Override
            public void onStatusOk(JSONObject jsonObject) {
                try {
                    if(!jsonObject.isNull("Documents_Delete")) {
                            // Each array is fully parsed before any row is written. A
                            // JSONException partway through an array therefore leaves that array's
                            // changes unapplied, but deletions already made before a failing
                            // Documents_New array remain.
                            List<String> snapshotDeleteList = new ArrayList<String>();
                            JSONArray deleteDocJSONArray = jsonObject.getJSONArray("Documents_Delete");
                            for (int i = 0; i < deleteDocJSONArray.length(); ++i) {
                                snapshotDeleteList.add(ObjectParser.getDeleteDocSnapshotIdFromJSON(deleteDocJSONArray.getJSONObject(i)));
                            }

                          for (String snapshotId : snapshotDeleteList) {
                            mBudgetDbAdapter.deletePurchaseDocAndElementsBySnapshotId(snapshotId);
                          }
                    }

                    // New documents are inserted only after the deletions have been applied.
                    if(!jsonObject.isNull("Documents_New")) {

                        List<PurchaseDoc> newPurchaseDocList = new ArrayList<PurchaseDoc>();
                        JSONArray newDocJSONArray = jsonObject.getJSONArray("Documents_New");
                        for (int i = 0; i < newDocJSONArray.length(); ++i) {
                            newPurchaseDocList.add(ObjectParser.getNewPurchaseDocFromJSON(newDocJSONArray.getJSONObject(i)));
                        }

                        for (PurchaseDoc purchaseDoc : newPurchaseDocList) {
                            mBudgetDbAdapter.insertPurchaseDoc(purchaseDoc);
                        }
                    }

                    // The host is told to refresh only after both arrays have been applied.
                    mDataChangedListener.onDataChanged();
                    setSyncProgress(false, getString(R.string.msg_sync_success));

                } catch (JSONException e) {
                    NotificationUtils.showError(getActivity(), e.getMessage());
                    setSyncProgress(false, getString(R.string.msg_sync_failed));
                }
            }

            @Override
            public void onWrongResults(JSONObject jsonObject) {
                WSUtils.showErrorMessage(getActivity(), jsonObject);
                setSyncProgress(false, getString(R.string.msg_sync_failed));
            }

        };

        WSErrorListener errorListener = new WSErrorListener() {
            @Override
            public void onError(String message) {
                WSUtils.showErrorMessage(getActivity(), message);
                setSyncProgress(false, getString(R.string.msg_sync_failed));
            }
        };

        WSRequestRework.Requests.getPurchaseDocuments(getActivity(), purchaseDocSnapshotString, successListener, errorListener);
    }

    /**
     * The single place where the UI follows the sync state. The button is disabled and the bar
     * shown exactly while inProgress is true, and INVISIBLE keeps the bar's space in the layout
     * when it is hidden.
     */
    private void setSyncProgress(boolean inProgress, String message){
        mInProgress = inProgress;
        mPbSync.setVisibility(inProgress ? View.VISIBLE : View.INVISIBLE);
        mBtnSync.setEnabled(!inProgress);
        mTxtSyncStatus.setText(message);
    }

}
