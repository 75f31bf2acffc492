/*
 * Tests GenericDAO through AccountDAO, which binds itself to 'testdb' when built, over three
 * accounts that createAccounts inserts once for the class. Each test writes its own ids (10 and
 * 11, 20 and 21, 30, 40, 50, 60) and owners, so row counts by owner do not depend on test order.
 * Every balance these tests add is below 20, so a search for balances of at least 20 still finds
 * only ids 2 and 3. Updates go inside begin and commit; queries run without a transaction.
 */
package kr.belnonex.com.ffw.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import kr.belnonex.com.ffw.TestConfig;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data-access layer through a DAO as a framework user writes one, against the in-memory
 * HSQLDB that the shared config names "testdb".
 */
public class GenericDAOTest {

	/**
	 * Bean filled by executeQueryByBean and executeQueryByBeanList. The ID, OWNER and BALANCE
	 * columns reach the id, owner and balance properties, as the assertions on id 1 and balance
	 * 10.5 show.
	 */
	public static class Account {
		private int id;
		private String owner;
		private double balance;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getOwner() {
			return owner;
		}

		public void setOwner(String owner) {
			this.owner = owner;
		}

		public double getBalance() {
			return balance;
		}

		public void setBalance(double balance) {
			this.balance = balance;
		}
	}

	public static class AccountDAO extends GenericDAO {
		public AccountDAO() {
			connect("testdb");
		}

		/**
		 * Binds the three placeholders of the 'insert' query of the 'account' resource by
		 * position. executeUpdate refuses it unless begin was called first.
		 */
		public int insert(int id, String owner, double balance) throws Exception {
			SqlWrapper sql = new SqlWrapper();
			sql.put(findQuery("account", "insert"));
			sql.setInt(1, id);
			sql.setString(2, owner);
			sql.setDouble(3, balance);
			return executeUpdate(sql);
		}

		/**
		 * The where text is pasted in as given, so callers put ? placeholders there and pass the
		 * values in order. An Integer is bound with setInt and anything else is cast to String.
		 * ORDER BY ID fixes the row order.
		 */
		public SqlWrapper select(String where, Object... values) {
			SqlWrapper sql = new SqlWrapper();
			sql.put("SELECT ID, OWNER, BALANCE FROM ACCOUNT WHERE " + where + " ORDER BY ID");
			for (int i = 0; i < values.length; i++) {
				if (values[i] instanceof Integer) sql.setInt(i + 1, (Integer) values[i]);
				else sql.setString(i + 1, (String) values[i]);
			}
			return sql;
		}
	}

	@BeforeClass
	public static void createAccounts() throws Exception {
		TestConfig.createSchema();
		AccountDAO dao = new AccountDAO();
		// The inserts run inside a transaction because an update without begin is refused.
		dao.begin();
		dao.insert(1, "kim", 10.5);
		dao.insert(2, "lee", 20);
		dao.insert(3, "kim", 30);
		dao.commit();
	}

	@Test
	public void queriesReturnRowsInEveryForm() throws Exception {
		AccountDAO dao = new AccountDAO();
		assertEquals("SELECT ID, OWNER, BALANCE FROM ACCOUNT WHERE OWNER = ?", dao.findQuery("account", "byOwner"));
		SqlWrapper kim = new SqlWrapper();
		// ORDER BY ID makes kim's rows come back as id 1, then id 3.
		kim.put(dao.findQuery("account", "byOwner") + " ORDER BY ID");
		kim.setString(1, "kim");

		List rows = dao.executeQuery(kim);
		assertEquals(2, rows.size());
		// Column values come back as strings, so the second row's ID is '3'.
		assertEquals("3", ((Map) rows.get(1)).get("ID"));
		assertEquals(rows, dao.executeQuery(kim, true));
		assertEquals("kim", dao.executeQueryByMap(kim, true).get("owner"));
		Account first = (Account) dao.executeQueryByBean(kim, Account.class);
		assertEquals(1, first.getId());
		assertEquals(10.5, first.getBalance(), 0);
		List beans = dao.executeQueryByBeanList(kim, Account.class, true);
		assertEquals(30, ((Account) beans.get(1)).getBalance(), 0);
		// Each row is a list of column strings. The DOUBLE balances read as '10.5E0' and '30.0E0',
		// not '10.5' and '30'.
		assertEquals(Arrays.asList(Arrays.asList("1", "kim", "10.5E0"), Arrays.asList("3", "kim", "30.0E0")),
				dao.executeQueryByArrayList(kim));
		assertEquals(dao.executeQueryByArrayList(kim), dao.executeQueryByListList(kim, true));
		assertEquals("3", dao.findProperty("app", "retry"));
	}

