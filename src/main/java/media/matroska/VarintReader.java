/*
 * Reads EBML-style variable-length integers, where the first set bit in the first byte gives the
 * total length of 1 to 8 bytes. State and varintLength survive across calls, so a read that fails
 * after its first byte resumes without rereading it.
 */
package media.matroska;

import O0.s_2;

import java.io.IOException;

final class VarintReader {
  /**
   * Entry i is the bit that marks a length of i+1 bytes.
   */
  private static final long[] lengthMasks = {
      0x80,
      0x40,
      0x20,
      0x10,
      0x08,
      0x04,
      0x02,
      0x01
  };

  private final byte[] scratch = new byte[8];
  private int state;
  private int varintLength;

  public int getLength() {
    return varintLength;
  }

  public void reset() {
    state = 0;
    varintLength = 0;
  }

  /**
   * A first byte of 0x40 matches at index 1 and gives length 2. A byte of 0 gives -1.
   */
  public static int findVarintLength(int firstByte) {
    for (int i = 0; i < lengthMasks.length; i++) {
      long mask = lengthMasks[i] & firstByte;
      if (mask != 0) {
        return i + 1;
      }
    }
    return -1;
  }

  public static long parseVarint(byte[] scratch, int length, boolean removeMarker) {
    long result = scratch[0] & 0xFFL;
    if (removeMarker) {
      // With bytes 0x40 0x7F and removeMarker, the marker bit is cleared to 0x00 and the result is
      // 0x7F, or 127.
      result &= ~lengthMasks[length - 1];
    }
    for (int i = 1; i < length; ++i) {
      result = (result << 8) | (scratch[i] & 0xFFL);
    }
    return result;
  }

  public long readVarint(s_2 input, boolean allowEndOfInput, boolean removeMarker, int maxLength)
      throws IOException {
    if (state == 0) {
      if (!input.d(scratch, 0, 1, allowEndOfInput)) {
        // end of input
        return -1L;
      }
      varintLength = findVarintLength(scratch[0] & 0xFF);
      if (varintLength == -1) {
        // A zero first byte has no length marker and cannot be decoded.
        throw new IllegalStateException("No valid varint length mask found");
      }
      state = 1;
    }
    if (varintLength > maxLength) {
      // Returns -2 with only the first byte consumed, and state is reset so the next call starts a
      // new varint.
      state = 0;
      // varint is longer than allowed
      return -2L;
    }
    if (varintLength != 1) {
      input.readFully(scratch, 1, varintLength - 1);
    }
    state = 0;
    return parseVarint(scratch, varintLength, removeMarker);
  }

  public VarintReader() {}
}
