package app.util;

import android.os.Handler;

/**
 * Holds a default state name and a handler.
 */
public class StateHolder {
    /** The default state */
    public static String DEFAULT_STATE = "NONE";
    
    /** The handler */
    public Handler handler = null;
    
}
