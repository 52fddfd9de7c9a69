/*
 * Buffered stream that stops delivering data after maxBytes bytes have been read or skipped, with
 * 0 meaning no cap. Interrupting the reading thread ends the stream for good, and a socket timeout
 * reads as zero bytes instead of throwing. mark and reset save and restore the remaining allowance
 * along with the buffer position.
 */
package app.io.throttle;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import com.google.android.gms.common.internal.Preconditions;

public final class ThrottledInputStream extends BufferedInputStream {
    public static final int NO_LIMIT = 0;
    public final int maxBytes;
    public final boolean limited;

    public boolean interrupted;

    /**
     * Allowance left, lowered by reads and skips and restored by reset.
     */
    public int bytesRemaining;

    private int markRemaining;

    public ThrottledInputStream(@NonNull InputStream inputStream, int bufferSize, int maxBytes) {
        super(inputStream, bufferSize);

        // A negative limit fails with IllegalArgumentException.
        Preconditions.checkArgument(maxBytes >= NO_LIMIT);
        this.maxBytes = maxBytes;
        this.bytesRemaining = maxBytes;
        this.limited = (this.maxBytes != NO_LIMIT);

        System.nanoTime();
    }

    @Override
    public int read() throws IOException {
        // The one-byte read keeps the same limit; a socket timeout, having no one-byte form, reads as -1.
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    @Override
    public long skip(long n) throws IOException {
        // An interrupted stream has ended, as in read.
        if (interrupted || Thread.interrupted()) {
            interrupted = true;
            return 0;
        }
        long skipped = super.skip(limited ? Math.min(n, bytesRemaining) : n);
        bytesRemaining -= skipped;
        return skipped;
    }

    @Override
    public void mark(int readlimit) {
        super.mark(readlimit);
        markRemaining = bytesRemaining;
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int byteCount) throws IOException {
        // Once interrupted, or with the allowance spent, every read returns -1.
        if (interrupted || (limited && bytesRemaining <= 0)) {
            return -1;
        }
        if (Thread.interrupted()) {
            interrupted = true;
            return -1;
        }

        // Example: with 10 bytes left, a 4096-byte request reads at most 10.
        if (limited && byteCount > bytesRemaining) {
            byteCount = bytesRemaining;
        }
        try{
            int count = super.read(buffer, offset, byteCount);

            bytesRemaining -= count;
            return count;

        } catch (SocketTimeoutException e) {
            // Callers see a zero count and may retry; the allowance stays as it was.
            return 0;
        }

    }

    @Override
    public void reset() throws IOException {
        super.reset();
        bytesRemaining = markRemaining;
    }

}
