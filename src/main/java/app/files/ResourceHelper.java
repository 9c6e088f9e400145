/*
 * Static shortcuts for reading Android resources. Overloads without a Resources argument use
 * App.context, and the others use the Resources passed in. The bitmap getters load a Drawable and
 * convert it through DrawableUtils, scaling it when a factor is given.
 */
package app.files;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.galnono.android.App;

public abstract class ResourceHelper {
    public static final Bitmap getBitmap(int resId) {
        // This goes through toScaledBitmap with a factor of 1, while getBitmap(Resources, int)
        // uses toBitmap instead.
        return getBitmap(resId, 1);
    }

    public static final Bitmap getBitmap(int resId, float scale) {
        return getBitmap(App.context.getResources(), resId, scale);
    }

    public static final Bitmap getBitmap(Resources resources, int resId) {
        return DrawableUtils.toBitmap(resources.getDrawable(resId));
    }

    public static final Bitmap getBitmap(Resources resources, int resId, float scale) {
        return DrawableUtils.toScaledBitmap(resources.getDrawable(resId), scale);
    }

    public static final boolean getBoolean(int resId) {
        return App.context.getResources().getBoolean(resId);
    }

    public static final int getColor(int resId) {
        // Resources.getColor without a theme still resolves the colour but ignores any theme
        // attributes.
        return App.context.getResources().getColor(resId);
    }

    public static final int color(int resId) {
        // Alias of getColor(int).
        return getColor(resId);
    }

    public static final int getColor(Resources resources, int resId) {
        return resources.getColor(resId);
    }

    public static final ColorStateList getColorStateList(int resId) {
        return App.context.getResources().getColorStateList(resId);
    }

    public static final float getDimension(int resId) {
        return App.context.getResources().getDimension(resId);
    }

    public static final Drawable getDrawable(int resId) {
        return getDrawable(App.context.getResources(), resId);
    }

    public static final Drawable getDrawable(Resources resources, int resId) {
        return resources.getDrawable(resId);
    }

    public static final int getInteger(int resId) {
        return App.context.getResources().getInteger(resId);
    }

    public static final String getString(int resId) {
        // The string is resolved for the current locale and configuration of the application
        // context.
        return App.context.getString(resId);
    }

    /**
     * formatArgs fills the format specifiers of the string resource, following String.format rules.
     */
    public static final String getString(int resId, Object... formatArgs) {
        return App.context.getString(resId, formatArgs);
    }

    public static final String format(int resId, Object... formatArgs) {
        // Alias of getString(int, Object...).
        return getString(resId, formatArgs);
    }

    public static final String[] getStringArray(int resId) {
        return App.context.getResources().getStringArray(resId);
    }
}
