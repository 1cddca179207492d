package lt.renbevan.budget.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Gives "ICON_<id>_<name>.png"; for example, id 5 and name "Food" give "ICON_5_Food.png".
     */
    public static String getIconFileName(int id, String name) {
        return "ICON_" + id + "_" + name + ".png";
    }

    /**
     * Creating file for saving image
     * @param context current activity context
     * @param name name of the file
     * @return image File
     */
    public static File createImageFile(Context context, String name) throws IOException {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(storageDir, name);
        // getExternalFilesDir returns null when external storage is unavailable, and new
        // File(null, name) then resolves against the working directory, so "." is the base
        // checked.
        File baseDir = storageDir != null ? storageDir : new File(".");
        String basePath = baseDir.getCanonicalPath() + File.separator;
        // Rejects names such as "../x" that resolve outside the base directory; the trailing
        // separator stops a sibling like "Pictures2" from matching.
        if (!imageFile.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid image file name: " + name);
        }
        return imageFile;
    }

    /**
     * Obtaining file content Uri
     * @param context current activity context
     * @param imageFile image File
     * @return image Uri
     */
    public static Uri getUriFromFile(Context context, File imageFile) {
        // The authority must match a FileProvider configured for the app, or getUriForFile throws
        // IllegalArgumentException.
        return FileProvider.getUriForFile(context, "lt.renbevan.budget.fileprovider", imageFile);
    }

    /**
     * Get Bitmap from base64 encoded image
     * @param imageString base64 encoded image
     * @return Bitmap
     */
    public static Bitmap decodeImageFromBase64(String imageString) {

        byte[] data = Base64.decode(imageString, Base64.DEFAULT);
        // Base64.decode throws on malformed input, and decodeByteArray returns null for bytes that
        // are not an image.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Returns the content URI string of the saved PNG, or null when decoding or saving fails.
     */
    public static String saveBudgetElementIcon(Context context, String fileName, String imageString) {
        String uriString = null;
        Bitmap elementPhoto = null;
        try {
            elementPhoto = decodeImageFromBase64(imageString);
        } catch (IllegalArgumentException e) {
            // Not base64: no icon, as for bytes that are not an image.
            e.printStackTrace();
        }

        if (elementPhoto != null) {
            FileOutputStream out = null;
            try {
                File pictureFile = createImageFile(context, fileName);
                out = new FileOutputStream(pictureFile);
                // PNG is lossless, so the quality value 100 has no effect.
                elementPhoto.compress(Bitmap.CompressFormat.PNG, 100, out);
                uriString = getUriFromFile(context, pictureFile).toString();
            } catch (Exception e) {
                // Any failure is printed and leaves uriString null instead of propagating to the
                // caller.
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return uriString;
    }
}
