package inflater;

import android.content.Context;
import android.view.LayoutInflater;

/**
 * Inflates the app's layouts.
 */
public abstract class ViewInflater {
    public static LayoutInflater from(Context context) {
        return LayoutInflater.from(context);
    }
}
