/*
 * Reads and writes the user table through the shared BaseDBHelper.database, so
 * BaseDBHelper.openDatabase has to run first. setUserInfo adds a row, getUserInfo reads it back
 * with its generated id, and updateUserInfo changes the row with that id.
 */
package com.garrovik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garrovik.TO.UserTO;

public class LoginHelper extends BaseDBHelper {
	
	public static UserTO getUserInfo(){
		
		final Cursor userInfoCursor = database.query(
				DBCreation.USER_TABLE_NAME, 
				null, null, null, null, null, null );

		UserTO userInfoTo =new UserTO();
		// Each row overwrites the same object, so with several rows the last one read is returned.
		while(userInfoCursor.moveToNext())
	    {
			userInfoTo.setUserID(userInfoCursor.getInt(userInfoCursor.getColumnIndex(DBCreation.USER_ID)));
			userInfoTo.setPassword(userInfoCursor.getString(userInfoCursor.getColumnIndex(DBCreation.USER_PASSWORD)));
			userInfoTo.setPin(userInfoCursor.getString(userInfoCursor.getColumnIndex(DBCreation.USER_RECOVERY_PIN)));
			
	    }
		 
		 // An empty table gives null rather than a blank UserTO.
		 if(userInfoCursor.getCount()==0)
				userInfoTo=null;
			
		userInfoCursor.close();
		return userInfoTo;

	}
	
	public static void setUserInfo(UserTO userInfo){
		
		ContentValues value = new ContentValues();
		value.put(DBCreation.USER_PASSWORD, userInfo.getPassword());
		value.put(DBCreation.USER_RECOVERY_PIN, userInfo.getPin());
		database.insert(DBCreation.USER_TABLE_NAME, null, value);

	}
	public static void updateUserInfo (UserTO value){
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(DBCreation.USER_PASSWORD, value.getPassword());
		contentValues.put(DBCreation.USER_RECOVERY_PIN, value.getPin());
	
		String whereClause = DBCreation.USER_ID + " = ?";
		// The id has to be set, as getUserInfo does, because toString is called on it.
		String[] whereArgs = { value.getUserID().toString() };
		database.update(DBCreation.USER_TABLE_NAME, contentValues, whereClause, whereArgs);

	}

	public static void deleteAllUsers(){
		
		database.delete( DBCreation.USER_TABLE_NAME, null, null ); 

	}
}
