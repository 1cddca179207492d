package lt.renbevan.budget.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.widget.ProgressBar;

import lt.renbevan.budget.R;

public class ProgressUtils {

    /**
     * Create ProgressDialog
     * @param activity           current Activity
     * @return                   ProgressDialog object
     */
    public static ProgressDialog getProgressDialog(Activity activity) {
        ProgressDialog progressDialog = new ProgressDialog(activity);
        // The user cannot dismiss the dialog with back or an outside touch, so the caller must
        // always dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(R.string.msg_loading));

        return progressDialog;
    }

    public static void setProgressbarColor(Context context, ProgressBar progressBar, int colorId) {
        // Before Lollipop the drawable is tinted through a DrawableCompat wrapper, which is set
        // back in its place, since the tint lives in the wrapper.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = progressBar.getProgressDrawable();
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, ContextCompat.getColor(context, colorId));
            progressBar.setProgressDrawable(drawable);
        } else {
            // SRC_IN replaces the drawable's colour while keeping its alpha.
            progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff.Mode.SRC_IN);
        }
    }
}
