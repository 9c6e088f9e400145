package http;

import java.io.InputStream;

/** A request body read from a stream of a known length, sent without holding it in memory. */
public class StreamBody {
    public final InputStream stream;
    public final long length;

    public StreamBody(InputStream stream, long length) {
        this.stream = stream;
        this.length = length;
    }
}
