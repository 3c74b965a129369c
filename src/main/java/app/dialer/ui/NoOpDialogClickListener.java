/*
 * Dialog button listener that ignores both the StartActivity it is given and the click itself, so
 * pressing the button only closes the dialog.
 */
package app.dialer.ui;

import android.content.DialogInterface;

import com.selsafen.ui2.StartActivity;

public class NoOpDialogClickListener implements DialogInterface.OnClickListener {
        public NoOpDialogClickListener(StartActivity activity) {
            // Ignorado
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Nenhuma ação necessária
        }
    }
