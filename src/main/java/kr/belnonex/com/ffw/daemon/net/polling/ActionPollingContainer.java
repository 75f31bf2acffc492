/*
 * Runs one polling cycle per loop call. It sleeps for POLLING_PERIOD milliseconds and picks action
 * mode "1" when the current HHmm time equals ACTION_TIME or ACTION_TIME is "9999", otherwise "0".
 * It then creates the configured PollingAction, gives it the mode and starts it on a new thread.
 * main sets the static locator that loop reads its action from, so main must run first.
 */
package kr.belnonex.com.ffw.daemon.net.polling;

import java.text.SimpleDateFormat;
import java.util.Date;

import kr.belnonex.com.ffw.daemon.core.CurrentContext;
import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.net.ActionFactory;
import kr.belnonex.com.ffw.daemon.net.DaemonContainer;

import org.apache.log4j.Logger;

public class ActionPollingContainer extends DaemonContainer {
	private static Logger logger = Logger.getLogger(ActionPollingContainer.class);
	private static DaemonConfigLocator locator = null;

	public ActionPollingContainer( EngineContainer context ) throws Exception {
		super(context);
	}

	public void initialize() {}
	
	public void loop() {
		long period = 0;
		try {
			if (getContext().getEngineAttribute().getAttribute("POLLING_PERIOD") == null) {
				throw new Exception("ActionPollingContainer를 이용하기 위해서는 반드시  <engine-attribute> 항목에 POLLING_PERIOD가 지정되어 있어야 합니다.");
			}

			// A non-numeric POLLING_PERIOD throws NumberFormatException, which is caught below and
			// logged, so no action starts in that cycle.
			period = Long.parseLong(getContext().getEngineAttribute().getAttribute("POLLING_PERIOD").getValue());
	
			Thread.sleep(period);

			String actionMode = "0";

			if (getContext().getEngineAttribute().getAttribute("ACTION_TIME")== null) {
				throw new Exception("ACTION_TIME 시간 지정시 해당 시분에 지정작업을 수행합니다");								
			}
			String actionTime = getContext().getEngineAttribute().getAttribute("ACTION_TIME").getValue();
			
			
			if ( !actionTime.equals("") ) {
				// 현재 시간과 타이밍을 비교하여 모드를 결정한다.
				Date date = new Date();
				SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
				String currTime = sdf.format(date);				
				
				// Example: at 14:05 currTime is "1405", so an ACTION_TIME of "1405" gives mode 1.
				// An empty ACTION_TIME never reaches this check and keeps mode 0.
				if (currTime.equals(actionTime) || actionTime.equals("9999")) {
					actionMode = "1";
				}
			}
			

			// 위에서 모드를 결정한 후 한 번만 액션을 생성해서 실제 작업을 수행하게 한다.
			PollingAction action = null;
			action = (PollingAction) ActionFactory.createAction(locator.getCurrentContext().getContext().getAction());
			action.setMode(actionMode);
			
			Thread t = new Thread(action, "polling-thread#1");
			t.start();
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	public void destroy() {}

	public static void main(String[] args) throws Exception {
		
		String containerName = args[0];
		String mode = args[1];
		// Expects three arguments: the container name, the mode, and a path whose leading "-path:"
		// prefix is removed.
		String path = args[2].replaceFirst("-path:", "");

		locator = DaemonConfigLocator.getInstance(mode, path);
		locator.setCurrentContext(new CurrentContext(locator.getDaemonConfig().getNode().getEngineContainer(containerName)));
		
		DaemonContainer container = new ActionPollingContainer(locator.getCurrentContext().getContext());
		Thread t = new Thread(container);
		t.start();
	}
}
