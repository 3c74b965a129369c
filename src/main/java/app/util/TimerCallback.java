package app.util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Uses a timer to invoke a callback in the background
 */
public class TimerCallback extends TimerTask {
    /** The timer used to call tasks */
    public static Timer timer = new Timer( true );
    
    /** The callback to invoke */
    public Callback callback;
    
    /**
     * Creates a timed callback to wait.  If scheduling fails, the timer
     * object is rebuilt and scheduling is tried again.
     *
     * @param delayMillis the delay in milliseconds
     * @param callback the callback object
     */
    public TimerCallback( long delayMillis, Callback callback ) {
        this.callback = callback;
        boolean scheduled = false;
        int retries = 0;
        // Scheduling is tried at most twice. IllegalStateException is what Timer throws once it
        // has been cancelled.
        while( !scheduled && retries < 2 ) {
            try {
                timer.schedule( this, delayMillis );
                scheduled = true;
            } catch( IllegalStateException e ) {
                ++retries;
                // The replacement timer is also a daemon, so pending callbacks never keep the JVM
                // alive.
                timer = new Timer( true );
            }
        }
    }
    
    /**
     * The run method to invoke
     */
    @Override
    public void run() {
        // The callback is cleared after execution, so it is invoked at most once per task.
        if( callback != null ) {
            ( (ExecutableCallback)callback ).execute();
            callback = null;
        }
    }
}
