/*
 * Holds a named set of SQL statements parsed from one file, stored by query name under a resource
 * key. getQuery returns null for an unknown name, and toMap flattens the set into entries named
 * "key.queryName".
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.sql;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SqlResource {
	
	private Map queries = new HashMap();
	
	private String key = null;
	
	private String src = null;
	
	public SqlResource(){}

	public void setKey(String key){
		this.key = key; 
	}

	public String getKey(){
		return key;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}
	
	public void addQuery(Query query){
		queries.put(query.getName(), query);
	}

	public String getQuery(String name){
		Query query = (Query)queries.get(name);
		return (query != null) ? query.getValue() : null;
	}

	public Map getQuerys() {
		return queries;
	}
	
	/**
	 * Each Query is stored under its own name rather than the incoming map key, and each insertion
	 * locks the internal map.
	 */
	public void addQueries(Map queries){
		//digester XML parsing에서는 해당 코드를 사용하지 않습니다.
		
		Iterator it = queries.keySet().iterator();
		String key = null;
		while(it.hasNext()){
			key = (String)it.next();
			Query query = (Query)queries.get(key);
			synchronized(this.queries){
				this.queries.put(query.getName(), query);	
			}			
		}
	}
	
	/**
	 * Builds a new map from "key.name" to the SQL text; with key "user" and a query named
	 * "select", the entry is "user.select".
	 */
	public Map toMap(){

		Map ret = new HashMap();
		String[] keys = getMapKeys(queries);
		Query q = null;
		for(int i=0; i<keys.length; i++){
			q = (Query)queries.get(keys[i]);
			ret.put(new StringBuilder().append(key).append(".").append(keys[i]).toString(), q.getValue());
		}

		return ret;
	}
	
	/**
	 * Copies the keys into an array the size of the map; a null map gives null.
	 */
	private String[] getMapKeys(Map map){
		
		if(map == null) return null;
		
		String[] ret = new String[map.size()];
		Iterator i = map.keySet().iterator();
		int inc = 0;
		while(i.hasNext()){
			ret[inc++] = (String)i.next();
		}
		
		return ret;
	}
	
}
