/*
 * Runnable subtype that adds no methods, so an action is run through run().
 */
package kr.belnonex.com.ffw.daemon.net;

public interface Action extends Runnable {
	
}
