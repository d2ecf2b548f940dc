/*
 * Mutable holder for an order id, a counter and a flag read as the pay state. A new instance
 * starts at count 0 with the flag false.
 */
package com.melredor.sdk.solnomex;

public class OrderFind {
	private String morderId;
	private int mcount; 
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
	public String getOrderId()
	{
		return this.morderId;
		
	}
	public boolean getPayState()
	{
		return this.endFind;
	}
	public void setCount(int _count)
	{
		this.mcount = _count;
	}
	public void setOrderId(String orderId)
	{
		this.morderId = orderId;
		
	}
	public void setPayState(boolean state)
	{
		this.endFind = state;
	}

}
