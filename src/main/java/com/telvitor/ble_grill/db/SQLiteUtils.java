/*
 * Maps rows of the food table to and from FoodInfo objects. The constructor opens one writable
 * handle and keeps it in mdb. Each method reopens that handle if an earlier call closed it, runs
 * one statement and closes it again, so methods can be called in any order on the same instance.
 * query returns a full FoodInfo, querySelectIndex returns only selectindex, and queryAllName
 * returns an "id:name" list. update, updateselect and updateRow write edits and selections back.
 */
package com.telvitor.ble_grill.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_grill.info.FoodInfo;

import java.util.ArrayList;
import java.util.List;

/** 
 * 将表(food_tem_time)中的数据对照转换到 FoodInfo 中
 */

public class SQLiteUtils { 
	Context context;
	MyHelper mHelper;
	/**
	 * Shared by every method; closed at the end of each call and reopened at the start of the
	 * next.
	 */
	SQLiteDatabase mdb;
	/**
	 * Holds only the cursor of the most recent query; each query closes it before returning.
	 */
	Cursor mCursor;

	private static final String TAG = "SQLiteUtils";  
	
	public SQLiteUtils(Context context) {
		this.context=context;
		mHelper=new MyHelper(context);
		// Opening here runs MyHelper.onCreate or onUpgrade when the file is new or still at
		// version 1.
		mdb = mHelper.getWritableDatabase();
	}

	
	/**
	 * Overwrites the twelve value and text columns of the row whose id equals foodInfo.getId();
	 * name and selectindex are left as they are. Returns false when no row has that id.
	 */
	public boolean update(FoodInfo foodInfo) {
		Log.e(TAG,"---数据库 update 单个食物 --- ");
		if(!mdb.isOpen()){
			mdb = mHelper.getWritableDatabase();
		}
		ContentValues values = new ContentValues();

		values.put("all_text", foodInfo.getAll_text());
		values.put("seven_text", foodInfo.getSeven_text());
		values.put("five_text", foodInfo.getFive_text());
		values.put("three_text", foodInfo.getThree_text());

		values.put("all_well", foodInfo.getAll_well());
		values.put("seven_well", foodInfo.getSeven_well());
		values.put("five_well", foodInfo.getFive_well());
		values.put("three_well", foodInfo.getThree_well());

		values.put("all_well_f", foodInfo.getAll_well_f());
		values.put("seven_well_f", foodInfo.getSeven_well_f());
		values.put("five_well_f", foodInfo.getFive_well_f());
		values.put("three_well_f", foodInfo.getThree_well_f());
		
		String whereClause = "id=?";
		String[] whereArgs = { foodInfo.getId() + "" };
		int count = mdb.update(MyHelper.TABLE_FOOD, values, whereClause, whereArgs);
		mdb.close();
		return (count > 0);
	}

	/**
	 * Stores selectIndex on the food whose id is index; querySelectIndex reads it back and
	 * updateRow resets it to 1 on every row.
	 */
	public boolean updateselect(int index,int selectIndex){
		Log.e(TAG,"---数据库 update 更新选中食物成熟度 --- ");
		if(!mdb.isOpen()){
			mdb = mHelper.getWritableDatabase();
		}
		ContentValues values = new ContentValues();
		values.put("selectindex", selectIndex);
		String whereClause = "id=?";
		String[] whereArgs = { index + "" };
		int count = mdb.update(MyHelper.TABLE_FOOD, values, whereClause, whereArgs);
		mdb.close();
		return (count > 0);
	}
	
	/**
	 * Adds a food with fixed starting values: 100 in the four plain columns, 212 in the four _f
	 * columns and selectindex 1. id is omitted, so SQLite assigns the next rowid. Returns false if
	 * execSQL throws.
	 */
	public boolean insert(String name) {
		Log.e(TAG,"---数据库 insert 食物 --- ");
		boolean isAddSucess = false;
		if(!mdb.isOpen()){
			mdb = mHelper.getWritableDatabase(); 
		}
		String sql = "insert into "+MyHelper.TABLE_FOOD+"(name,all_well,seven_well,five_well,three_well,all_well_f,seven_well_f,five_well_f,three_well_f,selectindex) values (?"
				+ " ,'100','100','100','100','212','212','212','212','1')";
		try {
			// The name is bound as a parameter, not concatenated, so a quote inside it does not
			// break the statement.
			mdb.execSQL(sql, new Object[] { name });
			isAddSucess=true;
			mdb.close();
		} catch (Exception e) {
			isAddSucess=false;
		}finally{
			mdb.close();  
		}
		return isAddSucess;

	}

	/**
	 * Returns true only if a row with that id existed and was removed.
	 */
	public boolean delete(int id) {
		Log.e(TAG,"---数据库 delete 食物 --- ");
		if(!mdb.isOpen()){
			mdb = mHelper.getWritableDatabase();
		}
		int count = mdb.delete(MyHelper.TABLE_FOOD, "id=?", new String[] { id + "" });
		boolean isDelSuc = count > 0;
		mdb.close();
		return isDelSuc;
	}


