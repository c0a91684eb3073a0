/*
 * Stand-in for the appcompat library's SearchView, which no registry serves: the framework's
 * SearchView.
 */
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {

    public SearchView(Context context) {
        super(context);
    }
}
