/*
 * Empty interface for the wheel picker package; it declares no members.
 */
package com.itheima.wheelpicker;

public interface IWheelPicker {
}
