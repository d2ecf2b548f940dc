/*
 * Mutable holder for one order lookup: an order ID, an int count that starts at zero and a boolean
 * pay-state flag that starts false, each read and replaced without any checks.
 */
package com.lorrato.sdk.syvador;

public class OrderFind
{
  private int mcount;
  private String morderId;
  private boolean endFind;

  public OrderFind(String orderId)
  {
    this.morderId = orderId;
    this.mcount = 0;
    this.endFind = false;
  }

  public int getCount()
  {
    return this.mcount;
  }
  public String getOrderId() {
    return this.morderId;
  }
  public boolean getPayState() {
    return this.endFind;
  }
  public void setCount(int count) {
    this.mcount = count;
  }
  public void setOrderId(String orderId) {
    this.morderId = orderId;
  }

  public void setPayState(boolean payState) {
    this.endFind = payState;
  }
}
