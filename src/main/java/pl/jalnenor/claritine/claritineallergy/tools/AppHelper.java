package pl.jalnenor.claritine.claritineallergy.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.CheckBox;

/**
 * Screen values filled by ClaritineAllergyApp at start, and bitmap and view helpers.
 */
public class AppHelper {

    public static float density;
    /**
     * Diagnostic device string built at start.
     */
    public static String deviceInfo;
    /**
     * Screen size in dp.
     */
    public static float screenScaleWidth;
    public static float screenScaleHeight;
    /**
     * Screen size in pixels.
     */
    public static int screenHeight;
    public static int screenWidth;

    /**
     * Decodes the image file at path, scaled down by a power of two so that it is still at least
     * reqWidth x reqHeight: a 2000x1600 photo asked at 250x250 is decoded at inSampleSize 4, as
     * 500x400. Returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int inSampleSize = 1;
        int halfHeight = options.outHeight / 2;
        int halfWidth = options.outWidth / 2;
        while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
            inSampleSize *= 2;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Adds the dimension resource to the check box's left padding, to keep its text clear of the
     * box where the layout cannot be mirrored.
     */
    public static void setCheckBoxPaddingFromResource(CheckBox checkBox, int dimenResId) {
        int extra = checkBox.getResources().getDimensionPixelSize(dimenResId);
        checkBox.setPadding(checkBox.getPaddingLeft() + extra, checkBox.getPaddingTop(),
                checkBox.getPaddingRight(), checkBox.getPaddingBottom());
    }
}
