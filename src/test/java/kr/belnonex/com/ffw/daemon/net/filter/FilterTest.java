/*
 * Checks BasicByteFilter and BasicStringFilter on in-memory streams. The trickle helper caps every
 * read at two bytes. A filter therefore passes only if it keeps reading until it has the length it
 * needs, and fails with a message when the stream ends first.
 */
package kr.belnonex.com.ffw.daemon.net.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class FilterTest {

	/** Hands out at most two bytes a read, as a slow socket does. */
	private static InputStream trickle(byte[] data) {
		return new FilterInputStream(new ByteArrayInputStream(data)) {
			public int read(byte[] b, int off, int len) throws IOException {
				// With len capped at 2, reading 'hello' takes three reads of 2, 2 and 1 bytes.
				return super.read(b, off, Math.min(len, 2));
			}
		};
	}

	@Test
	public void byteFilterReadsExactLengthsAndLengthPrefixedFrames() throws Exception {
		BasicByteFilter filter = new BasicByteFilter();
		assertArrayEquals("hello".getBytes(), (byte[]) filter.receive(trickle("hello world".getBytes()), 5));
		// The prefix 0,0,0,3 is read as the big-endian length 3, so 'abc' comes back and 'd' stays
		// unread.
		assertArrayEquals("abc".getBytes(), BasicByteFilter.getBytes(trickle(new byte[] {0, 0, 0, 3, 'a', 'b', 'c', 'd'})));
		// Asked for 2 bytes with 2 as the other argument, the filter returns four bytes: two zero
		// bytes, then 'x' and 'y'.
		assertArrayEquals(new byte[] {0, 0, 'x', 'y'}, (byte[]) filter.receive(new ByteArrayInputStream("xyz".getBytes()), 2, 2));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		filter.send(out, "xyz".getBytes());
		filter.send(out, 1, "xyz".getBytes());
		// The first send writes all of 'xyz'; the one given 1 writes only 'x'.
		assertEquals("xyzx", out.toString());
	}

	@Test
	public void byteFilterFailsOnAStreamThatEndsEarly() throws Exception {
		String[] expected = {"inputstream has returned an unexpected EOF", "inputstream has returned an unexpected EOF",
				"invalid length field : -1"};
		// The three cases are ten bytes asked with three present, a length of 9 with one byte
		// behind it, and all-ones bytes that read as the length -1.
		InputStream[] inputs = {trickle("abc".getBytes()), trickle(new byte[] {0, 0, 0, 9, 'a'}),
				trickle(new byte[] {-1, -1, -1, -1})};
		for (int i = 0; i < inputs.length; i++) {
			try {
				if (i == 0) new BasicByteFilter().receive(inputs[i], 10);
				else BasicByteFilter.getBytes(inputs[i]);
				fail("no error for input " + i);
			} catch (Exception e) {
				assertEquals(expected[i], e.getMessage());
			}
		}
	}

	@Test
	public void stringFilterReadsLinesAndSendsTextAsItIs() throws Exception {
		BasicStringFilter filter = new BasicStringFilter();
		// CRLF and LF endings are both stripped, and after the last line receive returns null.
		InputStream in = trickle("first\r\nsecond\n".getBytes());
		assertEquals("first", filter.receive(in));
		assertEquals("second", filter.receive(in));
		assertNull(filter.receive(in));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		filter.send(out, "answer");
		assertEquals("answer", out.toString());
	}
}
