/*
 * Defines the app's SQLite schema as table and column name constants and supplies one process-wide
 * SQLiteOpenHelper at version 5. onCreate builds the customer, DailyEntry, owner, facebookpost and
 * user tables. onUpgrade moves databases from version 3 or earlier to the current layout: it
 * rebuilds the customer and DailyEntry tables with sync and deleted flags, empties the user table
 * and adds the owner table. Helper classes reach the database through getInstance and use the
 * constants to name columns in queries.
 */
package com.garrovik.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrovik.sync.helpers.SyncHelper;

public class DBCreation  extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "vasooliManager.db";
	/**
	 * Raising this makes onUpgrade run with the stored old version. Only old versions up to 3
	 * change anything there, so an upgrade from 4 leaves the schema as it was.
	 */
	private static final int DATABASE_VERSION = 5;
	private static DBCreation instance;
	
	//FaceBookPost Table 
	public static final String FACEBOOK_POST_TABLE_NAME 	= "facebookpost"; 
	
	public static final String FACEBOOK_POST_ID 				= "_id";
	public static final String FACEBOOK_POST_ID_VALUE		 	= "facebookPostIdValue";
	

	
	// CustomerTable
	public static final String CUSTOMER_TABLE_NAME 	= "customer"; 
	public static final String CUSTOMER_ID 				= "_id";
	public static final String CUSTOMER_COMPANY_NAME 		= "companyName";
	public static final String CUSTOMER_PHNO 				= "phno";
	public static final String CUSTOMER_DESCRIPTION 		= "description";
	public static final String CUSTOMER_AREA 		        = "area";
	public static final String CUSTOMER_AMOUNT 		= "amount";
	public static final String CUSTOMER_SYNC 		= "isSynced";
	public static final String CUSTOMER_DELETED 		= "isDeleted";
	

	// TransactionTable
	public static final String TRANSACTION_TABLE_NAME 	= "DailyEntry";
	public static final String TRANSACTION_ID			= "_id";
	public static final String TRANSACTION_CUSTOMER_ID	= "customerId";
	public static final String TRANSACTION_DBCR			= "dbcr";
	public static final String TRANSACTION_AMOUNT_RECEIVED = "amountReceived";
	public static final String TRANSACTION_DATE			= "date";
	public static final String TRANSACTION_DATEFORNOTIFICATION	= "dateForNotification";
	public static final String TRANSACTION_REASON		= "reason";
	public static final String TRANSACTION_SYNC 		= "isSynced";
	public static final String TRANSACTION_DELETED 		= "isDeleted";

	//USER TABLE
	
	public static final String USER_TABLE_NAME		="user";
	
	public static final String USER_ID 				= "_id";
	public static final String USER_PASSWORD 		= "password";
	public static final String USER_RECOVERY_PIN 	= "pin";
	
	//OWNER TABLE
		
	public static final String OWNER_TABLE_NAME		="owner";
	
	public static final String OWNER_ID 				= "_id";
	public static final String OWNER_NAME 			= "ownerName";
	public static final String OWNER_PHNO 			= "phNo";
	public static final String OWNER_SERVER_ID      = "serverId";


	/**
	 * SQLite gives the declared type String numeric affinity, so amount and area text that looks
	 * like a number is stored as a number.
	 */
	private final String createCustomerTableQuery = 
		"CREATE TABLE "
			+CUSTOMER_TABLE_NAME
			+"( "
			+CUSTOMER_ID +" INTEGER PRIMARY KEY autoincrement, "
			+CUSTOMER_COMPANY_NAME +" TEXT NOT NULL, "
			+CUSTOMER_PHNO+" TEXT, "
			+CUSTOMER_DESCRIPTION+" TEXT, "
			+CUSTOMER_AMOUNT+" String, "
			+CUSTOMER_AREA+" String, "
			+CUSTOMER_SYNC+" INTEGER, "
			+CUSTOMER_DELETED+" INTEGER "
			+")" ;

		private final String createTransactionTableQuery = 
			"CREATE TABLE "
				+TRANSACTION_TABLE_NAME
				+"( "
				+TRANSACTION_ID +" INTEGER PRIMARY KEY autoincrement, "
				+TRANSACTION_CUSTOMER_ID +" INTEGER, "
				+TRANSACTION_DBCR +" INTEGER, "
				+TRANSACTION_AMOUNT_RECEIVED+" String, "
				+TRANSACTION_DATE+" TEXT, "
				+TRANSACTION_REASON+" TEXT, "
				+TRANSACTION_DATEFORNOTIFICATION+" TEXT, "
				+TRANSACTION_SYNC+" INTEGER, "
				+TRANSACTION_DELETED+" INTEGER, "
				+"FOREIGN KEY ("+TRANSACTION_CUSTOMER_ID+")"+" REFERENCES "+CUSTOMER_TABLE_NAME+" ("+CUSTOMER_ID+")"
				+")" ;

		private final String createOwnerTableQuery = 
				"CREATE TABLE "
					+OWNER_TABLE_NAME
					+"( "
					+OWNER_ID +" INTEGER PRIMARY KEY autoincrement, "
					+OWNER_NAME +" TEXT NOT NULL, "
					+OWNER_SERVER_ID+" TEXT NOT NULL, "
					+OWNER_PHNO+" TEXT "
					+")" ;

	
				
	/**
	 * Double-checked locking creates the helper once. The Context passed on that first call is the
	 * one kept, and later contexts are ignored.
	 */
	public static DBCreation getInstance(Context context)
	{
		if(instance==null)
		{
			synchronized (DBCreation.class) {
				if(instance==null)
				{
					instance = new DBCreation(context);
				}
				
			}
		}
		return instance;
	}
	private DBCreation(Context context)
	{
		super(context, DATABASE_NAME, null , DATABASE_VERSION);
	}

	/**
	 * Tables are created one by one on a brand-new database. The owner query matches the one
	 * onUpgrade uses, so both paths end with the same owner layout.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
				db.execSQL(createCustomerTableQuery);
				db.execSQL(createTransactionTableQuery);
				db.execSQL(createOwnerTableQuery);
				
				db.execSQL( "CREATE TABLE "
						+FACEBOOK_POST_TABLE_NAME
						+"( "
						+FACEBOOK_POST_ID +" INTEGER PRIMARY KEY autoincrement, "
						+FACEBOOK_POST_ID_VALUE +" TEXT NOT NULL"
						+" )" );
				
				db.execSQL("CREATE TABLE "
						+USER_TABLE_NAME
						+"( "
						+USER_ID +" INTEGER PRIMARY KEY autoincrement, "
						+USER_PASSWORD +" String, "
						+USER_RECOVERY_PIN +" String"
						+" )" );
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		// All steps below run once, in order, for any old version up to 3. Each table is renamed
		// to temp, recreated, refilled, and temp is dropped before the next table reuses that
		// name.
		if(oldVersion<=3)
		{
			
			String alter_query1="alter table "+CUSTOMER_TABLE_NAME+ " RENAME TO temp";
			String alter_query2 =
					"CREATE TABLE "
						+CUSTOMER_TABLE_NAME
						+"( "
						+CUSTOMER_ID +" INTEGER PRIMARY KEY autoincrement, "
						+CUSTOMER_COMPANY_NAME +" TEXT NOT NULL, "
						+CUSTOMER_PHNO+" TEXT, "
						+CUSTOMER_DESCRIPTION+" TEXT, "
						+CUSTOMER_AMOUNT+" String, "
						+CUSTOMER_AREA+" String, "
						+CUSTOMER_SYNC+" INTEGER, "
						+CUSTOMER_DELETED+" INTEGER "
						+")" ;

			// select *,0,1 appends two values to every old row, so the old customer table must
			// have exactly the six leading columns in this order. A row (5,'A',ph,desc,amt,area)
			// becomes (5,'A',ph,desc,amt,area,0,1).
			String alter_query3=
					"insert into " 
						+CUSTOMER_TABLE_NAME+" select *,0,1  from temp";
				
			// The two updates overwrite the placeholder 0 and 1 with the ordinals of
			// SyncHelper.SyncStatus.UNSYNC and TransactionHelper.IsDeleted.NO, so migrated rows
			// follow those enums' order.
			String alter_query4="Update "+CUSTOMER_TABLE_NAME+" set "+CUSTOMER_SYNC+"="+SyncHelper.SyncStatus.UNSYNC.ordinal();
			
			String alter_query5="Update "+CUSTOMER_TABLE_NAME+" set "+CUSTOMER_DELETED+"="+TransactionHelper.IsDeleted.NO.ordinal();
			
			// Dropping temp frees the name for the DailyEntry rebuild below.
			String alter_query6="DROP TABLE temp";
			db.execSQL(alter_query1);
			db.execSQL(alter_query2);
			db.execSQL(alter_query3);
			db.execSQL(alter_query4);
			db.execSQL(alter_query5);
			db.execSQL(alter_query6);
			
			
			alter_query1="alter table "+TRANSACTION_TABLE_NAME+ " RENAME TO temp";
			
			 alter_query2 = "CREATE TABLE "
				+TRANSACTION_TABLE_NAME
				+"( "
				+TRANSACTION_ID +" INTEGER PRIMARY KEY autoincrement, "
				+TRANSACTION_CUSTOMER_ID +" INTEGER, "
				+TRANSACTION_DBCR +" INTEGER, "
				+TRANSACTION_AMOUNT_RECEIVED+" String, "
				+TRANSACTION_DATE+" TEXT, "
				+TRANSACTION_REASON+" TEXT, "
				+TRANSACTION_DATEFORNOTIFICATION+" TEXT, "
				+TRANSACTION_SYNC+" INTEGER, "
				+TRANSACTION_DELETED+" INTEGER, "
				+"FOREIGN KEY ("+TRANSACTION_CUSTOMER_ID+")"+" REFERENCES "+CUSTOMER_TABLE_NAME+" ("+CUSTOMER_ID+")"
				+")" ;
			
			 // Here the old DailyEntry table must hold the first seven columns in this order, up
			 // to dateForNotification, for the two appended values to land in the sync and deleted
			 // columns.
			 alter_query3= "insert into " 
				+TRANSACTION_TABLE_NAME+ " select *,0,1 from temp";
			
			 alter_query4="Update "+TRANSACTION_TABLE_NAME+" set "+TRANSACTION_SYNC+"="+SyncHelper.SyncStatus.UNSYNC.ordinal();

			 alter_query5="Update "+TRANSACTION_TABLE_NAME+" set "+TRANSACTION_DELETED+"="+TransactionHelper.IsDeleted.NO.ordinal();

			 alter_query6="DROP TABLE temp";
			
			db.execSQL(alter_query1);
			db.execSQL(alter_query2);
			db.execSQL(alter_query3);
			db.execSQL(alter_query4);
			db.execSQL(alter_query5);
			db.execSQL(alter_query6);
			
			//User Table Changes
			
			db.delete("user", null, null);

			
			//User Table Changes
			
			db.delete("user", null, null);
			// Fresh installs get this table from onCreate and upgraded databases get it here. Its
			// NOT NULL name and server id columns mean every insert must supply both.
			db.execSQL("CREATE TABLE "
					+OWNER_TABLE_NAME
					+"( "
					+OWNER_ID +" INTEGER PRIMARY KEY autoincrement, "
					+OWNER_NAME +" TEXT NOT NULL, "
					+OWNER_SERVER_ID+" TEXT NOT NULL, "
					+OWNER_PHNO+" TEXT "
					+")" );
			
			

		}
		
				
	}
}
