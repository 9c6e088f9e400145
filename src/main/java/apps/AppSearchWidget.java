package apps;

import android.content.Context;

import com.galnono.android.modules.fs.ui.widget.SearchWidget;

/** The search widget of the app search; app search has no options of its own. */
public class AppSearchWidget extends SearchWidget {
    public AppSearchWidget(Context context) {
        super(context);
    }
}
