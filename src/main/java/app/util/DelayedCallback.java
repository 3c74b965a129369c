package app.util;

/**
 * A thread that invokes a callback once after a delay.
 */
public class DelayedCallback extends Thread {
    /** The amount of time to delay for before the callback is invoked */
    public long delayMillis;
    
    /** The callback to invoke */
    public Callback callback;
    
    /**
     * Creates a delay callback with a delay and starts it
     *
     * @param delayMillis the milliseconds to delay for
     * @param callback the callback to invoke
     */
    public DelayedCallback( long delayMillis, Callback callback ) {
        this.delayMillis = delayMillis;
        this.callback = callback;
        // The thread starts at the end of the constructor, so both fields are assigned before run
        // can read them.
        start();
    }
    
    /**
     * The run method.  This will allow the thread to delay for a given time
     * then the callback is invoked and cleared
     */
    @Override
    public void run() {
        // A null callback makes the thread end without waiting.
        if( callback != null ) {
            final Callback current;
            try {
                Thread.sleep( delayMillis );
                current = callback;
            } catch( Exception e ) {
                e.printStackTrace();
                callback = null;
                return;
            }
            // The callback must be an ExecutableCallback; this cast sits outside both try blocks.
            final ExecutableCallback executable = (ExecutableCallback)current;
            try {
                executable.execute();
            } catch( Exception e ) {
                e.printStackTrace();
            }
            // The callback is cleared after running, so it fires at most once.
            callback = null;
        }
    }
    
}
