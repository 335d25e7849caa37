/*
 * Input handed to FrameDecoder.decode, adding a mutable public timestampUs field.
 */
package decoder;

import w0.i_2;

public final class DecoderInputBuffer extends i_2 {
    public long timestampUs;

    public DecoderInputBuffer() {
        super(1);
    }
}
