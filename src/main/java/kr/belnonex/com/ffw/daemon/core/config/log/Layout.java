/*
 * Holds a class-name string and a map of Param objects keyed by each param's name. The map
 * supports lookup by name and a listing of its keys.
 */
package kr.belnonex.com.ffw.daemon.core.config.log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Layout {
	private String sclass = "";
	private Map params = new HashMap();

	public String getSclass() {
		return sclass;
	}

	public void setSclass(String sclass) {
		this.sclass = sclass;
	}

	public void addParam(Param param) {
		// A second Param with the same name replaces the first, and param must not be null because
		// its name is read.
		params.put(param.getName(), param);
	}

	public Map getParam() {
		if (params == null) {
			return new HashMap();
		} else {
			return params;
		}
	}

	public Param getParamByName(String paramName) {
		return (Param) params.get(paramName);
	}

	/**
	 * Function for Parameter names return.
	 * 
	 * @return String[]
	 */
	public String[] getParamNames() {
		return getMapKeys(params);
	}

	private String[] getMapKeys(Map map) {
		if (map == null) {
			return null;
		}
		// The array is sized to the map before filling it, and the key order follows HashMap
		// iteration, so it is unspecified.
		String[] ret = new String[map.size()];
		int inc = 0;
		for (Iterator i = map.keySet().iterator(); i.hasNext();) {
			ret[inc++] = (String) i.next();
		}
		return ret;
	}
}
