/*
 * Collects Attribute objects in a map keyed by each attribute's name, and getAttribute returns
 * null for an unknown name.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

import java.util.HashMap;
import java.util.Map;

public class EngineAttribute {
	private Map attributes = new HashMap();

	public void addAttribute(Attribute attribute) {
		// Adding a repeated name replaces the earlier attribute.
		attributes.put(attribute.getName(), attribute);
	}
	public Map getAttributes() {
		return attributes;
	}
	public Attribute getAttribute(String name) {
		return (Attribute) attributes.get(name);
	}
}
