/*
 * Reports an invalid-opcode result: if a progress dialog exists, it posts its dismissal to the UI
 * thread, then shows a short toast.
 */
package app.dialer.ui;

import android.widget.Toast;

import com.selsafen.ui2.StartActivity;

public class InvalidOpcodeTask2 implements Runnable {

    public InvalidOpcodeTask2(SignalIntentHandler owner) {  }

    @Override public void run() {

        if(StartActivity.instance.progressDialog != null) StartActivity.instance.runOnUiThread(new DismissDialogTask(this));

        Toast.makeText(StartActivity.appContext, "Invalid Opcode !", Toast.LENGTH_SHORT).show();

    }

}
