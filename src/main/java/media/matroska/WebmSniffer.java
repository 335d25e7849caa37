/*
 * Tests whether input begins with an EBML header. It scans up to 1024 bytes for ID 0x1A45DFA3,
 * reads the header size, then walks id/size pairs and skips their contents. The input is accepted
 * only if those pairs end exactly at the header's end, and position counts every byte consumed.
 */
package media.matroska;

import O0.s_2;

import java.io.IOException;

import t0.A_2;

final class WebmSniffer {
  private int position;
  private final A_2 scratch = new A_2(8);

  private long readVarint(s_2 input) throws IOException {
    input.o(scratch.e(), 0, 1);
    int firstByte = scratch.e()[0] & 255;
    // A zero byte has no length marker, so Long.MIN_VALUE signals an invalid varint to sniff.
    if (firstByte == 0) {
      return Long.MIN_VALUE;
    }
    int mask = 128;
    int length = 0;
    while ((firstByte & mask) == 0) {
      mask >>= 1;
      length++;
    }
    // Clears the marker bit. For 0x81, mask is 0x80 and length is 0, so the value is 1.
    long value = firstByte & (~mask);

    input.o(scratch.e(), 1, length);
    for (int i = 0; i < length; i++) {
      value = (value << 8) + (scratch.e()[i + 1] & 255);
    }
    position += length + 1;
    return value;
  }

  public boolean sniff(s_2 input) throws IOException {
    long inputLength = input.b();
    // An input length of -1 is treated as unknown and, like longer inputs, caps the scan at 1024
    // bytes.
    long maxInputSize = (inputLength == -1L || inputLength > 1024) ? 1024 : inputLength;
    input.o(scratch.e(), 0, 4);
    long tag = scratch.J();
    position = 4;
    // Scan forward byte by byte until the EBML header ID is found
    while (tag != 0x1A45DFA3) {

      if (++position == maxInputSize) {
        return false;
      }
      input.o(scratch.e(), 0, 1);
      // Shifts in one byte at a time and keeps the low 32 bits as a sliding window over the last
      // four bytes.
      tag = ((tag << 8) & 0xFFFFFF00) | (scratch.e()[0] & 0xFF);
    }

    long headerSize = readVarint(input);
    long headerStart = position;
    // When the length is known, the header must end strictly before the end of input.
    if (headerSize == Long.MIN_VALUE || (inputLength != -1L && headerStart + headerSize >= inputLength)) {
      return false;
    }
    while (position < headerStart + headerSize) {
      if (readVarint(input) == Long.MIN_VALUE) {
        return false;
      }

      long errorSize = readVarint(input);
      // Negative sizes and sizes beyond int range reject the input.
      if (errorSize < 0 || errorSize > Integer.MAX_VALUE) {
        return false;
      }

      if (errorSize != 0) {
        int idLength = (int) errorSize;
        input.p(idLength);
        position += idLength;
      }
    }

    return position == headerStart + headerSize;
  }

  public WebmSniffer() {}
}
