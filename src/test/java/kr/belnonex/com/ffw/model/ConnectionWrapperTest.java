/*
 * Loads the shared configuration and checks ConnectionWrapper by pool name. It covers maximum
 * sizes from the DBCP settings, the auto-commit default, active and idle counts as a connection is
 * borrowed and returned, and refusal after closePool.
 */
package kr.belnonex.com.ffw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.sql.Connection;

import kr.belnonex.com.ffw.TestConfig;

import org.junit.Test;

public class ConnectionWrapperTest {

	@Test
	public void poolIsBuiltFromItsDbcpSettingsAndWorksByName() throws Exception {
		TestConfig.load();
		assertEquals("5", ConnectionWrapper.getMaxActive("testdb"));
		// defaultsdb gives no numbers: DBCP's defaults stay.
		assertEquals("8", ConnectionWrapper.getMaxActive("defaultsdb"));
		try (Connection manual = ConnectionWrapper.getConnection("defaultsdb")) {
			assertFalse("default-auto-commit false was not applied", manual.getAutoCommit());
		}
		Connection conn = ConnectionWrapper.getConnection("testdb");
		assertEquals("1", ConnectionWrapper.getNumActive("testdb"));
		assertEquals("0", ConnectionWrapper.getNumIdle("testdb"));
		// Closing the borrowed connection hands it back: active drops from 1 to 0 and idle rises
		// from 0 to 1.
		conn.close();
		assertEquals("0", ConnectionWrapper.getNumActive("testdb"));
		assertEquals("1", ConnectionWrapper.getNumIdle("testdb"));

		ConnectionWrapper.closePool("testdb");
		try {
			ConnectionWrapper.getConnection("testdb");
			fail("a closed pool gave a connection");
		} catch (Exception expected) {
		}
	}
}
