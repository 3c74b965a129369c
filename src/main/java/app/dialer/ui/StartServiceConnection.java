/*
 * Binding callback for the start activity. On connect it wraps the binder as the SIP service
 * interface, calls connect and then shutdown on it, and marks the activity bound; on disconnect it
 * clears the client and the flag.
 */
package app.dialer.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.sip.ipc.SipServiceInterface;

import com.selsafen.ui2.StartActivity;

public class StartServiceConnection implements ServiceConnection {

    public final StartActivity activity;

    public StartServiceConnection(StartActivity activity) {

        this.activity = activity;

    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        // asInterface returns the local object within the same process and a proxy otherwise, and
        // remote calls may throw RemoteException.
        activity.sipClient = SipServiceInterface.Stub.asInterface(service);

        try {

            activity.sipClient.connect();

            activity.sipClient.shutdown();

        } catch (RemoteException ex) {

            // A failed remote call is only logged, and bound is still set true below.
            ex.printStackTrace();

        }

        activity.bound = true;

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

        activity.sipClient = null;

        activity.bound = false;

    }

}
