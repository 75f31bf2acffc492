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
		
		// A code that is not one of the DataTypes constants leaves type as it was, or null if
		// unset. The value is never touched here.
		switch (dataTypes) {
		case DataTypes.INTEGER:
			this.type = "DataTypes.INTEGER";
			break;
		case DataTypes.DOUBLE:
			this.type = "DataTypes.DOUBLE";
			break;
		case DataTypes.VARCHAR:
			this.type = "DataTypes.VARCHAR";
			break;
		case DataTypes.CLOB:
			this.type = "DataTypes.CLOB";
			break;
		case DataTypes.BLOB:
			this.type = "DataTypes.BLOB";
			break;
		case DataTypes.INDEXTABLE:
			this.type = "DataTypes.INDEXTABLE";
			break;
		case DataTypes.CURSOR:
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
