package kr.belnonex.com.ffw.daemon.net.polling;

import kr.belnonex.com.ffw.daemon.net.Action;

public abstract class PollingAction implements Action {
	/**
	 * The mode is static, so setMode on any instance changes it for all. run reads it when the
	 * thread starts, not when it is set.
	 */
	private static String actionMode = "0";
	
	public void run() {
		execute(actionMode);
	}
	
	public void setMode(String mode) {
		actionMode = mode;
	}
	
	public abstract void execute(String actionMode);
}
