/*
 * Instantiates a class by its fully qualified name with the public no-argument constructor and
 * returns it as Object.
 */
package kr.belnonex.com.ffw.daemon.net;

public class ActionFactory {

	public static Object createAction(String className) throws Exception {
		return Class.forName(className).newInstance();
	}
	
}
