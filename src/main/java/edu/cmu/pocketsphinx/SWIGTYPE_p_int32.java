/*
 * Wraps a native int32 pointer as a raw address; getCPtr yields 0 for a null wrapper.
 */
package edu.cmu.pocketsphinx;

public class SWIGTYPE_p_int32 {
  private transient long swigCPtr;

  protected SWIGTYPE_p_int32(long cPtr, boolean bFutureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_int32() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_int32 obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
