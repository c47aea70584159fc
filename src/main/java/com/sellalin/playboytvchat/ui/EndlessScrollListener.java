package com.sellalin.playboytvchat.ui;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Calls onLoadMore when the last visible item comes within visibleThreshold of the end. It fires
 * again only after the item count has grown.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

  // The minimum number of items to have below your current scroll position before loading more.
  private int visibleThreshold = 5;
  // The current offset index of data you have loaded
  private int currentPage = 0;
  // The total number of items in the dataset after the last load
  private int previousTotal = 0;
  // True if we are still waiting for the last set of data to load.
  private boolean loading = true;
  // Sets the starting page index
  private int startingPageIndex = 0;

  RecyclerView.LayoutManager mLayoutManager;

  public EndlessScrollListener(LinearLayoutManager layoutManager) {
    this.mLayoutManager = layoutManager;
  }

  public int findMax(int[] lastVisibleItemPositions) {
    // An empty array returns 0.
    int max = 0;
    for (int i = 0; i < lastVisibleItemPositions.length; i++) {
      if (i == 0) {
        max = lastVisibleItemPositions[i];
      } else if (lastVisibleItemPositions[i] > max)
        max = lastVisibleItemPositions[i];
    }
    return max;
  }

  @Override
  public void onScrolled(RecyclerView view, int dx, int dy) {
    // dy > 0 scrolling down


    int lastVisibleItemPosition = 0;
    int totalItemCount = mLayoutManager.getItemCount();

    if (mLayoutManager instanceof StaggeredGridLayoutManager) {
      int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions((int[]) null);
      // get maximum element within the list
      lastVisibleItemPosition = findMax(lastVisibleItemPositions);
    } else if (mLayoutManager instanceof GridLayoutManager) {
      lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
    } else if (mLayoutManager instanceof LinearLayoutManager) {
      lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
    }

    // If the total item count dropped below the previous one, assume the
    // list is invalidated and should be reset back to initial state
    if (totalItemCount < previousTotal) {
      this.currentPage = this.startingPageIndex;
      this.previousTotal = totalItemCount;
      if (totalItemCount == 0) {
        this.loading = true;
      }
    }
    // If it’s still loading, we check to see if the dataset count has
    // changed, if so we conclude it has finished loading and update the
    // total item count.
    if (loading && (totalItemCount > previousTotal)) {
      loading = false;
      previousTotal = totalItemCount;
    }

    // If it isn’t currently loading, we check to see if we have breached
    // the visibleThreshold and need to reload more data.
    // If we do need to reload some more data, we execute onLoadMore to fetch the data.
    if (!loading && (lastVisibleItemPosition + visibleThreshold) > totalItemCount) {
      // The page is incremented before the call, so the first onLoadMore receives page 1.
      currentPage++;
      onLoadMore(currentPage, totalItemCount, view);
      loading = true;
    }
  }

  /**
   * Call this when the data is replaced. loading stays true until the next growth in the item
   * count.
   */
  public void reset(){
    this.currentPage = this.startingPageIndex;
    this.previousTotal = 0;
    this.loading = true;
  }

  // Defines the process for actually loading more data based on page
  public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

}
