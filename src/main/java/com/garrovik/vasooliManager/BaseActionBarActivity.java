/*
 * Shared parent for the app's action-bar screens: it applies the saved locale, builds the options
 * menu and routes each menu choice to a screen, dialog or action. Subclasses call
 * setChildClassName, and on the company details screen setCustomerTO, so the Add item knows what
 * to open. Excel export is gated by a storage permission flow of check, request, result and
 * dialog. Language changes go through a dialog that records the pick in selectedLanguageIndex and,
 * on a real change, restarts the app from Home.
 */
package com.garrovik.vasooliManager;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.garrovik.TO.CustomerTO;
import com.garrovik.db.LoginHelper;
import com.garrovik.db.OwnerHelper;
import com.garrovik.export.ExportToExcel;
import com.garrovik.fragments.AddNewCompanyDialogFragment;
import com.garrovik.utility.LocaleHelper;
import com.garrovik.utility.SendMessageUtility;

import java.io.IOException;
import java.util.Arrays;

import jxl.write.WriteException;

public class BaseActionBarActivity extends SherlockFragmentActivity {

    /**
     * Full class name of the subclass; the default Home name sends the Add item down the generic
     * new-transaction path.
     */
    private String childClassName = Home.class.getName();
    /**
     * Only read on the company details screen, where it is forwarded to TransactionActivity along
     * with dataPresent set to true.
     */
    private CustomerTO customerTO;
    /**
     * Ties the request made in checkAndRequestWriteStoragePermission to the answer checked in
     * onRequestPermissionsResult.
     */
    private static final int WRITE_STORAGE_PERMISSION_REQUEST_CODE = 101;
    /**
     * Row picked in the language dialog; -1 when the current language is not listed and no row has
     * been tapped.
     */
    private int selectedLanguageIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        // The title is blanked so the action bar shows only menu items; the action bar is used
        // unchecked, so it must exist here.
        actionBar.setTitle("");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource this activity loads, menu titles included, goes through the context
        // LocaleHelper.onAttach returns, which is what lets a language change show after the
        // restart.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    /**
     * Subclasses pass their own class name; onOptionsItemSelected compares it case-insensitively
     * to decide what Add opens.
     */
    protected void setChildClassName(String callingClassName) {
        childClassName = callingClassName;
    }

