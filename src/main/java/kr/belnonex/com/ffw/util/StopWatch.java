/*
 * Measures elapsed wall-clock milliseconds and formats them as hours:minutes:seconds.millis. start
 * records the time and returns that moment as text; stop, split and suspend fix the end; resume
 * moves the start forward by the paused span; getTime reads the elapsed value, which toString
 * formats through formatISO. -1 marks an unset start or stop.
 */
package kr.belnonex.com.ffw.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class StopWatch {
    private final int MILLIS_IN_SECOND = 1000;
    private final int MILLIS_IN_MINUTE = 60 * MILLIS_IN_SECOND;
    private final int MILLIS_IN_HOUR   = 60 * MILLIS_IN_MINUTE;
    private long startTime = -1;
    private long stopTime = -1;
    
    public StopWatch() {}
    public String start()  {
        stopTime = -1;
        startTime = System.currentTimeMillis();

        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss,SSS");
        return sdf.format(cal.getTime());
    }
    public void stop() { stopTime = System.currentTimeMillis(); }
    public void reset() { startTime = -1; stopTime = -1; }
    public void split() { stopTime = System.currentTimeMillis(); }
    public void unsplit() { stopTime = -1; }
    public void suspend() { stopTime = System.currentTimeMillis(); }
    public void resume() { startTime += (System.currentTimeMillis() - stopTime); stopTime = -1; }
    public long getTime() {
        if (stopTime == -1) {
            // With no end fixed, the watch is still running, or was never started and reads 0.
            return (startTime == -1) ? 0L : System.currentTimeMillis() - startTime;
        }
        return stopTime - startTime;
    }
    public String toString() { return formatISO(getTime()); }
    
    public String formatISO(long millis) {
        final char t = ':';
        final char m = '.';
        // Example: 3723004 ms gives h=1, min=2, s=3, ms=4, formatted "1:02:03.004"; hours are not
        // zero-padded.
        final int h = (int) (millis / MILLIS_IN_HOUR);
        millis -= (h * MILLIS_IN_HOUR);
        final int min = (int) (millis / MILLIS_IN_MINUTE);
        millis -= (min * MILLIS_IN_MINUTE);
        final int s = (int) (millis / MILLIS_IN_SECOND);
        millis -= (s * MILLIS_IN_SECOND);
        final int ms = (int) millis;

        StringBuffer buf = new StringBuffer(32);

        buf.append(h);
        buf.append(t).append((char) (min / 10 + '0')).append((char) (min % 10 + '0'));
        buf.append(t).append((char) (s / 10 + '0')).append((char) (s % 10 + '0'));
        buf.append(m);
        // Pads milliseconds to three digits, so 4 becomes "004".
        if (ms < 10) { buf.append('0').append('0'); }
        else if (ms < 100) { buf.append('0'); }
        buf.append(ms);
        return buf.toString();
    }
}
