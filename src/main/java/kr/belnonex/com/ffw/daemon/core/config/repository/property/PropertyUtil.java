/*
 * Reads one property value by resource key and property name from the repository in the global
 * daemon configuration; a missing property name raises an exception from getProperty.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.property;

import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.repository.ResourceRepository;

public class PropertyUtil {
	
	public static String findProperty(String key, String name) throws Exception {
		ResourceRepository repo = DaemonConfigLocator.getInstance().getDaemonConfig().getResourceRepository();
		PropertyResource resource = repo.getPropertyResource(key);
		return resource.getProperty(name);
	}
	
}
