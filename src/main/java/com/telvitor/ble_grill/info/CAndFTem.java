/*
 * Plain holder pairing one temperature in Celsius and Fahrenheit with a selection index; no setter
 * converts or checks another field.
 */
package com.telvitor.ble_grill.info;

//温度对象与索引
public class CAndFTem {

	private int temC;// 摄氏温度
	private int temF;// 华氏温度
	private int indexsel;// 索引

	public int getTemC() {
		return temC;
	}

	public void setTemC(int temC) {
		this.temC = temC;
	}

	public int getTemF() {
		return temF;
	}

	public void setTemF(int temF) {
		this.temF = temF;
	}

	public int getIndexsel() {
		return indexsel;
	}

	public void setIndexsel(int indexsel) {
		this.indexsel = indexsel;
	}

}
