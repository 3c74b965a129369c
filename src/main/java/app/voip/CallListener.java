package app.voip;

/**
 * Receives the results of the SIP sessions; callers cast it to FetchResultCallback.
 */
public interface CallListener {
}
