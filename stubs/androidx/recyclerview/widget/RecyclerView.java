package androidx.recyclerview.widget;

/**
 * Stands for androidx RecyclerView (an AAR, not on any class path here): only its scroll states
 * and scroll listener, which the project's list (a ListView) reports to.
 */
public class RecyclerView {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }
}
