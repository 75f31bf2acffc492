/*
 * Declares the contract for objects holding indexed parameters: typed setters, clearing and
 * closing.
 */
package kr.belnonex.com.ffw.model;

public interface IWrapper {
	
	public void close();
	public void clearParameter();
	
	public void setInt(int idx, int val);
	public void setString(int idx, String val);
	public void setCharacterStream(int idx, String val);
	public void setDouble(int idx, double val);
	
}
