/*
 * Lists the transactions that TransactionHelper.getAllTransactionsForNotifications returns and
 * reloads them on every resume. A long press on a row starts a contextual action bar with edit and
 * delete. While that bar is open, a plain tap moves the selection to another row. The selection
 * lives in shared fields: mSelectedCompanyPoistion indexes mCustomerAndTransactionList,
 * mSelectedView is the highlighted row, and mSelectedCompanyColourPosition says which alternating
 * background to put back. Edit opens TransactionActivity with the selected item. Delete asks for
 * confirmation, reverses the transaction's effect on the customer balance, updates the list and
 * passes the deletion to SyncHelper.
 */
package com.garrovik.vasooliManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.db.TransactionHelper;
import com.garrovik.sync.helpers.SyncHelper;
import com.garrovik.utility.ColorUtil;

import java.math.BigDecimal;
import java.util.List;

public class NotificationActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,ActionMode.Callback{

    ListView mListView;
    NotificationAdapter mNotificationAdapter;

    String TAG = NotificationActivity.class.getSimpleName();
    List<CustomerAndTransactionTO> mCustomerAndTransactionList;

    View mSelectedView = null;
    ActionMode mActionMode = null;

    /**
     * -1 means no row is selected yet. Only a long press sets it, or a tap while the action mode
     * runs. editTransaction and deleteTransactionAndUpdateAdapter index the list with it, so they
     * depend on a long press having happened first.
     */
    int mSelectedCompanyPoistion = -1;  //No user selected
    /**
     * Holds the list position of the row in mSelectedView. When the highlight moves on, this value
     * picks notification_selector_1 for even positions and notification_selector_2 for odd ones.
     */
    int mSelectedCompanyColourPosition;

