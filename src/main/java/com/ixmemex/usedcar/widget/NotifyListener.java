/*
 * Callback pair with a start signal and an end signal carrying an integer status code.
 */
package com.ixmemex.usedcar.widget;

public interface NotifyListener {
	public void start();
	public void end(int statusCode);
}
