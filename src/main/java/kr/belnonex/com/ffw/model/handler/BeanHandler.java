/*
 * Advances the cursor once and hands that row and the target class to the processor's toBean, or
 * returns null when no row remains.
 */
package kr.belnonex.com.ffw.model.handler;

import java.sql.ResultSet;

import kr.belnonex.com.ffw.model.ResultSetProcessor;

public class BeanHandler implements ResultSetHandler {
    private Class type = null;
    private ResultSetProcessor convert = ResultSetProcessor.instance();

    public BeanHandler(Class type) {
        this.type = type;
    }

    public Object handle(ResultSet rs) throws Exception {
        return rs.next() ? convert.toBean(rs, type) : null;
    }
}
