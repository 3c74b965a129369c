/*
 * Listens to the contacts search action. Expanding it is always allowed. Collapsing it drops the
 * query and restarts loader 1, the same id ContactsSearchListener uses, so the fragment reloads an
 * unfiltered list.
 */
package app.dialer.ui;

import android.text.TextUtils;
import android.view.MenuItem;

import com.selsafen.ui2.ContactsListFragment;

public class SearchCollapseListener implements MenuItem.OnActionExpandListener {

    public final ContactsListFragment fragment;

    public SearchCollapseListener(ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onMenuItemActionExpand(MenuItem item) {
        return true;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem item) {
        // limpa a query de pesquisa quando colapsa
        if (!TextUtils.isEmpty(ContactsListFragment.getQueryString(fragment))) {
            // The selection is cleared only when a non-empty query was active; a null or empty
            // query skips this step.
            ContactsListFragment.clearSelection(fragment);
        }

        ContactsListFragment.setQueryString(fragment, null);
        fragment.getLoaderManager().restartLoader(1, null, fragment);
        return true;
    }
}
