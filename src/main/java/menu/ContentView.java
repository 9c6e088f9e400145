package menu;

import android.view.View;

/**
 * The content a floating window shows, wrapping the view that draws it.
 */
public class ContentView {
    private final View view;

    public ContentView(View view) {
        this.view = view;
    }

    public Object getView() {
        return view;
    }
}