	@Test
	public void handlersStartAtTheFirstRowAndGiveEmptyResultsForNoRows() throws Exception {
		AccountDAO dao = new AccountDAO();
		assertEquals("1", dao.executeQueryByMap(dao.select("OWNER = ?", "kim")).get("id"));
		// No matching rows give an empty map or list, and the bean form gives null.
		assertEquals(Collections.emptyMap(), dao.executeQueryByMap(dao.select("OWNER = ?", "nobody")));
		assertEquals(Collections.emptyList(), dao.executeQuery(dao.select("OWNER = ?", "nobody")));
		assertEquals(Collections.emptyList(), dao.executeQueryByArrayList(dao.select("OWNER = ?", "nobody")));
		assertEquals(Collections.emptyList(), dao.executeQueryByBeanList(dao.select("OWNER = ?", "nobody"), Account.class));
		assertNull(dao.executeQueryByBean(dao.select("OWNER = ?", "nobody"), Account.class));
	}

	@Test
	public void unknownTargetOrBadStatementFailsAndMarksTheDao() throws Exception {
		AccountDAO dao = new AccountDAO();
		// Reconnecting to a name with no pool makes the query fail, and the DAO records the
		// failure in IS_ERR.
		dao.connect("nodb");
		try {
			dao.executeQuery(dao.select("ID = ?", 1));
			fail("an unknown target gave a connection");
		} catch (Exception expected) {
		}
		assertTrue(dao.IS_ERR);

		dao = new AccountDAO();
		SqlWrapper bad = new SqlWrapper();
		bad.put("SELECT NOTHING FROM ACCOUNT");
		try {
			dao.executeQuery(bad);
			fail("a bad statement ran");
		} catch (Exception e) {
			// The error message carries both the tag and the statement text.
			assertTrue(e.getMessage(), e.getMessage().contains("[ERROR][can't execute following query]"));
			assertTrue(e.getMessage(), e.getMessage().contains("SELECT NOTHING FROM ACCOUNT"));
		}
		assertTrue(dao.IS_ERR);
	}

	@Test
	public void transactionSharesOneConnectionAndCommits() throws Exception {
		AccountDAO dao = new AccountDAO();
		dao.begin();
		// begin alone takes no connection; the first statement opens it.
		assertEquals("0", ConnectionWrapper.getNumActive("testdb"));
		dao.insert(10, "park", 1);
		TranactedConnection first = dao.getTransactedConnection();
		assertEquals("1", ConnectionWrapper.getNumActive("testdb"));
		SqlWrapper note = new SqlWrapper();
		note.put("UPDATE ACCOUNT SET NOTE = ? WHERE ID = ?");
		// The note text is bound as a character stream rather than a plain string.
		note.setCharacterStream(1, "a long note");
		note.setInt(2, 10);
		assertEquals(1, dao.executeUpdate(note));
		dao.insert(11, "park", 2);
		// Every statement of the transaction uses the same connection, so only one is active until
		// commit hands it back.
		assertSame(first, dao.getTransactedConnection());
		assertEquals("1", ConnectionWrapper.getNumActive("testdb"));
		dao.commit();
		assertEquals("0", ConnectionWrapper.getNumActive("testdb"));

		assertEquals(2, dao.executeQuery(dao.select("OWNER = ?", "park")).size());
		assertEquals("a long note", readNote(10));
	}

	@Test
	public void rollbackOrAFailedStatementDiscardsTheTransaction() throws Exception {
		AccountDAO dao = new AccountDAO();
		dao.begin();
		dao.insert(20, "choi", 1);
		dao.rollback();
		dao.end();

		dao.begin();
		dao.insert(21, "choi", 1);
		try {
			// Reusing id 21 breaks the key and throws. The commit below then leaves neither row 20
			// nor row 21, so the failure discarded the whole transaction.
			dao.insert(21, "choi", 1);
			fail("a duplicate key was stored");
		} catch (Exception expected) {
		}
		dao.commit();
		assertEquals(0, dao.executeQuery(dao.select("OWNER = ?", "choi")).size());
	}

