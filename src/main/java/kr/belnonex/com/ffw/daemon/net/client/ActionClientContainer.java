/*
 * Starts a client daemon container from command-line arguments and, on each loop, builds the
 * configured client action and executes it. main loads the daemon configuration for the given mode
 * and path, stores the named engine container as the current context in the static locator, then
 * runs a new container on its own thread. loop reads the action class name from that same locator,
 * so main must have set it first.
 */
package kr.belnonex.com.ffw.daemon.net.client;

import kr.belnonex.com.ffw.daemon.core.CurrentContext;
import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.net.ActionFactory;
import kr.belnonex.com.ffw.daemon.net.DaemonContainer;

import org.apache.log4j.Logger;

public class ActionClientContainer extends DaemonContainer {

	private static Logger logger = Logger.getLogger(ActionClientContainer.class);

	private static DaemonConfigLocator locator = null;
	
	public ActionClientContainer(EngineContainer context) throws Exception {

		super(context);	
	}

	public void initialize() {

	}

	public void loop() {

		ClientAction action = null;
		
		try {

			action = (ClientAction)ActionFactory
				.createAction(locator.getCurrentContext()
					.getContext()
					.getAction());
	
			action.setContext(getContext());
			action.execute();			
		
		} catch (Exception e) {
			// Any failure, including a class that is not a ClientAction, is only logged, and loop
			// returns normally.
			logger.error("", e);
		}		
	}
	
	public void destroy() {
		
	}	

	public static void main(String[] args) throws Exception {

		String containerName = args[0];
		String mode = args[1];
		// The third argument may carry a "-path:" prefix, which is stripped, so "-path:/conf"
		// becomes "/conf"; fewer than three arguments throw ArrayIndexOutOfBoundsException.
		String path = args[2].replaceFirst("-path:", "");
		
		locator = DaemonConfigLocator.getInstance(mode, path);

		locator.setCurrentContext(new CurrentContext(locator.getDaemonConfig().getNode().getEngineContainer(containerName)));
		
		DaemonContainer container = new ActionClientContainer(locator.getCurrentContext().getContext());
		
		// container start
		Thread t = new Thread(container);		
		t.start();
	}

}