    int mBackgroundColor = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.notification_layout_activity);

        findViews();

    }


    @Override
    protected void onResume() {
        super.onResume();


        // Update the UI on Return from TransactionActivity, which has just updated the DB.
        mCustomerAndTransactionList = TransactionHelper.getAllTransactionsForNotifications();

        // The list and adapter are rebuilt on every resume; a null result leaves the list empty.
        if (mCustomerAndTransactionList != null) {

            // The adapter gets the same list object as mCustomerAndTransactionList. So the remove
            // in deleteTransactionAndUpdateAdapter shows on screen after notifyDataSetChanged,
            // without building a new adapter.
            mNotificationAdapter = new NotificationAdapter(this, mCustomerAndTransactionList);

            mListView.setAdapter(mNotificationAdapter);

        } else {
            mListView.setAdapter(null);
        }


    }

    private void findViews() {

        // This activity handles both listeners. Plain clicks do nothing until a long press has
        // started the action mode.
        mListView = (ListView)findViewById(R.id.ntf_lst);

        mListView.setOnItemClickListener(this);

        mListView.setOnItemLongClickListener(this);
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Called when the action mode is created; startActionMode() was called
        mode.getMenuInflater().inflate(R.menu.action_bar_mode, menu);

        // An empty title leaves only the inflated menu items on the bar.
        mode.setTitle("");

        return true;
    }
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

        // Returns false because the menu never changes with the selection, so there is nothing to
        // update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Delete only opens the confirmation dialog. The removal itself runs later in the Yes
        // handler, after the mode below has finished. It still reads mSelectedCompanyPoistion,
        // because finishing the mode does not reset that field.
        switch (item.getItemId()) {

            case R.id.action_delete:

                deleteTransaction();

                break;

            case R.id.action_edit:

                editTransaction();

                break;


            default:
                break;
        }
        // Most action modes finish right away on a menu item click.
        if(mActionMode != null)
            mActionMode.finish();
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing mActionMode lets the next long press start a new mode and stops plain taps from
        // moving the selection.
        mActionMode = null;

        //Change of background
        if (mSelectedView != null) {
            // Uses the same parity rule as getView (even positions get selector_1), so the row
            // looks as it did before it was selected. mSelectedView itself is kept, and the next
            // swapSelectedUser repaints it again.
            if ((mSelectedCompanyPoistion % 2) == 0)
                mSelectedView.setBackgroundResource(R.drawable.notification_selector_1);
            else
                mSelectedView.setBackgroundResource(R.drawable.notification_selector_2);
        }

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        boolean consumed = false;
        // While a mode is already running, a long press returns false, so the event is not
        // consumed.
        if (mActionMode != null) {
            // Already in ActionMode- Dont re-launch
        } else {
            // Start the CAB using the ActionMode.Callback defined above
            mActionMode = getSherlock().startActionMode(this);


            // The position must be stored before swapSelectedUser runs, because that method copies
            // it into mSelectedCompanyColourPosition.
            mSelectedCompanyPoistion = position;

            consumed = true;

            /*On TOUCH, update the background of the item*/
            swapSelectedUser(view);

        }

        return consumed;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        //If ActionMode is NOT running, dont take any action.
        if (mActionMode != null) {

            // As with the long press, the position is stored before the swap so the colour
            // bookkeeping follows the new row.
            mSelectedCompanyPoistion = position;

            /*On TOUCH, change the background of the item*/
            swapSelectedUser(view);
        }

    }

    private void swapSelectedUser(View view) {
        // Repaints the old row for its own old position. Example: moving from row 3 to row 4 gives
        // row 3 selector_2 (3 % 2 == 1) before row 4 turns sky blue.
        if (mSelectedView != null) {
            if ((mSelectedCompanyColourPosition % 2) == 0)
                mSelectedView.setBackgroundResource(R.drawable.notification_selector_1);
            else
                mSelectedView.setBackgroundResource(R.drawable.notification_selector_2);
        }

        mSelectedView = view;

        // Recorded now so the next swap, or the end of the action mode, puts back the right
        // background for this row.
        mSelectedCompanyColourPosition = mSelectedCompanyPoistion;


        mSelectedView.setBackgroundColor(getResources().getColor(R.color.new_main_sky_blue));
    }

    private void editTransaction() {

        Intent intent = new Intent(this, TransactionActivity.class);
        // The whole item goes out as an intent extra, which putExtra accepts only for Parcelable
        // or Serializable types.
        CustomerAndTransactionTO customerAndTransactionTO = mCustomerAndTransactionList.get(mSelectedCompanyPoistion);

        intent.putExtra("dataPresent", true);
        intent.putExtra("customerAndTransactionTO", customerAndTransactionTO);

        startActivity(intent);

    }

    private void  deleteTransaction() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.CompanyDetails_Message_Delete_Transaction));

        builder.setPositiveButton(getString(R.string.Generic_Label_Yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        deleteTransactionAndUpdateAdapter();
                    }
                });
        builder.setNegativeButton(getString(R.string.Generic_Label_No),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = builder.create();
        // requestWindowFeature has to run before show(), which is why it sits between create() and
        // show().
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    private void deleteTransactionAndUpdateAdapter() {

        // Both ids are read through toString and parseInt. Each must print as a plain integer, or
        // NumberFormatException is thrown before any change is made.
        CustomerAndTransactionTO customerAndTransactionTO = mCustomerAndTransactionList.get(mSelectedCompanyPoistion);

        Integer transactionId    = Integer.parseInt(customerAndTransactionTO.getTransactionId().toString());
        Integer customerId       = Integer.parseInt(customerAndTransactionTO.getCustomerId().toString());

        CustomerTO customerTO = TransactionHelper.getCompanyInfo(customerId);
        // Amounts are stored as strings and turned into BigDecimal so the sums are exact. A
        // non-numeric string throws here, before the database is touched.
        BigDecimal companyBalance = new BigDecimal(customerTO.getAmount());//Current Company balance
        BigDecimal transactionAmount = new BigDecimal(customerAndTransactionTO.getAmountInTransaction()); //Amount involved in the current transaction.

        BigDecimal newCompanyBalance ; //company balance after transaction is deleted

        // Example: a balance of 500 and a transaction of 200 with DbOrCr 1 gives 300. Any other
        // DbOrCr value gives 700. getView colours 0 green and every other value red.
        if (customerAndTransactionTO.getDbOrCr() == 1) {
            //deleting this transaction reduces the balance
            newCompanyBalance = companyBalance.subtract(transactionAmount);
        } else {
            //deleting this transaction increases the balance
            newCompanyBalance = companyBalance.add(transactionAmount);
        }

        // The steps below run in order on the UI thread. The list row is removed only after both
        // database calls, so the screen change follows the stored change.
        customerTO.setAmount(newCompanyBalance.toString());
        //1 mark transaction AS deleted
        TransactionHelper.markTransactionAsDeleted(transactionId);
        //2 Update company with NEW amount;
        TransactionHelper.updateCompany(customerTO);
        //3 remove the item on which delete was clicked, from the list
        mCustomerAndTransactionList.remove(mSelectedCompanyPoistion);
        //4 Update THE ADAPTER (and this shows/removes it from List)
        mNotificationAdapter.notifyDataSetChanged();

        /*For update call to server, need a transaction object to be passed*/
        TransactionTO transactionTO = new TransactionTO();
        // The sync request carries only the transaction id, the customer id and the new balance
        // string.
        transactionTO.setTransactionId(transactionId);
        transactionTO.setCustomerId(customerId);
        transactionTO.setCustomerBalance(newCompanyBalance.toString());

        // The application context is passed rather than the activity.
        SyncHelper.getInstance().deleteTransaction(transactionTO,getApplicationContext());


    }



    /**
     * Keeps the three TextViews of a row in the row's tag, so a recycled row skips findViewById.
     */
    static class Holder {
        TextView txtViewCompanyName;
        TextView txtViewDate;
        TextView txtViewBalance;

    }

    /**
     * An inner (non-static) class, so getView can reach NotificationActivity.this for the
     * ColorUtil colours.
     */
    class NotificationAdapter extends BaseAdapter {

        Context mContext;
        List<CustomerAndTransactionTO> mCustomerAndTransactionList;

        public NotificationAdapter(Context context,
                                   List<CustomerAndTransactionTO> customerAndTransactionTOList) {
            mContext = context;
            this.mCustomerAndTransactionList = customerAndTransactionTOList;
        }
        @Override
        public int getCount() {
            return mCustomerAndTransactionList.size();

        }

        @Override
        public Object getItem(int poisition) {
            return mCustomerAndTransactionList.get(poisition);
        }

        @Override
        public long getItemId(int poisition) {
            // The position doubles as the id, so ids of later rows shift by one after a removal.
            return poisition;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.notification_lst_row,null);
                holder = new Holder();

                holder.txtViewCompanyName = (TextView) convertView
                        .findViewById(R.id.ntf_txt_compnay_name);
                holder.txtViewDate = (TextView) convertView
                        .findViewById(R.id.ntf_txt_date);
                holder.txtViewBalance = (TextView) convertView
                        .findViewById(R.id.ntf_txt_balance);
                convertView.setTag(holder);
            } else {
                // A reused row already carries the Holder that the branch above stored with
                // setTag.
                holder = (Holder) convertView.getTag();
            }

            CustomerAndTransactionTO customerAndTransactionTO = mCustomerAndTransactionList.get(position);

            holder.txtViewDate.setText(customerAndTransactionTO.getDateForNotification());
            holder.txtViewCompanyName.setText(customerAndTransactionTO.getCompanyName());

            // The amount is shown as the stored string. The colour below depends only on DbOrCr: 0
            // gives green, anything else red.
            holder.txtViewBalance.setText(customerAndTransactionTO.getAmountInTransaction());

            if (customerAndTransactionTO.getDbOrCr() == 0) {
                holder.txtViewBalance.setTextColor(ColorUtil
                        .getGreenColour(NotificationActivity.this));
            } else {
                holder.txtViewBalance.setTextColor(ColorUtil
                        .getRedColour(NotificationActivity.this));
            }


            // This must follow the same parity rule as onDestroyActionMode and swapSelectedUser.
            // It also clears the sky-blue highlight from a recycled row.
            if ((position % 2) == 0) {
                convertView.setBackgroundResource(R.drawable.notification_selector_1);
            } else {
                convertView.setBackgroundResource(R.drawable.notification_selector_2);
            }
            return convertView;
        }

    }



}
