/*
 * Returns a parameter's value only when its type matches the requested data type, and null
 * otherwise.
 */
package app.protocol;

import app.message.DataType;
import app.message.FieldValue;

public final class ParamsKt {

  public static final <T extends FieldValue> FieldValue findValue(Param<T> p, DataType type){
    if(p.getType() == type){
      return p.value;
    }

    return null;
  }
}
