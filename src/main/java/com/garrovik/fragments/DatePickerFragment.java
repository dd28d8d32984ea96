package com.garrovik.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * mCalendar and mDateFragmentCallbacks must be set before the dialog is shown or used; a rebuilt
 * fragment restores them itself, and its activity must implement DateFragmentCallbacks.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener{

	public Calendar mCalendar;
	/**
	 * Passed back unchanged in both callbacks, so one listener can tell several pickers apart.
	 */
	public int setDateCode;
	DatePickerDialog mDatePickerDialog;
	public DateFragmentCallbacks mDateFragmentCallbacks;

	public interface DateFragmentCallbacks
	{
		public void setDate(int dateCode,Calendar calendar);
		public void cancelDate(int dateCode);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// A fragment that the framework rebuilds (rotation, a recreated process) gets its date and
		// code back from the saved state, and the activity that holds it as its callbacks.
		if (savedInstanceState != null) {
			setDateCode = savedInstanceState.getInt("setDateCode");
			mCalendar = (Calendar) savedInstanceState.getSerializable("calendar");
			mDateFragmentCallbacks = (DateFragmentCallbacks) getActivity();
		}
		mDatePickerDialog =new DatePickerDialog(getActivity(),this,mCalendar.get(Calendar.YEAR),mCalendar.get(Calendar.MONTH),mCalendar.get(Calendar.DATE));
		return mDatePickerDialog;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt("setDateCode", setDateCode);
		outState.putSerializable("calendar", mCalendar);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
	{
		// Starts from the current time, so hour and minute keep the current time of day. The month
		// is 0-based.
		Calendar calendar=Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		mDateFragmentCallbacks.setDate(setDateCode, calendar);
	}
	
	@Override
	public void onCancel(DialogInterface dialog)
	{
		super.onCancel(dialog);
		mDateFragmentCallbacks.cancelDate(setDateCode);
	}
}
