package kr.belnonex.com.ffw;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;

import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.model.ConnectionWrapper;

/**
 * Loads the tests' shared daemon-config.xml, as a container does, before CharSetUtil or
 * ConnectionWrapper is touched; each test class runs in a JVM of its own.
 */
public class TestConfig {
	public static final String PATH = "src/test/resources/daemon-config.xml";

	public static DaemonConfigLocator load() throws Exception {
		return DaemonConfigLocator.getInstance("-mode:xml", PATH);
	}

	/** Runs schema.sql, whose statements stand between lines holding only "/". */
	public static void createSchema() throws Exception {
		load();
		String script = new String(Files.readAllBytes(Paths.get("src/test/resources/schema.sql")), StandardCharsets.UTF_8);
		try (Connection conn = ConnectionWrapper.getConnection("testdb"); Statement stmt = conn.createStatement()) {
			for (String sql : script.split("\n/\n")) {
				stmt.execute(sql);
			}
		}
	}
}
