package com.dortabex.diyhomeprojectideas;

/**
 * Told by ItemAdapter when the list has been scrolled to its last rows.
 */
public interface OnLoadMoreListener {
    /**
     * Called from a scroll callback. ItemAdapter.setLoaded must follow before it is called again.
     */
    void onLoadMore();
}
