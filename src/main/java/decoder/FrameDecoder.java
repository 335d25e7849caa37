/*
 * Single-method contract turning one DecoderInputBuffer into a z_2 result.
 */
package decoder;

import q0.z_2;

public interface FrameDecoder {
    z_2 decode(DecoderInputBuffer decoderInputBuffer);
}
