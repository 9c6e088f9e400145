package pages;

import com.galnono.android.modules.fs.ui.widget.MultiTitleLayout;
import com.galnono.android.widget.FVActionBarWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * The overflow menu of a page's action bar. buildActions makes its entries each time it opens;
 * subclasses add theirs to the list.
 */
public abstract class PageMenuWidget {
    protected final FVActionBarWidget actionBar;
    protected final MultiTitleLayout titleLayout;

    public PageMenuWidget(FVActionBarWidget actionBar, MultiTitleLayout titleLayout) {
        this.actionBar = actionBar;
        this.titleLayout = titleLayout;
    }

    /** A new list of the page's actions (ActionItems); the base page has none of its own. */
    protected List buildActions() {
        return new ArrayList();
    }
}
