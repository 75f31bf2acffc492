package kr.belnonex.com.ffw.daemon.core.config.repository.sql;

import kr.belnonex.com.ffw.daemon.core.config.repository.property.Property;

/**
 * A named query: the name attribute and the element's text, as a Property holds them.
 */
public class Query extends Property {
}
