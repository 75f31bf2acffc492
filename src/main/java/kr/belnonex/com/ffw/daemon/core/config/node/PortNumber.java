/*
 * Declares an empty class with no fields or methods.
 */
package kr.belnonex.com.ffw.daemon.core.config.node;

public class PortNumber {
}
