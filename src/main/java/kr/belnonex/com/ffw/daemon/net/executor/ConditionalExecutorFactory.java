/*
 * Creates the conditional executor whose fully qualified class name is the configured type,
 * through its no-argument constructor.
 */
package kr.belnonex.com.ffw.daemon.net.executor;

import kr.belnonex.com.ffw.daemon.core.config.node.ConditionalManagement;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;

public class ConditionalExecutorFactory {

	public static ConditionalExecutor createExecutor(EngineContainer context) throws Exception {

		ConditionalManagement conditionalManagement = context.getContainerManagement().getConditionalManagement();

		String type = conditionalManagement.getConditionalExecutor().getType();

		// A missing class, or one that is not a ConditionalExecutor, throws here; the new executor
		// still needs initialize.
		return (ConditionalExecutor)Class.forName(type).newInstance();
	}
}
