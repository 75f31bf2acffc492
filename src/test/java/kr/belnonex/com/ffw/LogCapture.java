package kr.belnonex.com.ffw;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Keeps the messages that one class logs, each followed by the message of its exception.
 */
public class LogCapture extends AppenderSkeleton {
	private final List<String> messages = new ArrayList<String>();

	public static LogCapture attach(Class<?> type) {
		LogCapture capture = new LogCapture();
		Logger.getLogger(type).addAppender(capture);
		return capture;
	}

	protected synchronized void append(LoggingEvent event) {
		String thrown = event.getThrowableInformation() == null ? "" : event.getThrowableInformation().getThrowable().getMessage();
		messages.add(event.getRenderedMessage() + thrown);
	}

	public synchronized List<String> messages() {
		return new ArrayList<String>(messages);
	}

	/** Waits until at least count messages have been logged. */
	public List<String> await(int count) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; messages().size() < count
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(20);
		}
		return messages();
	}

	public void close() {
	}

	public boolean requiresLayout() {
		return false;
	}
}
