/*
 * Adapts FrameDecoder for subclasses that read raw bytes: decode takes input.h, checks its layout,
 * then passes it to decodeBuffer.
 */
package decoder;

import java.nio.ByteBuffer;

import q0.z_2;
import t0.a_2;

public abstract class ByteBufferDecoder implements FrameDecoder {
    @Override // decoder.FrameDecoder
    public final z_2 decode(DecoderInputBuffer input) {
        ByteBuffer inputBuffer = (ByteBuffer) a_2.e(input.h);
        // the buffer must be array-backed and start at position 0
        a_2.a(inputBuffer.position() == 0 && inputBuffer.hasArray() && inputBuffer.arrayOffset() == 0);
        return decodeBuffer(input, inputBuffer);
    }

    /**
     * Implementations may index the backing array from 0.
     */
    protected abstract z_2 decodeBuffer(DecoderInputBuffer input, ByteBuffer inputBuffer);
}
