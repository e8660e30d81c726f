package com.external.maxwin.view;

/**
 * Stand-in for the pull-to-refresh list listener of the maxwin XListView (vendored in the
 * framework): a list asks its screen to refresh or to load more, by list id.
 */
public interface IXListViewListener {
    void onRefresh(int id);

    void onLoadMore(int id);
}