	@Test
	public void connectionsGivenOrTakenByHandAreUsedAndGivenBack() throws Exception {
		AccountDAO given = new AccountDAO();
		// With no target name, the DAO uses the connection set by hand, and commit closes it.
		given.connect(null);
		Connection conn = ConnectionWrapper.getConnection("testdb");
		given.setConnection(conn);
		assertSame(conn, given.getConnection());
		given.begin();
		given.insert(60, "yoon", 1);
		given.commit();
		assertTrue(conn.isClosed());

		AccountDAO pooled = new AccountDAO();
		// A connection taken before the query is closed by the query, and nothing stays active in
		// the pool afterwards.
		Connection taken = pooled.getConnection();
		assertEquals(1, pooled.executeQuery(pooled.select("OWNER = ?", "yoon")).size());
		assertTrue("the connection taken before the query was kept", taken.isClosed());
		assertEquals("0", ConnectionWrapper.getNumActive("testdb"));
	}

	@Test
	public void updateWithoutBeginIsRefusedAndOpensNoConnection() throws Exception {
		AccountDAO dao = new AccountDAO();
		try {
			// The insert is refused before a connection is opened, so no row 30 is stored and the
			// active count stays 0.
			dao.insert(30, "jung", 1);
			fail("an update ran outside a transaction");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Transaction does not start on update work"));
		}
		assertEquals("0", ConnectionWrapper.getNumActive("testdb"));
		assertEquals(0, dao.executeQuery(dao.select("ID = ?", 30)).size());
	}

	@Test
	public void updateProcedureGivesOutParametersInTheirTypes() throws Exception {
		AccountDAO dao = new AccountDAO();
		ProcedureWrapper add = new ProcedureWrapper();
		// Names the procedure and its six parameters. debug shows the call with the bound values
		// and the type names of the OUT slots.
		add.put("ADD_ACCOUNT", 6);
		add.setInt(1, 40);
		add.setString(2, "han");
		add.setDouble(3, 0.25);
		add.registerOutParameter(4, DataTypes.INTEGER);
		add.registerOutParameter(5, DataTypes.DOUBLE);
		add.registerOutParameter(6, DataTypes.VARCHAR);
		assertEquals("{call ADD_ACCOUNT(40, han, 0.25, java.sql.Types.INTEGER, java.sql.Types.DOUBLE, java.sql.Types.VARCHAR)}",
				add.debug());

		dao.begin();
		double before = sumOfBalances(dao);
		ProcedureResultSet out = dao.executeUpdateProcedure(add);
		dao.commit();
		// OUT 4 matches the row count after the insert, OUT 5 the earlier balance sum plus the
		// 0.25 added, and OUT 6 the owner in upper case.
		assertEquals(dao.executeQuery(dao.select("ID > ?", 0)).size(), out.getInt(4));
		assertEquals(before + 0.25, out.getDouble(5), 1e-9);
		assertEquals("HAN", out.getString(6));
	}

	@Test
	public void queryProceduresGiveRowsAndOutParameters() throws Exception {
		AccountDAO dao = new AccountDAO();
		// With a minimum of 20, only lee's 20 and kim's 30 qualify, so OUT 2 is 2 and the map list
		// holds those two rows.
		ProcedureResultSet maps = dao.executeQueryProcedure(findAccounts(20));
		assertEquals(2, maps.getInt(2));
		assertEquals("lee", ((Map) maps.getMapList().get(0)).get("OWNER"));
		assertEquals("30.0E0", ((Map) maps.getMapList().get(1)).get("balance"));

		ProcedureResultSet lists = dao.executeQueryProcedureByList2List(findAccounts(20));
		assertEquals(Arrays.asList(Arrays.asList("2", "lee", "20.0E0"), Arrays.asList("3", "kim", "30.0E0")), lists.getMapList());
		assertEquals(2, lists.getInt(2));

		// The cursor forms read a numeric OUT parameter too.
		assertEquals(2, dao.executeQueryProcedureWithCursor(findAccounts(20)).getInt(2));
		assertEquals(2, dao.executeQueryProcedureWithCursor(findAccounts(20), new Class[] {Account.class}).getInt(2));
	}

