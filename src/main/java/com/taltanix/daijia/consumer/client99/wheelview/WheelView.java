/*
 * Declares an empty public class with no fields or methods.
 */
package com.taltanix.daijia.consumer.client99.wheelview;

public class WheelView {
}
