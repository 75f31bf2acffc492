/*
 * Converts a value's text between character sets for updates and selects, using input and output
 * pairs that are read once from the daemon configuration when the class loads. Each pair is a
 * "from,to" string. encoding gets the text's bytes in the first set and decodes them as the
 * second. An empty setting returns the text unchanged.
 */
package kr.belnonex.com.ffw.model;

import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.DaemonConfig;

import org.apache.log4j.Logger;

public class CharSetUtil {
	public static final int _SELECT = 0;
	public static final int _UPDATE = 1;
	
	/** Empty means no conversion; both stay empty when the character-set section cannot be read. */
	private static String INPUT = "";
	private static String OUTPUT = "";
	private static String INPUT_FROM = null;
	private static String INPUT_TO = null;
	private static String OUTPUT_FROM = null;
	private static String OUTPUT_TO = null;
	
	private static Logger logger = Logger.getLogger(CharSetUtil.class);
	
	static {
		DaemonConfig config = null;
		try {
			config = DaemonConfigLocator.getInstance().getDaemonConfig();
			
			INPUT = config.getModel().getCharacterSet().getInput();
	        if (!INPUT.equals("")) {
		      INPUT_FROM = divide(INPUT)[0];
		      INPUT_TO = divide(INPUT)[1];
	        }
	        
	        OUTPUT = config.getModel().getCharacterSet().getOutput();
	        if (!OUTPUT.equals("")) {
		      OUTPUT_FROM = divide(OUTPUT)[0];
		      OUTPUT_TO = divide(OUTPUT)[1];
	        }
		} catch (Exception e) {
			logger.error("", e);
		}
	}
	
	/**
	 * byte[] <=> char[] 변환 메소드
	 * 변환여부는 daemon-config의 character-set 항을 참고한다.
	 * 
	 * @param type - CharSetUtil._SELECT, CharSetUtil._UPDATE
	 * @param value - 변환할 Data
	 */
	public static String encoding(int type, Object value) throws Exception {
		if(value == null)
			value = "";
		
		// _UPDATE uses the input pair; any other type, including _SELECT, uses the output pair.
		if(type == _UPDATE) {
			if (!INPUT.equals("")) {
				// With INPUT "ISO-8859-1,UTF-8", the text becomes ISO-8859-1 bytes and those bytes
				// are read back as UTF-8.
				return new String(value.toString().getBytes(INPUT_FROM), INPUT_TO);
			} else {
				return value.toString();
			}
		} else {
			if (!OUTPUT.equals("")) {
				return new String(value.toString().getBytes(OUTPUT_FROM), OUTPUT_TO);
			} else {
				return value.toString();
			}
		}

	}
	
	private static String[] divide(String value) {
		return value.split(",");
	}
}
