package common;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.galnono.android.App;

/**
 * Whether the soft keyboard is taking input now.
 */
public class InputState {
    public static boolean isActive() {
        InputMethodManager imm = (InputMethodManager) App.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm != null && imm.isAcceptingText();
    }
}
