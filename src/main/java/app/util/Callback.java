package app.util;

/**
 * A callback handed to DelayedCallback or TimerCallback.
 */
public interface Callback {
}
