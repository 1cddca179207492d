/*
 * Shows receipt photo URIs in a RecyclerView, one gallery_item row per URI, with images loaded by
 * Glide. A null entry in the list leads to a Glide clear on that row instead of a load.
 */
package lt.renbevan.budget.adapters;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

import lt.renbevan.budget.R;

public class ReceiptPhotoAdapter extends RecyclerView.Adapter<ReceiptPhotoAdapter.GalleryPhotoViewHolder> {
    private Context mContext;
    /**
     * Held by reference, so the item count follows this list; the caller must notify the adapter
     * after changing it.
     */
    private List<Uri> mPhotoUris;

    public ReceiptPhotoAdapter(Context context, List<Uri> photoUris) {
        this.mContext = context;
        this.mPhotoUris = photoUris;
    }

    @Override
    public GalleryPhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        return new GalleryPhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(GalleryPhotoViewHolder holder, int position) {
        Uri photoUri = mPhotoUris.get(position);

        // A null URI gets a Glide clear on the row view instead of a load.
        if (photoUri != null) {
            Glide.with(mContext)
                    .load(photoUri)
                    .into(holder.ivPhoto);
        } else {
            Glide.with(mContext).clear(holder.itemView);
        }
    }

    @Override
    public int getItemCount() {
        return mPhotoUris.size();
    }

    class GalleryPhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPhoto;

        private GalleryPhotoViewHolder(View itemView) {
            super(itemView);
            this.ivPhoto = itemView.findViewById(R.id.iv_receipt_photo);
        }
    }
}
