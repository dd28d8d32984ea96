package com.garrovik.vasooliManager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.TO.CustomerTO;
import com.garrovik.db.TransactionHelper;
import com.garrovik.fragments.AddNewCompanyDialogFragment;
import com.garrovik.sync.helpers.SyncHelper;
import com.garrovik.utility.ColorUtil;
import com.garrovik.utility.ConversionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists customers of one kind, chosen by the "key" extra of the launching intent. A long press
 * starts an action mode that offers edit and delete for the pressed row.
 */
public class CompanyListActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener,ActionMode.Callback{

	private static final int READ_CONTACTS_PERMISSION_REQUEST_CODE = 100;
	/**
	 * Preference flag that is set once the language dialog has been shown, so the dialog appears
	 * at most once.
	 */
	private static String DONT_SHOW_LANGUAGE_SELECTION_DIALOG  = "DontShowLanguageSelectionDialog";

	String TAG = "CompanyListActivity";

	//All Views
	TextView txtVwForHeader;
	LinearLayout linLayForHeader;
	ListView mListViewForCompanyList;

	CompanyListAdapter mCompanyListAdapter;

	//This the view which is selected during action mode.
	View mSelectedView = null ;
	//ActionMode object.
	ActionMode mActionMode = null ;

	//List for customers
	List<CustomerTO> mCustomerList = new ArrayList<CustomerTO>();
	/**
	 * Index into mCustomerList of the row picked in action mode. -1 means no row has been picked
	 * yet.
	 */
	int mSelectedCompanyPosition = -1;

