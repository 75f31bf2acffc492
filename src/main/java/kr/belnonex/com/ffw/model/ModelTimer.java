package kr.belnonex.com.ffw.model;

import kr.belnonex.com.ffw.util.StopWatch;

/**
 * The stopwatch the executors time their statements with.
 */
public class ModelTimer extends StopWatch {
}
