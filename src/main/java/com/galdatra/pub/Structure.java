/*
 * Base for fixed-size binary records converted with a Convertor. Subclasses report their size and
 * read or write their fields; initFromBuf and fillToBuf wrap those calls, print any exception, and
 * throw ConverteException unless the returned last index equals beginIndex + byteSize() - 1.
 * toBytes allocates exactly byteSize() bytes and fills from index 0.
 */
package com.galdatra.pub;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class Structure {

    public Structure(Convertor convertor) {
        this.convertor = convertor;
    }

    public abstract int byteSize();

    protected abstract int initialize(byte[] buffer, int beginIndex);

    protected abstract int fillBuffer(byte[] buffer, int beginIndex);

    public int initFromBuf(byte[] buffer, int beginIndex) throws ConverteException {
        int b = 0;
        try {
            b = initialize(buffer, beginIndex);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            b = 0;
        }
        // A record of 12 bytes read at index 20 must return 31; a short or long read is reported
        // as an Init error carrying the record's text.
        if (b != byteSize() + beginIndex - 1) {
            throw new ConverteException("Init", this);
        }
        return b;
    }

    public int fillToBuf(byte[] buffer, int beginIndex) throws ConverteException {
        int b = 0;
        try {
            b = fillBuffer(buffer, beginIndex);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            b = 0;
        }
        if (b != byteSize() + beginIndex - 1) {
            throw new ConverteException("Fill", this);
        }
        return b;
    }

    public byte[] toBytes() throws ConverteException {
        byte[] bs = new byte[byteSize()];
        fillToBuf(bs, 0);
        return bs;
    }

  protected Convertor convertor = null;

  public Convertor getConvertor() {
    return convertor;
  }
  
  protected int read(InputStream in) {
     return 0;
  }
  
  protected int write(OutputStream out) {
     return 0;   
  } 

}
