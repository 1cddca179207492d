/*
 * Lists the photos of one purchase document and lets the user add new ones with the camera.
 * onCreate loads the document's photo URIs from the database. Outside VIEW mode and below five
 * photos, a tap on the add button creates a target file, grants camera apps access to its provider
 * URI and launches the capture. A successful result is saved to the database, appended to the list
 * and shown through createPhotoList. The pending URI is kept in the saved state so a rebuilt
 * fragment can still record it, and isReceiptPhotoInfoValid lets the caller require at least one
 * photo.
 */
package lt.renbevan.budget.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import lt.renbevan.budget.R;
import lt.renbevan.budget.adapters.ReceiptPhotoAdapter;
import lt.renbevan.budget.dialogs.RegisterPurchaseDialog.DialogType;
import lt.renbevan.budget.utils.BudgetDBAdapter;
import lt.renbevan.budget.utils.NotificationUtils;

public class ReceiptPhotoFragment extends Fragment {

    private String mPurchaseDocId;
    private DialogType mDialogType;
    /**
     * Grows on each successful capture; its size drives the five-photo limit and the validation.
     */
    private List<Uri> mReceiptPhotoUris;
    private ReceiptPhotoAdapter mReceiptPhotoAdapter;
    private View mRootView;
    /**
     * Provider URI of the latest capture target, set before the camera starts and read when the
     * result arrives.
     */
    private Uri mReceiptUri;
    /**
     * Request code matched in onActivityResult to pick out camera results.
     */
    private int REQUEST_IMAGE_CAPTURE = 1001;

    public ReceiptPhotoFragment() {
    }

    public static ReceiptPhotoFragment newInstance(String purchaseDocId, DialogType dialogType) {
        ReceiptPhotoFragment receiptPhotoFragment = new ReceiptPhotoFragment();
        Bundle args = new Bundle();
        args.putString("purchase_doc_id", purchaseDocId);
        args.putSerializable("dialog_type", dialogType);
        receiptPhotoFragment.setArguments(args);
        return receiptPhotoFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mPurchaseDocId = getArguments().getString("purchase_doc_id");
            mDialogType = (DialogType) getArguments().getSerializable("dialog_type");
        }
        // The camera app may outlive this fragment; its output URI comes back with the state.
        if (savedInstanceState != null) {
            mReceiptUri = savedInstanceState.getParcelable("receipt_uri");
        }

        // Load receipt photos
        BudgetDBAdapter budgetDBAdapter = new BudgetDBAdapter(getActivity());
        mReceiptPhotoUris = budgetDBAdapter.getPurchaseReceiptPhotoUris(mPurchaseDocId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_receipt_photo, container, false);

        if (mDialogType == DialogType.VIEW) {
            // Hide FAB to add new photo
            mRootView.findViewById(R.id.fab_add_new_photo).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.fab_add_new_photo).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // With four photos a fifth capture is allowed; at five the limit message
                        // is shown instead.
                        if (mReceiptPhotoUris.size() >= 5) {
                            NotificationUtils.showError(getActivity(), getContext().getString(R.string.msg_photo_limit_reached));
                        } else {
                            dispatchTakePictureIntent();
                        }
                    } catch (Exception e) {
                        NotificationUtils.showError(getActivity(), e.getMessage());
                    }
                }
            });
        }

        // Load receipt photos
        createPhotoList();

        return mRootView;
    }

    /**
     * The adapter is created on the first non-empty list, and again for a new view that has none.
     * Later calls only notify it. An empty list shows the message view and detaches the adapter.
     */
    private void createPhotoList() {
        RecyclerView rvReceiptPhotos = mRootView.findViewById(R.id.rv_receipt_photos);
        if (mReceiptPhotoUris == null || mReceiptPhotoUris.size() == 0) {
            mRootView.findViewById(R.id.txt_message).setVisibility(View.VISIBLE);
            rvReceiptPhotos.setAdapter(null);
        } else {
            mRootView.findViewById(R.id.txt_message).setVisibility(View.GONE);
            if (mReceiptPhotoAdapter == null || rvReceiptPhotos.getAdapter() == null) {
                mReceiptPhotoAdapter = new ReceiptPhotoAdapter(getActivity(), mReceiptPhotoUris);
                rvReceiptPhotos.setAdapter(mReceiptPhotoAdapter);
                rvReceiptPhotos.setLayoutManager(new LinearLayoutManager(getActivity()));
            } else {
                mReceiptPhotoAdapter.notifyDataSetChanged();
            }
        }
    }

    private File createImageFile() throws IOException {
        // Milliseconds in the name keep two captures in the same second from sharing a file. Only
        // the path is built here; the camera app writes the file through EXTRA_OUTPUT.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(Calendar.getInstance().getTime());
        String imageFileName = "JPEG_" + timeStamp + ".jpg";
        File storageDir = getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(storageDir, imageFileName);
    }

    private void dispatchTakePictureIntent() throws Exception {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File photoFile = createImageFile();
        // The authority must match the FileProvider declared for the app, or getUriForFile throws,
        // and the click handler reports that.
        mReceiptUri = FileProvider.getUriForFile(getActivity(), "lt.renbevan.budget.fileprovider", photoFile);
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // Every activity that can handle the capture intent gets read and write access to the URI,
        // so whichever camera app the user picks can write the photo.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            getActivity().grantUriPermission(packageName, mReceiptUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mReceiptUri);
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Kept so onCreate can restore it if the fragment is rebuilt while the camera is open.
        outState.putParcelable("receipt_uri", mReceiptUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed capture adds nothing.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            BudgetDBAdapter budgetDBAdapter = new BudgetDBAdapter(getActivity());
            // Stores the last path segment of the provider URI, which ends with the generated file
            // name, with the document id and the full URI.
            budgetDBAdapter.insertPurchaseReceiptPhoto(mPurchaseDocId, mReceiptUri.getLastPathSegment(), mReceiptUri);
            mReceiptPhotoUris.add(mReceiptUri);
            createPhotoList();
        }
    }

    /**
     * Returns true when at least one photo exists; otherwise shows the required-photo message.
     */
    public boolean isReceiptPhotoInfoValid() {
        boolean isValid = false;
        if (mReceiptPhotoUris.size() == 0) {
            NotificationUtils.showError(getActivity(), getString(R.string.msg_required_receipt_photo));
        } else {
            isValid = true;
        }

        return isValid;
    }
}
