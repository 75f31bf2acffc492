/*
 * Starts one child JVM per engine container named in a daemon configuration, tracks the processes,
 * and can stop them or shut containers and the manager down through their ports. The two-argument
 * constructor loads the configuration. buildAndLaunchCommand builds a java command per container,
 * stores it in the static commandMap and starts a thread-form DaemonLauncher whose run() spawns
 * the process, records it in the static processMap and reads its output. rebuildAndLaunchCommand
 * rereads the file and registers only new container names. main picks the shutdown or launch path
 * and, when launching, sets up log4j and starts a ManagerSocket.
 */
package kr.belnonex.com.ffw.daemon;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.log.Log;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.core.config.node.Node;

import org.apache.log4j.Logger;

public class DaemonLauncher extends Thread {
	
	private static Logger logger = Logger.getLogger(DaemonLauncher.class);
	
	private DaemonConfigLocator locator = null;
	/**
	 * Static, so every launcher instance and launch thread shares it, keyed by container name;
	 * entries are added by run() and read by stop().
	 */
	private static Map processMap = Collections.synchronizedMap(new HashMap());
	private StringBuffer startCommand = null;
	private String containerName = null;
	
	private String mode = null;
	private String path = null;
	private Node node = null;
	
	/**
	 * Static map from container name to its full command line, filled by buildAndLaunchCommand and
	 * rebuildAndLaunchCommand and read through getCommand.
	 */
	private static Map commandMap = Collections.synchronizedMap(new HashMap());
	
	/**
	 * Thread-form constructor used by buildAndLaunchCommand: run() needs only these two values,
	 * and locator stays unset.
	 */
	public DaemonLauncher(String containerName, StringBuffer startCommand) {
		
		this.startCommand = startCommand;
		this.containerName = containerName;
	}
	
	/**
	 * Loads the configuration at once, so a bad mode or path fails here and the exception reaches
	 * the caller.
	 */
	public DaemonLauncher(String mode, String path) throws Exception {
		
		this.mode = mode;
		this.path = path;
		
		parseLocator(mode, path);
	}
	
	public String getPath() {
		return path;
	}
	
	/**
	 * Returns the shared map itself, so a caller iterating it has to hold the map's own lock, as
	 * synchronizedMap requires.
	 */
	public synchronized Map getProcessMap() {
		return processMap;
	}
	
	/**
	 * The method lock is per instance and each launch thread is a separate instance, so exclusion
	 * between threads comes from the map's lock, not from this one.
	 */
	public synchronized void setProcessMap(String containerName, Process proc) {
		synchronized (processMap) {
			processMap.put(containerName, proc);
		}
	}
	
	public synchronized void removeProcessMap(String key) {
		synchronized (processMap) {
			processMap.remove(key);
		}
	}
	
	public synchronized void removeAllProcessMap() {
		synchronized(processMap) {
			processMap.clear();
		}
	}
	
	public synchronized StringBuffer getCommand(String containerName) {
		return (StringBuffer)commandMap.get(containerName);
	}
	
	public void setNode(Node node) {
		this.node = node;
	}
	
	public synchronized void run() {
		Process process = null;
		BufferedReader br = null;
		
		try {
			// The command is split on whitespace, so an option value containing spaces becomes
			// separate arguments. Standard error is merged into standard output.
			process = new ProcessBuilder(startCommand.toString().trim().split("\\s+")).redirectErrorStream(true).start();
			
			// Recorded before the output is read so stop() can find the process while it runs; the
			// entry is not removed when the child ends.
			setProcessMap(containerName, process);
			
			br = new BufferedReader(new InputStreamReader(process.getInputStream()));

			// drain the child process output so it does not block
			String line = null;
			// Ends only when the merged stream closes, so this thread lives as long as the child.
			while((line = br.readLine()) != null){
			}
			
		} catch(Exception e) {
			// A process that fails to start is only logged and never enters processMap.
			logger.error("", e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch(Exception e) {
					;
				}
			}
		}
	}
	
	
	public void parseLocator(String mode, String path) throws Exception {
		locator = DaemonConfigLocator.getInstance(mode, path);
	}
	
