package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * Stand-in for the support library's RecyclerView, which no reachable registry serves: a ListView
 * that scrolls a vertical list of rows, each made by the adapter's onCreateViewHolder and filled by
 * its onBindViewHolder when it comes into view.
 */
public class RecyclerView extends ListView {

    public static final long NO_ID = -1;

    public abstract static class Adapter {
        public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        public abstract int getItemCount();

        public long getItemId(int position) {
            return NO_ID;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(final Adapter adapter) {
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getItemCount();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // This ignores convertView and always asks for view type 0, so every row shown
                // gets a new holder, while the library recycles holders.
                ViewHolder holder = adapter.onCreateViewHolder(parent, 0);
                adapter.onBindViewHolder(holder, position);
                return holder.itemView;
            }
        });
    }

    /** The ListView already lays its rows out in one vertical line, as LinearLayoutManager does. */
    public void setLayoutManager(LayoutManager layoutManager) {
    }

    /** Rows come and go without animation. */
    public void setItemAnimator(ItemAnimator itemAnimator) {
    }
}
