/*
 * Strategy for turning a JDBC ResultSet into one result object of any type.
 */
package kr.belnonex.com.ffw.model.handler;

import java.sql.ResultSet;

public interface ResultSetHandler {
    public Object handle(ResultSet rs) throws Exception;
}
