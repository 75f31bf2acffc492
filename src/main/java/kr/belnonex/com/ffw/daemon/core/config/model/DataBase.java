/*
 * One named database and its pool settings; the name is read through DBCP.trim, and the DBCP stays
 * null until addDbcp.
 */
package kr.belnonex.com.ffw.daemon.core.config.model;

public class DataBase {
	private String name = "";
	private DBCP dbcp = null;

	public String getName() {
		return DBCP.trim(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addDbcp(DBCP dbcp) {
		this.dbcp = dbcp;
	}

	public DBCP getDbcp() {
		return dbcp;
	}
}
