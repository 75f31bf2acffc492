package kr.belnonex.com.ffw.daemon.net.filter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BasicByteFilter implements Filter {
	
	/**
	 * InputStream으로부터 byte[] 메시지를 수신한다. 수신하는 방식은 InputStream의 read(byte[])를 한번만 수행하는
	 * 방식이므로 전체 데이터를 모두 수신한다는 것이 보장되지 않는다.
	 */
	public Object receive( InputStream in ) throws Exception {
		// The buffer is always 2048 bytes and the read count is dropped, so bytes past what this
		// one read filled stay zero.
		byte[] buf = new byte [2048];
		in.read( buf );
		return buf;
	}
	
	/**
	 * InputStream으로부터 특정한 길이의 byte[] 메시지를 수신한다. 수신하는 방식은 InputStream의 read(byte[])를
	 * 수행하지만, 지정된 길이만큼 데이터를 모두 수신하기 위해 루프를 돌린다. 
	 */
	public Object receive( InputStream in, int len) throws Exception {
		return readData( in, len );
	}
	
	/**
	 * InputStream으로부터 특정한 길이의 byte[] 메시지를 수신한다. 이 때, 수신받은 데이터를 저장하기 위한 
	 * byte[] buf = new byte[offset + len]로 생성한 버퍼를 만들고 in.read(buf, offset, len) 을
	 * 한 번 수행한 뒤 buf를 리턴한다.
	 */	
	public Object receive( InputStream in, int offset, int len) throws Exception {
		byte[] buf = new byte[offset + len];
		in.read( buf, offset, len );
		return buf;
	}
	
	/**
	 * OutputStream으로 byte[] 메시지를 전송한다. 
	 */
	public boolean send(OutputStream out, Object data) throws Exception {
		boolean result = false;
		try {
			// Data must be a byte[]; any other type fails here with ClassCastException, which is
			// rethrown.
			byte[] buf = (byte[]) data;
			out.write( buf );
			out.flush();
			result = true;
		}catch( Exception  e ) {
			throw e;
		}
		// True only after both write and flush complete; a failure surfaces as an exception, never
		// as false.
		return result;
	}

	/**
	 * OutputStream으로 byte[] 메시지를 전송한다. 
	 */	
	public boolean send(OutputStream out, int len, Object data) throws Exception {
		boolean result = false;
		try {	
			byte[] buf = (byte[]) data;
			out.write( buf, 0, len );
			out.flush();
			result = true;
		}catch( Exception  e ) {
			throw e;
		}
		return result;		
	}
	
	/**
	 * OutputStream으로 byte[] 메시지를 전송한다. 
	 */		
	public boolean send(OutputStream out, int offset, int len, Object data) throws Exception {	

		boolean result = false;

		try{
			byte[] buf = (byte[]) data;

			out.write( buf, offset, len );
			out.flush();
			result = true;
		}catch( Exception  e )	{
			throw e;			
		}
		return result;		
	}

	/**
	 * 자원 해제를 위해 특별히 하는 일이 없으므로 아무 구현도 가지지 않는다.
	 */
	public void close() {
	}

	/**
	 * InputStream으로부터 특정한 길이의 데이터를 수신한다.
	 */
	final static byte[] getBytes(InputStream in, int len)
		throws Exception {
		int count = 0, bcount = 0;
		byte[] buf = new byte [len];
		while ( (len-bcount) > 0 ) {
			count = in.read(buf, bcount, len-bcount);
			if (count == -1) {
				throw new Exception( "inputstream has returned an unexpected EOF" );
			}
			bcount += count;
		}
		return buf;
	}

	/**
	 * Reads a length-prefixed frame: a 4-byte big-endian length, then that many bytes.
	 */
	final static byte[] getBytes(InputStream in) throws Exception {
		int len = 0;
		len = getInt(in);
		if (len < 0) {
			throw new Exception( "invalid length field : " + len );
		}
		return readChunked(in, len);
	}

	private static byte[] readChunked(InputStream in, int len) throws Exception {
		// Reading in 2048-byte chunks keeps a large declared length from allocating its whole
		// buffer before any data arrives.
		ByteArrayOutputStream bout = new ByteArrayOutputStream(Math.min(len, 2048));
		byte[] chunk = new byte[2048];
		int remaining = len;
		while (remaining > 0) {
			int count = in.read(chunk, 0, Math.min(chunk.length, remaining));
			// End of stream before all declared bytes arrive throws instead of returning a short
			// array.
			if (count == -1) {
				throw new Exception( "inputstream has returned an unexpected EOF" );
			}
			bout.write(chunk, 0, count);
			remaining -= count;
		}
		return bout.toByteArray();
	}

	final static int getInt(InputStream in) throws Exception {
		byte[] buf = readData(in,4);
		return getInt(buf, 0);
	}

	/**
	 * Big-endian with each byte masked to stop sign extension, e.g. 00 00 01 02 gives 256 + 2 =
	 * 258.
	 */
	final static int getInt (byte[] src, int offset) {
		int int1, int2, int3, int4;
		int1 = (src[offset]    & 0x000000FF) << 24;
		int2 = (src[offset+1]  & 0x000000FF) << 16;
		int3 = (src[offset+2]  & 0x000000FF) <<  8;
		int4 = src[offset+3]  & 0x000000FF;
		return int1|int2|int3|int4;
	}
	
	/**
	 * Loops until exactly len bytes are read. A -1 read throws. Zero-byte reads count toward a
	 * limit of 10 over the whole call, never reset by later progress.
	 */
	static byte[] readData(InputStream in, int len) throws Exception {
		int count = 0, bcount = 0;
		int retrycount = 0;
		byte[] buf = new byte[len];
		while (bcount < len) {
			count = in.read(buf, bcount, (len-bcount));
			if ( count > 0 ) {
				bcount += count;
			}else if (count == -1) {
				throw new Exception( "inputstream has returned an unexpected EOF" );
			}else {
				if ( count == 0 ) {
					if ( ++retrycount == 10 ) {
						throw new Exception( "inputstream-read-retry-count( 10) exceed !" );
					}
				}
			}
		}
		return buf;
	}
}
