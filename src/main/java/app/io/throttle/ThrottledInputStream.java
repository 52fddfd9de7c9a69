package app.io.throttle;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import s3.w0;

/**
 * Buffered stream that ends after maxBytes bytes in total, where zero means no limit. It also ends
 * once the reading thread is interrupted.
 */
public final class ThrottledInputStream extends BufferedInputStream {
    public static final int NO_LIMIT = 0;
    public final int maxBytes;
    public final boolean limited;

    public boolean interrupted;

    public int bytesRemaining;

    public ThrottledInputStream(@NonNull InputStream inputStream, int bufferSize, int maxBytes) {
        super(inputStream, bufferSize);

        w0.t(maxBytes >= NO_LIMIT);
        this.maxBytes = maxBytes;
        this.bytesRemaining = maxBytes;
        this.limited = (this.maxBytes != NO_LIMIT);

        System.nanoTime();
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int byteCount) throws IOException {
        // Once interrupted or out of budget, every later read returns -1 without touching the
        // wrapped stream.
        if (interrupted || (limited && bytesRemaining <= NO_LIMIT)) {
            return -1;
        }
        // Thread.interrupted() clears the thread's flag, so the interrupted field keeps the end
        // state.
        if (Thread.interrupted()) {
            interrupted = true;
            return -1;
        }

        // With 100 bytes left, a request for 4096 reads at most 100.
        if (limited && byteCount > bytesRemaining) {
            byteCount = bytesRemaining;
        }
        try{
            int count = super.read(buffer, offset, byteCount);

            bytesRemaining -= count;
            return count;

        } catch (SocketTimeoutException e) {
            // A socket timeout is reported as zero bytes read rather than thrown.
            return 0;
        }

    }

    @Override
    public void reset() throws IOException {
        super.reset();
        bytesRemaining = maxBytes - markpos;
    }

}
