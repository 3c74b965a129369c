package app.util;

/**
 * A callback that does its work in execute().
 */
public interface ExecutableCallback extends Callback {
    /**
     * The only method an implementation adds, since Callback declares none.
     */
    void execute();
}
