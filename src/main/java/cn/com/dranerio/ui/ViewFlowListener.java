/*
 * Adds two methods to the ViewFlow observer callbacks: a setter for the ViewFlow and a callback
 * that takes current and previous scroll coordinates.
 */
package cn.com.dranerio.ui;

public interface ViewFlowListener extends ViewFlow.ViewFlowObserver {
	public void setViewFlow(ViewFlow viewFlow);
	
	public void onScrollChanged(int l, int t, int oldl, int oldt);
}
