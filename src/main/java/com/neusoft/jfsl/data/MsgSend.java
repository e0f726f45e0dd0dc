/*
 * Wraps a list of MsgCollect entries; setData stores the given list reference itself, not a copy,
 * and returns this for chaining.
 */
package com.neusoft.jfsl.data;

import java.util.ArrayList;

public final class MsgSend {
  ArrayList<MsgCollect> datas;
  public MsgSend setData(final ArrayList<MsgCollect> data) {
    datas = data;
    return this;
  }
}
