/*
 * Per-food record holding a name, four text labels and four doneness temperatures, each kept
 * twice, in Celsius and Fahrenheit. The temperature fields and selectIndex are public and also
 * have getters and setters, so callers may change them either way. Nothing here keeps the Celsius
 * and Fahrenheit copies in step: each setter writes only its own field.
 */
package com.telvitor.ble_grill.info;

import android.util.Log;

public class FoodInfo {

	private int id;
	private String name;
	private String all_text;
	private String seven_text;
	private String five_text;
	private String three_text;

	/**
	 * Each Celsius doneness value starts at 100 and each Fahrenheit value starts at 212, which is
	 * the same temperature in the other scale.
	 */
	public int all_well = 100;
	public int seven_well = 100;
	public int five_well = 100;
	public int three_well = 100;

	public int all_well_f = 212;
	public int seven_well_f = 212;
	public int five_well_f = 212;
	public int three_well_f = 212;

    /**
     * Starts at 1; no code in this class checks its range.
     */
    public int selectIndex = 1;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAll_text() {
		return all_text;
	}

	public void setAll_text(String all_text) {
		this.all_text = all_text;
	}

	public String getSeven_text() {
		return seven_text;
	}

	public void setSeven_text(String seven_text) {
		this.seven_text = seven_text;
	}

	public String getFive_text() {
		return five_text;
	}

	public void setFive_text(String five_text) {
		this.five_text = five_text;
	}

	public String getThree_text() {
		return three_text;
	}

	public void setThree_text(String three_text) {
		this.three_text = three_text;
	}

	public int getAll_well() {
		return all_well;
	}

	public void setAll_well(int all_well) {
		this.all_well = all_well;
	}

	public int getSeven_well() {
		return seven_well;
	}

	public void setSeven_well(int seven_well) {
		this.seven_well = seven_well;
	}

	public int getFive_well() {
		return five_well;
	}

	public void setFive_well(int five_well) {
		this.five_well = five_well;
	}

	public int getThree_well() {
		return three_well;
	}

	public void setThree_well(int three_well) {
		this.three_well = three_well;
	}

	public int getAll_well_f() {
		return all_well_f;
	}

	public void setAll_well_f(int all_well_f) {
		this.all_well_f = all_well_f;
	}

	public int getSeven_well_f() {
		return seven_well_f;
	}

	public void setSeven_well_f(int seven_well_f) {
		this.seven_well_f = seven_well_f;
	}

	public int getFive_well_f() {
		return five_well_f;
	}

	public void setFive_well_f(int five_well_f) {
		this.five_well_f = five_well_f;
	}

	public int getThree_well_f() {
		return three_well_f;
	}

	public void setThree_well_f(int three_well_f) {
		this.three_well_f = three_well_f;
        // Logs at error level on every call, so each write of this one value appears in the log
        // output.
        Log.e("FoodInfo", "setThree_well_f() - "+three_well_f);
	}

	public int getSelectIndex() {
		return selectIndex;
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}



	@Override
	public String toString() {
		// Only the eight temperature fields are printed; id, name, the texts and selectIndex are
		// left out.
		return "FoodInfo [all_well=" + all_well + ", seven_well=" + seven_well
				+ ", five_well=" + five_well + ", three_well=" + three_well
				+ ", all_well_f=" + all_well_f + ", seven_well_f="
				+ seven_well_f + ", five_well_f=" + five_well_f
				+ ", three_well_f=" + three_well_f + ", ]";
	}

}
