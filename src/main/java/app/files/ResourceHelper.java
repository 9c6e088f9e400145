package app.files;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.galnono.android.App;

/**
 * Static shortcuts to the resources of App.context, which must be set before any call. Ids that
 * don't exist throw Resources.NotFoundException.
 */
public abstract class ResourceHelper {
    /**
     * A scale of 1 keeps the drawable's own size.
     */
    public static final Bitmap getBitmap(int i) {
        return getBitmap(i, 1);
    }

    public static final Bitmap getBitmap(int i, float f) {
        return getBitmap(App.context.getResources(), i, f);
    }

    /**
     * This overload takes no scale and converts through toBitmap instead of toScaledBitmap.
     */
    public static final Bitmap getBitmap(Resources resources, int i) {
        return DrawableUtils.toBitmap(resources.getDrawable(i));
    }

    public static final Bitmap getBitmap(Resources resources, int i, float f) {
        return DrawableUtils.toScaledBitmap(resources.getDrawable(i), f);
    }

    public static final boolean getBoolean(int i) {
        return App.context.getResources().getBoolean(i);
    }

    public static final int getColor(int i) {
        return App.context.getResources().getColor(i);
    }

    public static final int color(int i) {
        return getColor(i);
    }

    public static final int getColor(Resources resources, int i) {
        return resources.getColor(i);
    }

    public static final ColorStateList getColorStateList(int i) {
        return App.context.getResources().getColorStateList(i);
    }

    public static final float getDimension(int i) {
        return App.context.getResources().getDimension(i);
    }

    public static final Drawable getDrawable(int i) {
        return getDrawable(App.context.getResources(), i);
    }

    public static final Drawable getDrawable(Resources resources, int i) {
        return resources.getDrawable(i);
    }

    public static final int getInteger(int i) {
        return App.context.getResources().getInteger(i);
    }

    public static final String getString(int i) {
        return App.context.getString(i);
    }

    /**
     * objArr fills the format specifiers of the string resource, following String.format rules.
     */
    public static final String getString(int i, Object... objArr) {
        return App.context.getString(i, objArr);
    }

    public static final String format(int i, Object... objArr) {
        return getString(i, objArr);
    }

    /**
     * Returns the array resource with its elements in resource order.
     */
    public static final String[] getStringArray(int i) {
        return App.context.getResources().getStringArray(i);
    }
}