    protected void setCustomerTO(CustomerTO customerTOFromParentActivity) {
        customerTO = customerTOFromParentActivity;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getSupportMenuInflater().inflate(R.menu.action_bar_menu, menu);

        // In order to change color of menu options we have set menuItem in SpannableString
        SpannableString addNewEntryString = new SpannableString(getResources().getString(R.string.OptionsMenu_New_Entry));
        setSpanForAddNewMenuItem(addNewEntryString, menu);

        MenuItem item = menu.findItem(R.id.action_backUp);
        SpannableString backUpString = new SpannableString(getResources().getString(R.string.OptionsMenu_Back_Up));
        backUpString.setSpan((new ForegroundColorSpan(Color.RED)), 0, backUpString.length(), 0);
        item.setTitle(backUpString);

        // 'Backup' option is hidden once an owner is registered.
        if (OwnerHelper.getOwner() != null) {
            // Backup leads to phone-number entry, and the item is hidden once an owner is stored.
            menu.findItem(R.id.action_backUp).setVisible(false);
        }

        // We need to show either 'Set Password' or 'Remove Password' option on View.
        if (LoginHelper.getUserInfo() != null) {
            // Exactly one of Set Password and Remove Password stays visible: stored login info
            // hides Set, its absence hides Remove.
            menu.findItem(R.id.action_setPassword).setVisible(false);
        } else {
            menu.findItem(R.id.action_removePassword).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add:
                // Add depends on the calling screen: the company list opens the add-company
                // dialog, company details opens TransactionActivity for the stored customer, and
                // any other screen opens an empty TransactionActivity.
                if (childClassName.equalsIgnoreCase(CompanyListActivity.class.getName())) {
                    AddNewCompanyDialogFragment addNewCompanyDialogFragment = new AddNewCompanyDialogFragment();
                    addNewCompanyDialogFragment.mSourceActivity = "addCompany";
                    // The "addnewcompany" tag names this dialog instance in the fragment manager.
                    addNewCompanyDialogFragment.show(getSupportFragmentManager(), "addnewcompany");
                } else if (childClassName.equalsIgnoreCase(CompanyDetailsActivity.class.getName())) {
                    Intent intent = new Intent(BaseActionBarActivity.this,
                            TransactionActivity.class);
                    intent.putExtra("dataPresent", true);
                    intent.putExtra("customerTO", customerTO);
                    startActivity(intent);
                } else {
                    Intent addNewEntryIntent = new Intent(this.getBaseContext(), TransactionActivity.class);
                    startActivity(addNewEntryIntent);
                }

                return true;
            case R.id.action_search:
                Intent searchIntent = new Intent(this.getBaseContext(), SearchActivity.class);
                startActivity(searchIntent);
                return true;
            case R.id.action_backUp:
                Intent backUpIntent = new Intent(this.getBaseContext(), PhoneNumberActivity.class);
                // Backup reuses the phone-number screen that Set Password may also open, told
                // apart by the SYNC action.
                backUpIntent.putExtra(Home.KEY_OTP_GENERATION_ACTIVITY, Home.OTPGenerationAction.SYNC);
                startActivity(backUpIntent);
                return true;
            case R.id.action_setPassword:
                Intent setPasswordIntent;
                // With an owner stored the user goes straight to SetPasswordActivity, otherwise
                // phone-number entry comes first; both receive the SET_PASSWORD action.
                if (OwnerHelper.getOwner() != null) {
                    setPasswordIntent = new Intent(this.getBaseContext(), SetPasswordActivity.class);
                } else {
                    setPasswordIntent = new Intent(this.getBaseContext(), PhoneNumberActivity.class);
                }

                setPasswordIntent.putExtra(Home.KEY_OTP_GENERATION_ACTIVITY, Home.OTPGenerationAction.SET_PASSWORD);
                startActivity(setPasswordIntent);
                return true;
            // Export writes at once when the storage permission is held; otherwise only the
            // permission request is made, and after granting it the user must choose Export again.
            case R.id.action_exportToExcel:
            /*
             * First checking for permission.
             */
                if (checkWriteStoragePermission()) {
                    ExportToExcel exportToExcel = new ExportToExcel();
                    try {
                        // A write or I/O failure is shown to the user as a message.
                        exportToExcel.write(BaseActionBarActivity.this);
                    } catch (WriteException | IOException e) {
                        e.printStackTrace();
                        Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
                    }
                } else {
                    /*
                     * We are here means we don't have permission. Hence asking for it!
                     */
                    checkAndRequestWriteStoragePermission();
                }

                return true;
            case R.id.action_removePassword:
                Intent removePasswordIntent = new Intent(BaseActionBarActivity.this, LoginActivity.class);
                // LoginActivity is reused for removal, told apart by the RemovePassword flag.
                removePasswordIntent.putExtra("RemovePassword", true);
                startActivity(removePasswordIntent);
                return true;
            case R.id.action_rateMe:
                rateMe();
                return true;
            case R.id.shareOnFaceBook:
                // Shared through a chooser with no phone number, so the two-argument
                // SendMessageUtility constructor is used.
                final String message = "Hey, I am using this Great App which helps me in remembering my most important 'thing' so that I can go and sleep in peace. Name of the app is #VasooliManager. Thought of sharing with you as well. Link: https://play.google.com/store/apps/details?id=com.garrovik.vasooliManager";
                SendMessageUtility shareAboutApp = new SendMessageUtility(BaseActionBarActivity.this, message);
                shareAboutApp.shareAboutApp();
                return true;
            case R.id.action_help:
                // ExtraActivity receives the localized menu text under "key", so the value it gets
                // depends on the current language.
                startExtraActivity(getString(R.string.OptionsMenu_Help));
                return true;
            case R.id.action_aboutUs:
                startExtraActivity(getString(R.string.OptionsMenu_About_Us));
                return true;
            case R.id.action_selectLanguage:
                // Opened as cancelable here, so the user can leave the language unchanged by
                // dismissing it.
                showLanguageSelectionDialog(true);
                return true;

            // Unknown ids reach the return true below as well, so every item is reported as
            // handled.
            default:
                break;
        }

        return true;
    }

    /*
     * Below method helps in starting new Extra Activity whenever user selects
     * 'Need Help' or 'About Us' option from OptionsMenu.
     */
    private void startExtraActivity(String value) {
        // Help and About Us share ExtraActivity; only the "key" extra tells them apart.
        Intent intent = new Intent(this, ExtraActivity.class);
        intent.putExtra("key", value);
        startActivity(intent);
    }

