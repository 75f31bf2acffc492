package kr.belnonex.com.ffw.model.handler;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

import kr.belnonex.com.ffw.model.ResultSetProcessor;

public class MapHandler implements ResultSetHandler {
    private ResultSetProcessor convert = ResultSetProcessor.instance();

    /**
     * creates a MapHandler using the default ResultSetProcessor
     */
    public MapHandler() {
        super();
    }

    /**
     * uses the supplied ResultSetProcessor
     * @param convert ResultSetProcessor to use
     */
    public MapHandler(ResultSetProcessor convert) {
        this.convert = convert;
    }

    /**
     * Returns an empty map rather than null when there is no row, so callers can skip a null
     * check.
     */
    public Object handle(ResultSet rs) throws Exception {
    	Map result = new HashMap();

        // Moves to the first row before converting. Only that row is read.
        if(rs.next()) {
        	result = convert.toMap(rs);
        }
        return result;
    }
}
