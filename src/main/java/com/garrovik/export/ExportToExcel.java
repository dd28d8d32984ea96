/*
 * Exports every customer and its transactions into one sheet of an .xls workbook on external
 * storage, using the jxl library. write picks the folder, opens the workbook and builds the two
 * cell formats, then createContent lays out the rows by calling the header and detail writers,
 * which in turn call addCaption and addLabel. Cell placement is driven by the shared rowCounter
 * and columnCounter fields: the writers pass the current cursor, each cell write moves
 * columnCounter one to the right, and the callers advance rows. Each customer gets a caption row
 * and a value row, followed by its transactions shifted one column to the right.
 */
package com.garrovik.export;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.TransactionTO;
import com.garrovik.db.TransactionHelper;
import com.garrovik.vasooliManager.R;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import jxl.CellView;
import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.UnderlineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

public class ExportToExcel {

	private static String folderName="VasooliManager Backup";
	private WritableCellFormat times;
	private WritableCellFormat timesBoldUnderline;
	/**
	 * Sheet that every cell writer adds to; it is set in write before any content is built, so the
	 * writers must not run earlier.
	 */
	WritableSheet excelSheet;
	/**
	 * Write cursor shared by all cell writers; write does not reset it, so it starts at zero only
	 * on a new instance.
	 */
	private int rowCounter=0;
	private int columnCounter=0;

	public void write(Context context) throws IOException, WriteException {
		File sd;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				// On API 8 and later the folder sits in the public external storage root; older
				// devices build the same folder name under the storage directory by hand.
				File sdCard = Environment.getExternalStoragePublicDirectory(folderName);
				sdCard.mkdirs();
				sd = new File(sdCard.toString());
			} else {
				File sdCard = Environment.getExternalStorageDirectory();
				sd = new File(sdCard.toString() + "/" + folderName);
			}

			// Creates the folder on the pre-FROYO path; on the other path mkdirs has already made
			// it.
			sd.mkdir();

			String excelFileName = "/Vasooli_data.xls";

			// The file name is fixed, so every export targets the same file in that folder.
			File file = new File(sd.toString(), excelFileName);
			WorkbookSettings wbSettings = new WorkbookSettings();

			wbSettings.setLocale(new Locale("en", "EN"));

			WritableWorkbook workbook = Workbook.createWorkbook(file, wbSettings);
			workbook.createSheet("Report", 0);
			excelSheet = workbook.getSheet(0);
			// Formats must exist before content is written, because addCaption and addLabel read
			// times and timesBoldUnderline.
			createLabelFont();
			createContent(context);


