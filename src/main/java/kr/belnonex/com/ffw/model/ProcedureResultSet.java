/*
 * Runs a stored procedure through a ProcedureExecutor and keeps what it returned: rows, a cursor
 * map, and output parameter values. Each public execute method reads the result first, then takes
 * the ProcedureWrapper at the same index and copies its declared out parameters into outputValues
 * as strings keyed by the index text. The getters read that stored state afterwards, so they
 * return nothing useful until an execute method has run. Rows come back either as case-insensitive
 * maps (toMapList) or as plain value lists (toGauceList).
 */
package kr.belnonex.com.ffw.model;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.belnonex.com.ffw.model.executor.ProcedureExecutor;

public class ProcedureResultSet implements Serializable{
	
	private static final long serialVersionUID = 8620829123914776621L;
	
	@SuppressWarnings("rawtypes")
	private List list = null;
	
	@SuppressWarnings("rawtypes")
	private Map outputValues =  new HashMap();
	
	@SuppressWarnings("rawtypes")
	private Map cursorMap =  new HashMap();
	
	@SuppressWarnings("rawtypes")
	private List gauceList =  new ArrayList();
	
	/**
	 * Keys are lowercased through toString() in put, get, containsKey and remove, so "EMP_NO" and
	 * "emp_no" reach the same entry; a null key throws NullPointerException there.
	 */
	static class CaseInsensitiveHashMap extends HashMap {
		private static final long serialVersionUID = -306886669253671425L;
		
        @SuppressWarnings("unchecked")
        public boolean containsKey(Object key) {
            return super.containsKey(key.toString().toLowerCase());
        }
        
        public Object get(Object key) {
            return super.get(key.toString().toLowerCase());
        }
        
        public Object put(Object key, Object value) {
            return super.put(key.toString().toLowerCase(), value);
        }
        
        /**
         * Each entry goes through put so that copied keys are lowercased as well.
         */
        public void putAll(Map m) {
            Iterator iter = m.keySet().iterator();
            while(iter.hasNext()) {
                Object key = iter.next();
                Object value = m.get(key);
                put(key,value);
            }
        }
        
        public Object remove(Object key) {
            return super.remove(key.toString().toLowerCase());
        }
    }
	
	/**
	 * Map 형태로 리턴
	 * 
	 * @param rs
	 */
	@SuppressWarnings({ "unchecked" })
	private void toMapList(ResultSet rs) throws Exception {		
		Map map = null;
		// A new list replaces any earlier rows, so only the latest result stays readable.
		list = new ArrayList();
		ResultSetMetaData rsmd = null;
		
		try {
			rsmd = rs.getMetaData(); 
			int cols = rsmd.getColumnCount();
	
			while (rs.next()) {
				map = new CaseInsensitiveHashMap();
				
				for (int i=1; i<=cols; i++) {
					// Column names come from the metadata, and each value is read as a string and
					// passed through CharSetUtil.encoding with _SELECT.
					map.put(rsmd.getColumnName(i), CharSetUtil.encoding(CharSetUtil._SELECT, rs.getString(i)));	
				}	
				
				list.add(map);
			}
		} catch (SQLException e) {
			// SQL error code 900 is swallowed, and list keeps the rows read before it. Any other
			// SQL error propagates once rs is closed.
			if (e.getErrorCode() != 900) throw e;
		} finally {
			// The ResultSet is closed here on every path, so callers cannot read it again
			// afterwards.
			if (rs != null) rs.close();
		}
	}
	
	/**
	 * 커서 결과 Map을 저장하고, String 값은 출력값으로 저장한다.
	 * 
	 * @param ret
	 */
	@SuppressWarnings({ "unchecked" })
	private void toCursorRet(Map ret) throws Exception {		
		list = new ArrayList();	
		// The executor's map is kept as it is; getCursorMapList looks its entries up by index text
		// such as "2".
		cursorMap = ret;
		
		
		try {	
			
			String[] keys = getMapKeys(ret);
			
			for (int i=0;i<keys.length;i++) {
				// Only String values are copied to outputValues, and everything else stays in
				// cursorMap alone. Example: {"1": rowList, "2": "OK"} stores "2" -> "OK" only.
				if (ret.get(keys[i]).getClass().toString().endsWith("java.lang.String")) {
					outputValues.put(keys[i], ret.get(keys[i]));
				}
			}

		} catch (Exception e) {
			throw e;
		} 
		
	}
	
	
	/**
	 * Gauce 형태로 리턴
	 * 
	 * @param rs
	 */
	@SuppressWarnings("unchecked")
	private void toGauceList(ResultSet rs) throws Exception {
		list = new ArrayList();
		// gauceList and list are one object, so getMapList also returns these list rows after this
		// call.
		gauceList = list;
		ResultSetMetaData rsmd = null;
		
		try {
			rsmd = rs.getMetaData(); 
			int cols = rsmd.getColumnCount();
	
			while (rs.next()) {
				// Each row is a list of its column values; getGauceList() and getMapList() both
				// return all rows.
				List row = new ArrayList();
				
				for (int i=1; i<=cols; i++) {
					row.add(CharSetUtil.encoding(CharSetUtil._SELECT, rs.getString(i)));	
				}	
				
				list.add(row);
			}
		} catch (SQLException e) {
			// Error code 900 is swallowed here too, and the rows read before it are kept.
			if (e.getErrorCode() != 900) throw e;
		} finally {
			if (rs != null) rs.close();
		}
	}
	
	
	/**
	 * @param exec
	 * @param outParameter
	 * @throws Exception
	 */
	private void setOutParameter(ProcedureExecutor exec, @SuppressWarnings("rawtypes") Map outParameter) throws Exception  {
		@SuppressWarnings("rawtypes")
		Iterator it = null;
		String key = null;
		String value = null;

		// Keys are parameter index text and values are DataTypes codes as text. Example: key "3"
		// with the VARCHAR code stores exec.getString(3) under "3". Other codes are skipped, and
		// text that is not a number throws NumberFormatException.
		if (outParameter != null) {
			try {
						
				it = outParameter.keySet().iterator();
				while (it.hasNext()) {
					key = (String) it.next();
					value = (String) outParameter.get(key);
					
					if (DataTypes.INTEGER ==  Integer.parseInt(value)) { 
						outputValues.put(key,Integer.toString(exec.getInt(Integer.parseInt(key))));  
					} else if (DataTypes.DOUBLE == Integer.parseInt(value)) {
						outputValues.put(key,Double.toString(exec.getDouble(Integer.parseInt(key))));		
					} else if (DataTypes.VARCHAR == Integer.parseInt(value)) {
						outputValues.put(key,exec.getString(Integer.parseInt(key)));
					}

				}			
			 
							
			} catch (Exception e) {
				throw e;
			} 
		}
	}
	
