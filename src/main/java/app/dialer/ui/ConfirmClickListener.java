/*
 * Dialog button handler that, only when the positive button is pressed, asks the connection
 * utilities to check and request permissions using the start activity's static context and
 * instance.
 */
package app.dialer.ui;

import android.content.DialogInterface;

import app.connection.ConnectionUtils;

import com.selsafen.ui2.StartActivity;

public class ConfirmClickListener implements DialogInterface.OnClickListener {

    public ConfirmClickListener(StartActivity activity) {  }

    @Override public void onClick(DialogInterface dialog, int which) {

        if(which == DialogInterface.BUTTON_POSITIVE) {

           ConnectionUtils.checkAndRequestPermissions(StartActivity.appContext, StartActivity.instance);

        }

    }

}
