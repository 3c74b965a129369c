package app.dialer.ui;

import android.text.TextUtils;
import android.widget.SearchView;

import com.selsafen.ui2.ContactsListFragment;

/**
 * Atualiza a lista de contatos quando o texto da busca é alterado.
 */
public class ContactsSearchListener implements SearchView.OnQueryTextListener {

    /**
     * Fragment whose search term and loader this listener updates.
     */
    public final ContactsListFragment fragment;

    public ContactsSearchListener(ContactsListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Nada, atualizamos os resultados conforme o usuário digita
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text is normalised to null so that clearing the box and an unset term compare as
        // equal.
        String updatedQuery = TextUtils.isEmpty(newText) ? null : newText;

        // tenta evitar consulta de nova pesquisa se não houver mudança
        if ((ContactsListFragment.getQueryString(fragment) == null && updatedQuery == null)
        ||  (ContactsListFragment.getQueryString(fragment) != null && ContactsListFragment.getQueryString(fragment).equals(updatedQuery))) {
            return true;
        }

        ContactsListFragment.setQueryString(fragment, updatedQuery);
        ContactsListFragment.asSearchFlag(fragment, true);
        // Marks the term as changed and then reloads loader 1 with this fragment as callback.
        fragment.getLoaderManager().restartLoader(1, null, fragment);

        return true;
    }
}
