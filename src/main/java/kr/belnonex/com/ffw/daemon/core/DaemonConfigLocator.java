package kr.belnonex.com.ffw.daemon.core;

import kr.belnonex.com.ffw.daemon.core.config.DaemonConfig;
import kr.belnonex.com.ffw.daemon.core.config.DaemonConfigParser;

/**
 * Config, locator and current context are static, so every instance and caller shares one parsed
 * configuration.
 */
public class DaemonConfigLocator {
	private static DaemonConfigLocator locator = null;
	private static DaemonConfig config = null;
	private static CurrentContext context = null;

	/**
	 * @param mode configuration mode; only a mode ending with "xml" is parsed
	 * @param cfPath daemon-config file path
	 * @throws Exception
	 */
	static void init(String mode, String cfPath) throws Exception {
		// Any other mode leaves config unchanged but still creates the locator, so
		// getDaemonConfig() throws if no xml-mode load has happened.
		if(mode.endsWith("xml")) {
			config = DaemonConfigParser.digest(cfPath, null);
			// Runs on the freshly parsed config; a file without a resource-repository element
			// leaves the repository null and fails here.
			config.getResourceRepository().phaseEachResouce();
		}
		locator = new DaemonConfigLocator();
	}
	
	/**<pre>
	 *   
	 * @return an instantiated DaemonConfigLocator
	 * @throws Exception : DaemonConfigLocator is not properly initialized.
	 *<pre>
	 */
	public static DaemonConfigLocator getInstance() throws Exception{
	    if (null == locator) {
	        throw new Exception
	            ("DaemonConfigLocator is not propery initialized."
	             + "\nYou must use getInstance(String mode, String path) method"
	             + " instad of getInstance() method. ");
	    }
	    
	    return locator;
	}

	/**<pre>
	 * Before getting an instance of DaemonCofigLocator, 
	 * this method must be called so that daemon config locator is properly
	 * initialized.
	 *   
	 * DaemonConfigParse is used for parsing daemon config file and 
	 * associate DaemonConifg object. The file is parsed without validation.
	 * 
	 * CAUTION : This method is used only internal daemon server, so
     * you should not use this. 
	 * 
	 * 
	 * @param mode : configuration mode; only a mode ending with "xml" is parsed;
	 * @param cfPath : the path of user daemon-cofing file;
	 * @throws Exception
	 * <pre>
	 */
	public static DaemonConfigLocator getInstance(String mode, String cfPath) 
        throws Exception{
		init(mode, cfPath);
		return locator;
	}
	
	/** 
	 * @see DaemonConfig 
	 * @return Daemon configuration object.
	 * @throws Exception
	 */
	public DaemonConfig getDaemonConfig() throws Exception{
		if(config != null)
			return config;
		
		throw new Exception
            ("DaemonConfigLocator is not initalized..."
             + "\nPlese try to call 'getInstance() method'.");
	}
	
	public void setCurrentContext(CurrentContext wrapper){
		// Stored statically, so setting it through any instance changes it for all.
		DaemonConfigLocator.context = wrapper;
	}
	
	public CurrentContext getCurrentContext(){
		return context;
	}
}
