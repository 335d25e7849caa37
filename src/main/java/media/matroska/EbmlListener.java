/*
 * Callbacks an EbmlReader calls while it parses. The listener answers type and level-1 queries by
 * element id, then receives start and end events for master elements and a typed value event for
 * each leaf element.
 */
package media.matroska;

import O0.s_2;

import java.io.IOException;

import q0.C_2;

public interface EbmlListener {
  int getElementType(int id);

  boolean isLevel1Element(int id);

  void startMasterElement(int id, long contentPosition, long contentSize) throws C_2;

  void endMasterElement(int id) throws C_2;

  void integerElement(int id, long value) throws C_2;

  void floatElement(int id, double value) throws C_2;

  void stringElement(int id, String value) throws C_2;

  void binaryElement(int id, int contentsSize, s_2 input) throws IOException;
}
