/*
 * Callback that receives a wheel with its old and new integer values.
 */
package com.taltanix.daijia.consumer.client99.wheelview;

public interface OnWheelChangedListener
{
	public abstract void onChanged(WheelView wheel, int oldValue, int newValue);
}
