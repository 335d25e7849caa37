/*
 * Parser contract: call init with a listener once, reset when needed, then call read repeatedly.
 */
package media.matroska;

import O0.s_2;

import java.io.IOException;

interface EbmlReader {
  void init(EbmlListener eventHandler);

  void reset();

  boolean read(s_2 input) throws IOException;
}
