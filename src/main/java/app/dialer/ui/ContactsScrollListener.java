/*
 * Scroll listener that pauses the contacts fragment's image fetcher while the list is flung and
 * resumes it for any other scroll state, so thumbnail loads wait during fast scrolls.
 */
package app.dialer.ui;

import android.widget.AbsListView;

import com.selsafen.ui2.ContactsListFragment;

public class ContactsScrollListener implements AbsListView.OnScrollListener {

    public final ContactsListFragment fragment;

    public ContactsScrollListener(ContactsListFragment fragment) {

        this.fragment = fragment;

    }

    @Override public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount){  }

    @Override public void onScrollStateChanged(AbsListView absListView, int scrollState) {

        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {

          ContactsListFragment.getImageFetcher(fragment).setPauseWork(true);

        }
        else {

          // Idle and touch scrolling both land here, and clearing the flag wakes every task
          // blocked in the worker's pause loop.
          ContactsListFragment.getImageFetcher(fragment).setPauseWork(false);

        }

    }

}
