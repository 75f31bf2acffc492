/*
 * Turns the daemon's Log configuration model into a log4j XML file and loads it.
 * writeLog4JConfigXml emits each appender with its params and layout, then named loggers with a
 * level and optional appender-ref, then the root element only when it has a level. The text
 * replaces any existing file as UTF-8 bytes, and loadLog4JConfigFile then applies it and keeps
 * watching it.
 */
package kr.belnonex.com.ffw.daemon;

import java.io.File;
import java.io.FileOutputStream;

import kr.belnonex.com.ffw.daemon.core.config.log.Appender;
import kr.belnonex.com.ffw.daemon.core.config.log.AppenderRef;
import kr.belnonex.com.ffw.daemon.core.config.log.CLogger;
import kr.belnonex.com.ffw.daemon.core.config.log.CRoot;
import kr.belnonex.com.ffw.daemon.core.config.log.Layout;
import kr.belnonex.com.ffw.daemon.core.config.log.Level;
import kr.belnonex.com.ffw.daemon.core.config.log.Log;
import kr.belnonex.com.ffw.daemon.core.config.log.Param;

import org.apache.log4j.xml.DOMConfigurator;

public class LogPropertySetter{
	
	public static void loadLog4JConfigFile(String path){
		// Starts a log4j watchdog thread that checks the file every 5000 ms and reloads it when it
		// changes.
		DOMConfigurator.configureAndWatch(path, 5000);
	}
	
	public static void writeLog4JConfigXml(String path, Log log) throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
		sb.append("<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n");
		sb.append("<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n");
		
		// The appender and logger name lists may be null and are then skipped, but each appender's
		// param list and layout are read without a null check and must be present.
		String[] appenderNames = log.getAppenderNames();
		Appender appender = null;
		Param param1 = null;
		Param param2 = null;
		String paramName1[] = null;
		String paramName2[] = null;
		Layout layout = null;
		
		if(appenderNames != null){
			for(int i=0; i<appenderNames.length; i++){
				appender = log.getAppenderByName(appenderNames[i]);
				
				sb.append("    <appender name=\""+ appender.getName()+"\" class=\""+ appender.getSclass() +"\" >\n");
				
				paramName1 = appender.getParamNames();
				for(int j=0; j<paramName1.length; j++){
					param1 = appender.getParamByName(paramName1[j]);
					sb.append("      <param name=\""+ param1.getName() +"\" value=\""+ param1.getValue() +"\" />\n");
				}
				
				layout = appender.getLayout();
				sb.append("      <layout class=\""+ layout.getSclass() +"\">\n");
				paramName2 = layout.getParamNames();
				for(int k=0; k<paramName2.length; k++){
					param2 = layout.getParamByName(paramName2[k]);
					sb.append("        <param name=\""+ param2.getName() +"\" value=\""+ param2.getValue() +"\" />\n");
				}
				sb.append("      </layout>\n");
				sb.append("    </appender>\n");
			}
		}
		
		String[] loggerNames = log.getLoggerNames();
		CLogger cLogger = null;
		Level level = null;
		AppenderRef appenderRef = null;
		if(loggerNames != null){
			for(int i=0; i<loggerNames.length; i++){
				cLogger = log.getLoggerByName(loggerNames[i]);
				sb.append("    <logger name=\""+ cLogger.getName() +"\">\n");
				
				level = cLogger.getLevel();
				// Each logger needs a level; at most one appender-ref is written per logger, and
				// none when it is null.
				sb.append("        <level value=\""+ level.getValue() +"\"/>\n");
				
				appenderRef = cLogger.getAppenderRef();
				if(appenderRef != null)sb.append("        <appender-ref ref=\""+ appenderRef.getRef() +"\"/>\n");
				
				sb.append("    </logger>\n");
			}
		}
		
		CRoot cRoot = null;
		// The root object must exist, but a root without a level is left out entirely, so log4j
		// keeps its default root.
		cRoot = log.getRoot();
		level = null;
		level = cRoot.getLevel();
		
		if(level != null){
			appenderRef = cRoot.getAppenderRef();
			sb.append("    <root>\n");
			sb.append("        <level value=\""+ level.getValue() +"\"/>\n");
		
			if(appenderRef != null){
				sb.append("        <appender-ref ref=\""+ appenderRef.getRef() +"\"/>\n");
			}
			sb.append("    </root>\n");
		}
		
		sb.append("</log4j:configuration>\n");
		
		fileWrite(path, sb.toString());
	}
	
	private static void validate(String fileName){
		File file = new File(fileName);

		// Any existing file is deleted first; the result of delete is not checked before the new
		// stream is opened.
		if(file.exists())file.delete();
	}
	
	private static void fileWrite(String fileName, String contents) throws Exception {
		
		validate(fileName);
		FileOutputStream outstream = new FileOutputStream(fileName);
		
		try {
			// Encoded as UTF-8 to match the encoding declared in the XML header.
			outstream.write(contents.getBytes("UTF-8"));
		} finally {
			outstream.close();
		}
	}
	
}
