package android.support.v7.widget;

/**
 * Stand-in for the support library's DefaultItemAnimator, which no reachable registry serves: the
 * stand-in RecyclerView does not animate its rows.
 */
public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
