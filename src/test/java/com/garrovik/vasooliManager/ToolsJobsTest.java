/*
 * Covers the app's tools outside sync: Excel export, database backup and restore, password and
 * recovery pin, language choice, menu links, two extra screens, upgrade of a version-3 database,
 * and direct calls on the data helpers. Data is built with customer, entry and owner from
 * AppTestBase. Screens are driven through Robolectric shadows, which also set storage state and
 * permissions and record toasts, alarms and started intents. Results are checked in the files
 * written, in toasts, in database rows and in the next started activity.
 */
package com.garrovik.vasooliManager;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.OwnerTO;
import com.garrovik.TO.UserTO;
import com.garrovik.alarmmanager.AlarmsManager;
import com.garrovik.backup.BackUpManager;
import com.garrovik.db.BaseDBHelper;
import com.garrovik.db.DBCreation;
import com.garrovik.db.LoginHelper;
import com.garrovik.db.OwnerHelper;
import com.garrovik.db.TransactionHelper;
import com.garrovik.utility.LocaleHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ToolsJobsTest extends AppTestBase {

    /**
     * Stores a password and a recovery pin directly through LoginHelper, skipping the set-password
     * screen, so the launcher then opens the login screen.
     */
    private static void setPassword(String password, String pin) {
        UserTO userTO = new UserTO();
        userTO.setPassword(password);
        userTO.setPin(pin);
        LoginHelper.setUserInfo(userTO);
    }

    @Test
    public void exportWritesEveryCustomerWithItsEntriesOnceStorageAndPermissionAllow() throws Exception {
        // A row with _id 199 is inserted and then deleted so that the autoincrement counter moves
        // past it. Ramesh therefore gets id 200, which shows that the sheet numbers customers 1, 2
        // rather than by their ids.
        ContentValues placeholder = new ContentValues();
        placeholder.put("_id", 199);
        placeholder.put("companyName", "placeholder");
        BaseDBHelper.database.insert("customer", null, placeholder);
        TransactionHelper.deleteCompany(199);
        CustomerTO ramesh = customer("Ramesh", "919876543210", "Karol Bagh");
        CustomerTO suresh = customer("Suresh", "", "");
        entry(ramesh, 1, "500", "1/3/2030", "");
        entry(suresh, 1, "70", "16/3/2030", "20/3/2030");
        entry(ramesh, 0, "200", "2/3/2030", "");
        Home home = (Home) startFromLauncher();

        // The first click, without the permission, only requests WRITE_EXTERNAL_STORAGE. The
        // second, with the permission granted but storage not mounted, shows a toast. Only the
        // third writes the file.
        Shadows.shadowOf(home).clickMenuItem(R.id.action_exportToExcel);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, Shadows.shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Shadows.shadowOf(home).clickMenuItem(R.id.action_exportToExcel);
        assertEquals("Storage is not available", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Shadows.shadowOf(home).clickMenuItem(R.id.action_exportToExcel);
        File folder = Environment.getExternalStoragePublicDirectory("VasooliManager Backup");
        assertEquals("Excel file created in " + folder, ShadowToast.getTextOfLatestToast());

        // Each customer gets a row with S.No, name, balance, phone, area and description, then a
        // heading row, then one row per entry shifted one column right. Ramesh's balance is 300.00
        // (500 minus 200). His dbcr 0 entry shows as -200.00, and a missing reason shows as "Not
        // Specified". Suresh's block starts at row 7, making 10 rows in all.
        Sheet sheet = Workbook.getWorkbook(new File(folder, "Vasooli_data.xls")).getSheet(0);
        assertEquals(200, ramesh.getCustomerId().intValue());
        assertEquals("[1, Ramesh, 300.00, 919876543210, Karol Bagh, Company Added]", row(sheet, 1, 0, 6));
        assertEquals("[S.No, Date, Amount, Note, Notification Date]", row(sheet, 2, 1, 5));
        assertEquals("[1, 1/3/2030, 500.00, Not Specified, ]", row(sheet, 3, 1, 5));
        assertEquals("[2, 2/3/2030, -200.00, Not Specified, ]", row(sheet, 4, 1, 5));
        assertEquals("[2, Suresh, 70.00]", row(sheet, 7, 0, 3));
        assertEquals("[1, 16/3/2030, 70.00, Not Specified, 20/3/2030]", row(sheet, 9, 1, 5));
        assertEquals(10, sheet.getRows());
    }

    /**
     * Reads count cells of one row, starting at column from. jxl's getCell takes the column first,
     * then the row.
     */
    private static String row(Sheet sheet, int row, int from, int count) {
        String[] cells = new String[count];
        for (int i = 0; i < count; i++) {
            cells[i] = sheet.getCell(from + i, row).getContents();
        }
        return Arrays.toString(cells);
    }

    @Test
    public void backUpCopiesTheDatabaseOutAndRestoreCopiesItBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // A symbolic link at <data dir>/data/<package>/databases points to the folder where the
        // database really lives, so a copy made through that device path reads and writes the same
        // file. The old link is deleted first because createSymbolicLink fails if the path already
        // exists.
        File databases = app.getDatabasePath(DBCreation.DATABASE_NAME).getParentFile();
        File devicePlace = new File(Environment.getDataDirectory(), "data/" + app.getPackageName());
        devicePlace.mkdirs();
        File link = new File(devicePlace, "databases");
        link.delete();
        Files.createSymbolicLink(link.toPath(), databases.toPath());
        customer("Ramesh", "", "");

        // Import reports unmounted storage first. Once storage is mounted, it reports the missing
        // backup file.
        BackUpManager.importDB(app);
        assertEquals("Storage is not available", ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BackUpManager.importDB(app);
        assertEquals("No backup found", ShadowToast.getTextOfLatestToast());

        // The backup must be byte-for-byte the live database file.
        BackUpManager.exportDB(app);
        File backup = new File(Environment.getExternalStoragePublicDirectory("VasooliManager Backup"), DBCreation.DATABASE_NAME);
        assertEquals("Data backed up to " + backup, ShadowToast.getTextOfLatestToast());
        byte[] saved = Files.readAllBytes(backup.toPath());
        assertArrayEquals(Files.readAllBytes(new File(databases, DBCreation.DATABASE_NAME).toPath()), saved);

        // The database is closed before its file is emptied and restored, then reopened to read
        // Ramesh back from the restored bytes.
        BaseDBHelper.closeDatabase();
        Files.write(new File(databases, DBCreation.DATABASE_NAME).toPath(), new byte[0]);
        BackUpManager.importDB(app);
        assertEquals("Data restored", ShadowToast.getTextOfLatestToast());
        assertArrayEquals(saved, Files.readAllBytes(new File(databases, DBCreation.DATABASE_NAME).toPath()));
        BaseDBHelper.openDatabase(app);
        assertEquals("Ramesh", TransactionHelper.getCompanyInfo(1).getCompanyName());
    }

    @Test
    public void passwordIsSetLocksTheStartRefusesAWrongOneAndIsRemoved() {
        // Without an owner, the set-password item goes to the phone screen with SET_PASSWORD.
        // After owner(3), the same item opens SetPasswordActivity directly.
        Home home = (Home) startFromLauncher();
        Shadows.shadowOf(home).clickMenuItem(R.id.action_setPassword);
        Intent viaPhone = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(PhoneNumberActivity.class.getName(), viaPhone.getComponent().getClassName());
        assertEquals(Home.OTPGenerationAction.SET_PASSWORD, viaPhone.getSerializableExtra(Home.KEY_OTP_GENERATION_ACTIVITY));
        owner(3);
        Shadows.shadowOf(home).clickMenuItem(R.id.action_setPassword);
        SetPasswordActivity set = follow(home, SetPasswordActivity.class);
        TextView error = (TextView) set.findViewById(R.id.txtvw_set_password_error_message);
        // Checks fire in order: an empty field first, then a mismatch, then the save. The
        // comparison is case-sensitive, so "secreT" fails.
        type(set, R.id.edttxt_set_password_password, "secret");
        set.savePassword(null);
        assertEquals("Please fill every field", error.getText().toString());
        type(set, R.id.edttxt_set_password_confirm, "secreT");
        type(set, R.id.edttxt_set_password_pin, "1234");
        set.savePassword(null);
        assertEquals("Passwords do not match", error.getText().toString());
        type(set, R.id.edttxt_set_password_confirm, "secret");
        set.savePassword(null);
        assertEquals("secret", LoginHelper.getUserInfo().getPassword());
        follow(set, Home.class);

        // With a password stored, Home finishes itself at launch and opens LoginActivity.
        Home locked = (Home) startFromLauncher();
        assertTrue(locked.isFinishing());
        LoginActivity login = follow(locked, LoginActivity.class);
        TextView loginError = (TextView) login.findViewById(R.id.txtvw_login_error_message);
        // An empty password, then a wrong one, then the right one, which opens Home.
        login.login(null);
        assertEquals("Please enter the password", loginError.getText().toString());
        type(login, R.id.edttxt_login_password, "guess");
        login.login(null);
        assertEquals("Wrong password", loginError.getText().toString());
        type(login, R.id.edttxt_login_password, "secret");
        login.login(null);
        Home unlocked = follow(login, Home.class);
        assertFalse(unlocked.isFinishing());

        // Removing the password also goes through the login screen. The right password clears the
        // user info, shows a toast and finishes the screen.
        Shadows.shadowOf(unlocked).clickMenuItem(R.id.action_removePassword);
        LoginActivity remove = follow(unlocked, LoginActivity.class);
        type(remove, R.id.edttxt_login_password, "secret");
        remove.login(null);
        assertEquals("Password removed", ShadowToast.getTextOfLatestToast());
        assertTrue(remove.isFinishing());
        assertNull(LoginHelper.getUserInfo());
    }

    @Test
    public void forgottenPasswordIsResetWithTheRecoveryPin() {
        setPassword("secret", "1234");
        LoginActivity login = follow(startFromLauncher(), LoginActivity.class);
        login.forgotPassword(null);
        ForgotPasswordActivity forgot = follow(login, ForgotPasswordActivity.class);
        type(forgot, R.id.edttxt_forgot_password_recovery_pin, "9999");
        forgot.validatePin(null);
        assertEquals("Invalid recovery pin", ((TextView) forgot.findViewById(R.id.txtvw_forgot_password_error_message)).getText().toString());
        type(forgot, R.id.edttxt_forgot_password_recovery_pin, "1234");
        // Enter on the pin field must open exactly one SetPasswordActivity. The explicit
        // validatePin call after it opens a second one.
        pressEnter(forgot.findViewById(R.id.edttxt_forgot_password_recovery_pin));
        follow(forgot, SetPasswordActivity.class);
        assertNull("Enter opens one screen", Shadows.shadowOf(forgot).getNextStartedActivity());
        forgot.validatePin(null);
        SetPasswordActivity set = follow(forgot, SetPasswordActivity.class);
        type(set, R.id.edttxt_set_password_password, "fresh");
        type(set, R.id.edttxt_set_password_confirm, "fresh");
        type(set, R.id.edttxt_set_password_pin, "4321");
        set.savePassword(null);
        UserTO user = LoginHelper.getUserInfo();
        assertEquals("fresh", user.getPassword());
        assertEquals("4321", user.getPin());
        // The new password replaces the stored row rather than adding one, so the user table still
        // holds 1 row.
        Cursor users = BaseDBHelper.database.query(DBCreation.USER_TABLE_NAME, null, null, null, null, null, null);
        assertEquals(1, users.getCount());
        users.close();
    }

    @Test
    public void choosingHindiSavesItAndHomeComesBackInHindi() {
        Home home = (Home) startFromLauncher();
        // Row 1 of the language list is Hindi. The neutral button saves it and restarts Home in a
        // new task with the old task cleared.
        Shadows.shadowOf(home).clickMenuItem(R.id.action_selectLanguage);
        AlertDialog languages = dialog();
        Shadows.shadowOf(languages).clickOnItem(1);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("hi", LocaleHelper.getLanguage(RuntimeEnvironment.getApplication()));
        Intent restart = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        // Home built from the restart intent shows its labels in Hindi.
        Home hindi = Robolectric.buildActivity(Home.class, restart).setup().get();
        List<String> screen = texts(hindi.getWindow().getDecorView());
        assertTrue(screen.toString(), screen.contains("लिया गया उधार") && screen.contains("सभी ग्राहक"));

        // A saved language outside the list checks no row, and SELECT then keeps it.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "fr");
        Shadows.shadowOf(hindi).clickMenuItem(R.id.action_selectLanguage);
        press(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("fr", LocaleHelper.getLanguage(RuntimeEnvironment.getApplication()));
        // No restart follows, because the saved language did not change.
        assertNull(Shadows.shadowOf(hindi).getNextStartedActivity());
    }

    @Test
    public void helpAboutRateAndShareFromTheMenu() {
        Home home = (Home) startFromLauncher();
        // Help and About both open ExtraActivity and are told apart by its first text.
        Shadows.shadowOf(home).clickMenuItem(R.id.action_help);
        assertTrue(texts(follow(home, ExtraActivity.class).getWindow().getDecorView()).get(0).startsWith("Add customers"));
        Shadows.shadowOf(home).clickMenuItem(R.id.action_aboutUs);
        assertEquals("Vasooli Manager keeps your customer ledger.", texts(follow(home, ExtraActivity.class).getWindow().getDecorView()).get(0));

        // With activity checks off, the rate item's intent is the market URI. With checks on and
        // only a browser resolving the web URL, the item uses that URL instead. Checks are turned
        // off again so that later starts in this test are not checked.
        Shadows.shadowOf(home).clickMenuItem(R.id.action_rateMe);
        assertEquals("market://details?id=com.garrovik.vasooliManager", Shadows.shadowOf(home).getNextStartedActivity().getDataString());
        String web = "https://play.google.com/store/apps/details?id=com.garrovik.vasooliManager";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Shadows.shadowOf(home).clickMenuItem(R.id.action_rateMe);
        assertEquals(web, Shadows.shadowOf(home).getNextStartedActivity().getDataString());
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        Shadows.shadowOf(home).clickMenuItem(R.id.shareOnFaceBook);
        // The share item starts a chooser. The share intent itself sits in EXTRA_INTENT, and its
        // text carries the hashtag.
        Intent share = Shadows.shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("#VasooliManager"));
    }

    @Test
    public void adFreeAndReferAndEarnOpen() {
        AdFreeApp adFree = Robolectric.buildActivity(AdFreeApp.class).setup().get();
        assertTrue(texts(adFree.getWindow().getDecorView()).contains("Ad-free version"));
        assertFalse(Robolectric.buildActivity(ReferAndEarnActivity.class).setup().get().isFinishing());
    }

    @Test
    public void upgradingAVersion3DatabaseKeepsCustomersAndEntries() {
        Context app = RuntimeEnvironment.getApplication();
        // A version-3 file is written by hand with four tables and one row in each of three of
        // them. It is then opened through BaseDBHelper, which upgrades it.
        BaseDBHelper.closeDatabase();
        File file = app.getDatabasePath(DBCreation.DATABASE_NAME);
        file.delete();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE customer(_id INTEGER PRIMARY KEY autoincrement, companyName TEXT NOT NULL, phno TEXT, description TEXT, amount String, area String)");
        old.execSQL("CREATE TABLE DailyEntry(_id INTEGER PRIMARY KEY autoincrement, customerId INTEGER, dbcr INTEGER, amountReceived String, date TEXT, reason TEXT, dateForNotification TEXT)");
        old.execSQL("CREATE TABLE user(_id INTEGER PRIMARY KEY autoincrement, password String, pin String)");
        old.execSQL("CREATE TABLE facebookpost(_id INTEGER PRIMARY KEY autoincrement, facebookPostIdValue TEXT NOT NULL)");
        old.execSQL("INSERT INTO customer VALUES (1, 'Ramesh', '919876543210', 'Company Added', '500', 'Karol Bagh')");
        old.execSQL("INSERT INTO DailyEntry VALUES (1, 1, 1, '500', '1/3/2015', 'cloth', '9/3/2015')");
        old.execSQL("INSERT INTO user VALUES (1, 'old', '1')");
        old.setVersion(3);
        old.close();

        BaseDBHelper.openDatabase(app);
        // After the upgrade to version 5, the stored "500" reads as 500.00 and the reason
        // survives. The customer and the entry both count as unsynced, and neither the version-3
        // user row nor any owner shows up.
        CustomerTO kept = TransactionHelper.getAllCompanies().get(0);
        assertEquals("Ramesh|500.00|Karol Bagh", kept.getCompanyName() + "|" + kept.getAmount() + "|" + kept.getArea());
        assertEquals("cloth", TransactionHelper.getTransactionsForACustomer("1").get(0).getReason());
        assertEquals(1, TransactionHelper.getAllUnSyncCompanies().size());
        assertEquals(1, TransactionHelper.getAllUnSyncTransactions().size());
        assertNull(LoginHelper.getUserInfo());
        assertNull(OwnerHelper.getOwnerInfo());
        assertEquals(5, BaseDBHelper.database.getVersion());
    }

    @Test
    public void publicDataCallsWorkAsWritten() {
        TransactionHelper.insertPostId("post-1");
        TransactionHelper.insertPostId("post-2");
        // Each insertPostId call adds one row, so two calls count as 2.
        assertEquals(2, TransactionHelper.getCountOfFaceBookPost());
        CustomerTO ramesh = customer("Ramesh", "", "");
        customer("Suresh", "", "");
        assertEquals(Integer.valueOf(2), TransactionHelper.getCompanyIdUsingCompanyName("Suresh"));
        assertNull(TransactionHelper.getCompanyIdUsingCompanyName("Nobody"));
        entry(ramesh, 1, "500", "1/3/2030", "5/3/2030");
        entry(ramesh, 0, "200", "2/3/2030", "");
        // Entry 2 is only marked deleted. getTransactionsPerCompany still returns it, so the count
        // is 2.
        TransactionHelper.markTransactionAsDeleted(2);
        Cursor all = TransactionHelper.getTransactionsPerCompany("1");
        assertEquals(2, all.getCount());
        all.close();
        // The date query finds only the 1/3/2030 entry. Its columns 1, 3 and 5 hold the customer
        // name, notification date and amount.
        Cursor onDate = TransactionHelper.getAllTransactions("1/3/2030");
        assertTrue(onDate.moveToFirst());
        assertEquals("Ramesh|5/3/2030|500", onDate.getString(1) + "|" + onDate.getString(3) + "|" + onDate.getString(5));
        assertFalse(onDate.moveToNext());
        onDate.close();

        Context app = RuntimeEnvironment.getApplication();
        AlarmsManager alarmsManager = new AlarmsManager();
        // Alarms are told apart by their id. Cancelling 1 leaves only the alarm whose saved intent
        // carries notificationId 2.
        alarmsManager.setalarm(app, "Ramesh is supposed to pay 500", 1, Calendar.getInstance());
        alarmsManager.setalarm(app, "Suresh is supposed to pay 70", 2, Calendar.getInstance());
        alarmsManager.cancelAlarm(app, 1);
        List<org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm> left =
                Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(2, Shadows.shadowOf(left.get(0).operation).getSavedIntent().getIntExtra("notificationId", 0));

        owner(1);
        OwnerTO renamed = new OwnerTO();
        // The update takes the id from getOwner together with the new name and phone, and the
        // stored owner then reads back both values.
        renamed.setId(OwnerHelper.getOwner().getId());
        renamed.setName("New Shop");
        renamed.setPhNo("9876500000");
        OwnerHelper.updateUserInfo(renamed);
        assertEquals("New Shop|9876500000", OwnerHelper.getOwner().getName() + "|" + OwnerHelper.getOwner().getPhNo());
    }
}
