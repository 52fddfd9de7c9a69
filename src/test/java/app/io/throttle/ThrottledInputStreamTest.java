/*
 * Tests ThrottledInputStream over a 100-byte in-memory source, with the third constructor argument
 * capping how many bytes can be read in total. The tests check that the cap holds on every read
 * path: single-byte read, array read, skip, and mark/reset. A negative cap is rejected. An
 * interrupted thread sees the end of the stream, and a socket timeout reads as zero bytes.
 */
package app.io.throttle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

public class ThrottledInputStreamTest {
    private static ThrottledInputStream stream(int maxBytes) {
        byte[] data = new byte[100];
        // Values from 200 upward are stored as negative bytes. The assertion that read() returns
        // 200 shows the stream gives them back unsigned.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (200 + i);
        return new ThrottledInputStream(new ByteArrayInputStream(data), 16, maxBytes);
    }

    private static int drain(InputStream in) throws IOException {
        int total = 0, n;
        // A 7-byte buffer does not line up with a cap of 10, so draining a 10-byte stream reads 7
        // and then only 3.
        byte[] buffer = new byte[7];
        while ((n = in.read(buffer, 0, buffer.length)) > 0) total += n;
        return total;
    }

    @Test
    public void limitHoldsOnEveryReadPath() throws IOException {
        assertEquals(10, drain(stream(10)));
        assertEquals(100, drain(stream(ThrottledInputStream.NO_LIMIT)));
        assertThrows(IllegalArgumentException.class, () -> stream(-1));

        ThrottledInputStream in = stream(10);
        assertEquals(200, in.read());
        for (int i = 1; i < 10; i++) assertTrue(in.read() >= 0);
        assertEquals(-1, in.read());

        in = stream(10);
        // The second skip asks for 50 but gets only the 6 bytes left under the cap of 10, and then
        // read() reports the end.
        assertEquals(4, in.skip(4));
        assertEquals(6, in.skip(50));
        assertEquals(-1, in.read());

        // Mark after 40 of 50 bytes: a reset gives back only the 10 read since.
        in = stream(50);
        assertEquals(40, in.read(new byte[40], 0, 40));
        in.mark(100);
        assertEquals(10, drain(in));
        in.reset();
        assertEquals(10, drain(in));
    }

    @Test
    public void interruptEndsForGoodAndTimeoutReadsZero() throws IOException {
        ThrottledInputStream in = stream(ThrottledInputStream.NO_LIMIT);
        // With the interrupt flag set, reads return -1 and skip returns 0, even though the source
        // still has data.
        Thread.currentThread().interrupt();
        assertEquals(-1, in.read());
        assertEquals(-1, in.read(new byte[5], 0, 5));
        assertEquals(0, in.skip(5));

        InputStream timingOut = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new SocketTimeoutException();
            }
        };
        // The source throws SocketTimeoutException on every read, and the array read turns that
        // into 0 bytes instead of an exception.
        assertEquals(0, new ThrottledInputStream(timingOut, 16, 0).read(new byte[5], 0, 5));
    }
}
