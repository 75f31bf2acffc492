/*
 * Holds record-fetch settings as strings plus a restrict flag that is derived from the restrict
 * level.
 */
package kr.belnonex.com.ffw.daemon.core.config.model;

public class RecordFetch {
	private String restrictLevel = "";
	private String maxCount = "";
	private boolean mode = false;
	private int limit = 0;

	public RecordFetch() {
	}

	public String getRestrictLevel() {
		return restrictLevel;
	}

	public void setRestrictLevel(String restrictLevel) {
		this.restrictLevel = restrictLevel;
		// The check ignores case, so "Warning" or "ERROR" turn the flag on and any other value
		// leaves it unchanged. The flag is never reset to false, and a null argument throws
		// NullPointerException.
		if ((this.restrictLevel.toLowerCase().equals("warning")) || (this.restrictLevel.toLowerCase().equals("error"))) {
			mode = true;
		}
	}

	public String getMaxCount() {
		return maxCount;
	}

	public void setMaxCount(String maxCount) {
		this.maxCount = maxCount;
	}

	public boolean isRestrict() {
		return mode;
	}

	public int getLimit() {
		return limit;
	}
}
