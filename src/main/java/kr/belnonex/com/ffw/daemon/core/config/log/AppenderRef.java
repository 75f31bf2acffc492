/*
 * Holds one reference string that starts empty; setRef stores whatever it is given, null included.
 */
package kr.belnonex.com.ffw.daemon.core.config.log;

public class AppenderRef {

	private String ref = "";

	public void setRef(String ref) {
		this.ref = ref;
	}
	public String getRef() {
		return ref;
	}
}