	//Background color depends on whether money is given or taken
	int mBackgroundColor  =0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setChildClassName(CompanyListActivity.class.getName());
		setContentView(R.layout.company_list_activity);
		findViews();
		listViewSettings();
		showLanguageSelection();


	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on every resume so that changes made in other screens appear in the list.
		setDataInListView();
	}

	private void findViews(){

		txtVwForHeader = (TextView)findViewById(R.id.txt_vw_new_company_list_layout_for_header);
		linLayForHeader = (LinearLayout)findViewById(R.id.lin_lay_new_company_list_layout_headerLayout);

		mListViewForCompanyList = (ListView) findViewById(R.id.list_view_new_company_list_layout_for_company_list);

		mListViewForCompanyList.setOnItemClickListener(this);
		mListViewForCompanyList.setOnItemLongClickListener(this);
		//To show a message, when there is no data in the list
		mListViewForCompanyList.setEmptyView(findViewById(android.R.id.empty));

	}

	/**
	 * Shows the language dialog only when there are no companies and the flag has not been stored
	 * yet.
	 */
	public void showLanguageSelection(){

		//To check whether list is empty, means there are no customers.
		if(TransactionHelper.getTotalNumberOfCompanies().equalsIgnoreCase("0"))
		{

			SharedPreferences prefs = getSharedPreferences("com.garrovik.vasooliManager.prefs", Context.MODE_PRIVATE);
			boolean dontShowLanguageSelectionDialog = prefs.getBoolean(DONT_SHOW_LANGUAGE_SELECTION_DIALOG, false);

			if(!dontShowLanguageSelectionDialog){
				//Call language selection dialog.
				showLanguageSelectionDialog(false);
				// The flag is written right after the dialog opens, so closing the dialog without
				// choosing also stops it from coming back.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(DONT_SHOW_LANGUAGE_SELECTION_DIALOG, true);
				editor.commit();

			}
		}

	}

	private void listViewSettings(){
		mListViewForCompanyList.setDivider(getResources().getDrawable(R.color.new_company_list_divider_color));
		mListViewForCompanyList.setDividerHeight(1);
	}


	/**
	 * The launching intent must carry a "key" extra. "credit", "debit" and "area" (which also
	 * needs an "area" extra) are matched case-insensitively. Any other value lists all companies.
	 */
	private void setDataInListView(){
		Intent intent = getIntent();

		String key = intent.getExtras().getString("key");


		//For every type there is different set of strings, images and colors.

		if(key.equalsIgnoreCase("credit")){
			txtVwForHeader.setText(getString(R.string.Generic_Label_Credit_Taken));
			linLayForHeader.setBackgroundResource(R.color.new_main_green);
			mCustomerList = TransactionHelper.getAllCreditCompanies();
			// The adapter keeps a reference to this same list object, so changes to mCustomerList
			// show after notifyDataSetChanged.
			mCompanyListAdapter = new CompanyListAdapter(CompanyListActivity.this, mCustomerList,true);
			mListViewForCompanyList.setSelector(R.drawable.company_list_green_selector);
			mBackgroundColor = R.color.new_main_green;


		}else if(key.equalsIgnoreCase("debit")){
			txtVwForHeader.setText(getString(R.string.Generic_Label_Debit_Given));
			linLayForHeader.setBackgroundResource(R.color.new_main_red);
			mCustomerList = TransactionHelper.getAllDebitCompanies();
			mCompanyListAdapter = new CompanyListAdapter(CompanyListActivity.this, mCustomerList,true);
			mListViewForCompanyList.setSelector(R.drawable.company_list_red_selector);
			mBackgroundColor = R.color.new_main_red;
		}
		else if(key.equalsIgnoreCase("area")){
			String area = intent.getExtras().getString("area");
			txtVwForHeader.setText(getString(R.string.Generic_Label_Balance));
			linLayForHeader.setBackgroundResource(R.color.new_main_yellow);
			mCustomerList = TransactionHelper.getCompanysFromArea(area);
			mCompanyListAdapter = new CompanyListAdapter(CompanyListActivity.this, mCustomerList,false);
			mListViewForCompanyList.setSelector(R.drawable.company_list_yellow_list_selector);
			mBackgroundColor = R.color.new_main_yellow;
		}
		else{
			txtVwForHeader.setText(getString(R.string.Generic_Label_Balance));
			linLayForHeader.setBackgroundResource(R.color.new_main_yellow);
			mCustomerList = TransactionHelper.getAllCompanies();
			mCompanyListAdapter = new CompanyListAdapter(CompanyListActivity.this, mCustomerList,false);
			mListViewForCompanyList.setSelector(R.drawable.company_list_yellow_list_selector);
			mBackgroundColor = R.color.new_main_yellow;
		}

		//Without data the adapter is removed, so the list shows its empty view.
		mListViewForCompanyList.setAdapter(mCustomerList!=null ? mCompanyListAdapter : null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// While action mode is active, a tap moves the selection instead of opening the details
		// screen.
		if(mActionMode!=null){
			mSelectedCompanyPosition = position;
			swapSelectedUser(view);
		}
		else if(mCustomerList!=null){
			// A position maps straight to a list index because the adapter is backed by this list.
			CustomerTO customerTO = mCustomerList.get(position);
			Intent newCompanyLadgerIntent = new Intent(CompanyListActivity.this,CompanyDetailsActivity.class);
			newCompanyLadgerIntent.putExtra("customerId", customerTO.getCustomerId());
			startActivity(newCompanyLadgerIntent);
		}
		else{
			//When the add customer activity is done and if the added customer is the first customer to be added to the database, null data list returned.
			//In that case it is checked in the setDataInListView() method and set the data.
			setDataInListView();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Returns true to consume the long press. If action mode is already running, it returns
		// false and the event is left unconsumed.
		boolean longClickState = false;

		if (mActionMode != null)
			longClickState = false;

		else {

			//Show the ActionMode.
			mActionMode = getSherlock().startActionMode(CompanyListActivity.this);
			mSelectedCompanyPosition = position;
			swapSelectedUser(view);

			longClickState = true;

		}
		return longClickState;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.action_bar_mode,menu);

		//This is for setting empty title, if title is not set then default title "Action Mode" comes.
		mode.setTitle("");

		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		super.onCreateOptionsMenu(menu);
		SpannableString str = new SpannableString(getResources().getString(R.string.OptionsMenu_New_Customer));
		//setting color to string with which we want to assign color to a menu item..This is called spanning.
		//This is to set color for  the menu 
		//As of now add customer menu item is currently available here.
		setSpanForAddNewMenuItem(str, menu);

		return true;
	}


	//Called for each time mode is displayed, that is each time we long click on list item..
	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// False tells the framework that the menu was not changed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case R.id.action_delete:
			deleteCompany();
			break;

		case R.id.action_edit:
			editCompany();
			break;

		default:
			break;
		}

		// The mode is finished after any item. The delete dialog can still be open after this, so
		// mSelectedCompanyPosition is kept and its Yes button still targets the picked row.
		if(mActionMode != null)
			mActionMode.finish();

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		//To prevent memory leak,
		mActionMode = null;
		//Since we are destroying the action mode, change the selector back to list selector.
		if(mSelectedView!=null)
			mSelectedView.setBackgroundColor(Color.TRANSPARENT);
	}

	private void deleteCompany() {

		// Nothing happens when the list is null or no row has been picked (-1).
		if(mCustomerList!=null && mSelectedCompanyPosition != -1 && mCustomerList.get(mSelectedCompanyPosition)!=null){

			String companyName = mCustomerList.get(mSelectedCompanyPosition).getCompanyName();
			if(companyName!=null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.Generic_Label_Delete)+" "+mCustomerList.get(mSelectedCompanyPosition).getCompanyName()+"?");
				builder.setPositiveButton(getString(R.string.Generic_Label_Yes), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeCompanyAndUpdateAdapter();
					}
				});
				builder.setNegativeButton(getString(R.string.Generic_Label_No), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = builder.create();
				// Must be called before show() to remove the dialog title.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.show();
			}
		}

	}

	/**
	 * Requires a picked row. The fragment receives the list's own object, and its result comes
	 * back through dataFromEditCompanyFragment.
	 */
	private void editCompany() {
		AddNewCompanyDialogFragment addNewCompanyDialogFragment = new AddNewCompanyDialogFragment();
		addNewCompanyDialogFragment.mSourceActivity = "editCompany";
		addNewCompanyDialogFragment.mCustomerTO = mCustomerList.get(mSelectedCompanyPosition);
		addNewCompanyDialogFragment.show(getSupportFragmentManager(), "addnewcompany");
	}

	/**
	 * The customer is marked deleted in the database, then sync is told, and only then is the row
	 * removed. The adapter shares the list, so one removal updates both.
	 */
	private void removeCompanyAndUpdateAdapter(){

		CustomerTO customerTO = mCustomerList.get(mSelectedCompanyPosition);

		Integer customerId = customerTO.getCustomerId();
		TransactionHelper.markCustomerAsDeleted(customerId);

		Toast.makeText(getApplicationContext(), getString(R.string.CompanyList_Message_Customer_Deleted), Toast.LENGTH_LONG).show();
		//sync
		SyncHelper.getInstance().deleteCustomer(customerTO, getApplicationContext());

		//remove from list and refresh.
		mCustomerList.remove(mSelectedCompanyPosition);
		mCompanyListAdapter.notifyDataSetChanged();

	}

	private void swapSelectedUser(View view){

		//Change the background of the existing view back to no selection.
		if(mSelectedView != null)
			mSelectedView.setBackgroundColor(Color.TRANSPARENT);

		//Now assign the current view to the selected view.
		mSelectedView = view;
		mSelectedView.setBackgroundColor(getResources().getColor(mBackgroundColor));
	}

	/**
	 * Binds each customer to a row. It holds the same list reference as the activity.
	 */
	class CompanyListAdapter extends BaseAdapter{


		List<CustomerTO> mCustomerList;
		Context mContext;
		boolean mAbsoluteValue;

		public CompanyListAdapter(Context context,List<CustomerTO> list,boolean absoluteValue) {
			mAbsoluteValue  =absoluteValue;
			mCustomerList = list;
			mContext = context;
		}


		@Override
		public int getCount() {
			return mCustomerList.size();
		}

		@Override
		public Object getItem(int position) {
			return mCustomerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, not the customer id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder ;
			// Rows are recycled. The Holder stored in the tag saves repeated findViewById calls.
			if(convertView==null){
				holder = new Holder();
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService
						(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.companies_lst_row_view, null);

				holder.txtViewCompanyName = (TextView)convertView.findViewById(R.id.txtvw_view_for_list_of_companies_company_name);
				holder.txtViewArea = (TextView)convertView.findViewById(R.id.txtvw_view_for_list_of_companies_area);
				holder.txtViewAmount = (TextView)convertView.findViewById(R.id.txtvw_view_for_list_of_companies_amount);
				holder.txtViewStatus = (TextView) convertView.findViewById(R.id.txtvw_view_for_list_of_companies_status);

				convertView.setTag(holder);
			}
			else
				holder = (Holder)convertView.getTag();

			CustomerTO customerTO = mCustomerList.get(position);

			holder.txtViewCompanyName.setText(customerTO.getCompanyName());
			holder.txtViewArea.setText(customerTO.getArea());
			holder.txtViewAmount.setText(ConversionUtils.convertToAbsoluteNumber(customerTO.getAmount()));

			// Only the sign is used here. Greater than 0 shows "given" in red, less than 0 shows
			// "taken" in green, and exactly 0 shows empty status in white. Every branch sets both
			// text and color, so a recycled row never keeps the previous row's state.
			Double amountInDouble = ConversionUtils.StringToBigDecimalConversion(customerTO.getAmount()).doubleValue();
			if(amountInDouble>0){
				//Positive amount means money is given.
				holder.txtViewStatus.setText(getString(R.string.Generic_Label_Given));
				holder.txtViewAmount.setTextColor(ColorUtil.getRedColour(CompanyListActivity.this));
			}
			else if(amountInDouble<0){
				holder.txtViewStatus.setText(getString(R.string.Generic_Label_Taken));
				holder.txtViewAmount.setTextColor(ColorUtil.getGreenColour(CompanyListActivity.this));
			}
			//Means no amount is there, balance is 0.
			else{
				holder.txtViewStatus.setText("");
				holder.txtViewAmount.setTextColor(Color.WHITE);
			}

			return convertView;
		}

	}

	/**
	 * Static so it holds no reference to the outer activity.
	 */
	static class Holder{
		TextView txtViewCompanyName;
		TextView txtViewArea;
		TextView txtViewAmount;
		TextView txtViewStatus;
	}

	//Method to save the editted customer data.
	public void dataFromEditCompanyFragment(CustomerTO receivedCustomerTO){

		// Writes into the row picked before the edit started, so mSelectedCompanyPosition must
		// still point at it. The amount is never overwritten.
		CustomerTO customerTO = mCustomerList.get(mSelectedCompanyPosition);

		//Set only the remaining details leave amount untoched.
		customerTO.setCompanyName(receivedCustomerTO.getCompanyName());
		customerTO.setArea(receivedCustomerTO.getArea());
		customerTO.setPhNo(receivedCustomerTO.getPhNo());
		customerTO.setDescription(receivedCustomerTO.getDescription());

		mCompanyListAdapter.notifyDataSetChanged();

	}

	//Method to save the newly added customer data.
	public void dataFromAddNewCompanyFragment(CustomerTO receivedCustomerTO){

		// With no list, the data is reloaded from the database, which already holds the new
		// customer. Otherwise the new customer is appended at the end without reloading.
		if(mCustomerList==null)
			//Set data  from database, since there is no list yet.
			setDataInListView();
		else{
			//Save the data here
			mCustomerList.add(receivedCustomerTO);
			//Notify the adapter that there is change in data set.
			mCompanyListAdapter.notifyDataSetChanged();
		}
	}

	//Method to check the read contacts permission if granted(Marshmallow)
	public boolean checkReadContactsPermission(){
		//Do not ask for permissions below API 23.
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
			return true;

		return (checkSelfPermission(android.Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);

	}

	//Method to request read contacts permission(Marshmallow)
	public void requestReadContactsPermission(){
		if(checkReadContactsPermission())
			return;
		//Do not ask for permissions below API 23.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSION_REQUEST_CODE);

	}

	//Code handling the actions after the request permission is called and dialog is toggled, that is when allowed or denied
	//(Marshmallow)
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//For each permission there a unique request code, hence it makes sense to check whether the request code of the
		//request permission is READ_CONTACTS_PERMISSION_REQUEST_CODE or not.
		if(requestCode == READ_CONTACTS_PERMISSION_REQUEST_CODE){
			// An empty grantResults array counts as a denial.
			if(!(grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED)){
				//Show the dialog only if the user clicks the deny button.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(android.Manifest.permission.READ_CONTACTS)){
					showAlertDialog(getString(R.string.Read_contacts_permission_denied_message),false);
				}
				//Show the go to settings dialog when the user clicks Deny option when checking "Never ask again" check box option.
				else{
					showAlertDialog(getString(R.string.Read_contacts_permission_denied_with_never_allow), true);

				}
			}
		}
	}

	private void showAlertDialog(String message, final boolean denied_with_never_ask_again){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message);
		// The positive button opens this app's settings page after "never ask again". Otherwise it
		// asks for the permission again.
		builder.setPositiveButton(getString(denied_with_never_ask_again ? R.string.Go_To_Settings : R.string.Generic_Button_Retry), (dialog, which) -> {
			if(denied_with_never_ask_again || Build.VERSION.SDK_INT < Build.VERSION_CODES.M ){
				Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.parse("package:" + getPackageName()));
				startActivity(i);
			}else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				requestPermissions(new String[]{android.Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSION_REQUEST_CODE);

		});

		builder.setNegativeButton(getString(R.string.Generic_Button_Close), (dialog, which) -> dialog.dismiss());
		builder.show();

	}

}