	/** 
	 * @Name: query
	 * @Description:查询指定 id 的食物数据库信息 */

	public FoodInfo query(int id) {
		// Returns null when no row matches; otherwise every column is copied, and the *_text
		// fields can be null, as they are for the seeded rows.
		Log.e(TAG,"---数据库 query 查询单个食物 --- ");
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase(); 
		}
		FoodInfo foodInfo=null;
		// The pattern is a bare number with no wildcards, so "id like ?" matches only the row
		// whose id reads as that number.
		mCursor=mdb.query(MyHelper.TABLE_FOOD, new String[] { "id", "name", "all_text", "seven_text", "five_text",  "three_text","all_well", "seven_well", "five_well", "three_well", "all_well_f", "seven_well_f", "five_well_f", "three_well_f","selectindex" }, "id like ? ", new String[] { id + "" },
				null, null, null);
		if (mCursor.moveToFirst()) {
			foodInfo=new FoodInfo();

			foodInfo.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
			foodInfo.setName(mCursor.getString(mCursor.getColumnIndex("name")));

			foodInfo.setAll_text(mCursor.getString(mCursor.getColumnIndex("all_text")));
			foodInfo.setSeven_text(mCursor.getString(mCursor.getColumnIndex("seven_text")));
			foodInfo.setFive_text(mCursor.getString(mCursor.getColumnIndex("five_text")));
			foodInfo.setThree_text(mCursor.getString(mCursor.getColumnIndex("three_text")));

			foodInfo.setAll_well(mCursor.getInt(mCursor.getColumnIndex("all_well")));
			foodInfo.setSeven_well(mCursor.getInt(mCursor.getColumnIndex("seven_well")));
			foodInfo.setFive_well(mCursor.getInt(mCursor.getColumnIndex("five_well")));
			foodInfo.setThree_well(mCursor.getInt(mCursor.getColumnIndex("three_well")));
			
			foodInfo.setAll_well_f(mCursor.getInt(mCursor.getColumnIndex("all_well_f")));
			foodInfo.setSeven_well_f(mCursor.getInt(mCursor.getColumnIndex("seven_well_f")));
			foodInfo.setFive_well_f(mCursor.getInt(mCursor.getColumnIndex("five_well_f")));
			foodInfo.setThree_well_f(mCursor.getInt(mCursor.getColumnIndex("three_well_f")));
			
			foodInfo.setSelectIndex(mCursor.getInt(mCursor.getColumnIndex("selectindex")));
		}
		mdb.close();
        mCursor.close();
		return foodInfo;
	}
	
	/**
	 * Falls back to 1 when no row has the id, the same value the seed rows and insert start with.
	 */
	public int querySelectIndex(int id) {
		Log.e(TAG,"---数据库 query 查询单个被选中的成熟程度--- ");
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();
		}
		mCursor = mdb.query(MyHelper.TABLE_FOOD,
				new String[] { "id", "name", "all_well", "seven_well", "five_well", "three_well", "all_well_f", "seven_well_f", "five_well_f", "three_well_f","selectindex" }, "id like ? ", new String[] { id + "" },
				null, null, null);
		if (mCursor.moveToFirst()) {
			int selectIndex=mCursor.getInt(mCursor.getColumnIndex("selectindex"));
			mCursor.close();
			mdb.close();
			return selectIndex;
		}
		mCursor.close();
		mdb.close();
		return 1;
	}

	/**
	 * Each entry has the form id, colon, name, e.g. "3:" followed by the food name. Returns null
	 * rather than an empty list when the table has no rows, so callers must check for null.
	 */
	public List<String> queryAllName(){
		Log.e(TAG,"---数据库 query 查询所有食物--- ");
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();
		}
		List<String> namelist=new ArrayList<String>();
		String sql = "SELECT  * FROM " + MyHelper.TABLE_FOOD;
		mCursor = mdb.rawQuery(sql, null);
		while (mCursor.moveToNext()) {
			namelist.add(mCursor.getInt(mCursor.getColumnIndex("id"))+":"+mCursor.getString(mCursor.getColumnIndex("name")));
		}
		mCursor.close();
		mdb.close();
		if(namelist.size()>0){
			return namelist;
		}
		return null;
	}


	/**
	 * Sets selectindex to 1 on every food row; returns false only when execSQL throws.
	 */
	public boolean updateRow(){  
		if(!mdb.isOpen()){
			mdb = mHelper.getWritableDatabase();
		}
		String sql="update "+MyHelper.TABLE_FOOD+" set selectindex=1";  
		try {
			mdb.execSQL(sql);
			mdb.close();
		} catch (Exception e) {
			return false;
		}
		finally{
			mdb.close();
		}  
		return  true;  
	}  

	public void close() {
	}  
}