	@Test
	public void characterSetPairsConvertBoundAndReadValues() throws Exception {
		// input UTF-8,ISO-8859-1 and output ISO-8859-1,UTF-8 in the shared config
		AccountDAO dao = new AccountDAO();
		dao.begin();
		dao.insert(50, "\u00e9t\u00e9", 1);
		dao.commit();
		try (Connection conn = ConnectionWrapper.getConnection("testdb");
				ResultSet rs = firstRow(conn, "SELECT OWNER FROM ACCOUNT WHERE ID = ?", 50)) {
			// Raw JDBC shows the stored text: the bytes of the UTF-8 form read as ISO-8859-1, so
			// each accented letter appears as two characters.
			assertEquals("\u00c3\u00a9t\u00c3\u00a9", rs.getString(1));
		}
		// Read through the DAO, the output pair turns the stored text back into the original.
		assertEquals("\u00e9t\u00e9", dao.executeQueryByMap(dao.select("ID = ?", 50)).get("OWNER"));
	}

	@Test
	public void debugRendersTheStatementWithItsValues() throws Exception {
		SqlWrapper sql = new SqlWrapper();
		sql.put("SELECT * FROM ACCOUNT WHERE ID = ? AND OWNER = ?");
		// Each put adds its text as a line ended by a newline. debug fills the placeholders in
		// order, quoting strings and leaving numbers bare.
		sql.put("AND BALANCE > ?");
		sql.setInt(1, 7);
		sql.setString(2, "kim");
		sql.setDouble(3, 1.5);
		String expected = "SELECT * FROM ACCOUNT WHERE ID = 7 AND OWNER = 'kim'\nAND BALANCE > 1.5\n";
		assertEquals(expected, sql.debug());
		assertEquals(expected, sql.debug(false));

		SqlWrapper blob = new SqlWrapper();
		blob.put("UPDATE ACCOUNT SET NOTE = ? WHERE ID = 1");
		blob.setFileForBlob(1, new File("note.bin"));
		// A file bound for a BLOB shows as its quoted name.
		assertEquals("UPDATE ACCOUNT SET NOTE = 'note.bin' WHERE ID = 1\n", blob.debug());

		ProcedureWrapper noArgs = new ProcedureWrapper();
		noArgs.put("NO_ARGS", 0);
		// With no parameters, the call shows empty parentheses.
		assertEquals("{call NO_ARGS()}", noArgs.debug());
	}

	/** FIND_ACCOUNTS: the rows with at least the given balance, and their count as OUT 2. */
	private static ProcedureWrapper findAccounts(double min) {
		ProcedureWrapper find = new ProcedureWrapper();
		find.put("FIND_ACCOUNTS", 2);
		find.setDouble(1, min);
		find.registerOutParameter(2, DataTypes.INTEGER);
		return find;
	}

	/** Reads past the layer, with no character-set conversion. */
	private static ResultSet firstRow(Connection conn, String sql, int id) throws Exception {
		// Moves to the first row before returning, so the caller reads column 1 at once. The
		// caller closes the connection and the result set.
		PreparedStatement stmt = conn.prepareStatement(sql);
		stmt.setInt(1, id);
		ResultSet rs = stmt.executeQuery();
		rs.next();
		return rs;
	}

	private static String readNote(int id) throws Exception {
		try (Connection conn = ConnectionWrapper.getConnection("testdb");
				ResultSet rs = firstRow(conn, "SELECT NOTE FROM ACCOUNT WHERE ID = ?", id)) {
			return rs.getString(1);
		}
	}

	private static double sumOfBalances(AccountDAO dao) throws Exception {
		double sum = 0;
		for (Object row : dao.executeQuery(dao.select("ID > ?", 0))) {
			// BALANCE arrives as text such as '10.5E0', which parseDouble accepts.
			sum += Double.parseDouble((String) ((Map) row).get("BALANCE"));
		}
		return sum;
	}
}
