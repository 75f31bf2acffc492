/*
 * Builds a DaemonConfig object tree from an XML file with Apache Commons Digester. digest first
 * registers rules keyed by element path, then makes one parse call that walks the file and fires
 * them. Each addObjectCreate pushes a new object when its element opens and pops it when the
 * element closes. Property rules fill the object on top of the stack, and each addSetNext passes
 * the finished child to its parent's add method. getMapKeys is a separate helper that copies a
 * map's keys into a String array.
 */
package kr.belnonex.com.ffw.daemon.core.config;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import kr.belnonex.com.ffw.daemon.core.config.log.Appender;
import kr.belnonex.com.ffw.daemon.core.config.log.AppenderRef;
import kr.belnonex.com.ffw.daemon.core.config.log.CLogger;
import kr.belnonex.com.ffw.daemon.core.config.log.CRoot;
import kr.belnonex.com.ffw.daemon.core.config.log.Layout;
import kr.belnonex.com.ffw.daemon.core.config.log.Level;
import kr.belnonex.com.ffw.daemon.core.config.log.Log;
import kr.belnonex.com.ffw.daemon.core.config.log.Param;
import kr.belnonex.com.ffw.daemon.core.config.model.CharacterSet;
import kr.belnonex.com.ffw.daemon.core.config.model.DBCP;
import kr.belnonex.com.ffw.daemon.core.config.model.DataBase;
import kr.belnonex.com.ffw.daemon.core.config.model.Model;
import kr.belnonex.com.ffw.daemon.core.config.model.RecordFetch;
import kr.belnonex.com.ffw.daemon.core.config.node.Attribute;
import kr.belnonex.com.ffw.daemon.core.config.node.ConditionalExecutor;
import kr.belnonex.com.ffw.daemon.core.config.node.ConditionalManagement;
import kr.belnonex.com.ffw.daemon.core.config.node.ContainerManagement;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineAttribute;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;
import kr.belnonex.com.ffw.daemon.core.config.node.Node;
import kr.belnonex.com.ffw.daemon.core.config.node.TcpConfiguration;
import kr.belnonex.com.ffw.daemon.core.config.node.ThreadPool;
import kr.belnonex.com.ffw.daemon.core.config.repository.Resource;
import kr.belnonex.com.ffw.daemon.core.config.repository.ResourceRepository;

import org.apache.commons.digester.Digester;
import org.xml.sax.SAXException;

public class DaemonConfigParser {
	
	/**
	 * Digest the given xml file, and associates a domain object of Daemon.
	 * 
	 * @param configFilePath daemon configuration file path.
	 * @param dtdPath daemon configuration dtd path; when null, no validation is done.
	 * @return Daemon config object
	 * @throws IOException
	 * @throws SAXException
	 */
	public static DaemonConfig digest(final String configFilePath,
                                     final String dtdPath) throws IOException, SAXException{
		// A new Digester per call, so rules registered here stay with this parse only; its object
		// stack starts empty and the first object pushed becomes the parse result.
		Digester digester = new Digester();
		
		// With a dtdPath, that string becomes the rule namespace URI for every rule registered
		// below, so those patterns match only elements in that namespace, and the parser is asked
		// to validate; with null, rules match by path alone and no validation is requested.
		if(dtdPath != null){
			digester.setRuleNamespaceURI(dtdPath);
			digester.setNamespaceAware(true);
    		digester.setValidating(true);
		}else{
			digester.setValidating(false);
		}
		
		// The DaemonConfig created here sits at the bottom of the stack, so it is the parent that
		// the top-level addSetNext rules (addNode, addModel, addLog, addResourceRepository) call
		// into, and it is what parse returns.
		digester.addObjectCreate("daemon-config",DaemonConfig.class);
		
		////////// NODE Constructing ///////////
        digester.addObjectCreate("daemon-config/node",Node.class);
        // Maps the node element's manager-port attribute onto Node.managerPort; it fires at
        // element start, after the ObjectCreate registered before it, so it targets the new Node.
        digester.addSetProperties("daemon-config/node","manager-port","managerPort");
        digester.addObjectCreate("daemon-config/node/engine-container", EngineContainer.class);
        
        // These children create no objects of their own, so the text of each one (name,
        // command-option, type, action) is set on the EngineContainer on top of the stack.
        digester.addBeanPropertySetter("daemon-config/node/engine-container/name", "name");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/command-option", "commandOption");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/type", "type");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/action", "action");
        
