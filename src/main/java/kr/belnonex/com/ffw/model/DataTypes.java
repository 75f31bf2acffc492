/*
 * Type-code constants; INTEGER, DOUBLE, VARCHAR, CLOB and BLOB match their java.sql.Types values.
 */
package kr.belnonex.com.ffw.model;

public class DataTypes {
	public static final int INTEGER = 4;
	public static final int DOUBLE = 8;
	public static final int VARCHAR = 12;
	public static final int CURSOR = -10;
	public static final int CLOB = 2005;
	public static final int INDEXTABLE = -14;
	public static final int BLOB = 2004;
	private DataTypes(){}
}
