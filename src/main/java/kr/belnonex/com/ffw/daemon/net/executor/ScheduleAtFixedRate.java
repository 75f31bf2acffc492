package kr.belnonex.com.ffw.daemon.net.executor;

/**
 * 조건 검사 없이 doSchedule의 타이머 주기에 의해서만 실행되는 Executor
 */
public class ScheduleAtFixedRate extends ConditionalExecutor {

	/**
	 * Always false, so polling never wakes the parent; only the timer does.
	 */
	public boolean execute() throws Exception {
		return false;
	}
}
