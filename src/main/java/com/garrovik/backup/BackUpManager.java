/*
 * Copies the app's SQLite database file between the internal data directory and a VasooliManager
 * Backup folder on external storage. exportDB writes the backup, and importDB overwrites the live
 * file with it. Both methods rebuild the database path into the shared static fields from the
 * package-name string resource. Each reports success, an unmounted card or any exception text
 * through a long Toast. Export and import pick the same folder for a given API level, so a restore
 * reads the file that an export wrote on that device.
 */
package com.garrovik.backup;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.garrovik.db.DBCreation;
import com.garrovik.vasooliManager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class BackUpManager {


private static String folderName 		= "VasooliManager Backup";
private static String currentDBPath		=null;private static String packageName	=null;

public static void exportDB(Context context)
{
	
	// A null context makes exportDB return without doing anything, since both the toasts and the
	// resources need it.
	if(context!=null)
	{
		
		
		packageName			= context.getResources().getString(R.string.App_Package_Name);
		// This path is joined later to Environment.getDataDirectory(), so with package name p the
		// file read is the data directory followed by //data//p//databases//vasooliManager.db.
		currentDBPath		=   "//data//"+packageName+"//" + "databases" + "//"+ DBCreation.DATABASE_NAME;
		
		
		
		try {
			String state = Environment.getExternalStorageState();
			
		if (Environment.MEDIA_MOUNTED.equals(state)) {
				
			File sd, backUpLocation;
			
			// From API 8 the folder is a public external directory with that name; older systems
			// use a folder of that name at the storage root.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {			
				sd = Environment.getExternalStoragePublicDirectory(folderName);
				sd.mkdirs();
				backUpLocation=new File(sd.toString());
			} else {
				sd = Environment.getExternalStorageDirectory();
				backUpLocation=new File(sd.toString()+"/"+folderName);				
			}
				backUpLocation.mkdir();
				File data = Environment.getDataDirectory();
					
				String backuDBpath = "/" + DBCreation.DATABASE_NAME;
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(backUpLocation.toString(), backuDBpath);
				try (FileChannel src = new FileInputStream(currentDB).getChannel();
					 FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
					// Copies src.size() bytes from position 0; FileOutputStream has already
					// truncated any earlier backup of the same name.
					dst.transferFrom(src, 0, src.size());
				}
				String message=context.getString(R.string.BackupManager_Message_DataBackup)+backupDB.toString();
				Toast.makeText(context,message,Toast.LENGTH_LONG).show();
			
			}
		
		else
		{
			
			String message=context.getString(R.string.BackupManager_Message_Unmount_Storage);
			Toast.makeText(context,message,Toast.LENGTH_LONG).show();
		}
    }
		catch (Exception e) {
			
			String message=e.toString();
			Toast.makeText(context,message,Toast.LENGTH_LONG).show();}
}
}
public static void importDB(Context context)
{

 try {
	 // The database path is otherwise only known after an export
	 packageName			= context.getResources().getString(R.string.App_Package_Name);
	 currentDBPath		=   "//data//"+packageName+"//" + "databases" + "//"+ DBCreation.DATABASE_NAME;
	 String state = Environment.getExternalStorageState();
	 if(Environment.MEDIA_MOUNTED.equals(state))
	 {
		 File sd;String  backupDBPath ;
		 
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {		
			 sd=Environment.getExternalStoragePublicDirectory(folderName);
				backupDBPath="/"+DBCreation.DATABASE_NAME;
			}
			else
			{
				sd=Environment.getExternalStorageDirectory();
				backupDBPath="/"+folderName+"/"+DBCreation.DATABASE_NAME;
				
			}
				File data= Environment.getDataDirectory();
				File currentDB = new File(data, currentDBPath);
				File backupDB=null;try{ backupDB = new File(sd, backupDBPath);}catch(Exception e){}
				 if(backupDB.exists())
				 {
					// Opening the output stream truncates the live database file, then
					// transferFrom writes the backup's whole size into it from position 0.
					try (FileChannel currentDBFileChannel = new FileOutputStream(currentDB).getChannel();
						 FileChannel backUpDBFileChannel = new FileInputStream(backupDB).getChannel()) {
						currentDBFileChannel.transferFrom(backUpDBFileChannel, 0, backUpDBFileChannel.size());
					}
					Toast.makeText(context,context.getString(R.string.BackupManager_Message_Data_Restore_Successful),Toast.LENGTH_LONG).show();
			  }
				 else {
					 Toast.makeText(context,context.getString(R.string.BackupManager_Message_Data_No_Backup),Toast.LENGTH_LONG).show();	
				  }
	 }
	 else
	 {
		 
		 Toast.makeText(context,context.getString(R.string.BackupManager_Message_Unmount_Storage),Toast.LENGTH_LONG).show();	
	 }
 }catch(Exception e)
 {
	 	String message=e.toString();
		Toast.makeText(context,message,Toast.LENGTH_LONG).show();
 }
 
}

}