	public Node buildAndLaunchCommand() throws Exception {
		// Every container gets its own thread, so this loop does not wait for any child to start
		// or end.
		Node node = locator.getDaemonConfig().getNode();
		Iterator it = node.getEngineContainers().keySet().iterator();
		String key = "";
		EngineContainer container = null;
		StringBuffer cmd = null;
		
		while(it.hasNext()){
			key = (String)it.next();
			container = node.getEngineContainer(key);
			cmd = new StringBuffer();
			// With option "-Xmx256m", type "a.B", name "c1", mode "-mode:xml" and path "/d.xml"
			// the command is "java -Xmx256m a.B c1 -mode:xml /d.xml", so the type sits in the
			// main-class position.
			cmd.append("java ").append(container.getCommandOption() + " ")
			.append(container.getType() + " ")
			.append(container.getName() + " ")
			.append(mode + " ")
			.append(path);
			commandMap.put(container.getName(), cmd);
			
			try {
				new DaemonLauncher(container.getName(), cmd).start();
			} catch(Exception e){
				logger.error("", e);
			}
		}
		
		// main hands this node to setNode, which gives findEngineContainer its baseline for later
		// rebuilds.
		return node;
	}
	
	/**
	 * Returns null for a null map; the order of names follows the map's key iteration.
	 */
	private String[] getMapKeys(Map map){
        
		if(map==null)
			return null;
	    	    
	    String[] ret = new String[map.size()];
	    
	    int inc = 0;
	        
	    Iterator i = map.keySet().iterator();
	    while(i.hasNext()){
	            ret[inc++] = (String)i.next();
	    }
	    
	    return ret;
	}
	
	/************************************************
	 :  설정 파일의 엔진 리스트를 가져와 비교
	************************************************/
	private boolean findEngineContainer(String enginename) throws Exception {
		boolean find = false;
		// Compares against the node last given to setNode; matching is exact and case-sensitive,
		// and the first hit returns true.
		String[] node_name = this.getMapKeys(this.node.getEngineContainers());
		for(int j=0; j<node_name.length; j++){
			if(enginename.equals(node_name[j])){
				find = true;
				return find;
			}
		}
		return find;
	}
	
	/**
	 * Registers the commands of containers present in the new config and absent from the current
	 * node; removed or changed ones keep running as they are.
	 */
	public void rebuildAndLaunchCommand() {
		
		DaemonConfigLocator locator_new = null;
		Node node_new = null;
		
		try {
			// Always rereads in "xml" mode from this launcher's path, whatever mode it was built
			// with.
			locator_new  = DaemonConfigLocator.getInstance("xml", this.getPath());
			node_new = locator_new.getDaemonConfig().getNode();
			
			EngineContainer container = null;
			String[] engineContainers = this.getMapKeys(node_new.getEngineContainers()); // 새로운 설정 대비 엔진 leg 리스트
			String engine_name = "";
			ArrayList al = new ArrayList();
			// A name missing from the current node counts as new; names present in both are
			// skipped even if their settings changed.
			for(int i=0; i<engineContainers.length; i++){
				if(!findEngineContainer(engineContainers[i]))al.add(engineContainers[i]);
			}
			
			if(al.size()>0){
				
				engine_name = "";
				logger.info(">> DaemonLauncher new container count : "+ al.size());
				for(int i=0; i<al.size(); i++){ 
					engine_name = (String)al.get(i);
					container = node_new.getEngineContainer(engine_name);
					StringBuffer cmd = new StringBuffer();
					cmd.append("java ").append(container.getCommandOption() + " ")
					.append(container.getType() + " ")
					.append(container.getName() + " ")
					.append(mode + " ")
					.append(path);
					logger.info("★  cmd ===> "+ cmd);
					// Only registered: the caller starts the container it was asked for, so a
					// second start of the same container cannot race this one.
					commandMap.put(container.getName(), cmd);
				}
				
				// The node is replaced only when something new was found, so later rebuilds
				// compare against this configuration.
				this.setNode(node_new);
			}
		} catch (Exception e){
			// Only the message is logged; if the failure comes before setNode, the current node
			// stays as it was.
			logger.info(">> DaemonLauncher rebuildAndLaunchCommand exception... "+ e.getMessage());
		}
		 
	}
	
	public String stop(String containerName) throws Exception {
		String ret = "";
		
		try {
			// A name with no entry gives null, so destroy() throws NullPointerException and the
			// "not running" message is returned; the entry stays in the map after destroy.
			Process proc = (Process)this.processMap.get(containerName);
			proc.destroy();
			ret = containerName + " process is stop.";
		} catch(NullPointerException e) {
			ret = containerName + " process is not running.\nCheck the conatinerName.";
		} catch(Exception e2) {
			ret = "There is unknown error.\n Please try again or Contact your manager.";
		}
		
		return ret;
	}
	
