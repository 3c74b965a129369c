package app.dialer.ui;

import android.view.View;

import app.calllog.CallLogDatabase;
import app.calllog2.CallLogAdapter;

import com.selsafen.ui2.ListCallLogs;

/**
 * Empties both the in-memory list and the contacts_log table, then refreshes the adapter.
 */
public class ClearCallLogsListener implements View.OnClickListener {

    public final ListCallLogs activity;
    public final CallLogAdapter adapter;

    public ClearCallLogsListener(ListCallLogs activity, CallLogAdapter adapter) {
        this.activity = activity;
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        // Limpa a lista de logs de chamadas
        ListCallLogs.getCallLogs(activity).clear();

        // Limpa a tabela do banco de dados
        CallLogDatabase db = activity.dbcontroller;
        db.open();
        // Null where-clause and arguments delete every row of the table.
        db.db.delete("contacts_log", null, null);
        db.close();

        // Atualiza o adaptador
        adapter.notifyDataSetChanged();
    }
}
