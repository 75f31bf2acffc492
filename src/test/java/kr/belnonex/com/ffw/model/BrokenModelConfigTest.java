/*
 * Loads a configuration whose 'testdb' pool cannot be built. Every ConnectionWrapper call on that
 * name must fail with the same first message line. Under this configuration's empty character-set
 * pairs, CharSetUtil must return text unchanged.
 */
package kr.belnonex.com.ffw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.concurrent.Callable;

import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;

import org.junit.BeforeClass;
import org.junit.Test;

public class BrokenModelConfigTest {

	@BeforeClass
	public static void loadBrokenModel() throws Exception {
		DaemonConfigLocator.getInstance("-mode:xml", "src/test/resources/broken-model.xml");
	}

	@Test
	public void poolsThatCannotBeBuiltRefuseEveryCall() throws Exception {
		// closePool returns nothing, so its lambda returns null to fit Callable.
		Callable<?>[] calls = {
			() -> ConnectionWrapper.getConnection("testdb"),
			() -> ConnectionWrapper.getNumActive("testdb"),
			() -> ConnectionWrapper.getNumIdle("testdb"),
			() -> ConnectionWrapper.getMaxActive("testdb"),
			() -> { ConnectionWrapper.closePool("testdb"); return null; } };
		for (Callable<?> call : calls) {
			try {
				call.call();
				fail("a pool that was not built answered");
			} catch (Exception e) {
				assertEquals("daemon connection pool was not properly initialized.", e.getMessage().split("\n")[0]);
			}
		}
	}

	@Test
	public void emptyCharacterSetPairsLeaveTextUnchanged() throws Exception {
		assertEquals("\u00e9t\u00e9", CharSetUtil.encoding(CharSetUtil._UPDATE, "\u00e9t\u00e9"));
		assertEquals("\u00e9t\u00e9", CharSetUtil.encoding(CharSetUtil._SELECT, "\u00e9t\u00e9"));
		// A null input comes back as the empty string.
		assertEquals("", CharSetUtil.encoding(CharSetUtil._SELECT, null));
	}
}
