/*
 * Stores and reads temperature readings for two curves, one in TABLE_TEM and one in TABLE_TEM2,
 * with readings grouped by a caller-supplied flag. Methods with no suffix work on TABLE_TEM,
 * methods ending in 2 work on TABLE_TEM2, and delete clears both. As in SQLiteUtils, a call
 * reopens the handle in mdb if it is closed and closes it before returning. mCursor keeps only the
 * latest query's cursor. Readers return TemInfo objects holding tem1 and tem1_f, or a single value
 * chosen by the unit string.
 */
package com.telvitor.ble_grill.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvitor.ble_grill.info.TemInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 温度曲线信息表的读写
 */

public class TemUtils { 
	Context context;
	MyHelper mHelper;
	/**
	 * Shared handle; each method closes it and the next method reopens it through mHelper.
	 */
	SQLiteDatabase mdb;
	Cursor mCursor;

	private static final String TAG = "TemUtils";  

	public TemUtils(Context context) {
		this.context=context;
		mHelper=new MyHelper(context);
		// mdb is always null here, so the constructor always opens a handle.
		if(mdb==null||!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();
		}
	}


	/**
	 * Appends one row to TABLE_TEM under flag; tem1 and temf are ints written into the SQL text,
	 * while flag is bound. Returns false if execSQL throws.
	 */
	public boolean insert(int tem1,int temf,String flag) {
		Log.e(TAG,"--数据库  insert [" + MyHelper.TABLE_TEM + "] 温度---> tem1:"+tem1+",temf:"+temf+",flag:"+flag);
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();
		}
		boolean isAddSucess = false;
		String sql = "insert into "+MyHelper.TABLE_TEM+"(flag,tem1,tem1_f) values (?"
				+ " ,'" + tem1 + "' ,'" + temf + "')";
		try {
			mdb.execSQL(sql, new Object[] { flag });
			isAddSucess=true;
			mdb.close();
		} catch (Exception e) {
			isAddSucess=false;
		}finally{
			mdb.close();  
		}
		return isAddSucess;
	}

	/*
	 * 删除两张温度表中的所有内容
	 */
	public boolean delete() {
		Log.e(TAG,"--数据库 删除所有 ->" + "["+MyHelper.TABLE_TEM+","+MyHelper.TABLE_TEM2);
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();
		}
		int deleted1 =  mdb.delete(MyHelper.TABLE_TEM, null,null);
		int deleted2 =   mdb.delete(MyHelper.TABLE_TEM2, null,null);
		boolean isDelSuc ;
		// True only when both tables lost at least one row. If TABLE_TEM has five rows and
		// TABLE_TEM2 none, all five are still deleted but the result is false.
		if(deleted1>0&&deleted2>0){
			isDelSuc=true;
			mdb.close();
		}else{
			isDelSuc=false;
			mdb.close();
		}
		return isDelSuc;
	}

	//按 flag 删除
	public boolean deleteFlag1( String flag) {
		Log.e(TAG,"--数据库 ["+MyHelper.TABLE_TEM+"] 删除部分 ->flag:" + flag);
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();
		}
		// Removes only TABLE_TEM rows whose flag matches exactly; returns false when none matched.
		int count = mdb.delete(MyHelper.TABLE_TEM, "flag = ?", new String[] { flag });
		boolean isDelSuc;
		if(count > 0){
			isDelSuc=true;
			mdb.close();
		}else{
			isDelSuc=false;
			mdb.close();
		}
		return isDelSuc;
	}


	public List<TemInfo> query(String flag) {
		// Returns every TABLE_TEM row for flag as a TemInfo in the order the query yields them.
		// Returns null, not an empty list, when there are none.
		Log.e(TAG,"--数据库 ["+MyHelper.TABLE_TEM+"] 查询所有 ->flag:" + flag);
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();         
		}
		String sql = "SELECT  * FROM " + MyHelper.TABLE_TEM + " where flag = ?";
		mCursor = mdb.rawQuery(sql, new String[] { flag });
		List<TemInfo> temList=new ArrayList<TemInfo>();
		while (mCursor.moveToNext()) {
			TemInfo temInfo=new TemInfo();
			temInfo.setTem1(mCursor.getInt(mCursor.getColumnIndex("tem1")));
			temInfo.setTemf(mCursor.getInt(mCursor.getColumnIndex("tem1_f")));
			temList.add(temInfo);
		}
		mCursor.close();
		mdb.close();
		if(temList.size()>0){
			return  temList;
		}
		return null;
	}

	public TemInfo queryLast(String flag) {
		// Takes the last row the cursor yields for flag. The query has no ORDER BY, so "last"
		// follows the row order SQLite returns. Returns null when the flag has no rows.
		Log.e(TAG,"--数据库 ["+MyHelper.TABLE_TEM+"] 查询最后一条 ->flag:" + flag);
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();         
		}
		String sql = "SELECT  * FROM " + MyHelper.TABLE_TEM + " where flag = ?";
		mCursor = mdb.rawQuery(sql, new String[] { flag });

		if(mCursor.moveToLast()){
			TemInfo temInfo=new TemInfo();
			temInfo.setTem1(mCursor.getInt(mCursor.getColumnIndex("tem1")));
			temInfo.setTemf(mCursor.getInt(mCursor.getColumnIndex("tem1_f")));
			mCursor.close();
			mdb.close();
			return temInfo;
		}
		mCursor.close();
		mdb.close();
		return null;
	}

	/**
	 * A row replaces the current best only when its tem1 is strictly greater, so on equal maxima
	 * the first row's tem1_f is kept; e.g. tem1 30, 45, 45 yields the first 45. If no row beats
	 * the starting value of temInfo, that value is returned. unit must not be null.
	 */
	public int queryMaxTem1(String flag,String unit) {
		Log.e(TAG,"--数据库 ["+MyHelper.TABLE_TEM+"] 取出温度的最大值 ->flag:" + flag);
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();         
		}
		String sql = "SELECT  * FROM " + MyHelper.TABLE_TEM + " where flag = ?";
		mCursor = mdb.rawQuery(sql, new String[] { flag });
		TemInfo temInfo=new TemInfo();
		while (mCursor.moveToNext()) {
			if(mCursor.getInt(mCursor.getColumnIndex("tem1"))>temInfo.getTem1()){
				temInfo.setTem1(mCursor.getInt(mCursor.getColumnIndex("tem1")));
				temInfo.setTemf(mCursor.getInt(mCursor.getColumnIndex("tem1_f")));        
			}
		}
		mCursor.close();
		mdb.close();   
		// Any unit other than "℃" returns the tem1_f value stored in the same row as the winning
		// tem1.
		if(unit.equals("℃")){
			return temInfo.getTem1();
		}
		return temInfo.getTemf();
	}

	public int queryMinTem1(String flag, String unit) {
		// A running tem1 of 0 counts as no value yet, so the next row always replaces it. For tem1
		// values 0, 20, 15 the steps give 0, then 20, then 15, and the result is 15. A flag with
		// no rows returns the starting tem1 or temf of a new TemInfo.
		Log.e(TAG,"--数据库 ["+MyHelper.TABLE_TEM+"] 取出温度的最小值 ->flag:" + flag);
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();         
		}
		String sql = "SELECT  * FROM " + MyHelper.TABLE_TEM + " where flag = ?";
		mCursor = mdb.rawQuery(sql, new String[] { flag });
		TemInfo temInfo=new TemInfo();
		while (mCursor.moveToNext()) {

			if(temInfo.getTem1()==0||temInfo.getTem1()>mCursor.getInt(mCursor.getColumnIndex("tem1"))){
				temInfo.setTem1(mCursor.getInt(mCursor.getColumnIndex("tem1")));
				temInfo.setTemf(mCursor.getInt(mCursor.getColumnIndex("tem1_f")));        
			}
		}
		mCursor.close();
		mdb.close();   
		if(unit.equals("℃")){
			return temInfo.getTem1();
		}
		return temInfo.getTemf();
	}

	/**
	 * Same scan as queryMaxTem1 but over TABLE_TEM2: the strict comparison keeps the first of
	 * equal maxima, and tem1_f comes from that same row.
	 */
	public int queryMaxTem2(String flag,String unit) {
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();         
		}
		String sql = "SELECT  * FROM " + MyHelper.TABLE_TEM2 + " where flag = ?";
		mCursor = mdb.rawQuery(sql, new String[] { flag });
		TemInfo temInfo=new TemInfo();
		while (mCursor.moveToNext()) {

			if(mCursor.getInt(mCursor.getColumnIndex("tem1"))>temInfo.getTem1()){
				temInfo.setTem1(mCursor.getInt(mCursor.getColumnIndex("tem1")));
				temInfo.setTemf(mCursor.getInt(mCursor.getColumnIndex("tem1_f")));        
			}
		}
		mCursor.close();
		mdb.close();   
		if(unit.equals("℃")){
			return temInfo.getTem1();
		}
		return temInfo.getTemf();
	}

	/**
	 * Same zero-as-empty rule as queryMinTem1, applied to TABLE_TEM2 rows.
	 */
	public int queryMinTem2(String flag, String unit) {
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();         
		}
		String sql = "SELECT  * FROM " + MyHelper.TABLE_TEM2 + " where flag = ?";
		mCursor = mdb.rawQuery(sql, new String[] { flag });
		TemInfo temInfo=new TemInfo();
		while (mCursor.moveToNext()) {

			if(temInfo.getTem1()==0||temInfo.getTem1()>mCursor.getInt(mCursor.getColumnIndex("tem1"))){
				temInfo.setTem1(mCursor.getInt(mCursor.getColumnIndex("tem1")));
				temInfo.setTemf(mCursor.getInt(mCursor.getColumnIndex("tem1_f")));        
			}
		}
		mCursor.close();
		mdb.close();   
		if(unit.equals("℃")){
			return temInfo.getTem1();
		}
		return temInfo.getTemf();
	}


	/**
	 * TABLE_TEM2 counterpart of insert; note that flag comes first here but last in insert.
	 */
	public boolean insert2(String flag,int tem1, int temf) {
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();
		}
		boolean isAddSucess = false;
		String sql = "insert into "+MyHelper.TABLE_TEM2+"(flag,tem1,tem1_f) values (?"
				+ " ,'" + tem1 + "' ,'" + temf + "')";
		try {
			mdb.execSQL(sql, new Object[] { flag });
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
	 * TABLE_TEM2 counterpart of query; returns null when no row has this flag.
	 */
	public List<TemInfo> query2(String flag) {
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();         
		}
		String sql = "SELECT  * FROM " + MyHelper.TABLE_TEM2 + " where flag = ?";
		mCursor = mdb.rawQuery(sql, new String[] { flag });
		List<TemInfo> temList=new ArrayList<TemInfo>();
		while (mCursor.moveToNext()) {
			TemInfo temInfo=new TemInfo();
			temInfo.setTem1(mCursor.getInt(mCursor.getColumnIndex("tem1")));
			temInfo.setTemf(mCursor.getInt(mCursor.getColumnIndex("tem1_f")));
			temList.add(temInfo);
		}
		mdb.close();
		mCursor.close();
		if(temList.size()>0){
			return  temList;
		}
		return null;

	}

	/**
	 * TABLE_TEM2 counterpart of queryLast, with the same unordered notion of the last row.
	 */
	public TemInfo queryLast2(String flag) {
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();         
		}
		String sql = "SELECT  * FROM " + MyHelper.TABLE_TEM2 + " where flag = ?";
		mCursor = mdb.rawQuery(sql, new String[] { flag });

		if(mCursor.moveToLast()){
			TemInfo temInfo=new TemInfo();
			temInfo.setTem1(mCursor.getInt(mCursor.getColumnIndex("tem1")));
			temInfo.setTemf(mCursor.getInt(mCursor.getColumnIndex("tem1_f")));
			mCursor.close();
			mdb.close();
			return temInfo;
		}
		mCursor.close();
		mdb.close();
		return null;
	}

	/**
	 * Removes only TABLE_TEM2 rows for this flag; TABLE_TEM rows with the same flag stay, so
	 * clearing a flag from both curves needs deleteFlag1 as well.
	 */
	public boolean deleteFlag2( String flag) {
		if(!mdb.isOpen()){
			mdb = mHelper.getReadableDatabase();
		}
		int count = mdb.delete(MyHelper.TABLE_TEM2, "flag = ?", new String[] { flag });
		boolean isDelSuc;
		if(count > 0){
			isDelSuc=true;
			mdb.close();
		}else{
			isDelSuc=false;
			mdb.close();
		}
		return isDelSuc;
	}

	/**  
	 * @Name: close  
	 * @Desciption: 关闭资源 */  
	public void close() {
		// Closes any cursor still held in mCursor; the null check covers an instance on which no
		// query has run.
		if(mCursor!=null){
			mCursor.close();
			mCursor = null;
		}
		mdb.close();
	} 
}
