/*
 * Static helpers that turn a count of seconds into padded text and convert Celsius to Fahrenheit.
 */
package com.telvitor.ble_grill.method;

import java.math.BigDecimal;

public class MyMethod {

	/**
	 * Example: 3725 gives hour 1, minutes 2, seconds 5, so "01" + hourUnit + " 02" + minuteUnit +
	 * " 05" + secondUnit; below 3600 the hour part is dropped.
	 */
	public static String figureFormat(int timer, String hourUnit, String minuteUnit, String secondUnit) {
		String time = "";
		int hour = timer / 3600;
		if (hour > 0) {
			time += addZero(hour) +hourUnit+ " " + addZero(timer % 3600 / 60) + minuteUnit + " " + addZero(timer % 60) + secondUnit;
		} else {
			time += addZero(timer % 3600 / 60) + minuteUnit + " " + addZero(timer % 60) + secondUnit;
		}
		return time;

	}

	/**
	 * Pads only to two digits, so 100 stays "100".
	 */
	private static String addZero(int x) {
		String time = "";
		if (x < 10) {
			time += "0" + x;
		} else {
			time += x;
		}
		return time;
	}

	public static float CToFFloat(float x) {
		// The math runs in double, then rounds half up to one decimal: 37.5 becomes 99.5.
		BigDecimal bg = new BigDecimal((x * 1.8 + 32));
		return bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
	}

	public static int CToFInt(float x) {
		// The cast truncates toward zero, so -20.5 gives -4.9, then -4.
		return (int) (x * 1.8 + 32);
	}
}
