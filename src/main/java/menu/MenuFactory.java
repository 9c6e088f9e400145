package menu;

import android.content.Context;

/** Makes the list popups of menus. */
public class MenuFactory {

    public ListPopup createListPopup(Context context) {
        return new ListPopup(context);
    }

    public ListPopup create(Context context) {
        return createListPopup(context);
    }
}
