package androidx.recyclerview.widget;

/**
 * Stands for androidx RecyclerView (an AAR, not on any class path here): only its scroll states
 * and scroll listener, which the project's list (a ListView) reports to, and the adapter and view
 * holder bases that the keyword list extends.
 */
public class RecyclerView {
    public abstract static class Adapter<VH extends ViewHolder> {
        private final android.database.DataSetObservable observers = new android.database.DataSetObservable();

        public abstract VH onCreateViewHolder(android.view.ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public final void notifyDataSetChanged() {
            observers.notifyChanged();
        }
    }

    public abstract static class ViewHolder {
        public final android.view.View itemView;

        public ViewHolder(android.view.View itemView) {
            this.itemView = itemView;
        }
    }

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    }
}
