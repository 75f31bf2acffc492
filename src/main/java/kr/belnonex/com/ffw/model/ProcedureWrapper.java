/*
 * Builds a JDBC call escape string for a stored procedure and collects its bound parameters as
 * ParameterHelper objects in placeholder order. put must run first, because it formats the call
 * text and creates the list that the setters and getSetter use. Setters insert at index-1, so
 * indices start at 1 and go in ascending order. OUT parameters are also recorded as index-to-type
 * strings, and debug renders the call with values filled in.
 */
package kr.belnonex.com.ffw.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcedureWrapper implements IWrapper {

	private String procedureName = null;
	private String originalProcedure = null;
	/**
	 * Parameter helpers in placeholder order; null until put and again after close.
	 */
	private ArrayList list = null;
	/**
	 * Created on the first registerOutParameter and left null when no OUT parameter is registered.
	 */
	private Map outParameter = null;
	
	 
	public ProcedureWrapper() {
	}

	/**
	 * Example: put("P", 2) gives "{call P(?, ?)}" and put("P", 0) gives "{call P()}", because only
	 * the last placeholder skips the comma.
	 */
	public void put(String procedure, int theNumberOfParams) {
		this.originalProcedure = procedure;
		procedureName = "{call "+procedure +"(";
		for(int i=1; i<=theNumberOfParams; i++) {
			if( theNumberOfParams == i ) {
				procedureName += "?";	
			} else {
				procedureName += "?, ";	
			}
		}
		procedureName += ")}";
		
		list = new ArrayList();
	}
	
	
	public void close() {
		procedureName = null;
		if(list != null)
			list.clear();
		list = null;
	}
	
	public void clearParameter() {
		if(list != null)
			list.clear();
	}
	
	public void setInt(int parameterIndex, int x) {
		ParameterHelper helper = new ParameterHelper();
		helper.setInt(parameterIndex, x);
		// ArrayList.add needs index-1 to be no greater than the current size, so index 3 before
		// index 2 fails. Setting the same index twice inserts and shifts later entries rather than
		// replacing one.
		list.add(--parameterIndex, helper);
	}
	
	public void setString(int parameterIndex, String x) {
		ParameterHelper helper = new ParameterHelper();
		helper.setString(parameterIndex, x);
		list.add(--parameterIndex, helper);
		
	}
	
	public void setCharacterStream(int parameterIndex, String x) {
		ParameterHelper helper = new ParameterHelper();
		helper.setCharacterStream(parameterIndex, x);
		list.add(--parameterIndex, helper);
	}
	
	public void setDouble(int parameterIndex, double x) {
		ParameterHelper helper = new ParameterHelper();
		helper.setDouble(parameterIndex, x);
		list.add(--parameterIndex, helper);
	}
	
	public void setClob(int parameterIndex, String x) {
		ParameterHelper helper = new ParameterHelper();
		helper.setClob(parameterIndex, x);
		list.add(--parameterIndex, helper);
	}
	
	public void registerOutParameter(int parameterIndex, int sqlType) {
		ParameterHelper helper = new ParameterHelper();
		helper.registerOutParameter(parameterIndex, sqlType);
		
		if(outParameter == null) {
			outParameter = new HashMap();
		}
		// Key and value are both decimal strings, e.g. index 2 with type 4 is stored as "2" ->
		// "4".
		outParameter.put(Integer.toString(parameterIndex), Integer.toString(sqlType));
		
		list.add(--parameterIndex, helper);
	}
	
	/**
	 * Returns null rather than an empty array when nothing is bound; debug relies on that null to
	 * print the bare call.
	 */
	public ParameterHelper[] getSetter() {
		ParameterHelper[] parameterHelperList = null; 
		if( list.size() > 0 ) {
			parameterHelperList = new ParameterHelper[list.size()];
			
			for(int i=0; i<list.size(); i++) {
				parameterHelperList[i] = (ParameterHelper) list.get(i);
			}
			return parameterHelperList;
		} else {
			return parameterHelperList;
		}
	}

	public String getProcedureName() {
		
		return this.procedureName;
	}
	
	/**
	 * true returns the plain name given to put, false the formatted call string.
	 */
	public String getProcedureName(boolean originalProcedure) {
		if( originalProcedure == false ) 
			return getProcedureName();
		else 
			return this.originalProcedure;
	}

	public String debug() {
		String print = "";
		
		try {
			// "{call P(?, ?)}" splits into "{call P(", ", " and ")}". Each token but the last is
			// followed by its parameter, and ")}" is appended after the loop.
			String[] sql = split(procedureName, '?');
			ParameterHelper[] ph = getSetter();
			if( ph != null ) {
				for(int i=0; i<(sql.length-1); i++) {
					// Array, index-table and registered-type entries print a label; any other type
					// prints getValue().
					if(ph[i].getType().equals("Array")) {
						print += sql[i] + "[ARRAY]";
					} else if(ph[i].getType().equals("IndexTable")) {
						print += sql[i] + "[INDEXTABLE]";							
					} else if( ph[i].getType().equals("DataTypes.INTEGER")) {
						print += sql[i] + "java.sql.Types.INTEGER";
					} else if( ph[i].getType().equals("DataTypes.DOUBLE")) {
						print += sql[i] + "java.sql.Types.DOUBLE";
					} else if( ph[i].getType().equals("DataTypes.VARCHAR")) {
						print += sql[i] + "java.sql.Types.VARCHAR";
					} else if( ph[i].getType().equals("DataTypes.INDEXTABLE")) {
						print += sql[i] + "DataTypes.INDEXTABLE";
					} else if( ph[i].getType().equals("DataTypes.CLOB")) {
						print += sql[i] + "DataTypes.CLOB";
					} else {
						print += sql[i] + ph[i].getValue();
					}
				}
				print += ")}";
			} else {
				for(int i=0; i<sql.length; i++) {
					print += sql[i];
				}				
			}
			
		} catch(Exception e) {
			// Errors are printed and swallowed, so a partial string can be returned.
			e.printStackTrace();
		}
		return print;
	}

	public Map getOutParameter() {
		return this.outParameter;
	}

	// Splits on the separator, dropping empty tokens.
	private String[] split(String str, char separatorChar) {
		if (str == null) {
			return null;
		}
		int len = str.length();
		if (len == 0) {
			return new String[0];
		}
		List list = new ArrayList();
		int i = 0;
		int start = 0;
		boolean match = false;
		while (i < len) {
			if (str.charAt(i) == separatorChar) {
				  if (match) {
					  list.add(str.substring(start, i));
					  match = false;
				  }
				  start = ++i;
				  continue;
			}
			match = true;
			i++;
		}
		
		if (match) {
			list.add(str.substring(start, i));
	
		}
		
		return (String[]) list.toArray(new String[list.size()]);
	}

}
