package kr.belnonex.com.ffw.model;

import java.io.File;

/**
 * Holds a single parameter. Every setter overwrites index, type and value, so only the last call
 * counts.
 */
public class ParameterHelper {
	
	private int index;
	private String type = null;
	private Object value = null;
	
	/**
	 * @param idx
	 * @param val
	 */
	public void setInt(int idx, int val) {
		this.index = idx;
		this.type = "Int";
		// Numbers are kept as text, because getValue() returns the value cast to String.
		this.value = Integer.toString(val);
	}
	
	/**
	 * @param idx
	 * @param val
	 */
	public void setDouble(int idx, double val) {
		this.index = idx;
		this.type = "Double";
		this.value = Double.toString(val);
	}

	/**
	 * @param idx
	 * @param val
	 */
	public void setString(int idx, String val) {
		this.index = idx;
		this.type = "String";
		this.value = val;
	}
	
	/**
	 * @param idx
	 * @param val
	 */
	public void setCharacterStream(int idx, String val) {
		this.index = idx;
		this.type = "CharacterStream";
		this.value = val;
	}
	
	/**
	 * @param idx
	 * @param val
	 */
	public void setStringForClob(int idx, String val) {
		this.index = idx;
		this.type = "StringForClob";
		this.value = val;
	}
	
	/**
	 * @param idx
	 * @param val
	 */
	public void setClob(int idx, String val) {
		this.index = idx;
		this.type = "Clob";
		this.value = val;
	}

	/**
	 * @param idx
	 * @param file
	 */
	public void setFileForBlob(int idx, File file) {
		this.index = idx;
		this.type = "FileForBlob";
		this.value = file;
	}
	/**
	 * @param idx
	 * @param dataTypes
	 */
	public void registerOutParameter(int idx, int dataTypes) {
		this.index = idx;
		
		// The first five codes are the java.sql.Types values named beside them. Any other code
		// leaves type as it was, or null if unset. The value is never touched here.
		switch (dataTypes) {
		case 4: // INTEGER
			this.type = "DataTypes.INTEGER";
			break;
		case 8: // DOUBLE
			this.type = "DataTypes.DOUBLE";
			break;
		case 12: // VARCHAR
			this.type = "DataTypes.VARCHAR";
			break;
		case 2005: // CLOB
			this.type = "DataTypes.CLOB";
			break;
		case 2004: // BLOB
			this.type = "DataTypes.BLOB";
			break;
		case -14: // INDEXTABLE
			this.type = "DataTypes.INDEXTABLE";
			break;
		case -10: // CURSOR
			this.type = "DataTypes.CURSOR";
			break;
		default:
			break;
		}
	}
	
	public int getIndex() {
		return index;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return nvl(value);
	}
	
	private String nvl(Object obj) {
		// An unset value yields the empty string rather than null; a file gives its path.
		return (obj != null) ? obj.toString() : "";
	}

}
