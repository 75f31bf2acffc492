/*
 * Passes the whole result set and target class to the processor's toBeanList without moving the
 * cursor first, leaving all row iteration to the processor.
 */
package kr.belnonex.com.ffw.model.handler;

import java.sql.ResultSet;

import kr.belnonex.com.ffw.model.ResultSetProcessor;

public class BeanListHandler implements ResultSetHandler {
    private Class type = null;
    private ResultSetProcessor convert = ResultSetProcessor.instance();

    public BeanListHandler(Class type) {
        this.type = type;
    }

    public Object handle(ResultSet rs) throws Exception {
        return convert.toBeanList(rs, type);
    }
}
