package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the support library's SearchView, which no reachable registry serves: the
 * framework's android.widget.SearchView, with its OnQueryTextListener.
 */
public class SearchView extends android.widget.SearchView {

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
