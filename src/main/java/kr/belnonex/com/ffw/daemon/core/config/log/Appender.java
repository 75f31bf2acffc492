/*
 * Holds one log appender's settings: its name, class and type text, its params keyed by name, and
 * at most one layout. The params live in a HashMap, so getParamNames, which goes through
 * DaemonConfigParser.getMapKeys, returns them in no set order.
 */
package kr.belnonex.com.ffw.daemon.core.config.log;

import java.util.HashMap;
import java.util.Map;

import kr.belnonex.com.ffw.daemon.core.config.DaemonConfigParser;

public class Appender {
	private String name = "";
	private String sclass = "";
	private String type = "";
	private Map params = new HashMap();
	private Layout layout = null;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSclass() {
		return sclass;
	}

	public void setSclass(String sclass) {
		this.sclass = sclass;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Keyed by parameter name; a second param with the same name replaces the first.
	 */
	public void addParam(Param param) {
		params.put(param.getName(), param);
	}

	public Param getParamByName(String paramName) {
		// Returns null when no param has that name.
		return (Param) params.get(paramName);
	}

	public String[] getParamNames() {
		return DaemonConfigParser.getMapKeys(params);
	}

	/**
	 * Only one layout is kept, so a second call replaces the first.
	 */
	public void addLayout(Layout layout) {
		this.layout = layout;
	}

	public Layout getLayout() {
		return layout;
	}
}
