/*
 * Creates the access-logger class named in the engine container's configuration by reflection;
 * that class needs a no-argument constructor.
 */
package kr.belnonex.com.ffw.daemon.net.logger;

import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;

public class AccessLogFactory {
	public static AccessLogger createLogger(EngineContainer context)
		throws Exception {
		return (AccessLogger) Class.forName(context.getAccessLogger()).newInstance();
	}
}
