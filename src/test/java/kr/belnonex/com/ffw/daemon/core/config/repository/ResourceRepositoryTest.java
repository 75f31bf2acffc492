/*
 * Loads the shared test configuration once while capturing what ResourceRepository logs, then
 * checks lookups through PropertyUtil, SqlUtil and TelegramUtil against that configuration. The
 * log capture is attached before loading, so the messages written during the load land in a static
 * list that later tests read. Failing lookups are checked by the first line of their exception
 * message.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import kr.belnonex.com.ffw.LogCapture;
import kr.belnonex.com.ffw.TestConfig;
import kr.belnonex.com.ffw.daemon.core.config.repository.property.PropertyUtil;
import kr.belnonex.com.ffw.daemon.core.config.repository.sql.SqlUtil;
import kr.belnonex.com.ffw.daemon.core.config.repository.telegram.TelegramUtil;

import org.junit.BeforeClass;
import org.junit.Test;

public class ResourceRepositoryTest {
	/**
	 * Filled once in loadConfig and shared by every test, since the load runs only once per class.
	 */
	private static List<String> loadLog;

	@BeforeClass
	public static void loadConfig() throws Exception {
		// Attached before TestConfig.load, or the messages written while loading would already be
		// gone.
		LogCapture capture = LogCapture.attach(ResourceRepository.class);
		TestConfig.load();
		loadLog = capture.messages();
	}

	@Test
	public void resourcesOfTheConfigLoadAndAnswerByKeyAndName() throws Exception {
		assertEquals("hello", PropertyUtil.findProperty("app", "greeting"));
		assertEquals("INSERT INTO ACCOUNT (ID, OWNER, BALANCE) VALUES (?, ?, ?)", SqlUtil.findQuery("account", "insert"));
		// The resource of type "picture" is logged and the three others still load.
		assertEquals(1, loadLog.size());
		assertTrue(loadLog.get(0), loadLog.get(0).startsWith("Unknown resouce type Exception."));
	}

	@Test
	public void unknownKeysAndNamesAreRefusedWithTheirMessages() throws Exception {
		String[] expected = {"Can't find the Property Object in PropertyResource by nothing",
				"Can not find the SqlRepository object.", "Can not find the query sentence in SqlRepository."};
		Callable<?>[] calls = {() -> PropertyUtil.findProperty("app", "nothing"), () -> SqlUtil.findQuery("nothing", "insert"),
				() -> SqlUtil.findQuery("account", "nothing")};
		for (int i = 0; i < calls.length; i++) {
			try {
				calls[i].call();
				// fail throws an AssertionError, which the catch of Exception below does not
				// catch, so a lookup that succeeds still fails the test.
				fail("found " + expected[i]);
			} catch (Exception e) {
				assertEquals(expected[i], e.getMessage().split("\n")[0]);
			}
		}
	}

	@Test
	public void telegramIsCutIntoTheFieldsOfItsForm() throws Exception {
		// order: code 4, customer 6, amount 5
		Map fields = TelegramUtil.bind("ORD1kim   00150", "order");
		// The 15 characters split as 0-3 'ORD1', then 4-9 'kim   ' with its trailing spaces kept,
		// then 10-14 '00150'.
		assertEquals(3, fields.size());
		assertEquals("ORD1", fields.get("code"));
		assertEquals("kim   ", fields.get("customer"));
		assertEquals("00150", fields.get("amount"));
	}
}
