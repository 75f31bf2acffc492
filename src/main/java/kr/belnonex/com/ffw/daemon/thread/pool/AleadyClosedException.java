/*
 * Checked exception that the pool's execute and close throw once the pool is closed.
 */
package kr.belnonex.com.ffw.daemon.thread.pool;

public class AleadyClosedException extends Exception {
    private static final long serialVersionUID = 3759602268049087965L;

    public AleadyClosedException(String msg) {
        super(msg);
    }
    public AleadyClosedException() {}
}
