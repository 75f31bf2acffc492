package kr.belnonex.com.ffw.daemon.core.config.log;

/**
 * Type of Category's priority; no member is read.
 */
public class Priority {
}
