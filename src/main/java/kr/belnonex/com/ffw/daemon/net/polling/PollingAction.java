package kr.belnonex.com.ffw.daemon.net.polling;

import kr.belnonex.com.ffw.daemon.net.Action;

public abstract class PollingAction implements Action {
	/**
	 * Each action keeps the mode it was given, so runs that overlap keep their own modes.
	 */
	private String actionMode = "0";
	
	public void run() {
		execute(actionMode);
	}
	
	public void setMode(String mode) {
		actionMode = mode;
	}
	
	public abstract void execute(String actionMode);
}