	public int executeUpdate(ProcedureExecutor exec, int index) throws Exception {
		ProcedureWrapper procedure = null;
		int ret = 0;
		
		try {
			// The out parameters are read from the same executor only after it has run.
			ret = exec.executeUpdate(index);
			procedure = exec.getProcedureWrapper(index);			
			setOutParameter(exec, procedure.getOutParameter());
			return ret;
		} catch (Exception e) {
			throw e;
		}
	}
	

	/**
	 * @param exec
	 * @param index
	 * @throws Exception
	 */
	public void executeQuery(ProcedureExecutor exec, int index) throws Exception {
		ProcedureWrapper pw = null;
		
		try {			
			toMapList(exec.executeQuery(index));
			pw = exec.getProcedureWrapper(index);			
			setOutParameter(exec, pw.getOutParameter());
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	/**
	 * @param exec
	 * @param index
	 * @throws Exception
	 */
	public void executeQueryWithCursor(ProcedureExecutor exec, int index) throws Exception {
		@SuppressWarnings("unused")
		ProcedureWrapper pw = null;
		
		try {			
			toCursorRet(exec.executeQueryWithCursor(index));
			pw = exec.getProcedureWrapper(index);			
			setOutParameter(exec, pw.getOutParameter());
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * @param exec
	 * @param type
	 * @throws Exception
	 */
	public void executeQueryWithCursor(ProcedureExecutor exec, Class[] type) throws Exception {
		ProcedureWrapper pw = null;
		
		try {			
			// This overload always uses index 1, both for the query and for its wrapper.
			toCursorRet(exec.executeQueryWithCursor(1, type));
			pw = exec.getProcedureWrapper(1);			
			setOutParameter(exec, pw.getOutParameter());
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	/**
	 * @param exec
	 * @param index
	 * @throws Exception
	 */
	public void executeQueryByList2List(ProcedureExecutor exec, int index) throws Exception {
		ProcedureWrapper procedure = null;
		
		try {			
			toGauceList(exec.executeQuery(index));
			procedure = exec.getProcedureWrapper(index);			
			setOutParameter(exec, procedure.getOutParameter());
		} catch (Exception e) {
			throw e;
		}
	}
	
	
	@SuppressWarnings("rawtypes")
	public List getMapList() {
		return this.list;
	}
	
	@SuppressWarnings("rawtypes")
	public List getCursorMapList(int index) {
		// The index is turned into text to match the cursor map's keys. An absent entry gives
		// null.
		return (List)this.cursorMap.get(Integer.toString(index));
	}
	
	@SuppressWarnings("rawtypes")
	public List getGauceList() {
		return this.gauceList;
	}	
	
	public int getInt(int index) {
		// The stored string is parsed. A missing index passes null to parseInt, which throws
		// NumberFormatException.
		return Integer.parseInt((String)this.outputValues.get(Integer.toString(index)));
	}
	
	public double getDouble(int index) {
		return Double.parseDouble((String)this.outputValues.get(Integer.toString(index)));
	}
	
	public String getString(int index) {
		return (String)this.outputValues.get(Integer.toString(index));
	}
	
	public Object[] getPlSqlIndexTable(int index) {
		return (Object[])this.outputValues.get(Integer.toString(index));
	}
	
	public void close() {
	}
	
	@SuppressWarnings("rawtypes")
	private static String[] getMapKeys(Map map) {
		// A null map gives null, not an empty array.
		if (map == null) {
			return null;
		}

		// The array is sized to the map, and its order follows the map's key iteration.
		String[] ret = new String[map.size()];
		int inc = 0;

		Iterator i = map.keySet().iterator();
		while (i.hasNext())
			ret[inc++] = (String) i.next();

		return ret;
	}
}
