/*
 * Gives a wheel its item count, each item's text by index, and a maximum length.
 */
package com.taltanix.daijia.consumer.client99.wheelview;

public interface WheelAdapter
{
	public abstract int getItemsCount();

	public abstract String getItem(int index);

	public abstract int getMaximumLength();
}
