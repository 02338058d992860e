/*
 * Closes a stream at the end of a block while keeping the block's own exception as the one
 * reported.
 */
package streams;

import java.io.Closeable;
import java.io.IOException;

public final class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Closes the stream. When an earlier failure is being thrown, a failure while closing is added
     * to it as suppressed, so the first failure is the one reported.
     */
    public static void closeFinally(Closeable stream, Throwable cause) throws IOException {
        // With no pending failure, an exception from close propagates as usual.
        if (cause == null) {
            stream.close();
            return;
        }
        try {
            stream.close();
        } catch (Throwable closeFailure) {
            // Catches Throwable, so even an Error from close is attached rather than thrown.
            cause.addSuppressed(closeFailure);
        }
    }
}