        // The tcp-configuration, container-management, thread-pool and engine-attribute blocks
        // share one pattern: create the child, fill it from its own sub-elements, then attach it
        // to the EngineContainer with addSetNext when the element closes.
        digester.addObjectCreate("daemon-config/node/engine-container/tcp-configuration", TcpConfiguration.class);
        digester.addBeanPropertySetter("daemon-config/node/engine-container/tcp-configuration/accept-time-out", "acceptTimeout");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/tcp-configuration/connect-time-out", "connectTimeout");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/tcp-configuration/read-time-out", "readTimeout");
        // Registered after the ObjectCreate for the same path, and Digester runs end rules in
        // reverse order, so addTcpConfiguration is called while the TcpConfiguration is still on
        // top of the stack, before it is popped.
        digester.addSetNext("daemon-config/node/engine-container/tcp-configuration", "addTcpConfiguration");
        
        // These paths are direct children of engine-container, so when they fire the top of the
        // stack is the EngineContainer, not the TcpConfiguration created just above.
        digester.addBeanPropertySetter("daemon-config/node/engine-container/application-port", "applicationPort");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/socket-filter", "socketFilter");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/access-logger", "accessLogger");
        
        digester.addObjectCreate("daemon-config/node/engine-container/container-management", ContainerManagement.class);
        digester.addBeanPropertySetter("daemon-config/node/engine-container/container-management/internal-port", "internalPort");
        
        // Three levels nest here: ContainerManagement holds ConditionalManagement, which holds
        // ConditionalExecutor; the value text is set on ConditionalManagement.
        digester.addObjectCreate("daemon-config/node/engine-container/container-management/conditional-management",ConditionalManagement.class);
        digester.addBeanPropertySetter("daemon-config/node/engine-container/container-management/conditional-management/value", "value");
        
        digester.addObjectCreate("daemon-config/node/engine-container/container-management/conditional-management/conditional-executor", ConditionalExecutor.class);
        digester.addBeanPropertySetter("daemon-config/node/engine-container/container-management/conditional-management/conditional-executor/type", "type");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/container-management/conditional-management/conditional-executor/first-execute-time", "firstExecuteTime");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/container-management/conditional-management/conditional-executor/execute-period", "executePeriod");
        // The executor element closes before its parents, so this innermost addSetNext fires
        // first: the executor joins its ConditionalManagement, which then joins the
        // ContainerManagement, which then joins the EngineContainer.
        digester.addSetNext("daemon-config/node/engine-container/container-management/conditional-management/conditional-executor", "addConditionalExecutor");
        
        digester.addSetNext("daemon-config/node/engine-container/container-management/conditional-management", "addConditionalManagement");
        digester.addSetNext("daemon-config/node/engine-container/container-management", "addContainerManagement");
        
        // init, max, min and idle arrive as element text and go through ThreadPool's bean setters,
        // converted by BeanUtils to the setters' parameter types.
        digester.addObjectCreate("daemon-config/node/engine-container/thread-pool", ThreadPool.class);
        digester.addBeanPropertySetter("daemon-config/node/engine-container/thread-pool/init", "init");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/thread-pool/max", "max");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/thread-pool/min", "min");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/thread-pool/idle", "idle");
        digester.addSetNext("daemon-config/node/engine-container/thread-pool", "addThreadPool");
        
        // Each attribute element creates its own Attribute, filled from its name and value
        // children, so repeated attribute elements make one addAttribute call each on the
        // enclosing EngineAttribute.
        digester.addObjectCreate("daemon-config/node/engine-container/engine-attribute",EngineAttribute.class);
        digester.addObjectCreate("daemon-config/node/engine-container/engine-attribute/attribute",Attribute.class);
        digester.addBeanPropertySetter("daemon-config/node/engine-container/engine-attribute/attribute/name", "name");
        digester.addBeanPropertySetter("daemon-config/node/engine-container/engine-attribute/attribute/value", "value");
        digester.addSetNext("daemon-config/node/engine-container/engine-attribute/attribute", "addAttribute");
        digester.addSetNext("daemon-config/node/engine-container/engine-attribute", "addEngineAttribute");
        
        // Fires once per engine-container element, so a node with several containers makes several
        // addEngineContainer calls on the same Node.
        digester.addSetNext("daemon-config/node/engine-container", "addEngineContainer");
        
		// DaemonConfig.addNode overwrites its one field, so with several node elements only the
		// last one stays on the DaemonConfig.
		digester.addSetNext("daemon-config/node","addNode");
		
		//////////// Model Constructing ////////////////////
		digester.addObjectCreate("daemon-config/model",Model.class);	

		// record-fetch carries its settings as attributes rather than child elements; two separate
		// SetProperties rules map restrict-level and max-count, and both fire at element start.
		digester.addObjectCreate("daemon-config/model/record-fetch",RecordFetch.class);
		digester.addSetProperties("daemon-config/model/record-fetch","restrict-level","restrictLevel");
		digester.addSetProperties("daemon-config/model/record-fetch","max-count","maxCount");
        
        digester.addObjectCreate("daemon-config/model/character-set",CharacterSet.class);
        digester.addBeanPropertySetter("daemon-config/model/character-set/input", "input");
        digester.addBeanPropertySetter("daemon-config/model/character-set/output", "output");
        
        // The database name comes from its name attribute, while the pool settings come from the
        // child elements of the nested dbcp element.
        digester.addObjectCreate("daemon-config/model/database",DataBase.class);
        digester.addSetProperties("daemon-config/model/database", "name", "name");
        
        digester.addObjectCreate("daemon-config/model/database/dbcp",DBCP.class);
		// Each dbcp child element sets one DBCP property from its text; hyphenated element names
		// map to camel-case properties, for example max-active sets maxActive.
		digester.addBeanPropertySetter("daemon-config/model/database/dbcp/default-auto-commit","defaultAutoCommit");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/default-transaction-isolation","defaultTransactionIsolation");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/driver-class","driverClass");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/initial-size","initialSize");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/log-abandoned","logAbandoned");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/max-active","maxActive");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/max-idle","maxIdle");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/max-wait","maxWait");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/min-idle","minIdle");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/url","url");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/user","user");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/password","password");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/remove-abandoned","removeAbandoned");
        digester.addBeanPropertySetter("daemon-config/model/database/dbcp/remove-abandoned-timeout","removeAbandonedTimeout");
        // addDbcp attaches the pool settings to the DataBase, which addDataBase then passes to the
        // Model when the database element closes.
        digester.addSetNext("daemon-config/model/database/dbcp","addDbcp");
        
        // These SetNext rules are registered in a different order from their ObjectCreate rules;
        // each still fires only when its own element closes, whatever order the elements take in
        // the file.
        digester.addSetNext("daemon-config/model/database","addDataBase");        
        digester.addSetNext("daemon-config/model/character-set",
                           "addCharacterSet");
        digester.addSetNext("daemon-config/model/record-fetch","addRecordFetch");		        
		
		
        // Fires only if the file has a model element; without one, DaemonConfig.getModel keeps
        // returning null.
        digester.addSetNext("daemon-config/model","addModel");        
        
		///////////////// LOG CONSTRUCTING /////////////////
        digester.addObjectCreate("daemon-config/log-configuration", Log.class);
        
        // The appender's name, class and type attributes are each mapped by a separate rule; the
        // class attribute goes to the sclass property.
        digester.addObjectCreate("daemon-config/log-configuration/appender", Appender.class);
        digester.addSetProperties("daemon-config/log-configuration/appender", "name","name");
        digester.addSetProperties("daemon-config/log-configuration/appender", "class", "sclass");
        digester.addSetProperties("daemon-config/log-configuration/appender", "type", "type");
        
        // Param is used at two depths: a param directly under appender attaches through the
        // Appender's addParam, while one under layout attaches through the Layout's addParam,
        // because each addSetNext calls the object just below the Param on the stack.
        digester.addObjectCreate("daemon-config/log-configuration/appender/param", Param.class);
        digester.addSetProperties("daemon-config/log-configuration/appender/param", "name","name");
        digester.addSetProperties("daemon-config/log-configuration/appender/param", "value","value");
        
        digester.addObjectCreate("daemon-config/log-configuration/appender/layout", Layout.class);
        digester.addSetProperties("daemon-config/log-configuration/appender/layout", "class", "sclass");
        
        digester.addObjectCreate("daemon-config/log-configuration/appender/layout/param", Param.class);
        digester.addSetProperties("daemon-config/log-configuration/appender/layout/param", "name","name");
        digester.addSetProperties("daemon-config/log-configuration/appender/layout/param", "value","value");
        digester.addSetNext("daemon-config/log-configuration/appender/layout/param", "addParam");
        
        digester.addSetNext("daemon-config/log-configuration/appender/layout", "addLayout");
        digester.addSetNext("daemon-config/log-configuration/appender/param", "addParam");
        digester.addSetNext("daemon-config/log-configuration/appender", "addAppender");
        
        // Loggers and root are built the same way: a Level from the level element's value
        // attribute and AppenderRefs from ref attributes, attached with addLevel and
        // addAppenderRef to whichever CLogger or CRoot encloses them.
        digester.addObjectCreate("daemon-config/log-configuration/logger", CLogger.class);
        digester.addSetProperties("daemon-config/log-configuration/logger", "name", "name");
        
        digester.addObjectCreate("daemon-config/log-configuration/logger/level", Level.class);
        digester.addSetProperties("daemon-config/log-configuration/logger/level", "value", "value");
        digester.addSetNext("daemon-config/log-configuration/logger/level", "addLevel");
        
        digester.addObjectCreate("daemon-config/log-configuration/logger/appender-ref", AppenderRef.class);
        digester.addSetProperties("daemon-config/log-configuration/logger/appender-ref", "ref", "ref");
        digester.addSetNext("daemon-config/log-configuration/logger/appender-ref", "addAppenderRef");
        
        // One addLogger call per logger element, whereas the single root section goes to the Log
        // through addRoot.
        digester.addSetNext("daemon-config/log-configuration/logger", "addLogger");
        
    
        digester.addObjectCreate("daemon-config/log-configuration/root", CRoot.class);
        
        digester.addObjectCreate("daemon-config/log-configuration/root/level", Level.class);
        digester.addSetProperties("daemon-config/log-configuration/root/level", "value", "value");
        digester.addSetNext("daemon-config/log-configuration/root/level", "addLevel");
        
        digester.addObjectCreate("daemon-config/log-configuration/root/appender-ref", AppenderRef.class);
        digester.addSetProperties("daemon-config/log-configuration/root/appender-ref", "ref", "ref");
        digester.addSetNext("daemon-config/log-configuration/root/appender-ref", "addAppenderRef");
        
        digester.addSetNext("daemon-config/log-configuration/root", "addRoot");        
        
        // final process
        digester.addSetNext("daemon-config/log-configuration","addLog");        
		
		////////////// RESOURCE REPOSITORY ///////////////
		
		digester.addObjectCreate("daemon-config/resource-repository", ResourceRepository.class);
		// Each resource element becomes a Resource whose type and src come from attributes, and
		// addResource adds it to the enclosing ResourceRepository.
		digester.addObjectCreate("daemon-config/resource-repository/resource", Resource.class);
		digester.addSetProperties("daemon-config/resource-repository/resource", "type", "type");
		digester.addSetProperties("daemon-config/resource-repository/resource", "src", "src");
		digester.addSetNext("daemon-config/resource-repository/resource", "addResource");
		
		digester.addSetNext("daemon-config/resource-repository","addResourceRepository");
		
		// The path is opened as a File, so a relative path resolves against the process working
		// directory.
		File in = new File(configFilePath);
		
		// parse returns the root object, the DaemonConfig pushed first; read errors and malformed
		// XML reach the caller as IOException or SAXException.
		return (DaemonConfig) digester.parse(in);
	}
	
	/**
	 * Copies the map's keys into a new array sized by map.size(), in the key-set iterator's order.
	 * A null map gives null, an empty map gives a zero-length array, and a non-String key throws
	 * ClassCastException. Example: a map with keys "a" and "b" gives a two-element array holding
	 * both.
	 */
	public static String[] getMapKeys(Map map){
        if(null == map) return null;
        String[] ret = new String[map.size()];
        Iterator i = null;
        int inc = 0;
        
        i = map.keySet().iterator();
        
        while( i.hasNext()){
            // inc starts at 0 and rises once per key, so it ends equal to map.size() and stays
            // within the array as long as the map is not changed during the loop.
            ret[inc++] = (String)i.next();
        }
        
        return ret;
	}
	
}
