/*
 * Collects search criteria and opens the matching result screen: a company name and an area, each
 * picked from database-backed suggestions, plus an optional from/to date. Picking a suggestion
 * stores the chosen customer or area in fields that onSearch later compares with the text still in
 * the box, so text that was typed but never picked, or edited after picking, does not count.
 * onSearch tries the company first, then the area, then the dates, and finishes this screen once
 * it hands off. The suggestion adapters are built in onStart and their cursors are closed in
 * onStop.
 */
package com.garrovik.vasooliManager;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovik.TO.CustomerTO;
import com.garrovik.db.TransactionHelper;
import com.garrovik.fragments.DatePickerFragment;
import com.garrovik.utility.LocaleHelper;

import java.util.Calendar;

public class SearchActivity extends FragmentActivity implements
		DatePickerFragment.DateFragmentCallbacks {

	/**
	 * Request codes given to the date picker and returned through setDate or cancelDate, telling
	 * which field the chosen date belongs to.
	 */
	static final int FROM_DATE = 998;
	static final int TO_DATE = 999;

	AutoCompleteTextView mAutoCmpltCompanyName;
	AutoCompleteTextView mAutoCmpltArea;
	CustomerTO mCustomerTO;
	/**
	 * Area text taken from the last picked suggestion; null until one is picked.
	 */
	String mSelectedArea;

	/**
	 * Set when a date is picked and cleared when the picker is cancelled; createDateIntent uses
	 * which of them are non-null to order the dates.
	 */
	Calendar mStartDateCalendar, mEndDateCalendar;

	TextView mTxtFromDate, mTxtToDate;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.search_form_activity);
		findViews();
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context through LocaleHelper before the activity's resources are used, so
		// strings come from the returned context.
		super.attachBaseContext(LocaleHelper.onAttach(base));
	}

	private void findViews() {
		mTxtFromDate = (TextView) findViewById(R.id.txt_search_from_date);
		mTxtToDate = (TextView) findViewById(R.id.txt_search_to_date);
		mAutoCmpltCompanyName = (AutoCompleteTextView) findViewById(R.id.auto_cmplt_search_company_name);
		mAutoCmpltArea = (AutoCompleteTextView) findViewById(R.id.auto_cmplt_search_area);

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The adapters are rebuilt on each start because onStop releases their cursors.
		setListenerForCompanyName();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// onStart gives both fields new adapters, so the cursors of these ones are closed here.
		((SimpleCursorAdapter) mAutoCmpltCompanyName.getAdapter()).changeCursor(null);
		((SimpleCursorAdapter) mAutoCmpltArea.getAdapter()).changeCursor(null);
	}

	private void setListenerForCompanyName() {
		// The adapter starts without a cursor. The filter query provider supplies one for whatever
		// has been typed, and the converter sets the text written into the field when a suggestion
		// is chosen.
		SimpleCursorAdapter companyNameCursorAdapter = new SimpleCursorAdapter(
				this, R.layout.autocompletetext, null,
				new String[] { "companyName" },
				new int[] { R.id.autoComplete });
		companyNameCursorAdapter
				.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

					@Override
					public CharSequence convertToString(final Cursor cursor) {
						return cursor.getString(cursor
								.getColumnIndex("companyName"));
					}
				});

		companyNameCursorAdapter
				.setFilterQueryProvider(new FilterQueryProvider() {

					@Override
					public Cursor runQuery(final CharSequence str) {
						final String filter = str != null ? str.toString()
								: null;
						return TransactionHelper.getAllNames(filter);
					}
				});
		mAutoCmpltCompanyName.setAdapter(companyNameCursorAdapter);
		mAutoCmpltCompanyName.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> listView, final View view,
					final int position, final long id) {
				// A new CustomerTO is made for each pick. The id is read from the _id column as a
				// string and parsed, so that column must hold a number.
				mCustomerTO = new CustomerTO();
				final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
				mCustomerTO.setCustomerId(Integer.parseInt(cursor.getString(cursor.
                        getColumnIndex("_id"))));
				mCustomerTO.setCompanyName(cursor.getString(cursor.getColumnIndex("companyName")));
			}
		});

		SimpleCursorAdapter areaCursorAdapter = new SimpleCursorAdapter(this,
				R.layout.autocompletetext, null,
				new String[] { "area" }, new int[] { R.id.autoComplete });
		areaCursorAdapter
				.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {

					@Override
					public CharSequence convertToString(final Cursor cursor) {
						return cursor.getString(cursor
								.getColumnIndex("area"));
					}
				});

		// As with the company field, each change to the typed text runs a new area query.
		areaCursorAdapter.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(final CharSequence str) {
				final String filter = str != null ? str.toString() : null;
				return TransactionHelper.getArea(filter);
			}
		});
		mAutoCmpltArea.setAdapter(areaCursorAdapter);
		mAutoCmpltArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> listView, final View view,
					final int position, final long id) {
				final Cursor cursor = (Cursor) listView.getItemAtPosition(position);
				mSelectedArea = cursor
						.getString(cursor.getColumnIndex("area"));
			}

		});

	}

	/**
	 * Checks run in order. If all three inputs are blank, a message is shown. A company name
	 * matching the picked customer opens that customer's details with any dates. Otherwise a
	 * matching area opens the area list, which gets no dates, and otherwise any date opens a date
	 * search. The final else is reached when something was typed but matched no picked suggestion,
	 * such as a name typed by hand.
	 */
	public void onSearch(View v) {
		if (isCompanyNameEmpty() && isAreaEmpty() && isDateEmpty()) {
			Toast.makeText(this, getString(R.string.Search_Message_EnterData),
					Toast.LENGTH_LONG).show();
		} else if (validateCompanyName()) {
			Intent intent = new Intent(this, CompanyDetailsActivity.class);
			intent.putExtra("customerId", mCustomerTO.getCustomerId());
			// If the target is already in the task, CLEAR_TOP closes the activities above it
			// instead of adding a copy on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			createDateIntent(intent);
			startActivity(intent);
			finish();
		} else if (validateArea()) {
			Intent intent = new Intent(this, CompanyListActivity.class);
			intent.putExtra("key", "area");
			intent.putExtra("area", mSelectedArea);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else if (!isDateEmpty()) {
			Intent intent = new Intent(this, RecentEntryActivity.class);
			intent.putExtra("key", "dateSearch");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			createDateIntent(intent);
			startActivity(intent);
			finish();
		} else {
			Toast.makeText(this,
					getString(R.string.Search_Message_EnterData),
					Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Clears only the visible fields; the picked customer, the area and the date calendars keep
	 * their values.
	 */
	public void onCancelSearch(View v) {
		mAutoCmpltArea.setText("");
		mAutoCmpltCompanyName.setText("");
		mTxtFromDate.setText("");
		mTxtToDate.setText("");
	}

	/**
	 * Case-sensitive: the text must equal the name of the customer last picked, so a name typed
	 * without picking, or edited afterwards, fails.
	 */
	private boolean validateCompanyName() {
		String companyName = mAutoCmpltCompanyName.getText().toString();
		if (!isCompanyNameEmpty() && mCustomerTO != null
				&& mCustomerTO.getCompanyName().equals(companyName)) {
			return true;
		}
		return false;
	}

	/**
	 * Unlike the company check, this comparison ignores case.
	 */
	private boolean validateArea() {
		if (!isAreaEmpty() && mSelectedArea != null
				&& mSelectedArea.equalsIgnoreCase(mAutoCmpltArea.getText()
						.toString())) {
			return true;
		}
		return false;
	}

	/**
	 * Puts the earlier date in startDate. If both dates are picked and the from date is not before
	 * the to date, the two texts are swapped. If only the to date is picked, its text goes in
	 * startDate and the blank from text goes in endDate, which RecentEntryActivity shows as a
	 * date-not-available label. Equal dates also take the swap branch, which gives the same values
	 * either way.
	 */
	private void createDateIntent(Intent intent) {
		if (mStartDateCalendar != null & mEndDateCalendar != null) {
			if (mStartDateCalendar.before(mEndDateCalendar)) {
				intent.putExtra("startDate", mTxtFromDate.getText().toString());
				intent.putExtra("endDate", mTxtToDate.getText().toString());
			} else {
				intent.putExtra("endDate", mTxtFromDate.getText().toString());
				intent.putExtra("startDate", mTxtToDate.getText().toString());
			}
		} else if (mStartDateCalendar != null) {
			intent.putExtra("startDate", mTxtFromDate.getText().toString());
			intent.putExtra("endDate", mTxtToDate.getText().toString());
		} else if (mEndDateCalendar != null) {
			intent.putExtra("startDate", mTxtToDate.getText().toString());
			intent.putExtra("endDate", mTxtFromDate.getText().toString());
		} else {
			intent.putExtra("startDate", mTxtFromDate.getText().toString());
			intent.putExtra("endDate", mTxtToDate.getText().toString());
		}
	}

	private boolean isCompanyNameEmpty() {
		String companyName = mAutoCmpltCompanyName.getText().toString();
		return companyName.trim().length() == 0;
	}

	private boolean isAreaEmpty() {
		String area = mAutoCmpltArea.getText().toString();
		return area.trim().length() == 0;
	}

	/**
	 * True only when both date texts are blank, so a single date is enough to search.
	 */
	private boolean isDateEmpty() {
		String fromDate = mTxtFromDate.getText().toString();
		String toDate = mTxtToDate.getText().toString();
		return fromDate.trim().length() == 0 & toDate.trim().length() == 0;
	}

	public void showDialogForDatePicker(View v) {
		DatePickerFragment datePicker = new DatePickerFragment();
		Calendar calendar = Calendar.getInstance();
		// The view id chooses the code, so the picker reports back which field it serves; the
		// picker opens on today's date.
		if (v.getId() == R.id.txt_search_from_date) {
			datePicker.setDateCode = SearchActivity.FROM_DATE;
		} else if (v.getId() == R.id.txt_search_to_date) {
			datePicker.setDateCode = SearchActivity.TO_DATE;
		}
		datePicker.mCalendar = calendar;
		datePicker.mDateFragmentCallbacks = this;
		datePicker.show(getSupportFragmentManager(),
				"SHow date picker fragment");
	}

	@Override
	public void setDate(int dateSetCode, Calendar calendar) {

		// Any code other than FROM_DATE is treated as the to date.
		if (dateSetCode == FROM_DATE) {
			mStartDateCalendar = calendar;
			setDateInTextViewFromCalendar(mTxtFromDate, calendar);
		} else {
			mEndDateCalendar = calendar;
			setDateInTextViewFromCalendar(mTxtToDate, calendar);
		}
	}

	@Override
	public void cancelDate(int dateSetCode) {
		if (dateSetCode == FROM_DATE) {
			mStartDateCalendar = null;
			mTxtFromDate.setText("");
		} else {
			mEndDateCalendar = null;
			mTxtToDate.setText("");
		}
	}

	/**
	 * Writes day/month/year without zero padding. Calendar.MONTH counts from 0, hence the +1, so
	 * day 5 with MONTH 2 is shown as 5/3/ followed by the year.
	 */
	private void setDateInTextViewFromCalendar(TextView txtView,
			Calendar calendar) {
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		txtView.setText(new StringBuilder().append(day).append("/")
				.append(month + 1).append("/").append(year));
	}

}
