/*
 * Loads the tests' shared daemon-config.xml once and checks one or more values from each section:
 * the node and a container's settings, the model's database and charset, the log appenders and
 * loggers, and the resource repository. Every value comes back as text, as the config types keep
 * it.
 */
package kr.belnonex.com.ffw.daemon.core;

import static org.junit.Assert.assertEquals;

import kr.belnonex.com.ffw.TestConfig;
import kr.belnonex.com.ffw.daemon.core.config.DaemonConfig;
import kr.belnonex.com.ffw.daemon.core.config.log.Appender;
import kr.belnonex.com.ffw.daemon.core.config.log.Log;
import kr.belnonex.com.ffw.daemon.core.config.model.DBCP;
import kr.belnonex.com.ffw.daemon.core.config.node.ConditionalManagement;
import kr.belnonex.com.ffw.daemon.core.config.node.EngineContainer;

import org.junit.Test;

public class DaemonConfigLocatorTest {

	@Test
	public void loadsEverySectionOfTheConfig() throws Exception {
		// Uses the same arguments as TestConfig.load.
		DaemonConfig config = DaemonConfigLocator.getInstance("-mode:xml", TestConfig.PATH).getDaemonConfig();

		assertEquals("29200", config.getNode().getManagerPort());
		EngineContainer server = config.getNode().getEngineContainer("test-server");
		assertEquals("kr.belnonex.com.ffw.daemon.net.server.ActionServerContainer", server.getType());
		assertEquals("29210", server.getApplicationPort());
		// Timeouts come back as text, such as "1000", and are never parsed here.
		assertEquals("1000", server.getTcpConfiguration().getConnectTimeout());
		assertEquals("2000", server.getTcpConfiguration().getReadTimeout());
		assertEquals("29211", server.getContainerManagement().getInternalPort());
		ConditionalManagement managed = server.getContainerManagement().getConditionalManagement();
		assertEquals("true", managed.getValue());
		// The execute period comes back as the raw expression "2*3*100" and is not evaluated.
		assertEquals("2*3*100", managed.getConditionalExecutor().getExecutePeriod());
		assertEquals("3", server.getThreadPool().getMax());
		assertEquals("hello", server.getEngineAttribute().getAttribute("GREETING").getValue());

		DBCP dbcp = config.getModel().getDataBase("testdb").getDbcp();
		assertEquals("org.hsqldb.jdbc.JDBCDriver", dbcp.getDriverClass());
		assertEquals("5", dbcp.getMaxActive());
		// The input charset is one "from,to" pair, kept as a single string.
		assertEquals("UTF-8,ISO-8859-1", config.getModel().getCharacterSet().getInput());

		Log log = config.getLog();
		Appender appender = log.getAppenderByName("FILE");
		assertEquals("org.apache.log4j.FileAppender", appender.getSclass());
		// A non-ASCII file name checks that such text survives parsing.
		assertEquals("target/로그.log", appender.getParamByName("File").getValue());
		assertEquals("%-5p [%c{1}] %m%n", appender.getLayout().getParamByName("ConversionPattern").getValue());
		assertEquals("DEBUG", log.getLoggerByName("kr.belnonex.com.ffw.model").getLevel().getValue());
		assertEquals("INFO", log.getRoot().getLevel().getValue());
		assertEquals("FILE", log.getRoot().getAppenderRef().getRef());

		// The repository must hold four resource entries, one of them the property resource named
		// "app".
		assertEquals(4, config.getResourceRepository().getResources().size());
		assertEquals("hello", config.getResourceRepository().getPropertyResource("app").getProperty("greeting"));
	}
}
