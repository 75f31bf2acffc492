/*
 * Builds a MessageForm, the field layout of a fixed-width telegram, from an XML file with Commons
 * Digester: message-form sets the form name, and each nested field element becomes a Field with
 * name and length attributes, passed to addField.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.telegram;

import java.io.File;

import org.apache.commons.digester.Digester;

public class MessageFormParser {
	
	public static MessageForm parse(String path) throws Exception {
		Digester digester = new Digester();
		digester.setValidating(false);
		digester.addObjectCreate("message-form", MessageForm.class);
		digester.addSetProperties("message-form", "name", "name");
		digester.addObjectCreate("message-form/field", Field.class);
		digester.addSetProperties("message-form/field", "name", "name");
		digester.addSetProperties("message-form/field", "length", "length");
		digester.addSetNext("message-form/field", "addField");
		File input = new File(path);
		MessageForm message = (MessageForm)digester.parse(input);
		return message;
	}
	
	/**
	 * Parses one fixed file outside the daemon and discards the result, which can be used to check
	 * that the file parses.
	 */
	public static void main(String[] args) throws Exception{
		String path = "D:/java/workspace/daemon-config.xml4.0-daemon/xml/message-form.xml";
		parse(path);
	}
	
}
