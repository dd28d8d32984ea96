/*
 * Shows a list of customer transactions, loaded either as the latest entries or as a date-range
 * search result depending on the "key" intent extra, with a net total at the top. onResume does
 * all the loading, so the list and the total are rebuilt each time the screen returns and after
 * each delete. A long press opens a contextual action bar bound to one row, and that row's
 * position is kept in shared fields that the edit and delete actions read later. Deleting marks
 * the transaction deleted, rewrites the customer's balance, passes the change to SyncHelper and
 * reloads through onResume.
 */
package com.garrovik.vasooliManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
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
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.TO.CustomerAndTransactionTO;
import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.db.TransactionHelper;
import com.garrovik.sync.helpers.SyncHelper;
import com.garrovik.utility.ColorUtil;
import com.garrovik.utility.ConversionUtils;

import java.math.BigDecimal;
import java.util.List;

public class RecentEntryActivity extends BaseActionBarActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ActionMode.Callback {
	/**
	 * Rows currently shown, or null when the query returned nothing; the adapter and both actions
	 * index into it by list position.
	 */
	List<CustomerAndTransactionTO> mData;
	ListView mListView;
	CompanyDetailsAdapter mCompanyDetailsAdapter;
	CustomerTO mCustomerTO;
	Integer mCustomerID;
	TextView mTxtViewNoOfEntries, mTxtViewAmount, mTextViewToDate;
	View mSelectedView = null;
	ActionMode mActionMode = null;
	/**
	 * Position of the row the action bar acts on. It is set before swapSelectedUser runs and is
	 * not reset when the action mode ends, so the delete dialog, answered after the mode has
	 * finished, can still read it.
	 */
	int mSelectedCompanyPoistion = -1;
	/**
	 * Position of the row that is currently highlighted, used to restore that row's alternating
	 * background when another row is picked.
	 */
	int mSelectedCompanyColourPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recent_entry_activity);
		findViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading happens here rather than in onCreate so that returning from the edit screen, or
		// the reload after a delete, shows fresh data. A key other than the two handled here
		// leaves mData unchanged.
		String key = getIntent().getExtras().getString("key");
		if (key.equalsIgnoreCase("recentEntries")) {
			mData = TransactionHelper.getLastTenEntries();
		} else if (key.equalsIgnoreCase("dateSearch")) {
			String fromDate = getIntent().getStringExtra("startDate");
			String toDate = getIntent().getStringExtra("endDate");
			mData = TransactionHelper.getDateSearchResult(fromDate, toDate);
			mTxtViewNoOfEntries.setText(getString(R.string.RecentEntry_Label_FromDate)
					+ fromDate);
			// A blank end date means an open-ended search, so a label is shown instead of an empty
			// value.
			toDate = toDate.trim().length() == 0 ? getString(R.string.RecentEntry_Label_DateNotAvailabel)
					: toDate;
			mTextViewToDate.setText(getString(R.string.RecentEntry_Label_ToDate)
					+ toDate);
			mTextViewToDate.setVisibility(View.VISIBLE);
		}
		if (mData != null) {
			mCompanyDetailsAdapter = new CompanyDetailsAdapter(this, mData);
			mListView.setAdapter(mCompanyDetailsAdapter);
			// For a date search the entry-count view already holds the from-date label, so the
			// count is written only for recent entries.
			if (key.equalsIgnoreCase("recentEntries")) {
				mTxtViewNoOfEntries.setText(getString(R.string.RecentEntry_Label_Last)
						+ mData.size() + getString(R.string.RecentEntry_Label_Entries));
			}
		} else {
			mListView.setAdapter(null);
			if (key.equalsIgnoreCase("recentEntries")) {
				mTxtViewNoOfEntries.setText("0"
						+ " " + getString(R.string.RecentEntry_Label_Entries));
			} 
		}
		// The total is shown without its sign; the sign only decides the colour in
		// updateBalanceTextViews.
		BigDecimal amount = totalAmount();
		mTxtViewAmount.setText(ConversionUtils
				.convertToAbsoluteNumber(amount.toString()));
		updateBalanceTextViews(amount.doubleValue());
	}

	/**
	 * Net of the listed rows: debits minus credits, where a dbOrCr of 0 counts as credit and any
	 * other value as debit. For example, credits of 100 and debits of 250 give 150, and an empty
	 * or null list gives 0.
	 */
	private BigDecimal totalAmount() {
		BigDecimal creditBalance = new BigDecimal(0.0), debitBalance = new BigDecimal(
				0.0);
		if (mData != null) {
			for (CustomerAndTransactionTO to : mData) {
				BigDecimal amount = ConversionUtils
						.StringToBigDecimalConversion(to
								.getAmountInTransaction());
				if (to.getDbOrCr() == 0) {
					creditBalance = creditBalance.add(amount);
				} else {
					debitBalance = debitBalance.add(amount);
				}
			}
		}
		return debitBalance.subtract(creditBalance);
	}

	private void findViews() {
		mListView = (ListView) findViewById(R.id.lst_recent_entry);
		mTxtViewNoOfEntries = (TextView) findViewById(R.id.txtvw_recent_entry_no);
		mTxtViewAmount = (TextView) findViewById(R.id.txtvw_recent_entry_amount);
		mTextViewToDate = (TextView) findViewById(R.id.txtvw_todate);
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		// The empty view is shown in place of the list when the adapter has no rows or is null.
		mListView.setEmptyView(findViewById(android.R.id.empty));
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.action_bar_mode, menu);
		mode.setTitle("");
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the action mode that the menu did not change after it was created.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_delete:
			deleteTransaction();
			break;
		case R.id.action_edit:
			editTransaction();
			break;
		}
		// The mode is closed after either action; delete only opens a dialog at this point, so the
		// deletion itself happens after the mode is gone.
		if (mActionMode != null) {
			mActionMode.finish();
		}
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		mActionMode = null;
		if (mSelectedView != null) {
			if (mSelectedCompanyPoistion % 2 == 0) {
				mSelectedView
						.setBackgroundResource(R.drawable.company_details_alter_selector_1);

			} else {
				mSelectedView
						.setBackgroundResource(R.drawable.company_details_alter_selector_2);

			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// A long press while a mode is already open is not consumed; otherwise it starts the mode
		// and highlights the pressed row.
		boolean consumed = false;
		if (mActionMode != null) {
			consumed = false;
		} else {
			// Start the contextual action bar with this activity as its callback
			mActionMode = getSherlock().startActionMode(this);
			// Must be set before swapSelectedUser, which copies it into the colour position.
			mSelectedCompanyPoistion = position;
			swapSelectedUser(view);
			consumed = true;
		}
		return consumed;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps only matter while the action bar is open, where they move the selection to the
		// tapped row.
		if (mActionMode != null) {
			mSelectedCompanyPoistion = position;
			swapSelectedUser(view);
		}
	}

	/**
	 * Returns the previously highlighted row to its alternating background, chosen by the parity
	 * of its stored position, then highlights the new view in blue and records its position.
	 */
	private void swapSelectedUser(View view) {
		if (mSelectedView != null) {
			if (mSelectedCompanyColourPosition % 2 == 0) {
				mSelectedView
						.setBackgroundResource(R.drawable.company_details_alter_selector_1);

			} else {
				mSelectedView
						.setBackgroundResource(R.drawable.company_details_alter_selector_2);

			}
		}
		mSelectedView = view;
		mSelectedCompanyColourPosition = mSelectedCompanyPoistion;
		mSelectedView.setBackgroundColor(ColorUtil.getBlueColour(this));
	}

	private void editTransaction() {
		Intent intent = new Intent(this, TransactionActivity.class);
		// Passes the selected row object whole to TransactionActivity, with dataPresent set so
		// that screen receives existing data.
		CustomerAndTransactionTO to = mData.get(mSelectedCompanyPoistion);
		intent.putExtra("dataPresent", true);
		intent.putExtra("customerAndTransactionTO", to);
		startActivity(intent);
	}

	private void deleteTransaction() {
		AlertDialog.Builder alert = new AlertDialog.Builder(this);
		alert.setMessage(getString(R.string.CompanyDetails_Message_Delete_Transaction));
		alert.setPositiveButton(getString(R.string.Generic_Label_Yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteTransactionAndUpdateAdapter();
			}
		});
		alert.setNegativeButton(getString(R.string.Generic_Label_No), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = alert.create();
		// Called before show, because window features must be requested before the dialog's
		// content is set up.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	/**
	 * Reverses the deleted row's effect on the customer's stored balance, where to.getAmount()
	 * holds that balance and getAmountInTransaction holds the row's amount. A debit (dbOrCr 1) is
	 * subtracted and anything else is added back, so a balance of 500 becomes 300 after deleting a
	 * debit of 200, or 600 after deleting a credit of 100.
	 */
	private void deleteTransactionAndUpdateAdapter() {
		if (mData != null) {
			CustomerAndTransactionTO to = mData.get(mSelectedCompanyPoistion);
			Integer transactionId = Integer.parseInt(to.getTransactionId()
					.toString());
			Integer customerId = Integer.parseInt(to.getCustomerId()
					.toString());
			// The transaction is marked deleted, then the new balance is stored locally and the
			// same ids and balance are passed to SyncHelper.
			TransactionHelper.markTransactionAsDeleted(transactionId);
			BigDecimal companyBalance = new BigDecimal(to.getAmount());
			BigDecimal newCompanyBalance;
			if (to.getDbOrCr() == 1) {
				BigDecimal transactionAmount = new BigDecimal(
						to.getAmountInTransaction());
				newCompanyBalance = companyBalance.subtract(transactionAmount);
			} else {
				BigDecimal transactionAmount = new BigDecimal(
						to.getAmountInTransaction());
				newCompanyBalance = companyBalance.add(transactionAmount);
			}
			TransactionHelper.updateCompanyBalance(customerId,
					newCompanyBalance.toString());
			TransactionTO transactionTO = new TransactionTO();
			transactionTO.setTransactionId(transactionId);
			transactionTO.setCustomerId(customerId);
			transactionTO.setCustomerBalance(newCompanyBalance.toString());
			SyncHelper.getInstance().deleteTransaction(transactionTO,
					getApplicationContext());
		}
		// Reruns the intent's query so the list and the header total no longer include the deleted
		// row.
		onResume();
	}

	/**
	 * Caches a row's text views in the row's tag so recycled rows skip findViewById.
	 */
	static class Holder {

		TextView txtViewDate;
		TextView txtViewCompany;
		TextView txtViewAmount;
		TextView txtViewNt;

	}

	/**
	 * Binds each transaction to a row showing date, company, amount and reason. Rows alternate
	 * between two backgrounds by position parity, and the amount is green for dbOrCr 0 and red
	 * otherwise.
	 */
	class CompanyDetailsAdapter extends BaseAdapter {
		List<CustomerAndTransactionTO> mCustomerAndTransactionTOs;
		Context mContext;

		public CompanyDetailsAdapter(Context context,
				List<CustomerAndTransactionTO> customerAndTransactionTOs) {
			this.mCustomerAndTransactionTOs = customerAndTransactionTOs;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mCustomerAndTransactionTOs.size();
		}

		@Override
		public Object getItem(int position) {
			return mCustomerAndTransactionTOs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;

			// Views are inflated and looked up only for new rows; a recycled convertView already
			// carries its Holder.
			if (convertView == null) {
				holder = new Holder();
				LayoutInflater inflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.company_details_list_row, null);
				holder.txtViewDate = (TextView) convertView
						.findViewById(R.id.txt_vw_list_row_company_details_date);
				holder.txtViewCompany = (TextView) convertView
						.findViewById(R.id.txt_vw_list_row_company_details_credit);
				holder.txtViewCompany.setTextColor(getResources().getColor(R.color.White));
				holder.txtViewAmount = (TextView) convertView
						.findViewById(R.id.txt_vw_list_row_company_details_debit);
				holder.txtViewNt = (TextView) convertView
						.findViewById(R.id.txt_vw_list_row_company_details_note);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			CustomerAndTransactionTO to = mCustomerAndTransactionTOs
					.get(position);
			holder.txtViewDate.setText(to.getDate());
			holder.txtViewCompany.setText(to.getCompanyName());
			holder.txtViewCompany.setGravity(Gravity.CENTER);
			// The stored string goes through ConversionUtils so the amount is displayed as a
			// BigDecimal.
			holder.txtViewAmount.setText(ConversionUtils
					.StringToBigDecimalConversion(to.getAmountInTransaction())
					.toString());
			holder.txtViewNt.setText(to.getReason());
			if (to.getDbOrCr() == 0) {
				holder.txtViewAmount.setTextColor(ColorUtil
						.getGreenColour(RecentEntryActivity.this));
			} else {
				holder.txtViewAmount.setTextColor(ColorUtil
						.getRedColour(RecentEntryActivity.this));
			}
			// The background is set on every bind because a recycled row may still carry the blue
			// selection colour or the other parity's background.
			if (position % 2 == 0) {
				convertView
						.setBackgroundResource(R.drawable.company_details_alter_selector_1);

			} else {
				convertView
						.setBackgroundResource(R.drawable.company_details_alter_selector_2);

			}

			return convertView;
		}

	}

	/**
	 * A positive net, meaning debits exceed credits, is shown in red; zero or a negative net is
	 * shown in green.
	 */
	private void updateBalanceTextViews(double balance) {
		if (balance > 0) {
			mTxtViewAmount.setTextColor(ColorUtil
					.getRedColour(RecentEntryActivity.this));
		} else {
			mTxtViewAmount.setTextColor(ColorUtil
					.getGreenColour(RecentEntryActivity.this));
		}
	}

}
