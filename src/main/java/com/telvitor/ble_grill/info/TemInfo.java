/*
 * Holds an id plus one temperature in two forms, tem1 and temf, with plain getters and setters.
 */
package com.telvitor.ble_grill.info;

public class TemInfo {
	
	private int id;
	private int tem1;
	private int temf;
	
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTem1() {
		return tem1;
	}
	public void setTem1(int tem1) {
		this.tem1 = tem1;
	}
	public int getTemf() {
		return temf;
	}
	public void setTemf(int temf) {
		this.temf = temf;
	}
	

}