			// jxl holds the cells in memory until write, and close finishes the file; a failure in
			// either step propagates as IOException or WriteException and the toast is skipped.
			workbook.write();
			workbook.close();
			// The message format receives the folder path, not the file name.
			Toast.makeText(context,String.format(context.getString(R.string.ExportTOExcel_Message_FileCreated),file.getParent()), Toast.LENGTH_LONG).show();
		}
		else
		{
			Toast.makeText(context, context.getString(R.string.BackupManager_Message_Unmount_Storage), Toast.LENGTH_LONG).show();
		}

	}

	private void createContent(Context context) throws WriteException {
		List<CustomerTO> customerList=TransactionHelper.getAllCompanies();
		List<TransactionTO> transactionList=TransactionHelper.getAllTransactions();
		// t_counter numbers one customer's transactions and also flags whether that customer's
		// transaction header is still to be written; c_counter numbers customers from 1.
		Integer t_counter=0;
		Integer c_counter=0;
		if(customerList!=null)
		{
			for(CustomerTO customerTO:customerList)
			{
				t_counter=0;
				columnCounter=0;
				// Leaves one blank row between customers but none before the first. Example:
				// customer 1 uses rows 0 (captions) and 1 (values), one transaction adds its
				// header on row 2 and its detail on row 3, leaving rowCounter at 4, so the next
				// customer's captions land on row 5.
				if(c_counter!=0){rowCounter++;}
				c_counter++;
				createCompanyHeader(customerTO,c_counter);
				if(transactionList!=null)
				{
					// The whole transaction list is scanned once per customer, and only entries
					// whose customer id matches are written, in list order.
					for(TransactionTO transactionTO:transactionList)
					{
						if(transactionTO.getCustomerId().equals(customerTO.getCustomerId()))
						{
							// Transaction cells start at column 1, one to the right of the
							// customer block.
							columnCounter=1;
							// The first matching transaction writes the header row and raises
							// t_counter to 1, so details are numbered 1, 2, 3 and so on; a
							// customer with no transactions gets no header.
							if(t_counter==0)
							{
							createTransactionHeader();
							t_counter++;
							rowCounter++;
							columnCounter=1;
							}
							createTransactionDetail(transactionTO,t_counter);
							rowCounter++;
							columnCounter=1;
							t_counter++;
						}
					}
				}
			}
		}
	}

	/**
	 * Writes six bold captions on the current row and the customer's values on the next, leaving
	 * rowCounter on the row after that and columnCounter at 0; exceptions are printed and rethrown
	 * unchanged.
	 */
	private void createCompanyHeader(CustomerTO customerTO, Integer customerSNo) throws WriteException {
		try {
			addCaption(columnCounter,rowCounter,"S.No");
			addCaption(columnCounter,rowCounter,"Company Name");
			addCaption(columnCounter,rowCounter,"Balance");
			addCaption(columnCounter,rowCounter,"Phone Number");
			addCaption(columnCounter,rowCounter,"Area");
			addCaption(columnCounter,rowCounter,"Description");
			rowCounter++;
			columnCounter=0;
			addLabel(columnCounter,rowCounter,customerSNo.toString());
			addLabel(columnCounter,rowCounter,customerTO.getCompanyName());
			addLabel(columnCounter,rowCounter,customerTO.getAmount());
			addLabel(columnCounter,rowCounter,customerTO.getPhNo());
			addLabel(columnCounter,rowCounter,customerTO.getArea());
			addLabel(columnCounter,rowCounter,customerTO.getDescription());
			rowCounter++;
			columnCounter=0;

		} catch (RowsExceededException e) {
			e.printStackTrace();
			throw e;
		} catch (WriteException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Writes five captions on the current row starting at the current column; it does not move
	 * rowCounter, which the caller advances.
	 */
	private void createTransactionHeader() throws WriteException {
		try {
			addCaption(columnCounter,rowCounter,"S.No");
			addCaption(columnCounter,rowCounter,"Date");
			addCaption(columnCounter,rowCounter,"Amount");
			addCaption(columnCounter,rowCounter,"Note");
			addCaption(columnCounter,rowCounter,"Notification Date");
		} catch (RowsExceededException e) {
			e.printStackTrace();
			throw e;
		} catch (WriteException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void createTransactionDetail(TransactionTO transactionTO, Integer sNo) throws WriteException {
		try {
			addLabel(columnCounter,rowCounter,sNo.toString());
			addLabel(columnCounter,rowCounter,transactionTO.getDate());
			// Debit amounts are written as negative values
			if(transactionTO.getDbOrCr()==0)
			{
				// Amounts are written as text cells, so the minus sign is prepended to the string
				// instead of negating a number.
				addLabel(columnCounter,rowCounter,"-"+transactionTO.getAmountDue());
				
			}
			else
			{
				addLabel(columnCounter,rowCounter,transactionTO.getAmountDue());
			}
			addLabel(columnCounter,rowCounter,transactionTO.getReason());
			addLabel(columnCounter,rowCounter,transactionTO.getDateForNotification());
		} catch (RowsExceededException e) {
			e.printStackTrace();
			throw e;
		} catch (WriteException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Builds the two Times 10pt wrapping formats: plain for values, and bold with a single
	 * underline for captions.
	 */
	private void createLabelFont() throws WriteException {
		WritableFont times10pt = new WritableFont(WritableFont.TIMES, 10);
		times = new WritableCellFormat(times10pt);
		times.setWrap(true);

		WritableFont times10ptBoldUnderline = new WritableFont(WritableFont.TIMES, 10, WritableFont.BOLD, false,
				UnderlineStyle.SINGLE);
		timesBoldUnderline = new WritableCellFormat(times10ptBoldUnderline);
		timesBoldUnderline.setWrap(true);

		CellView cv = new CellView();
		cv.setFormat(times);
		cv.setFormat(timesBoldUnderline);
		cv.setAutosize(true);
	}

	/**
	 * Writes s as a caption cell at the given position and advances columnCounter, so consecutive
	 * calls that pass columnCounter fill adjacent cells from left to right.
	 */
	private void addCaption(int column, int row, String s) throws RowsExceededException,
	WriteException {
		Label label;
		label = new Label(column, row, s, timesBoldUnderline);
		excelSheet.addCell(label);
		columnCounter++;
	}

	

	/**
	 * Same as addCaption but with the plain value format; every value, numbers included, is stored
	 * as text.
	 */
	private void addLabel(int column, int row, String s) throws WriteException, RowsExceededException {
		Label label;
		label = new Label(column, row, s, times);
		excelSheet.addCell(label);
		columnCounter++;
	}

}
