/*
 * Checked exception for structure conversion failures, carrying the operation type and structure
 * text.
 */
package com.galdatra.pub;

public class ConverteException
    extends Exception {
    
  public ConverteException() {
    super();
  }

  public ConverteException(String type, Structure struct) {
    super("Converte Structure Exception (" + type + ") : " +
          struct.toString());
  }
}
