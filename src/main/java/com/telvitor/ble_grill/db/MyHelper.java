/*
 * Owns the SQLite file behind the grill data. On first open it creates three tables and seeds the
 * food table with eight rows. When it opens a version-1 file, it adds four TEXT columns to the
 * food table. SQLiteUtils and TemUtils each construct their own instance and get their database
 * handle from it. They build all their SQL from the table-name constants here.
 */
package com.telvitor.ble_grill.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyHelper extends SQLiteOpenHelper {

	/**
	 * Public and non-final; every query in SQLiteUtils and TemUtils builds its SQL from these
	 * names, so changing one changes the table those queries hit.
	 */
	public static String TABLE_FOOD="food_tem_time";
	public static String TABLE_TEM="food_tem";
	public static String TABLE_TEM2="food_tem2";
	private static String DB_NAME="food.db";
	/**
	 * Only id and the *_text columns have a declared type; the others take whatever type is
	 * inserted. id is INTEGER PRIMARY KEY, so it aliases the rowid and an insert without an id
	 * gets the next rowid.
	 */
	String CREATE_TABLE="create table IF NOT EXISTS "+TABLE_FOOD +" ( id INTEGER PRIMARY KEY, name, all_well, seven_well, five_well,three_well, all_well_f, seven_well_f, five_well_f, three_well_f, selectindex,all_text TEXT, seven_text TEXT, five_text TEXT, three_text TEXT);";
	/**
	 * The two curve tables share one layout; flag groups rows and the tables differ only by name.
	 */
	String CREATE_TEM="create table IF NOT EXISTS "+TABLE_TEM+" ( ID integer primary key ,flag,tem1,tem1_f); ";
	String CREATE_TEM2="create table IF NOT EXISTS "+TABLE_TEM2+" ( ID integer primary key ,flag,tem1,tem1_f); ";
	
	public MyHelper(Context context) {
		
		// Version 2 makes the framework call onUpgrade for files created at version 1; raising it
		// needs a matching branch there.
		super(context,DB_NAME, null, 2);
	
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// CREATE_TABLE already has the four *_text columns, so a fresh install ends with the same
		// schema as an upgraded version-1 file.
		db.execSQL(CREATE_TABLE);
		db.execSQL(CREATE_TEM);
		db.execSQL(CREATE_TEM2);
		
		// Seed ids are fixed at 1 to 8, every seed row starts with selectindex 1, and the *_text
		// columns stay null.
		db.execSQL("insert into "+TABLE_FOOD+"(id,name,all_well,seven_well,five_well,three_well,all_well_f,seven_well_f,five_well_f,three_well_f,selectindex) values ('1','牛肉' ,'77','71','66','63','171','160','151','145','1')");
		db.execSQL("insert into "+TABLE_FOOD+"(id,name,all_well,seven_well,five_well,three_well,all_well_f,seven_well_f,five_well_f,three_well_f,selectindex) values ('2','小牛肉' ,'74','66','63','0','165','151','145','0','1')");
		db.execSQL("insert into "+TABLE_FOOD+"(id,name,all_well,seven_well,five_well,three_well,all_well_f,seven_well_f,five_well_f,three_well_f,selectindex) values ('3','羊肉' ,'77','71','63','0','171','160','145','0','1')");

		db.execSQL("insert into "+TABLE_FOOD+"(id,name,all_well,seven_well,five_well,three_well,all_well_f,seven_well_f,five_well_f,three_well_f,selectindex) values ('4','猪肉' ,'77','71','0','0','171','160','0','0','1')");

		db.execSQL("insert into "+TABLE_FOOD+"(id,name,all_well,seven_well,five_well,three_well,all_well_f,seven_well_f,five_well_f,three_well_f,selectindex) values ('5','鸡肉' ,'74','0','0','0' ,'165','0','0','0','1')");
		db.execSQL("insert into "+TABLE_FOOD+"(id,name,all_well,seven_well,five_well,three_well,all_well_f,seven_well_f,five_well_f,three_well_f,selectindex) values ('6','火鸡' ,'74','0','0','0' ,'165','0','0','0','1')");
		db.execSQL("insert into "+TABLE_FOOD+"(id,name,all_well,seven_well,five_well,three_well,all_well_f,seven_well_f,five_well_f,three_well_f,selectindex) values ('7','鱼' ,'63','0','0','0' ,'145','0','0','0','1')");
		db.execSQL("insert into "+TABLE_FOOD+"(id,name,all_well,seven_well,five_well,three_well,all_well_f,seven_well_f,five_well_f,three_well_f,selectindex) values ('8','汉堡' ,'71','0','0','0' ,'160','0','0','0','1')");
	
		


	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Only the exact 1 to 2 step is handled; any other version pair leaves the schema as it
		// is.
		if (oldVersion==1&&newVersion==2){
			uprade1To2(db,oldVersion,newVersion);
		}

		
	}

	/**
	 * SQLite's ALTER TABLE adds one column per statement, hence four calls; existing rows get null
	 * in each new column.
	 */
	private void uprade1To2(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("ALTER TABLE "+TABLE_FOOD+" ADD COLUMN all_text TEXT");
		db.execSQL("ALTER TABLE "+TABLE_FOOD+" ADD COLUMN seven_text TEXT");
		db.execSQL("ALTER TABLE "+TABLE_FOOD+" ADD COLUMN five_text TEXT");
		db.execSQL("ALTER TABLE "+TABLE_FOOD+" ADD COLUMN three_text TEXT");
	}


}
