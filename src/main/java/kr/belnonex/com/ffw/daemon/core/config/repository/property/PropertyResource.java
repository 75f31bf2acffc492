/*
 * Holds a named set of properties parsed from one file: the key names the set in the repository,
 * and properties are stored by name, so a later property with the same name replaces an earlier
 * one.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.property;

import java.util.HashMap;
import java.util.Map;

public class PropertyResource{
		
	private Map properties = new HashMap();
	
	private String key = null;
	
	private String src = null;
	
	public PropertyResource(){}
	
	public void setKey(String key){
		this.key = key;
	}
	
	public String getKey(){
		return key;
	}
	
	public void addProperty(Property property){
		properties.put(property.getName(), property);
	}
	
	/**
	 * Unlike the SQL lookup, a missing name raises an exception here rather than returning null.
	 */
	public String getProperty(String name) throws Exception {
		Property property = (Property)properties.get(name);
		if(property == null){
			throw new Exception(new StringBuilder().append("Can't find the Property Object in PropertyResource by ").append(name).append("\nPlease check ").append("your name you want to find").toString());
		}else{
			return property.getValue();
		}
	}
	
	public Map getProperties(){
		return properties;
	}
	
	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

}
