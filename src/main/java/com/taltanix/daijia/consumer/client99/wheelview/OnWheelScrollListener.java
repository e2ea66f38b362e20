/*
 * Paired callbacks marking when scrolling of a wheel starts and finishes.
 */
package com.taltanix.daijia.consumer.client99.wheelview;

public interface OnWheelScrollListener
{
	public abstract void onScrollingStarted(WheelView wheel);

	public abstract void onScrollingFinished(WheelView wheel);
}
