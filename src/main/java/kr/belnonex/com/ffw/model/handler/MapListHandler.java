package kr.belnonex.com.ffw.model.handler;

import java.sql.ResultSet;

import kr.belnonex.com.ffw.model.ResultSetProcessor;

public class MapListHandler implements ResultSetHandler {
    private ResultSetProcessor convert = ResultSetProcessor.instance();

    /**
     * creates an MapListHandler using the default ResultSetProcessor
     */
    public MapListHandler() {
        super();
    }

    /**
     * uses the supplied ResultSetProcessor
     * @param convert ResultSetProcessor to use
     */
    public MapListHandler(ResultSetProcessor convert) {
        this.convert = convert;
    }
    
    /**
     * The cursor is not advanced first, unlike MapHandler. The processor receives it before the
     * first row.
     */
    public Object handle(ResultSet rs) throws Exception {
        return convert.toMapList(rs);
    }
}
