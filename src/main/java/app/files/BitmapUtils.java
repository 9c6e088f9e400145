package app.files;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reading, scaling and saving bitmaps.
 */
public abstract class BitmapUtils {

    /** {width, height} of the image file, read without decoding it; null when unreadable. */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, o);
        if (o.outWidth <= 0 || o.outHeight <= 0) {
            return null;
        }
        return new int[]{o.outWidth, o.outHeight};
    }

    public static int[] getImageDimensions(String path) {
        return getImageSize(path);
    }

    public static int[] readImageSize(String path) {
        return getImageSize(path);
    }

    /** The image file decoded at the largest power-of-two reduction whose sides stay >= maxSide. */
    public static Bitmap decode(String path, int maxSide) {
        int[] size = getImageSize(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inSampleSize = 1;
        if (size != null) {
            while (size[0] / (o.inSampleSize * 2) >= maxSide && size[1] / (o.inSampleSize * 2) >= maxSide) {
                o.inSampleSize *= 2;
            }
        }
        return BitmapFactory.decodeFile(path, o);
    }

    /** b scaled to fit in width x height, keeping its proportions. */
    public static Bitmap scale(Bitmap b, int width, int height) {
        float f = Math.min((float) width / b.getWidth(), (float) height / b.getHeight());
        int w = Math.max(1, Math.round(b.getWidth() * f));
        int h = Math.max(1, Math.round(b.getHeight() * f));
        return Bitmap.createScaledBitmap(b, w, h, true);
    }

    /** The bitmap as a JPEG, in Base64. */
    public static String toBase64(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!b.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
            return null;
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    public static void save(Bitmap b, String path) throws IOException {
        saveBitmap(b, path, Bitmap.CompressFormat.PNG, 100);
    }

    public static void saveBitmap(Bitmap b, String path, Bitmap.CompressFormat format, int quality) throws IOException {
        File f = new File(path);
        if (f.getParentFile() != null) {
            f.getParentFile().mkdirs();
        }
        OutputStream out = new FileOutputStream(f);
        try {
            b.compress(format, quality, out);
        } finally {
            out.close();
        }
    }
}
