/*
 * Reads and writes the owner table through the shared BaseDBHelper.database and keeps the first
 * owner row in a static cache. getOwner fills that cache from getOwnerInfo on demand, and
 * updateUserInfo clears it. While the table is empty getOwnerInfo returns null, so each getOwner
 * call queries again.
 */
package com.garrovik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garrovik.TO.OwnerTO;

public class OwnerHelper extends BaseDBHelper {
	
	private static OwnerTO ownerTO;

	public static OwnerTO getOwnerInfo(){
		
		final Cursor userInfoCursor = database.query(
				DBCreation.OWNER_TABLE_NAME, 
				null, null, null, null, null, null );

		OwnerTO ownerInfoTO =new OwnerTO();
		// Only the first row is read; any further owner rows are ignored.
		if(userInfoCursor !=null && userInfoCursor.moveToFirst())
	    {
			ownerInfoTO.setId(userInfoCursor.getInt(userInfoCursor.getColumnIndex(DBCreation.OWNER_ID)));
			ownerInfoTO.setName(userInfoCursor.getString(userInfoCursor.getColumnIndex(DBCreation.OWNER_NAME)));
			ownerInfoTO.setPhNo(userInfoCursor.getString(userInfoCursor.getColumnIndex(DBCreation.OWNER_PHNO)));
			// The server id column is TEXT but is read with getInt, which converts the stored
			// value to an int.
			ownerInfoTO.setServerID(userInfoCursor.getInt(userInfoCursor.getColumnIndex(DBCreation.OWNER_SERVER_ID)));
			
	    }
		else{
		 	ownerInfoTO=null;
		}
				
		userInfoCursor.close();
		return ownerInfoTO;

	}
	
	public static void setOwnerInfo(OwnerTO ownerTO){
		
		ContentValues value = new ContentValues();
		value.put(DBCreation.OWNER_NAME, ownerTO.getName());
		value.put(DBCreation.OWNER_PHNO, ownerTO.getPhNo());
		value.put(DBCreation.OWNER_SERVER_ID, ownerTO.getServerID());
		database.insert(DBCreation.OWNER_TABLE_NAME, null, value);

	}
	/**
	 * Only the name and phone change; the server id stays as inserted.
	 */
	public static void updateUserInfo (OwnerTO value){
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(DBCreation.OWNER_NAME, value.getName());
		contentValues.put(DBCreation.OWNER_PHNO, value.getPhNo());
	
		String whereClause = DBCreation.OWNER_ID + " = ?";
		String[] whereArgs = { value.getId().toString() };
		database.update(DBCreation.OWNER_TABLE_NAME, contentValues, whereClause, whereArgs);
		// getOwner reads the row again, with the new name and phone.
		ownerTO = null;

	}
	
	public static OwnerTO getOwner(){
		
		if(ownerTO==null)
		{
			ownerTO = getOwnerInfo();
		}
		
		return ownerTO;
	}

}
