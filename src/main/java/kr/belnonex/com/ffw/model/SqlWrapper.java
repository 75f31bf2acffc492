/*
 * Accumulates SQL text and the values bound to its ? placeholders, kept as ParameterHelper objects
 * in index order. put appends fragments, and setters insert at index-1, so indices start at 1 and
 * must go in ascending order. getInt, getString and getDouble read the same positions back. get
 * returns the text after CharSetUtil encoding, while debug returns it with the values inlined.
 * close drops both buffers, and put recreates them.
 */
package kr.belnonex.com.ffw.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SqlWrapper implements IWrapper {
	 
	private StringBuffer sql = null;
	private ArrayList list = null;
	
	public SqlWrapper() {
		sql = new StringBuffer();
		list = new ArrayList();
	}

	/**
	 * Rebuilds the buffers if close cleared them. The appended newline means text after the last ?
	 * is never empty, so split always yields the final token that debug appends.
	 */
	public void put(String sql) {
		
		if(this.sql==null) 
			this.sql = new StringBuffer();
		if(list==null)
			list = new ArrayList();
		this.sql.append(sql+"\n");
	
	}
	
	public String get() throws Exception {
	 	try
		 {
			// Passes the whole buffer through CharSetUtil.encoding with the _UPDATE setting and
			// rethrows any failure unchanged.
			return CharSetUtil.encoding(CharSetUtil._UPDATE, sql.toString());
		 }
		 catch(Exception e)
		 {
		  throw e;
		 }
	}
	
	public void setInt(int parameterIndex, int x) {
		ParameterHelper helper = new ParameterHelper();
		helper.setInt(parameterIndex, x);
		// add at index-1 fails if a lower index has not been set yet.
		list.add(--parameterIndex, helper);
	}
	
	public int getInt(int i) {
		ParameterHelper helper = (ParameterHelper) list.get(--i);
		// Parses the stored string form, so a non-numeric slot throws NumberFormatException.
		return Integer.parseInt(helper.getValue());
	}
	
	public void setString(int parameterIndex, String x) {
		ParameterHelper helper = new ParameterHelper();
		helper.setString(parameterIndex, x);
		list.add(--parameterIndex, helper);
	}
	
	public String getString(int i) {
		ParameterHelper helper = (ParameterHelper) list.get(--i);
		return helper.getValue();
	}
	
	public void setStringForClob(int parameterIndex, String x) {
		ParameterHelper helper = new ParameterHelper();
		helper.setStringForClob(parameterIndex, x);
		list.add(--parameterIndex, helper);
	}
	
	public void setFileForBlob(int parameterIndex, File x) {
		ParameterHelper helper = new ParameterHelper();
		helper.setFileForBlob(parameterIndex, x);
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
	
	public double getDouble(int i) {
		ParameterHelper helper = (ParameterHelper) list.get(--i);
		return Double.parseDouble(helper.getValue());
	}
	
	/**
	 * Null, not an empty array, when nothing is bound; debug uses that to print the text as is.
	 */
	public ParameterHelper[] getSetter() {
		ParameterHelper[] parameterHelperList = null;
		if( list.size() > 0 ) {
			ParameterHelper[] parameterList = null;
			parameterList = new ParameterHelper[list.size()];
			
			for(int i=0; i<list.size(); i++) {
				parameterList[i] = (ParameterHelper) list.get(i);
			}
			return parameterList;
		} else {
			return parameterHelperList;
		}
		
	}

	public String debug() throws Exception {
		String print = new String();
		try
		{
				String[] sql = split(this.sql.toString(), '?');
				ParameterHelper[] ph = getSetter();
				if( ph != null ) {
					// Token i precedes placeholder i. Int and Double values go in bare, and
					// everything else goes in single quotes. Example: "where a = ? and b = ?\n"
					// with setInt(1, 5) and setString(2, "x") gives "where a = 5 and b = 'x'\n".
					for(int i=0; i<sql.length-1; i++) {
						if( ph[i].getType().equals("Int")) {
							print += sql[i] + ph[i].getValue();
						} else if( ph[i].getType().equals("Double")) {
							print += sql[i] + ph[i].getValue();
						} else {
							print += sql[i] + "'" + ph[i].getValue() + "'";
						}
						
					}
					print += sql[sql.length-1];
				} else {
					for(int i=0; i<sql.length; i++) {
						print += sql[i];
					}
				}
				
		}
		catch(Exception e)
		{
		 // Any failure, such as fewer helpers than placeholders, is wrapped in a bilingual message
		 // with the cause attached.
		 throw new Exception("\nIt is not possible to process the entered SQL sentence(입력된 SQL 문장을 처리할 수 없습니다).\n"+
					"Please check entered SQL sentence and parameter(입력하신 SQL 문장과 파라메터를 확인하십시오).",e);
		}	
	
		return print;
	}
	
	public String debug(boolean option) throws Exception {
		 	if(option)
			 return debug();
			else
			 {	
			  	// The false branch builds the same rendering as debug(), inline.
			  	String print = new String();
			  	try
				{
						String[] sql = split(this.sql.toString(), '?');
						ParameterHelper[] ph = getSetter();
						if( ph != null ) {
							for(int i=0; i<sql.length-1; i++) {
								if( ph[i].getType().equals("Int")) {
									print += sql[i] + ph[i].getValue();
								} else if( ph[i].getType().equals("Double")) {
									print += sql[i] + ph[i].getValue();
								} else {
									print += sql[i] + "'" + ph[i].getValue() + "'";
								}
							}
							print += sql[sql.length-1];
						} else {
							for(int i=0; i<sql.length; i++) {
								print += sql[i];
							}
						}
						
				}
				catch(Exception e)
				{
				 throw new Exception("\nIt is not possible to process the entered SQL sentence(입력된 SQL 문장을 처리할 수 없습니다).\n"+
							"Please check entered SQL sentence and parameter(입력하신 SQL 문장과 파라메터를 확인하십시오).",e);
				}
				return print;
			 }
	}

	
	public void close() {
		sql = null;
		if(list != null)
			list.clear();
		list = null;
	}
	
	public void clearParameter() {
		if(list != null)
			list.clear();
		// Unlike close, this leaves a fresh empty list, so setters work again.
		list = new ArrayList();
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
