/*
 * Dialog button listener that ignores both the StartActivity it is given and the click, so the
 * button only closes the dialog.
 */
package app.dialer.ui;

import android.content.DialogInterface;

import com.selsafen.ui2.StartActivity;

public class StartActivityNoOpClickListener implements DialogInterface.OnClickListener {

        public StartActivityNoOpClickListener(StartActivity startActivity) {

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }
