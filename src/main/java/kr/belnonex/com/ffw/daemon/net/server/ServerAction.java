package kr.belnonex.com.ffw.daemon.net.server;

import java.net.Socket;

import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.net.Action;
import kr.belnonex.com.ffw.daemon.net.ActionSocket;
import kr.belnonex.com.ffw.daemon.net.filter.Filter;

import org.apache.log4j.Logger;

/**
 * <code>ServerAction</code>는 client 연결 요청을 처리하도록 설계되었다.<br/>
 * 실제 네트워크 통신이 이루어지는 동작은{@link ActionServerContainer}에 내장된 <br/>
 * 별도의 {@link PoolManager}를 사용하여 멀티쓰레드로 구동된다.
 * 
 */
public abstract class ServerAction implements Action {
    private static Logger logger = Logger.getLogger(ServerAction.class);
    private Socket clntSock = null;
    private ActionSocket actSock = null;
    private EngineContainer container = null;

    /**
     * <code>ServerAction</code>에서 네트워크 연결 소켓을 초기화하기 위해서는 <br/>
     * 이 메소드를 호출해야 한다.
     * 
     * @param clntSock 연결 요청에 대한 client 소켓
     */
    public synchronized void setSocket(Socket clntSock) {
        this.clntSock = clntSock;
        notify();
    }

    /**
     * run holds this action's monitor, so setSocket cannot swap the socket while a request is
     * handled.
     */
    public synchronized void run() {
        try {
            this.container = DaemonConfigLocator.getInstance().getCurrentContext().getContext();
            
            if (clntSock == null) throw new Exception("Socket was not setting up.\nPlease use setSocket(socket) method to initialize this class.");
            // The filter class name comes from the container config and is instantiated by
            // reflection for every run, so it needs a public no-argument constructor.
            actSock = new ActionSocket(clntSock, (Filter) Class.forName(container.getSocketFilter()).newInstance());
            execute(actSock);
        } catch (Exception e) {
            logger.error("", e);
        } finally {
            // The client socket is closed whether execute returns or throws, or no filter was made.
            if (actSock != null) actSock.close();
            else if (clntSock != null) try { clntSock.close(); } catch (Exception e) {}
        }
    }

    /**
     * {@link ServerAction}를 상속한 클래스는 이 메소드 상에서 네트워크 요청을 처리한다.<br/>
     * 네트워크 통신을 위한 {@link ActionSocket}은 이 메소드의 파라미터로 주어지며<br/>
     * 이 소켓을 통해서 네트워크 입력(받기)과 출력(보내기) 스트림을 얻는다.
     * 
     * @param sock 입력 및 출력 데이터 스트림을 포함한 client 소켓 
     */
    public abstract void execute(ActionSocket sock) throws Exception;
}
