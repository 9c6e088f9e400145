package apps;

import com.galnono.android.galnono.fvfile.R;
import com.galnono.android.modules.fs.ui.widget.SearchWidget;

import java.util.List;

import app.files.ResourceHelper;

import search.SearchCallback;

/** One source of search results (apps, files, ...), with its widget and display name. */
public abstract class SearchPlugin {
    public static final int TYPE_NAME = 0;
    public static final int TYPE_CONTENT = 1;
    public static final int TYPE_KEYWORD = 2;

    protected final int searchId;
    protected SearchWidget widget;

    public SearchPlugin(int searchId) {
        this.searchId = searchId;
    }

    /** The label of what a search of the given type matches on. */
    protected String getTypeName(int type) {
        switch (type) {
            case TYPE_CONTENT:
                return ResourceHelper.getString(R.string.search_type_content);
            case TYPE_KEYWORD:
                return ResourceHelper.getString(R.string.search_keywords);
            default:
                return ResourceHelper.getString(R.string.search_type_name);
        }
    }

    public abstract List search(String key, SearchCallback callback);

    public abstract SearchWidget getWidget();

    public abstract String getDisplayName(int type);

    public abstract String getKey();
}
