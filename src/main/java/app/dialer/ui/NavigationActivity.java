/*
 * Base activity for the four bottom tabs: dial pad, contacts, call history and settings. Each tab
 * click starts the target activity and finishes the current one, so the previous screen does not
 * stay behind. Two static fields coordinate this across activities.
 * SettingsPreferenceActivity.mainActivityName names the tab being shown.
 * DebugFlags.navigationEnabled blocks further tab clicks from the moment one starts until
 * onPostResume turns it back on. onResume then refreshes the title and highlights the tab that
 * matches mainActivityName.
 */
package app.dialer.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import app.connection.ConnectionUtils;

import com.marsdialer.R;
import com.selsafen.ui2.ContactsListActivity;
import com.selsafen.ui2.ListCallLogs;
import com.selsafen.ui2.MainActivity;
import com.selsafen.ui2.SettingActivity;
import com.selsafen.ui2.SettingsPreferenceActivity;

/**
 * Classe base para atividades relacionadas à navegação.
 */
public class NavigationActivity extends android.support.v4.app.FragmentActivity {

    /**
     * Default shared preferences. They are set in onCreate and read by updateActionBarTitle during
     * onResume.
     */
    public SharedPreferences prefs;

    /**
     *destaca a aba ativa com base na atividade atual exibida.
     */
    public void highlightActiveTab() {
        int tabId = getActiveTabId();
        if (tabId == 0) return;

        // Assumes the current layout holds a Button with this id.
        Button activeTab = (Button) findViewById(tabId);
        activeTab.setBackgroundResource(R.drawable.menu_bottom);
        // The top padding of 13 is in raw pixels, because setPadding takes pixels.
        activeTab.setPadding(0, 13, 0, 0);
    }

    /**
     * retorna o ID do layout da aba ativa com base na atividade atual.
     */
    private int getActiveTabId() {
        // Names are compared case-sensitively, so "settings" must stay lowercase while the other
        // three keep their capitals exactly as written.
        if (SettingsPreferenceActivity.mainActivityName.equals("MainActivity")) {
            return R.id.dial_pad;
        } else if (SettingsPreferenceActivity.mainActivityName.equals("Contacts")) {
            return R.id.pho_contacts;
        } else if (SettingsPreferenceActivity.mainActivityName.equals("ListCallLogs")) {
            return R.id.call_his;
        } else if (SettingsPreferenceActivity.mainActivityName.equals("settings")) {
            return R.id.settings;
        }
        // An unknown name yields 0, and highlightActiveTab treats 0 as no tab to highlight.
        return 0;
    }

    /**
     * atualiza o título da barra de ações com o valor das preferências compartilhadas.
     */
    public void updateActionBarTitle() {
        ActionBar actionBar = getActionBar();
        // If "header_text" is missing, the current title is left as it is.
        String title = prefs.getString("header_text", null);

        if (title != null) {
            actionBar.setTitle(title);
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never closes the screen directly. "No" only closes the
        // dialog, and "yes" hands over to ExitDialogListener.
        new AlertDialog.Builder(this)
            .setTitle("Exit")
            .setMessage("Do you want to Exit ?")
            .setNegativeButton(android.R.string.no, null)
            .setPositiveButton(android.R.string.yes, new ExitDialogListener(this))
            .create()
            .show();
    }

    
     // Chamado quando o botão Histórico de Chamadas é clicado.
     
    public void onCallHistoryClick(View unused) {
        // If the permission check returns false, the click does nothing.
        if (ConnectionUtils.checkAndRequestPermissions(MainActivity.appContext, MainActivity.instance)) {
            if (!SettingsPreferenceActivity.mainActivityName.equals("ListCallLogs")) {
                // The flag is cleared before the activity starts, so a quick second tap does
                // nothing until onPostResume sets the flag again.
                if (DebugFlags.navigationEnabled) {
                    DebugFlags.navigationEnabled = false;
                    SettingsPreferenceActivity.mainActivityName = "ListCallLogs";
                    // The name is set before startActivity, so the new screen's onResume
                    // highlights the right tab when that screen extends this class.
                    startActivity(new Intent(this, ListCallLogs.class));
                    finish();
                }
            }
        }
    }

   
     //Chamado quando o botão Contatos é clicado.
     
    public void onContactClick(View unused) {
        if (ConnectionUtils.checkAndRequestPermissions(MainActivity.appContext, MainActivity.instance)) {
            // Tapping the tab that is already shown does nothing.
            if (!SettingsPreferenceActivity.mainActivityName.equals("Contacts")) {
                if (DebugFlags.navigationEnabled) {
                    DebugFlags.navigationEnabled = false;
                    SettingsPreferenceActivity.mainActivityName = "Contacts";
                    startActivity(new Intent(this, ContactsListActivity.class));
                    finish();
                }
            }
        }
    }

    
     //Inicializa o objeto de preferências compartilhadas.
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before onResume reads prefs, and the Activity lifecycle guarantees that
        // order.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    
     // Chamado quando o botão Teclado é clicado.
     
    public void onKeypadClick(View view) {
        // Unlike the other three tab handlers, this one makes no permission check before opening
        // the dial pad.
        if (!SettingsPreferenceActivity.mainActivityName.equals("MainActivity")) {
            if (DebugFlags.navigationEnabled) {
                DebugFlags.navigationEnabled = false;
                SettingsPreferenceActivity.mainActivityName = "MainActivity";
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
    }

    
     //Reabilita a navegação após uma breve pausa.
    
    @Override
    public void onPostResume() {
        super.onPostResume();
        try {
            // Waits 200 ms on the main thread, which is where this lifecycle callback runs. An
            // interrupt only ends the wait early.
            Thread.sleep(200);
        } catch (InterruptedException ignored) {
        }
        // Reopens navigation for the next tab click; all four tab handlers check this flag before
        // moving.
        DebugFlags.navigationEnabled = true;
    }

   
     //Atualiza o título da barra de ações e destaca a aba ativa.
   
    @Override
    public void onResume() {
        super.onResume();
        updateActionBarTitle();
        highlightActiveTab();
    }

    
     //Chamado quando o botão Configurações é clicado.
    
    public void onSettingsClick(View view) {
        if (ConnectionUtils.checkAndRequestPermissions(MainActivity.appContext, MainActivity.instance)) {
            if (!SettingsPreferenceActivity.mainActivityName.equals("settings")) {
                if (DebugFlags.navigationEnabled) {
                    DebugFlags.navigationEnabled = false;
                    SettingsPreferenceActivity.mainActivityName = "settings";
                    startActivity(new Intent(this, SettingActivity.class));
                    finish();
                }
            }
        }
    }
}
