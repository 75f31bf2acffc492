/*
 * Keeps the resource descriptors passed to addResource and, after phaseEachResouce runs, the
 * parsed results in three maps. Parsing picks the property, SQL or telegram parser from each
 * descriptor's type and files the result under its key or form name, so lookups return null until
 * that pass has run. A descriptor that fails is logged and skipped, and the rest still load. The
 * getters return the maps themselves, not copies.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.belnonex.com.ffw.daemon.core.config.repository.property.PropertyResource;
import kr.belnonex.com.ffw.daemon.core.config.repository.property.PropertyResourceParser;
import kr.belnonex.com.ffw.daemon.core.config.repository.sql.SqlResource;
import kr.belnonex.com.ffw.daemon.core.config.repository.sql.SqlResourceParser;
import kr.belnonex.com.ffw.daemon.core.config.repository.telegram.MessageForm;
import kr.belnonex.com.ffw.daemon.core.config.repository.telegram.MessageFormParser;

import org.apache.log4j.Logger;

public class ResourceRepository {
	
	private static Logger logger = Logger.getLogger(ResourceRepository.class);
	
	/**
	 * Descriptors are kept in insertion order and parsed in that order, so when two resources
	 * share a key the later one replaces the earlier in its map.
	 */
	private List list = new ArrayList();
	
	private Map properties = new HashMap();
	
	private Map sqls = new HashMap();
	
	private Map telegrams = new HashMap();
	
	private void addPropertyResource(PropertyResource property){
		properties.put(property.getKey(), property);
	}
	
	public Map getPropertieResources(){
		return properties;
	}
	
	public PropertyResource getPropertyResource(String key){
		return (PropertyResource)properties.get(key);
	}
	
	private void addSqlResource(SqlResource sql){
		sqls.put(sql.getKey(), sql);
	}
	
	public Map getSqlResources(){
		return sqls;
	}
	
	public SqlResource getSqlResource(String key){
		return (SqlResource)sqls.get(key);
	}
	
	private void addTelegramResource(MessageForm form){
		telegrams.put(form.getName(), form);
	}
	
	public Map getMessageForms(){
		return telegrams;
	}
	
	public MessageForm getMessageForm(String key){
		return (MessageForm)telegrams.get(key);		
	}
	
	public void addResource(Resource resource){
		list.add(resource);
	}
	
	public List getResources(){
		return list;
	}
	
	public void phaseEachResouce(){
		Iterator it = list.iterator();
		String type = "";
		Resource resource = null;
		while(it.hasNext()){			
			try{				
				resource = (Resource)it.next(); 
				// The type is trimmed and lower-cased, so " SQL " matches "sql"; a null type
				// throws and is handled by the catch below.
				type = resource.getType().trim().toLowerCase();
				if(type.equals("property")){
					addPropertyResource(PropertyResourceParser.parse(chkPath(resource.getSrc())));
				}else if(type.equals("sql")){
					addSqlResource(SqlResourceParser.parse(chkPath(resource.getSrc())));					
				}else if(type.equals("telegram")){
					addTelegramResource(MessageFormParser.parse(chkPath(resource.getSrc())));					
				}else{
					throw new Exception("Unknown resouce type Exception.\nYou must choose one of resource type of 'prototype', 'sql' or 'telegram'.");
				}
			}catch(Exception e){
				// The error is logged for this descriptor and the loop goes on with the next one.
				logger.error("", e);
			}
		}		
	}
	
	/**
	 * A path that starts with neither "/" nor a letter gets user.dir prepended and its first "./"
	 * rewritten to "./../": "./xml/a.xml" run from /app becomes "/app/./../xml/a.xml", which
	 * resolves to /xml/a.xml. Paths such as "/etc/x", "C:/x" or "conf/x" are returned unchanged.
	 */
	static String chkPath(String chkPath){
		if(!chkPath.startsWith("/") && !Character.isLetter(chkPath.charAt(0))){
			return new StringBuilder().append(System.getProperty("user.dir")).append("/").append(chkPath.replaceFirst("\\./", "./../")).toString();
		}else{		
			return chkPath;
		}		
	}	
}
