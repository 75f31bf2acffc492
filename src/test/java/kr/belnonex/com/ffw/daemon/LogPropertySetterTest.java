/*
 * Runs LogPropertySetter in both directions. The first test writes the log section of the shared
 * test config to a log4j XML file, loads it, and checks which log calls reach the file appender.
 * The second builds a Log by hand with one logger and checks that the XML holds only that logger.
 */
package kr.belnonex.com.ffw.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import kr.belnonex.com.ffw.TestConfig;
import kr.belnonex.com.ffw.daemon.core.config.log.CLogger;
import kr.belnonex.com.ffw.daemon.core.config.log.Level;
import kr.belnonex.com.ffw.daemon.core.config.log.Log;

import org.apache.log4j.Logger;
import org.junit.Test;

public class LogPropertySetterTest {

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writtenConfigurationIsLoadedAndLogsThroughItsAppender() throws Exception {
		// FILE appender to target/로그.log; logger kr.belnonex.com.ffw.model at DEBUG; root at INFO
		Log log = TestConfig.load().getDaemonConfig().getLog();
		LogPropertySetter.writeLog4JConfigXml("target/log4j-test.xml", log);
		LogPropertySetter.loadLog4JConfigFile("target/log4j-test.xml");

		// Makes this run's lines unique, so lines that earlier runs left in the same log file
		// cannot match.
		String mark = Long.toString(System.nanoTime());
		Logger.getLogger("kr.belnonex.com.ffw.model.Any").debug("model " + mark);
		// Logged at DEBUG under a name without its own logger, so the root's INFO level must drop
		// it.
		Logger.getLogger("other").debug("other " + mark);
		Logger.getLogger("other").info("root " + mark);
		assertTrue(read("target/log4j-test.xml").contains("value=\"target/로그.log\""));
		String written = read("target/로그.log");
		assertTrue(written.contains("DEBUG [Any] model " + mark));
		// The layout pads the level to five characters, which is why two spaces follow INFO.
		assertTrue(written.contains("INFO  [other] root " + mark));
		// Only the DEBUG line starts with "other ", since the INFO line starts with "root ", so
		// this shows that line was dropped.
		assertFalse(written.contains("other " + mark));
	}

	@Test
	public void appenderRefAndRootAreWrittenOnlyWhenGiven() throws Exception {
		Log log = new Log();
		CLogger logger = new CLogger();
		logger.setName("quiet");
		Level level = new Level();
		level.setValue("WARN");
		logger.addLevel(level);
		log.addLogger(logger);
		LogPropertySetter.writeLog4JConfigXml("target/log4j-bare.xml", log);

		String written = read("target/log4j-bare.xml");
		// Compares exact indentation and newlines, so any change to the writer's layout breaks
		// this test.
		assertTrue(written, written.contains("    <logger name=\"quiet\">\n        <level value=\"WARN\"/>\n    </logger>\n"));
		// No appender was set, so neither an appender nor an appender-ref may be written.
		assertFalse(written, written.contains("appender"));
		assertFalse(written, written.contains("<root>"));
		// The file must end right after the closing tag, with nothing after it.
		assertEquals(written.length(), written.lastIndexOf("</log4j:configuration>\n") + "</log4j:configuration>\n".length());
	}
}
