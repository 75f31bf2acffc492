package kr.belnonex.com.ffw.model;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;

/**
 * Turns result rows into maps, beans and lists. Values are read as strings through
 * CharSetUtil, the way ProcedureResultSet reads them; map keys and bean properties match column
 * names without regard to case.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class ResultSetProcessor {
	private static final ResultSetProcessor defaultProcessor = new ResultSetProcessor();

	public static ResultSetProcessor instance() {
		return defaultProcessor;
	}

	/**
	 * Converts the row the cursor stands on.
	 */
	public Map toMap(ResultSet rs) throws Exception {
		Map map = new ProcedureResultSet.CaseInsensitiveHashMap();
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			map.put(rsmd.getColumnLabel(i), value(rs, i));
		}
		return map;
	}

	/**
	 * Converts the row the cursor stands on; columns without a matching property are skipped.
	 */
	public Object toBean(ResultSet rs, Class type) throws Exception {
		Object bean = type.newInstance();
		PropertyDescriptor[] props = PropertyUtils.getPropertyDescriptors(type);
		ResultSetMetaData rsmd = rs.getMetaData();
		for (int i = 1; i <= rsmd.getColumnCount(); i++) {
			for (int j = 0; j < props.length; j++) {
				if (props[j].getWriteMethod() != null
						&& props[j].getName().equalsIgnoreCase(rsmd.getColumnLabel(i))) {
					BeanUtils.setProperty(bean, props[j].getName(), value(rs, i));
				}
			}
		}
		return bean;
	}

	/**
	 * Reads every row from a cursor that stands before the first one.
	 */
	public List toMapList(ResultSet rs) throws Exception {
		List rows = new ArrayList();
		while (rs.next()) {
			rows.add(toMap(rs));
		}
		return rows;
	}

	public List toBeanList(ResultSet rs, Class type) throws Exception {
		List rows = new ArrayList();
		while (rs.next()) {
			rows.add(toBean(rs, type));
		}
		return rows;
	}

	/**
	 * Reads the row the cursor stands on and every row after it, each as its column values in
	 * column order.
	 */
	public List toListList(ResultSet rs) throws Exception {
		List rows = new ArrayList();
		int cols = rs.getMetaData().getColumnCount();
		do {
			List row = new ArrayList();
			for (int i = 1; i <= cols; i++) {
				row.add(value(rs, i));
			}
			rows.add(row);
		} while (rs.next());
		return rows;
	}

	private String value(ResultSet rs, int column) throws Exception {
		return CharSetUtil.encoding(CharSetUtil._SELECT, rs.getString(column));
	}
}
