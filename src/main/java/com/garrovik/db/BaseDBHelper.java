/*
 * Shares one writable database among the helpers by counting opens. The first openDatabase opens
 * it through DBCreation, and the close that brings the count to zero closes it. Subclasses use the
 * static field in between.
 */
package com.garrovik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.atomic.AtomicInteger;

public class BaseDBHelper {
	public static SQLiteDatabase database;
	private static AtomicInteger openCounter = new AtomicInteger();
	
	public static synchronized SQLiteDatabase openDatabase(Context context)
	{
		if(openCounter.incrementAndGet()==1)
		{
			database = DBCreation.getInstance(context).getWritableDatabase();	
		}
		
		return database;
	}
	public static synchronized void closeDatabase()
	{
		if(database!=null && openCounter.decrementAndGet()==0)
		{
			database.close();
		}
	}
}
