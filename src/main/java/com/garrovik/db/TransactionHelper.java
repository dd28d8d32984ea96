/*
 * Keeps a local ledger of customers and their debit or credit entries in the customer and
 * DailyEntry tables, plus a count of stored post ids in facebookpost, through static methods that
 * all share the inherited database handle. Single-row inserts and edits mark rows unsynced. The
 * sync-status updaters and the bulk save mark them synced, so the unsync getters return exactly
 * what is still flagged. Soft delete sets isDeleted and flags the row unsynced but keeps it in the
 * table, while the delete methods remove rows outright. Most list getters return null instead of
 * an empty list, and date ranges are checked in Java after parsing the stored date strings.
 */
package com.garrovik.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.sync.helpers.SyncHelper;
import com.garrovik.utility.CopyUtility;
import com.garrovik.utility.Utility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Every method is static and works through the database field inherited from BaseDBHelper, so that
 * handle has to be set up before any method here is called.
 */
public class TransactionHelper extends BaseDBHelper {

    /*
    Inserts a new entry into DailyEntry table along with corresponding company's amount
     */

    public static  Long saveNewEntry(CustomerTO customerTO, TransactionTO transactionTO
            ) {

        // A new entry starts unsynced and not deleted, so it shows up both in
        // getAllUnSyncTransactions and in the lists that hide deleted rows.
        ContentValues contentValues = new ContentValues();
        contentValues.put("customerId", customerTO.getCustomerId());
        contentValues.put("reason", transactionTO.getReason());

        contentValues.put("amountReceived",transactionTO.getAmountReceived() );
        contentValues.put("date", transactionTO.getDate());
        contentValues.put("dbcr", transactionTO.getDbOrCr());
        contentValues.put("dateForNotification", transactionTO.getDateForNotification());
        contentValues.put("isSynced", SyncHelper.SyncStatus.UNSYNC.ordinal());
        contentValues.put("isDeleted", IsDeleted.NO.ordinal());

        Long id =  database.insert("DailyEntry", null, contentValues);
        // The customer's amount is overwritten with customerTO's amount exactly as given, not
        // added to, so the caller must already have put the updated balance into customerTO. This
        // call also flags the customer row unsynced, so both the entry and its customer are picked
        // up by the unsync getters.
        updateCompanyBalance(customerTO.getCustomerId(),customerTO.getAmount());
        
        return id;
       
    }

    /**
     * The amount given becomes the opening balance. Under the sign rules used by the totals and
     * the credit and debit lists below, a negative amount counts as credit and a positive one as
     * debit. The id returned by insert is passed straight back to the caller.
     */
    public static long saveNewCompany(CustomerTO customerTO) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("amount",customerTO.getAmount() );
        contentValues.put("companyName",customerTO.getCompanyName() );
        contentValues.put("phno",customerTO.getPhNo() );
        contentValues.put("area", customerTO.getArea());
        contentValues.put("description",customerTO.getDescription());
        contentValues.put("isSynced", SyncHelper.SyncStatus.UNSYNC.ordinal());
        contentValues.put("isDeleted", IsDeleted.NO.ordinal());

