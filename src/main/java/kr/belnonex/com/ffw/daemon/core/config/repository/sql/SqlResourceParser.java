/*
 * Builds a SqlResource from an XML file with Commons Digester: sql-resource sets the key, and each
 * nested query element becomes a Query whose name comes from its attribute and whose value comes
 * from its body text, added through addQuery.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.sql;

import java.io.File;

import org.apache.commons.digester.Digester;

public class SqlResourceParser {
	
	public static SqlResource parse(String path) throws Exception {
		Digester digester = new Digester();
		digester.setValidating(false);
		
		digester.addObjectCreate("sql-resource", SqlResource.class);
		digester.addSetProperties("sql-resource", "key", "key");

		digester.addObjectCreate("sql-resource/query", Query.class);
		digester.addSetProperties("sql-resource/query", "name", "name");
		digester.addBeanPropertySetter("sql-resource/query", "value");
		digester.addSetNext("sql-resource/query", "addQuery");
		
		File input = new File(path);
		// Digester returns the root object, the SqlResource created by the first rule.
		SqlResource resource = (SqlResource)digester.parse(input);
		return resource;
	}
}
