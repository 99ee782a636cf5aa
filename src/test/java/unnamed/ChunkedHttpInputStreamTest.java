package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import org.junit.Test;

public class ChunkedHttpInputStreamTest {

    /**
     * getBytes uses the platform charset, which is harmless here because every test input is
     * ASCII.
     */
    private static ChunkedHttpInputStream open(String raw) {
        return new ChunkedHttpInputStream(new DataInputStream(new ByteArrayInputStream(raw.getBytes())));
    }

    private static String read(ChunkedHttpInputStream in, int n) throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) sb.append((char) in.read());
        return sb.toString();
    }

    @Test
    public void chunkedBodyLosesItsSizeLinesAndExtensions() throws IOException {
        // The ";name=x" extension must be dropped along with the hex size lines, and 5 + 6 gives
        // the 11 characters read.
        ChunkedHttpInputStream in = open("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n"
                + "5;name=x\r\nhello\r\n6\r\n world\r\n0\r\n\r\n");
        assertEquals("hello world", read(in, 11));
    }

    @Test
    public void plainBodyPassesThrough() throws IOException {
        ChunkedHttpInputStream in = open("HTTP/1.0 200 OK\r\nContent-Length: 3\r\n\r\nabc");
        assertEquals("abc", read(in, 3));
        assertEquals(-1, in.read());
    }

    @Test
    public void statusOtherThan200IsAnError() throws IOException {
        try {
            open("HTTP/1.1 404 Not Found\r\n\r\n").read();
            fail("a 404 must not be read as a body");
        } catch (IOException expected) {
            assertEquals("Unknown response", expected.getMessage());
        }
    }

    @Test(expected = NumberFormatException.class)
    public void badChunkSizeIsRefused() throws IOException {
        // "zz" is not a hex chunk size.
        open("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\nzz\r\nabc").read();
    }
}