	public void forcedShutdown() throws Exception {
		Shutdowner shutdown = null;
		
		// Uses the configuration loaded at construction, not any later rebuild.
		Map containers = locator.getDaemonConfig().getNode().getEngineContainers();
		
		Iterator it = containers.keySet().iterator();
		while(it.hasNext()){
        	String key = (String)it.next();
        	EngineContainer container = (EngineContainer)containers.get(key);
        	
        	// A missing or non-numeric port becomes 0 through toInt.
        	int intPort = toInt(container.getContainerManagement().getInternalPort());
			try{
				logger.info(">> try to close " + intPort + " port ...");
				shutdown = new Shutdowner(intPort);
				shutdown.start();
				// Pauses 500 ms between ports; any failure for one container is ignored and the
				// loop goes on.
				Thread.sleep(500);
			} catch(Exception e){
			}
		}
		//혹시 매니저가 안죽어있을수도 있으므로.....
		try{
			int mgrPort = toInt(locator.getDaemonConfig().getNode().getManagerPort());
			logger.info(">> DaemonLauncher mgrPort: "+ mgrPort);
			shutdown = new Shutdowner(mgrPort);
			shutdown.start();
			// The exit below would end the JVM before this request reaches the manager.
			shutdown.join();
		} catch(Exception e){
			logger.info(">> DaemonLauncher shutdown process exception..."+ e.getMessage());
		}

		logger.info(">> DaemonLauncher shutdown process done...");
		// The exit status is -1 even when every request was sent.
		System.exit(-1);
	}
	
	public Node getNode(){
		return node;
	}
	
	private  static int toInt(String param) {  
	    int ret = 0;  
	  
	    if (param == null) {  
	      return ret;  
	    }  
	  
	    // NORMAL is 1 only for a non-null, non-empty string, so "8080" gives 8080 while "", null
	    // or "80a" give 0.
	    final int NORMAL = ((param == null)   ? 0 : 1)  
	                     & ((param != null)   ? 1 : 0)  
	                     & ((param.length() > 0) ? 1 : 0)  
	                     & ((param.equals("")) ? 0 : 1);  
	  
	    if (NORMAL != 0) {  
	      try {  
	        ret = Integer.parseInt(param);  
	      }  
	      catch (NumberFormatException exc) {  
	        ret = 0;  
	      }  
	    }  
	    else {  
	      ret = 0;  
	    }  
	  
	    return ret;  
	  }    
	 
	 private static String nvl(String param) {  
		    return (param != null) ? param : "";  
	 }  
	
	public static void main(String[] args) {
		String mode = null;
		String path = null;
		DaemonLauncher launcher = null;
		Node n = null;
		
		/** log config */
		String logFile = "./log4j.xml";
		Log log = null;
		
		/**
		 * args[0]: mode
		 * args[1]: path
		 * args[2]: option
		 */
		String option ="";
		if(args==null || args.length < 2){
			System.out.println(">> use: java -server kr.belnonex.com.ffw.daemon.DaemonLauncher -mode:xml -path:D:/java/workspace/sms-1.0.0/xml/daemon-config.sample.xml [-option:-shutdown]");
		}
		try {
			
			// The mode keeps any "-mode:" prefix as given and is passed on to children that way;
			// only the path loses its "-path:" prefix.
			mode = nvl(args[0]);
			path = nvl(args[1]).replaceFirst("-path:", "");
			
			launcher = new DaemonLauncher(mode, path);
			// The third argument is optional; "-option:-shutdown" becomes "-shutdown", and
			// anything else takes the launch path.
			if(args.length >= 3)option = nvl(args[2]).replaceFirst("-option:", "");
			
			if(option.equals("-shutdown")){
				launcher.forcedShutdown();
			}else{
				n = launcher.buildAndLaunchCommand();
				
				launcher.setNode(n);
				
				/** daemon log config */
				log = DaemonConfigLocator.getInstance().getDaemonConfig().getLog();
				// The file is written relative to the working directory, then loaded from that
				// same path.
				LogPropertySetter.writeLog4JConfigXml(logFile, log);
				LogPropertySetter.loadLog4JConfigFile(logFile);
				
				
				new ManagerSocket(launcher).start();
			}
		} catch(BindException e) {
			// 포트 바인드 에러
			logger.error("[ERROR]Node manager port is already opened.");
			logger.error("[ERROR]DaemonLauncer can not be started.");	
			logger.error("[ERROR]Please check the port number.");	
			System.exit(-1);
		} catch(Exception e) {
			logger.error("", e);
			System.exit(-1);
		}


	}

}
