package pages;

import android.view.View;

/**
 * A page shown in the main window's content area.
 */
public interface BasePage {
    View getView();

    String getTitle();
}
