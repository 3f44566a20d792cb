/*
 * Callback that reports progress with a command code, a state, a progress value and a size.
 */
package com.nordaza.code.activity.pay;

public interface PayProgressListener {

	public void onProgress(int cmd,int state, int progress, float size);

}