    /*
     * Tries to start the given activity and tells whether it could be started.
     */
    private boolean MyStartActivity(Intent aIntent) {
        // Returns false instead of crashing when no installed app can handle the intent, which
        // lets rateMe try its fallback.
        try {
            startActivity(aIntent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

     /*
      * Below method implements Rate Me functionality: opens the market app,
      * falling back to the store web page.
      */

    public void rateMe() {
        // Tries the market: URI first, then the store's web page, and shows a toast only when
        // neither opens; the same intent is reused with its data swapped.
        String mApp_Package_Name = getString(R.string.App_Package_Name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + mApp_Package_Name));

        if (!MyStartActivity(intent)) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mApp_Package_Name));
            if (!MyStartActivity(intent))
                Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Before Android 6.0 permissions are granted at install, so the check passes without asking.
     */
    private boolean checkWriteStoragePermission() {
        // We don't need to check for permission for mobiles which are older than 'Marshmallow'
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Runs only on Android 6.0 or later, because it is reached only when the check above fails,
     * which cannot happen on older versions.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestWriteStoragePermission() {
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == WRITE_STORAGE_PERMISSION_REQUEST_CODE) {
            // An empty result array, as when the request is interrupted, counts as a denial; a
            // grant needs no action here.
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // A rationale with Retry is offered while the user can still be asked; otherwise
                // the system will not show the prompt again, so the user is sent to app settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    showAlertDialog(getString(R.string.Write_storage_permission_denied_message), false);
                } else {
                    showAlertDialog(getString(R.string.Write_storage_permission_denied_with_never_allow), true);
                }
            }
        }
    }

    /**
     * The flag picks both the button label and its action: Go To Settings opens this app's details
     * page, Retry asks for the permission again.
     */
    private void showAlertDialog(String message, boolean denied_with_never_ask_again) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(BaseActionBarActivity.this);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(getString(denied_with_never_ask_again ? R.string.Go_To_Settings : R.string.Generic_Button_Retry), (dialog1, which) -> {
            if (denied_with_never_ask_again || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                startActivity(i);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_STORAGE_PERMISSION_REQUEST_CODE);
            }
        });

        // Close only dismisses the dialog; the export is not retried.
        alertDialog.setNegativeButton(getString(R.string.Generic_Button_Close), (dialog1, which) -> dialog1.dismiss());
        alertDialog.show();
    }

    public void setSpanForAddNewMenuItem(SpannableString addNewEntryString, Menu menu) {

        MenuItem itemAddNewEntry = menu.findItem(R.id.action_add);
        // On Android 8.0 and later the Add item shows its title in yellow at 50 pixels; older
        // versions get the ic_actionbar_add icon and ignore the passed string.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            addNewEntryString.setSpan((new ForegroundColorSpan(getResources().getColor(R.color.new_main_yellow))), 0, addNewEntryString.length(), 0);
            addNewEntryString.setSpan(new AbsoluteSizeSpan(50), 0, addNewEntryString.length(), 0);
            itemAddNewEntry.setTitle(addNewEntryString);
        } else {
            itemAddNewEntry.setIcon(getResources().getDrawable(R.drawable.ic_actionbar_add));
        }
    }

    public void showLanguageSelectionDialog(boolean isCancelable) {
        // Each row pairs the name shown in the dialog with the code LocaleHelper stores; both
        // arrays below keep this row order, so one index means the same language in each.
        String[][] language2DArray = new String[][]{{"English", "en"},
                                                    {"हिंदी", "hi"}};

        String[] languageFullSpellingList = new String[language2DArray.length];
        for (int i = 0; i < language2DArray.length; i++) {
            languageFullSpellingList[i] = language2DArray[i][0];
        }

        String[] languageShortSpellingList = new String[language2DArray.length];
        for (int i = 0; i < language2DArray.length; i++) {
            languageShortSpellingList[i] = language2DArray[i][1];
        }

        String currentSelectedShortLanguage = LocaleHelper.getLanguage(getBaseContext());
        // indexOf gives -1 when the saved code is not listed, and the dialog then starts with no
        // row checked.
        int languageSelected = Arrays.asList(languageShortSpellingList).indexOf(currentSelectedShortLanguage);
        selectedLanguageIndex = languageSelected;

        // Tapping a row only records its index, and the change happens on SELECT; with
        // setCancelable(false), back presses and outside taps do not close the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseActionBarActivity.this).setTitle("Select Language")
                .setSingleChoiceItems(languageFullSpellingList, languageSelected, (dialogInterface, i) -> selectedLanguageIndex = i)
                .setNeutralButton("SELECT", (dialogInterface, i) -> {
                    // With no row checked or chosen, SELECT keeps the language as it is.
                    if (selectedLanguageIndex >= 0) {
                        String optionSelected = languageShortSpellingList[selectedLanguageIndex];
                        setLanguageAndRestartApp(optionSelected);
                    }
                }).setCancelable(isCancelable);
        builder.show();
    }

    private void setLanguageAndRestartApp(String language) {
        String currentSelectedShortLanguage = LocaleHelper.getLanguage(getBaseContext());

        // Picking the language already in use does nothing, so the app restarts only on a real
        // change.
        if (!currentSelectedShortLanguage.equalsIgnoreCase(language)) {
            LocaleHelper.setLocale(getBaseContext(), language);

            Intent intent = new Intent(BaseActionBarActivity.this, Home.class);
            // NEW_TASK with CLEAR_TASK drops every open activity, so each screen is rebuilt from
            // Home and passes through attachBaseContext with the new locale.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
    }
}
