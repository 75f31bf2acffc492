/*
 * Splits a fixed-width telegram string into named fields, using the layout of a MessageForm held
 * in the repository.
 */
package kr.belnonex.com.ffw.daemon.core.config.repository.telegram;

import java.util.HashMap;
import java.util.Map;

import kr.belnonex.com.ffw.daemon.core.DaemonConfigLocator;
import kr.belnonex.com.ffw.daemon.core.config.DaemonConfig;

public class TelegramUtil {

    /**
     * Each field starts where the previous one ended: with lengths 3 and 5, field 0 gets
     * substring(0,3) and field 1 gets substring(3,8). A non-numeric length throws
     * NumberFormatException, and a telegram shorter than the total length throws from substring.
     * Characters past the last field are ignored.
     */
    public static Map bind(String telegram, String messageFormName) throws Exception {

        Map map = new HashMap();
        DaemonConfig dconf = DaemonConfigLocator.getInstance().getDaemonConfig();
        MessageForm msg = dconf.getResourceRepository().getMessageForm(messageFormName);

        Field field = null;
        int pre = 0;
        int next = 0;
        for(int i=0; i<msg.getFields().size(); i++){
            field = msg.getFieldByIndex(i);
            // pre adds the previous field's length each time, so it equals the sum of all earlier
            // lengths.
            pre = (i != 0) ? (pre + toInt(msg.getFieldByIndex(i-1).getLength())) : 0;
            next= pre + toInt(field.getLength());
            map.put(field.getName(), telegram.substring(pre, next));
        }
        return map;
    }

    static int toInt(String param){
        return Integer.parseInt(param);
    }

}
