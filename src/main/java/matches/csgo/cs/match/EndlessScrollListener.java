package matches.csgo.cs.match;

import android.widget.AbsListView;

/**
 * Asks for the next page once the end of the list comes into view, and again only after that
 * page has grown the list.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    /**
     * Starts true, so the first batch that fills the list counts as a finished load rather than a
     * request for page 1.
     */
    private boolean loading = true;

    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotalItemCount) {
            // A new list replaced the old one.
            currentPage = 0;
            previousTotalItemCount = totalItemCount;
            // An emptied list waits for items, as at the start. A shorter non-empty list may ask
            // for page 1 at once.
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
        }
        // A page that adds no items leaves loading true, so no further pages are asked for.
        if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
