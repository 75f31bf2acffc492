/*
 * Runs a TCP server whose loop accepts one client connection per call, records it through an
 * access logger, applies the configured read timeout, and hands the socket to an action object
 * that runs on the inherited thread pool. The action class is named by the engine-container
 * configuration that main selects and stores in the static locator, which loop reads on every
 * call. destroy closes the pool and then the listening socket.
 */
package kr.belnonex.com.ffw.daemon.net.server;

import java.net.Socket;

import kr.belnonex.com.ffw.daemon.core.CurrentContext;
import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.net.ActionFactory;
import kr.belnonex.com.ffw.daemon.net.DaemonContainer;
import kr.belnonex.com.ffw.daemon.net.logger.AccessLogFactory;
import kr.belnonex.com.ffw.daemon.net.logger.AccessLogger;

import org.apache.log4j.Logger;

public class ActionServerContainer extends DaemonContainer {
    private static Logger logger = Logger.getLogger(ActionServerContainer.class);
    /**
     * Set only in main; loop reads it on every accepted connection to pick the action class.
     */
    private static DaemonConfigLocator locator = null;

    public ActionServerContainer(EngineContainer context) throws Exception {
        super(context);
    }

    @Override
    public void loop() {
        logger.debug("\u25b7\u25b6 ActionServerContainer is listening to request ... ");
        int readTimeout = 0;
        ServerAction action = null;
        Socket clntSock = null;
        AccessLogger access = null;
        try {
            // get request and log
            access = AccessLogFactory.createLogger(super.getContext());
            // Blocks until a client connects; if this throws, clntSock stays null, so neither the
            // close in the catch nor access.end runs.
            clntSock = super.getServerSocket().accept();
            access.initialize(super.getServerSocket(), clntSock);
            access.begin();

            // initializing socketTimeout
            readTimeout = toInt(this.getContext().getTcpConfiguration().getReadTimeout());
            // Zero or less leaves the socket's timeout unchanged; a configured 3000, for example,
            // makes any read that waits longer than 3000 ms fail with a timeout.
            if (readTimeout > 0) {
                logger.debug(new StringBuilder(">>> readTimeout in ActionServerContainer is setting up to ").append(readTimeout).append("ms").toString());
                clntSock.setSoTimeout(readTimeout);
            }

            // create action to execute
            action = (ServerAction) ActionFactory.createAction(locator.getCurrentContext().getContext().getAction());
            action.setSocket(clntSock);
            // The pooled action now owns the socket and closes it when it finishes; loop returns
            // without waiting for it.
            super.getPool().execute(action);
            access.success();

            logger.debug(super.getPool().getStatus());
        } catch (Exception e) {
            logger.error("", e);
            access.error(e);
            // An accepted connection that could not be handed to an action is closed here.
            if (clntSock != null) try { clntSock.close(); } catch (Exception ce) {}
        } finally {
            // One record per accepted connection; an accept that timed out has none.
            if (clntSock != null) access.end();
        }
    }

    @Override
    public void initialize() {
        try {
            logger.info("initialized container...");
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    @Override
    public void destroy() {
        logger.info("\u25b7\u25b6 ActionServerContainer meets destroy request ... ");
        try {
            if (super.getPool() != null) {
                super.getPool().close();
            }

            // Closing the listening socket makes an accept blocked in loop throw, which loop logs.
            if (!super.getServerSocket().isClosed()) {
                super.getServerSocket().close();
            }
        } catch (Exception e) {
            logger.error("", e);
        }
    }

    public static void main(String[] args) throws Exception {
        String containerName = args[0];
        String mode = args[1];
        // replaceFirst takes a regular expression; "-path:/conf" becomes "/conf", and an argument
        // without the prefix is kept as is.
        String path = args[2].replaceFirst("-path:", "");

        locator = DaemonConfigLocator.getInstance(mode, path);
        // Selects the engine container named by the first argument and stores it as the current
        // context that loop reads.
        locator.setCurrentContext(new CurrentContext(
                                    locator.getDaemonConfig().getNode().getEngineContainer(containerName)
                                    ));

        DaemonContainer container = new ActionServerContainer(locator.getCurrentContext().getContext());
        // The container runs on its own thread; main returns right after starting it.
        Thread t = new Thread(container);
        t.start();
    }
}
