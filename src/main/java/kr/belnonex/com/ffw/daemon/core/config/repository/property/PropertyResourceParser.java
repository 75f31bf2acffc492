/*
 * Builds a PropertyResource from an XML file with Commons Digester: the root property-resource
 * element creates the object and sets its key attribute, and each nested property element becomes
 * a Property whose name comes from its attribute and whose value comes from its body text, passed
 * on to addProperty.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.property;

import java.io.File;

import org.apache.commons.digester.Digester;

public class PropertyResourceParser {
	
	public static PropertyResource parse(String path) throws Exception {
		Digester digester = new Digester();
		digester.setValidating(false);
		
		digester.addObjectCreate("property-resource", PropertyResource.class);
		digester.addSetProperties("property-resource", "key", "key");

		digester.addObjectCreate("property-resource/property", Property.class);
		digester.addSetProperties("property-resource/property", "name", "name");
		digester.addBeanPropertySetter("property-resource/property", "value");
		digester.addSetNext("property-resource/property", "addProperty");
		
		File input = new File(path);
		// Digester returns the root object, which is the PropertyResource created by the first
		// rule.
		PropertyResource resource = (PropertyResource)digester.parse(input);
		return resource;
	}
}
