package kr.belnonex.com.ffw.model.handler;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import kr.belnonex.com.ffw.model.ResultSetProcessor;

public class ListListHandler implements ResultSetHandler {
    private ResultSetProcessor convert = ResultSetProcessor.instance();

    /**
     * creates a ListListHandler using the default ResultSetProcessor
     */
    public ListListHandler() {
        super();
    }

    /**
     * uses the supplied ResultSetProcessor
     * @param convert ResultSetProcessor to use
     */
    public ListListHandler(ResultSetProcessor convert) {
        this.convert = convert;
    }

    /**
     * Returns an empty list rather than null when the result has no rows.
     */
    public Object handle(ResultSet rs) throws Exception {
    	List result = new ArrayList();

        // The cursor must already be on the first row when the processor is called, so next() runs
        // here first.
        if(rs.next()) {
        	result = convert.toListList(rs);
        }
        return result;
    }
}