        return database.insert("customer", null, contentValues);

    }

    /**
     * Rewrites every editable customer column, amount included, from customerTO and flags the row
     * unsynced; isDeleted is not touched, so editing cannot revive or hide a customer.
     * getCustomerId must not be null, or toString throws before any update runs.
     */
    public static void updateCompany(CustomerTO customerTO) {
        ContentValues contentValues = new ContentValues();

        contentValues.put("companyName",customerTO.getCompanyName() );
        contentValues.put("phno",customerTO.getPhNo() );
        contentValues.put("area", customerTO.getArea());
        contentValues.put("amount", customerTO.getAmount());
        contentValues.put("description",customerTO.getDescription());
        contentValues.put("isSynced", SyncHelper.SyncStatus.UNSYNC.ordinal());
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { customerTO.getCustomerId().toString() };
        database.update("customer", contentValues, whereClause, whereArgs);

    }

    /**
     * Sets only isSynced, so no data column changes. Any later edit through the other update
     * methods flips the flag back to unsynced.
     */
    public static void updateCompanySyncStatus(Integer companyId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isSynced", SyncHelper.SyncStatus.SYNC.ordinal());
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { companyId.toString() };
        database.update("customer", contentValues, whereClause, whereArgs);
    }

    /**
     * The balance string is stored as is in the amount column. The row is also flagged unsynced,
     * so a balance change alone is enough for the customer to be listed by getAllUnSyncCompanies.
     */
    public static void updateCompanyBalance(Integer companyId, String balance) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("amount", balance);
        contentValues.put("isSynced", SyncHelper.SyncStatus.UNSYNC.ordinal());
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { companyId.toString() };
        database.update("customer", contentValues, whereClause, whereArgs);
    }

    /**
     * Overwrites every entry field, customerId included, so an entry can be moved to another
     * customer. The customer's amount is not touched here, so a changed amountReceived leaves the
     * balance as it was unless updateCompanyBalance is called too.
     */
    public static void updateTransaction(TransactionTO transactionTO) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("customerId", transactionTO.getCustomerId());
        contentValues.put("reason", transactionTO.getReason());

        contentValues.put("amountReceived", transactionTO.getAmountReceived());
        contentValues.put("date", transactionTO.getDate());
        contentValues.put("dbcr", transactionTO.getDbOrCr());
        contentValues.put("dateForNotification", transactionTO.getDateForNotification());
        contentValues.put("isSynced", SyncHelper.SyncStatus.UNSYNC.ordinal());
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { transactionTO.getTransactionId().toString() };
        database.update("DailyEntry" ,contentValues, whereClause,
                whereArgs);
    }

    /**
     * Same pattern as updateCompanySyncStatus, but for one DailyEntry row; only the sync flag
     * changes.
     */
    public static void updateTransactionSyncStatus(Integer transactionId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("isSynced", SyncHelper.SyncStatus.SYNC.ordinal());
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { transactionId.toString() };
        database.update("DailyEntry" ,contentValues, whereClause,
                whereArgs);
    }

    /**
     * companyId must belong to an existing customer row, because the result of moveToFirst is not
     * checked before the row is read. Deleted customers are found as well, since isDeleted is not
     * part of the filter.
     */
    public static CustomerTO getCompanyInfo(Integer companyId) {

        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {companyId.toString()};
        Cursor cur = database.query("customer", null, whereClause, whereArgs, null,
                null, null);
        cur.moveToFirst();
        CustomerTO cust_obj = createCustomerTOAndFetchDetailsFromCursor(cur);
        cur.close();

        return cust_obj;
    }

    /**
     * Returns an open cursor over all columns of non-deleted customers, and the caller must close
     * it. A null arg lists every one of them. Otherwise the trimmed text is matched anywhere in
     * companyName, so arg " ram " becomes the pattern "%ram%".
     */
    public static Cursor getAllNames(String arg) {

        String queryString = "Select * from customer where isDeleted = ?";
        String whereParameter[] = new String[]{String.valueOf(IsDeleted.NO.ordinal())};

        if (arg != null) {
            queryString = queryString + " AND companyName LIKE ?";
            whereParameter = new String[]{String.valueOf(IsDeleted.NO.ordinal()), "%" + arg.trim() + "%"};
        }

        return database.rawQuery(queryString,whereParameter);
    }

    /**
     * Uses the same filter shape as getAllNames, but matches on area. The cursor holds each area
     * once together with the _id of one customer in that area, and the caller must close it.
     */
    public static Cursor getArea(String name) {
        String queryString = "Select DISTINCT(area) , _id from customer where isDeleted = ?";
        String whereParameter[] = new String[]{String.valueOf(IsDeleted.NO.ordinal())};

        if (name != null) {
            queryString = queryString + " AND area LIKE ?";
            whereParameter = new String[]{String.valueOf(IsDeleted.NO.ordinal()), "%" + name.trim() + "%"};
        }
        // Grouped by area, so an area shared by several customers is listed once.
        return database.rawQuery(queryString + " GROUP BY area", whereParameter);
    }
        
    /**
     * Matches area exactly, not with LIKE, among non-deleted customers, and returns them sorted by
     * companyName from A to Z. When nothing matches it returns null.
     */
    public static List<CustomerTO> getCompanysFromArea(String area) {

        String selectionString = "isDeleted = ? AND area = ?";
        String selectionArgs[] = new String[]{String.valueOf(IsDeleted.NO.ordinal()), area};
        String orderBy = "companyName asc";

        Cursor cursor_Customer= database.query("customer", null,selectionString
                , selectionArgs
                , null, null, orderBy);

        List<CustomerTO> customerList= new ArrayList<CustomerTO>();
        CustomerTO customerTO;
        while (cursor_Customer.moveToNext()) {
            customerTO = createCustomerTOAndFetchDetailsFromCursor(cursor_Customer);
            customerList.add(customerTO);
        }
        cursor_Customer.close();
        if(customerList.size()==0) {
            customerList = null;
        }
        return customerList;
    }
    
    //functions for Transaction and Customer info items listing
    
    public static Cursor getAllTransactions(String date){
    	// Lists the entries whose date string equals the given one exactly, along with the
    	// customer's name from the join. Deleted entries are not filtered out here, and an entry
    	// whose customerId has no customer row is dropped by the INNER JOIN.
    	String query = "Select DailyEntry._id,customer.companyName,dbcr,dateForNotification,reason,amountReceived from customer INNER JOIN DailyEntry "+
    			"ON customer._id = DailyEntry.customerId where date = ?";
    	return database.rawQuery(query,new String[] { date });
    }
    
    //for getting all transactions per company
    public static Cursor getTransactionsPerCompany(String id){
        // Returns an open cursor over every column of a customer's entries, soft-deleted ones
        // included. The caller must close it.
        return database.query("DailyEntry", null,
                "customerId = ?",
                new String[] { id },
                null, null, null);
    }
    
    //for getting all non-deleted transactions of a company
    public static List<TransactionTO> getTransactionsForACustomer(String cus_id){
    
        // Returns the non-deleted entries of one customer in the order the query returns them,
        // with each row converted by CopyUtility. When there are none it returns null.
        String selectionString = "customerId = ? AND isDeleted = ?";
        String selectionArgs[] = new String[]{cus_id, String.valueOf(IsDeleted.NO.ordinal())};
        Cursor cursor_dailyEntry = database.query("DailyEntry", null,selectionString ,
                selectionArgs, null, null, null);

        List<TransactionTO> listOfTransactions = new ArrayList<TransactionTO>();
        while (cursor_dailyEntry.moveToNext()) {

            listOfTransactions.add(CopyUtility.copyFromCursorToTransactionTO(cursor_dailyEntry));
        }
        cursor_dailyEntry.close();

        if(listOfTransactions.size()==0) {
            listOfTransactions = null;
        }
        return listOfTransactions;
    }

    /**
     * Returns the non-deleted entries of all customers, with each row converted by CopyUtility.
     * When there are none it returns null.
     */
    public static List<TransactionTO> getAllTransactions(){

        String selectionString = "isDeleted = ?";
        String selectionArgs[] = new String[]{String.valueOf(IsDeleted.NO.ordinal())};
        Cursor cursor_dailyEntry = database.query("DailyEntry", null,selectionString ,
                selectionArgs, null, null, null);

        List<TransactionTO> listOfTransactions = new ArrayList<TransactionTO>();
        while (cursor_dailyEntry.moveToNext()) {

            listOfTransactions.add(CopyUtility.copyFromCursorToTransactionTO(cursor_dailyEntry));
        }
        cursor_dailyEntry.close();

        if(listOfTransactions.size()==0) {
            listOfTransactions = null;
        }
        return listOfTransactions;
    }

    public static List<TransactionTO> getAllUnSyncTransactions(){

        // Filters on the sync flag only, so soft-deleted entries that are still unsynced are
        // included. Synced rows and rows removed by the delete methods never appear.
        String selectionString = "isSynced = ?";
        String selectionArgs[] = new String[]{String.valueOf(SyncHelper.SyncStatus.UNSYNC.ordinal())};
        Cursor cursor_dailyEntry = database.query("DailyEntry", null,selectionString ,
                selectionArgs, null, null, null);

        List<TransactionTO> listOfTransactions = new ArrayList<TransactionTO>();
        while (cursor_dailyEntry.moveToNext()) {

            listOfTransactions.add(CopyUtility.copyFromCursorToTransactionTO(cursor_dailyEntry));
        }
        cursor_dailyEntry.close();

        if(listOfTransactions.size()==0) {
            listOfTransactions = null;
        }
        return listOfTransactions;
    }


    //for getting all transactions per company for the given input date range
    public static List<TransactionTO> getTransactionsForACustomer(String cus_id,String startDate_str, String endDate_str){
        Cursor cursor_dailyEntry;
        String selectionString = "isDeleted = ? AND customerId = ?";
        String selectionArgs[] = new String[]{String.valueOf(IsDeleted.NO.ordinal()), cus_id
        };
        // The date range is not part of the SQL. Every non-deleted entry of the customer is read,
        // and its date string is parsed with Utility and compared as a Date, so the result does
        // not depend on how the strings would sort.
        cursor_dailyEntry = database.query("DailyEntry", null,selectionString ,
                selectionArgs, null, null, null);

        Date startDate_date = Utility.parseStringToDate(startDate_str);
        Date endDate_date = Utility.parseStringToDate(endDate_str);
        Date innerDate;
        List<TransactionTO> listOfTransactions = new ArrayList<TransactionTO>();
        while (cursor_dailyEntry.moveToNext()) {

            // An entry whose date string cannot be parsed yields null and is skipped, so it never
            // shows up in a ranged result.
            innerDate = Utility.parseStringToDate(cursor_dailyEntry.getString(cursor_dailyEntry.getColumnIndex("date")));
            if (innerDate != null) {
                // Both bounds are inclusive. With start on the first and end on the fifth of a
                // month, an entry on the fifth passes through equals(endDate), one on the first
                // through equals(startDate), and the days between pass the after/before test.
                if (endDate_date != null) {

                    //date lies between start and end date
                    if ((innerDate.equals(startDate_date)) || (innerDate.after(startDate_date) && innerDate.before(endDate_date)) ||
                            innerDate.equals(endDate_date)) {
                        listOfTransactions.add(CopyUtility.copyFromCursorToTransactionTO(cursor_dailyEntry));
                    }

                } else if (innerDate.equals(startDate_date)  || innerDate.after(startDate_date)){ //no end date is there so entry should be based on start date only
                    listOfTransactions.add(CopyUtility.copyFromCursorToTransactionTO(cursor_dailyEntry));
                }

            }
        }

        // An empty result becomes null, so callers have to check for null, not for an empty list.
        if(listOfTransactions.size()==0) {
            listOfTransactions = null;
        }

        cursor_dailyEntry.close();

        return listOfTransactions;
    }
    
    /**
     * Each call adds one row, even when the same post id was stored before, so
     * getCountOfFaceBookPost counts calls and not distinct ids.
     */
    public static void insertPostId(String post_Id_String){
        
        ContentValues values = new ContentValues();
        
        values.put("facebookPostIdValue", post_Id_String);
        database.insert("facebookpost" ,null, values);
    }

    /**
     * COUNT always returns exactly one row, so moveToFirst succeeds even on an empty table and the
     * result is then 0.
     */
    public static int getCountOfFaceBookPost(){
        String queryString = "Select count(_id) as rows from facebookpost";
        int returnNo = 0;

        Cursor cursor = database.rawQuery(queryString, null);
        cursor.moveToFirst();
        returnNo = cursor.getInt(cursor.getColumnIndex("rows"));

        cursor.close();
        return returnNo;
    }

    /**
     * Returns the _id of the first customer whose name matches exactly, deleted customers
     * included, or null when none matches. String.valueOf turns a null name into the text "null",
     * and that text is then searched for literally.
     */
    public static Integer getCompanyIdUsingCompanyName(String companyName) {
        String queryString = "Select _id as cusId from customer where companyName = ?";
        Integer customerId = null;

        Cursor cursor = database.rawQuery(queryString, new String[] { String.valueOf(companyName) });
        if (cursor.moveToFirst()) {
            customerId = cursor.getInt(cursor.getColumnIndex("cusId"));
        }
        cursor.close();
        return customerId;
    }

    public static List<CustomerAndTransactionTO> getAllTransactionsForNotifications() {

        // Today is formatted and then parsed back, so it is compared in the same form as the
        // stored notification dates, which go through the same parser.
        Date currentDate = new Date();
        String currentDateString = Utility.parseDateToString(currentDate);
        // Notification dates that are empty or a single space are dropped in SQL. The deleted
        // check is built into the string from the enum ordinal rather than passed as an argument.
        String selectionString = "dateForNotification !=  ' ' AND dateForNotification !=  ''  AND isDeleted = "
                + IsDeleted.NO.ordinal();
        Cursor resultSet = database.query("DailyEntry",
                null, selectionString, null, null, null,
                null);

        List<CustomerAndTransactionTO> customerAndTransactionTOsList = new ArrayList<CustomerAndTransactionTO>();

        Date notificationDate;
        Date todaysDate = Utility.parseStringToDate(currentDateString);

        while (resultSet.moveToNext()) {

            notificationDate = Utility.parseStringToDate(resultSet
                    .getString(resultSet
                            .getColumnIndex("dateForNotification")));

            if (notificationDate != null) {

                // Keeps reminders due today or later. Reminders whose date has already passed are
                // left out of the list.
                if ((notificationDate.equals(todaysDate) || notificationDate
                        .after(todaysDate))) {
                    customerAndTransactionTOsList
                            .add(createCustomerAndTransactionTOFromCursor(resultSet));

                }
            }
        }

        // Returns null when nothing is due. The sort only runs for two or more items, since one
        // item is already in order.
        if (customerAndTransactionTOsList.size() == 0) {
            customerAndTransactionTOsList = null;
        } else {
            if (customerAndTransactionTOsList.size() > 1) {
                insertionSort(customerAndTransactionTOsList);
            }
        }

        resultSet.close();
        return customerAndTransactionTOsList;
    }

    // sorts the entries by ascending notification date
    static void insertionSort(
            List<CustomerAndTransactionTO> customerAndTransactionTOs) {
        // Sorts the list in place by ascending dateForNotification using insertion sort. The
        // strict after test keeps equal dates in their original order. With dates 5, 3, 4, the
        // first pass shifts 5 right, giving 3, 5, 4; the second shifts 5 again and stops at 3,
        // giving 3, 4, 5. Every date must parse to non-null, which holds for the list from
        // getAllTransactionsForNotifications because it already dropped unparsable ones.
        int arrayLength = customerAndTransactionTOs.size();
        for (int i = 1; i < arrayLength; i++) {

            // The element being placed is saved first, because shifting neighbours to the right
            // overwrites its slot.
            CustomerAndTransactionTO comparatorCustomerAndTransactionTO = customerAndTransactionTOs.get(i);

            int j = i;

            Date comparatorNotDate = Utility
                    .parseStringToDate(customerAndTransactionTOs.get(i)
                            .getDateForNotification());
            Date notDate = Utility
                    .parseStringToDate(customerAndTransactionTOs.get(j - 1)
                            .getDateForNotification());

            // notDate always holds the date of the element just left of the gap at j.
            while (j > 0 && notDate.after(comparatorNotDate)) {

                customerAndTransactionTOs.set(j, customerAndTransactionTOs.get(j - 1));

                j--;
                // The left neighbour is re-read only while j > 0, so get(j - 1) never goes below
                // index 0 after the last shift.
                if (j > 0) {
                    notDate = Utility
                            .parseStringToDate(customerAndTransactionTOs.get(j - 1)
                                    .getDateForNotification());
                }
            }

            // Drops the saved element into the gap left by the shifts, which is its sorted
            // position.
            customerAndTransactionTOs.set(j, comparatorCustomerAndTransactionTO);
        }
    }

    /**
     * Builds the item from the cursor's current DailyEntry row, then runs three more customer
     * queries, for name, balance and phone. The cursor must contain _id, customerId,
     * amountReceived, dbcr, date, reason and dateForNotification, and the customer row must exist
     * because those lookups read without checking. Area and description are not filled in.
     */
    private static CustomerAndTransactionTO createCustomerAndTransactionTOFromCursor(
            Cursor resultSet) {

        CustomerAndTransactionTO customerAndTransactionTO = new CustomerAndTransactionTO();

        customerAndTransactionTO
                .setTransactionId(resultSet.getLong(resultSet
                        .getColumnIndex("_id")));
        customerAndTransactionTO
                .setCustomerId(resultSet.getLong(resultSet
                        .getColumnIndex("customerId")));
        // amountReceived is read as a double and formatted by Utility, so the item carries the
        // amount as a string.
        customerAndTransactionTO
                .setAmountInTransaction(Utility.convertDoubleAmountToString(resultSet
                        .getDouble(resultSet.getColumnIndex("amountReceived"))));
        customerAndTransactionTO.setDbOrCr(resultSet.getInt(resultSet
                .getColumnIndex("dbcr")));

        customerAndTransactionTO.setDate(resultSet.getString(resultSet
                .getColumnIndex("date")));
        customerAndTransactionTO
                .setCompanyName(getCustomerNameFromCustomeId(customerAndTransactionTO
                        .getCustomerId()));
        customerAndTransactionTO
                .setReason(resultSet.getString(resultSet
                        .getColumnIndex("reason")));

        // The balance is the customer's current amount at the time of reading, not the balance at
        // the time of this entry.
        customerAndTransactionTO.setAmount(getCompanyBalance(customerAndTransactionTO
                .getCustomerId()));

        customerAndTransactionTO.setDateForNotification(resultSet
                .getString(resultSet.getColumnIndex("dateForNotification")));
        customerAndTransactionTO
                .setPhNo(getCompanyPhNo(customerAndTransactionTO.getCustomerId()));

        return customerAndTransactionTO;
    }

    /**
     * Sums the negative balances of non-deleted customers, so -200 and -50 give the formatted form
     * of -250. The aggregate returns one row, so the loop body runs once and the empty-string
     * start is replaced.
     */
    public static String getTotalCreditAmount() {
        String totalCr = "";
        String query = "Select SUM(amount) as totalCredit from " +
                "customer where isDeleted = " + IsDeleted.NO.ordinal()
                + " AND amount < 0";

        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            totalCr = Utility.convertDoubleAmountToString(cursor.getDouble(cursor.getColumnIndex("totalCredit")));

        }
        cursor.close();
        return totalCr;

    }

    /**
     * Same as getTotalCreditAmount but over positive balances. A customer whose balance is exactly
     * 0 counts toward neither total.
     */
    public static String getTotalDebitAmount() {
        String totalDr = "";
        String query = "Select SUM(amount"
                +") as totalDebit from customer where isDeleted = " + IsDeleted.NO.ordinal()
                + " AND amount > 0";

        Cursor cursor = database.rawQuery(query, null);

        while (cursor.moveToNext()) {
            totalDr = Utility.convertDoubleAmountToString(cursor.getDouble(cursor.getColumnIndex("totalDebit")));
        }
        cursor.close();
        return totalDr;

    }

    /**
     * Returns the number of non-deleted customers as text, read through getString from the one row
     * that COUNT returns.
     */
    public static String getTotalNumberOfCompanies() {
        String noCompany = "";
        String query = "Select COUNT(*) as totalNoOfCompanies from customer where isDeleted = "
                + IsDeleted.NO.ordinal();

        Cursor cursor = database.rawQuery(query, null);
        while (cursor.moveToNext()) {
            noCompany = cursor.getString(cursor.getColumnIndex("totalNoOfCompanies"));
        }
        cursor.close();
        return noCompany;
    }

    /**
     * Reads the non-deleted entry with the highest _id. With no such row the setters never run,
     * and the date check at the end returns null. An entry whose date is blank also returns null.
     */
    public static CustomerAndTransactionTO getLastEntry() {
        CustomerAndTransactionTO customerAndTransactionTO;
        String query = "Select * from DailyEntry where isDeleted = " + IsDeleted.NO.ordinal()+" ORDER BY _id DESC LIMIT 1";
        Cursor cursor = database.rawQuery(query, null);
        customerAndTransactionTO = new CustomerAndTransactionTO();
        while (cursor.moveToNext()) {
            customerAndTransactionTO
                    .setTransactionId(cursor.getLong(cursor
                            .getColumnIndex("_id")));
            customerAndTransactionTO
                    .setCustomerId(cursor.getLong(cursor.getColumnIndex("customerId")));
            customerAndTransactionTO
                    .setAmountInTransaction(Utility.convertDoubleAmountToString(cursor
                            .getDouble(cursor.getColumnIndex("amountReceived"))));
            customerAndTransactionTO.setDbOrCr(cursor.getInt(cursor
                    .getColumnIndex("dbcr")));

            customerAndTransactionTO.setDate(cursor.getString(cursor
                    .getColumnIndex("date")));
            // Looks up the name with a separate query, so the customer row for this entry has to
            // exist.
            customerAndTransactionTO
                    .setCompanyName(getCustomerNameFromCustomeId(customerAndTransactionTO
                            .getCustomerId()));
        }
        cursor.close();

        if (customerAndTransactionTO.getDate() == null
                || customerAndTransactionTO.getDate().trim()
                .equalsIgnoreCase("")) {
            customerAndTransactionTO = null;
        }
        return customerAndTransactionTO;
    }

    /**
     * Returns the companyName of any customer row with this id, deleted or not. The row must
     * exist, since the result of moveToFirst is not checked.
     */
    private static String getCustomerNameFromCustomeId(Long customerId) {
        String cusName;

        String whereClause = "_id = ?";
        String[] columns = new String[] { "companyName" };
        String[] whereArgs = new String[] {customerId.toString()};
        Cursor resultSet = database.query("customer", columns, whereClause, whereArgs, null,
                null, null);
        resultSet.moveToFirst();
        cusName = resultSet.getString(resultSet.getColumnIndex("companyName"));
        resultSet.close();

        return cusName;
    }

    /**
     * Returns all non-deleted customers in the order the query returns them, or null when there
     * are none.
     */
    public static List<CustomerTO> getAllCompanies() {

        String whereClause = "isDeleted = ?";
        String[] whereArgs = new String[] { String.valueOf(IsDeleted.NO.ordinal()) };
        Cursor resultSet = database.query("customer", null, whereClause,
                whereArgs, null, null, null);

        List<CustomerTO> customerTOsList = new ArrayList<CustomerTO>();
        CustomerTO customerTO;
        while (resultSet.moveToNext()) {
            customerTO = createCustomerTOAndFetchDetailsFromCursor(resultSet);
            customerTOsList.add(customerTO);
        }
        resultSet.close();
        if (customerTOsList.size() == 0) {
            customerTOsList = null;
        }
        return customerTOsList;
    }

    /**
     * Filters on the sync flag only, so soft-deleted customers that are still unsynced are
     * included alongside edited and new ones.
     */
    public static List<CustomerTO> getAllUnSyncCompanies() {

        String whereClause = "isSynced = ?";
        String[] whereArgs = new String[] { String.valueOf(SyncHelper.SyncStatus.UNSYNC.ordinal()) };
        Cursor resultSet = database.query("customer", null, whereClause,
                whereArgs, null, null, null);

        List<CustomerTO> customerTOsList = new ArrayList<CustomerTO>();
        CustomerTO customerTO;
        while (resultSet.moveToNext()) {
            customerTO = createCustomerTOAndFetchDetailsFromCursor(resultSet);
            customerTOsList.add(customerTO);
        }
        resultSet.close();
        if (customerTOsList.size() == 0) {
            customerTOsList = null;
        }
        return customerTOsList;
    }

    /**
     * Lists non-deleted customers with a negative balance, the same rule getTotalCreditAmount
     * uses. Returns null when there are none.
     */
    public static List<CustomerTO> getAllCreditCompanies() {

        String whereClause = "isDeleted = ? AND amount < 0";
        String[] whereArgs = new String[] { String.valueOf(IsDeleted.NO.ordinal()) };
        Cursor resultSet = database.query("customer", null, whereClause,
                whereArgs, null, null, null);

        List<CustomerTO> customerTOsList = new ArrayList<CustomerTO>();
        CustomerTO customerTO;
        while (resultSet.moveToNext()) {
            customerTO = createCustomerTOAndFetchDetailsFromCursor(resultSet);
            customerTOsList.add(customerTO);
        }
        resultSet.close();
        if (customerTOsList.size() == 0) {
            customerTOsList = null;
        }
        return customerTOsList;
    }

    /**
     * Lists non-deleted customers with a positive balance. A balance of 0 falls in neither this
     * list nor the credit list.
     */
    public static List<CustomerTO> getAllDebitCompanies() {

        String whereClause = "isDeleted = ? AND amount > 0";
        String[] whereArgs = new String[]{String.valueOf(IsDeleted.NO.ordinal())};
        Cursor resultSet = database.query("customer", null, whereClause,
                whereArgs, null, null, null);

        List<CustomerTO> customerTOsList = new ArrayList<CustomerTO>();
        CustomerTO customerTO;
        while (resultSet.moveToNext()) {
            customerTO = createCustomerTOAndFetchDetailsFromCursor(resultSet);
            customerTOsList.add(customerTO);
        }
        resultSet.close();
        if (customerTOsList.size() == 0) {
            customerTOsList = null;
        }
        return customerTOsList;
    }

   /**
    * Maps the cursor's current row. The cursor must contain every column read here, as a query for
    * all columns does. amount is read as a double and reformatted by Utility, and isDeleted keeps
    * its stored ordinal.
    */
   public static CustomerTO createCustomerTOAndFetchDetailsFromCursor(
           Cursor resultSet) {
        CustomerTO customerTO = new CustomerTO();

        customerTO.setCustomerId(resultSet.getInt(resultSet
                .getColumnIndex("_id")));
        customerTO.setCompanyName(resultSet.getString(resultSet
                .getColumnIndex("companyName")));
        customerTO.setAmount(Utility.convertDoubleAmountToString(resultSet
                    .getDouble(resultSet.getColumnIndex("amount"))));
        customerTO.setArea(resultSet.getString(resultSet
                .getColumnIndex("area")));
        customerTO.setDescription(resultSet.getString(resultSet
                .getColumnIndex("description")));
        customerTO.setPhNo(resultSet.getString(resultSet
                .getColumnIndex("phno")));
        customerTO.setIsDeleted(resultSet.getInt(resultSet
                .getColumnIndex("isDeleted")));

        return customerTO;
    }
 
   /**
    * Soft-deletes the customer's entries first, then the customer, setting each to deleted and
    * unsynced. The rows stay in their tables, are hidden from the non-deleted queries and appear
    * in the unsync lists. The two updates run as separate statements, and the customer's balance
    * is left as it was.
    */
   public static void markCustomerAsDeleted(Integer cusObjId) {

	   ContentValues transactionContentValues = new ContentValues();
	   transactionContentValues.put("isDeleted",
               IsDeleted.YES.ordinal());
       transactionContentValues.put("isSynced", SyncHelper.SyncStatus.UNSYNC.ordinal());
       String whereClause = "customerId = ?";
       String[] whereArgs = new String[] { cusObjId.toString() };

       database.update("DailyEntry", transactionContentValues, whereClause,
               whereArgs);

       ContentValues customerContentValues = new ContentValues();
       customerContentValues.put("isDeleted",
               IsDeleted.YES.ordinal());
       customerContentValues.put("isSynced", SyncHelper.SyncStatus.UNSYNC.ordinal());
       whereClause = "_id = ?";
       whereArgs = new String[] { cusObjId.toString() };

       database.update("customer", customerContentValues, whereClause,
               whereArgs);

    }

    /**
     * Marks one entry deleted and unsynced. The customer's balance is not adjusted here.
     */
    public static void markTransactionAsDeleted(Integer transactionId) {
        String whereClause;
        String[] whereArgs;

        ContentValues transactionContentValues = new ContentValues();
        transactionContentValues.put("isDeleted",
                IsDeleted.YES.ordinal());
        transactionContentValues.put("isSynced", SyncHelper.SyncStatus.UNSYNC.ordinal());
        whereClause = "_id = ?";
        whereArgs = new String[] { transactionId.toString() };

        database.update("DailyEntry", transactionContentValues, whereClause,
                whereArgs);

    }

   /**
    * Returns false when no customer has this id. Being static synchronized, it locks on the class,
    * so it never runs at the same time as isTransactionMarkedAsDeleted.
    */
   public synchronized static boolean isCustomerMarkedAsDeleted(
           Integer cusObjId) {

        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { cusObjId.toString() };

        String[] columns = new String[] { "isDeleted" };
        Cursor cur = database.query("customer", columns, whereClause, whereArgs,
                null, null, null);

        boolean isCustomerMarkedAsDeleted = false;
        if (cur != null && cur.getCount() > 0
                && cur.moveToFirst()) {

            // The stored ordinal is compared with YES's ordinal, so any value other than YES's
            // ordinal counts as not deleted.
            if (cur.getInt(cur.getColumnIndex("isDeleted")) == IsDeleted.YES
                    .ordinal()) {
                isCustomerMarkedAsDeleted = true;
            } else {
                isCustomerMarkedAsDeleted = false;
            }
        }
        cur.close();

        return isCustomerMarkedAsDeleted;
    }

    /**
     * Same check as isCustomerMarkedAsDeleted but for DailyEntry, and false when no entry has this
     * id.
     */
    public synchronized static boolean isTransactionMarkedAsDeleted(
            Integer transactionId) {

        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { transactionId.toString() };

        String[] columns = new String[] { "isDeleted" };
        Cursor cur = database.query("DailyEntry", columns, whereClause, whereArgs,
                null, null, null);

        boolean isTransactionMarkedAsDeleted = false;
        if (cur != null && cur.getCount() > 0
                && cur.moveToFirst()) {

            if (cur.getInt(cur.getColumnIndex("isDeleted")) == IsDeleted.YES
                    .ordinal()) {
                isTransactionMarkedAsDeleted = true;
            } else {
                isTransactionMarkedAsDeleted = false;
            }
        }
        cur.close();

        return isTransactionMarkedAsDeleted;
    }

   /**
    * Hard delete that removes the customer's entries first, then the customer row. No unsynced row
    * is left behind, so this removal does not appear in the unsync lists.
    */
   public static void deleteCompany(Integer cusObje) {

        String whereClause = "customerId = ?";
        String[] whereArgs = new String[] { cusObje.toString() };

        database.delete("DailyEntry", whereClause, whereArgs);


        whereClause = "_id =?";
        whereArgs = new String[] { cusObje.toString() };

        database.delete("customer", whereClause, whereArgs);

    }

   /**
    * Removes one entry row outright. The customer's balance is not adjusted.
    */
   public static void deleteTransaction(Integer transactionId) {

        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { transactionId.toString() };

        database.delete("DailyEntry", whereClause, whereArgs);
    }

   /**
    * Returns the ten non-deleted entries with the highest _id values, newest first. Each one costs
    * three extra customer lookups, and the method returns null when there are none.
    */
   public static List<CustomerAndTransactionTO> getLastTenEntries() {

        String whereClause = "isDeleted = ?";
       String[] whereArgs = new String[] { String.valueOf(IsDeleted.NO.ordinal())};
        Cursor resultSet = database.query("DailyEntry", null,
                whereClause, whereArgs, null, null, "_id DESC", String.valueOf(10));


        List<CustomerAndTransactionTO> listCustomerAndTransactionTOs = new ArrayList<CustomerAndTransactionTO>();
        while (resultSet.moveToNext()) {
            CustomerAndTransactionTO customerAndTransactionTO = createCustomerAndTransactionTOFromCursor(resultSet);
            listCustomerAndTransactionTOs.add(customerAndTransactionTO);
        }
        if (listCustomerAndTransactionTOs.size() == 0) {
            listCustomerAndTransactionTOs = null;
        }

        resultSet.close();

        return listCustomerAndTransactionTOs;
    }

    /**
     * Reads and formats the amount of any customer row with this id, deleted or not. The row must
     * exist, because moveToFirst is not checked before the read.
     */
    public static String getCompanyBalance(
            Long companyId) {
        String resultAmount = "";

        String[] columns = new String[] { "amount" };
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] {companyId.toString()};
        Cursor resultSet = database.query("customer", columns, whereClause, whereArgs, null,
                null, null);
        resultSet.moveToFirst();
        resultAmount = Utility.convertDoubleAmountToString(resultSet.getDouble(resultSet.getColumnIndex("amount")));
        resultSet.close();

        return resultAmount;
    }

    /**
     * Returns the phno column as stored. The customer row must exist, the same rule as in
     * getCompanyBalance.
     */
    public static String getCompanyPhNo(Long companyId) {

        String resultPhNo = "";
        String[] columns = new String[] { "phno" };
        String whereClause = "_id = ?";
        String[] whereArgs = new String[] { companyId.toString() };
        Cursor resultSet = database.query("customer", columns, whereClause, whereArgs, null,
                null, null);
        resultSet.moveToFirst();
        resultPhNo = resultSet.getString(resultSet
                .getColumnIndex("phno"));
        resultSet.close();

        return resultPhNo;
    }

    /**
     * Uses the same inclusive date rule as the ranged getTransactionsForACustomer, but across
     * every customer. Each match carries that customer's name, balance and phone.
     */
    public static List<CustomerAndTransactionTO> getDateSearchResult(String fromDate, String toDate) {

        String whereClause = "isDeleted = ?";
        String[] whereArgs = new String[] { String.valueOf(IsDeleted.NO.ordinal()) };
        Cursor resultSet = database.query("DailyEntry", null,
                whereClause, whereArgs, null, null, null);

        List<CustomerAndTransactionTO> listCustomerAndTransactionTOs = new ArrayList<CustomerAndTransactionTO>();

        Date innerDate;
        Date startDate = Utility.parseStringToDate(fromDate);
        Date endDate = Utility.parseStringToDate(toDate);
        while (resultSet.moveToNext()) {

            innerDate = Utility
                    .parseStringToDate(resultSet.getString(resultSet
                            .getColumnIndex("date")));
            if (innerDate != null) {
                if (endDate != null) {

                    // date lies between start and end date
                    if ((innerDate.equals(startDate))
                            || (innerDate.after(startDate) && innerDate
                            .before(endDate))
                            || innerDate.equals(endDate)) {
                        listCustomerAndTransactionTOs
                                .add(createCustomerAndTransactionTOFromCursor(resultSet));
                    }

                } else if (innerDate.equals(startDate)
                        || innerDate.after(startDate)) { // no second date is there so entry should be based on first date only
                    listCustomerAndTransactionTOs
                            .add(createCustomerAndTransactionTOFromCursor(resultSet));
                }

            }
        }

        if (listCustomerAndTransactionTOs.size() == 0) {
            listCustomerAndTransactionTOs = null;
        }

        resultSet.close();

        return listCustomerAndTransactionTOs;
    }

    /**
     * Writes each item as synced, non-deleted rows that keep their given ids. replace deletes any
     * row whose _id conflicts and inserts the new one, so a local row with the same id is
     * overwritten. A customer appearing in several items is rewritten each time and keeps the last
     * item's values. The list must not be null, since the loop iterates it directly.
     */
    public static void saveListOfCustomerAndTransactionTO(List<CustomerAndTransactionTO> customerAndTransactionTOS){

        for (CustomerAndTransactionTO customerAndTransactionTO:customerAndTransactionTOS ) {

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("amount",customerAndTransactionTO.getAmount() );
                    contentValues.put("companyName",customerAndTransactionTO.getCompanyName() );
                    contentValues.put("phno",customerAndTransactionTO.getPhNo() );
                    contentValues.put("area", customerAndTransactionTO.getArea());
                    contentValues.put("description",customerAndTransactionTO.getDescription());
                    contentValues.put("isSynced", SyncHelper.SyncStatus.SYNC.ordinal());
                    contentValues.put("isDeleted", IsDeleted.NO.ordinal());
                    contentValues.put("_id",customerAndTransactionTO.getCustomerId());

                database.replace("customer", null, contentValues);

            // The same ContentValues is cleared before reuse, so customer columns are not carried
            // into the DailyEntry row.
            contentValues.clear();
            contentValues.put("customerId", customerAndTransactionTO.getCustomerId());
            contentValues.put("reason", customerAndTransactionTO.getReason());

            contentValues.put("amountReceived", customerAndTransactionTO.getAmountInTransaction());
            contentValues.put("date", customerAndTransactionTO.getDate());
            contentValues.put("dbcr", customerAndTransactionTO.getDbOrCr());
            contentValues.put("dateForNotification", customerAndTransactionTO.getDateForNotification());
            contentValues.put("isSynced", SyncHelper.SyncStatus.SYNC.ordinal());
            contentValues.put("isDeleted", IsDeleted.NO.ordinal());
            contentValues.put("_id",customerAndTransactionTO.getTransactionId());

            database.replace("DailyEntry" , null,contentValues);
        }
    }

    /**
     * Removes every entry and every customer whatever their flags, entries first.
     */
    public static void deleteAllCustomersAndTransactions() {
        database.delete("DailyEntry", null, null);
        database.delete("customer", null, null);
    }

    /**
     * Stored as its ordinal, so YES is 0 and NO is 1. Reordering these constants would change what
     * every existing isDeleted value means.
     */
    public enum IsDeleted {
        YES, NO
    }
}
