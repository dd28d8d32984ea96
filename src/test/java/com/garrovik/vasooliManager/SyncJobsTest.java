/*
 * Drives sign-up, code entry and data sync through the app's own screens against a SyncServerStub
 * on the loopback address. Before each test the server starts and standard output is teed into a
 * buffer, because the codes and messages the server sends appear there as printed "SMS to
 * <number>: ..." lines, which nextCode and the SMS assertions read back. Answers from the server
 * are handled some time after the call that caused them, so every check on a result goes through
 * await, which idles the looper and polls. After each test stdout, the URL property and the server
 * are undone in the reverse order of setup.
 */
package com.garrovik.vasooliManager;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garrovik.TO.CustomerTO;
import com.garrovik.TO.OwnerTO;
import com.garrovik.TO.UserTO;
import com.garrovik.db.BaseDBHelper;
import com.garrovik.db.DBCreation;
import com.garrovik.db.LoginHelper;
import com.garrovik.db.OwnerHelper;
import com.garrovik.db.TransactionHelper;
import com.garrovik.fragments.AddNewCompanyDialogFragment;
import com.garrovik.sync.helpers.SyncHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import syncstub.SyncServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sign-up, backup and sync, against the sync server stand-in on 127.0.0.1. */
public class SyncJobsTest extends AppTestBase {

    /**
     * Made fresh for each test in startServer. customersOf and entriesOf take the owner's server
     * id: 1 after a first sign-up here, or 5 after owner(5).
     */
    private SyncServerStub server;
    /**
     * Holds everything printed while the test runs. It is never cleared, so nextCode counts
     * matches from the start instead of consuming them.
     */
    private final ByteArrayOutputStream console = new ByteArrayOutputStream();
    /**
     * The System.out in place before the tee. Every byte is forwarded to it, and stopServer puts
     * it back.
     */
    private PrintStream realOut;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed and the bound port is read back with port(), so the URL below names the
        // port actually in use.
        server = new SyncServerStub(0);
        // Publishes the server's base URL, ending in /api/, before any screen is built. stopServer
        // clears it again so no later test sees a closed port.
        System.setProperty("vasooli.sync.url", "http://127.0.0.1:" + server.port() + "/api/");
        realOut = System.out;
        // Tee: each byte goes to the real stdout first and then into the buffer. The PrintStream's
        // second argument turns on autoflush, so printed lines reach write without waiting.
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                realOut.write(b);
                // Writes and console() both lock the buffer, so a read never sees a half-finished
                // write made from another thread.
                synchronized (console) {
                    console.write(b);
                }
            }
        }, true));
    }

    @After
    public void stopServer() {
        // Stdout is restored first so that the next test's tee wraps the real stream and not this
        // one; wrapping this one would copy every line into a buffer that no longer exists.
        System.setOut(realOut);
        System.clearProperty("vasooli.sync.url");
        server.stop();
    }

    /**
     * Decodes the whole buffer as UTF-8 on every call. Callers rescan it from the beginning each
     * time.
     */
    private String console() {
        synchronized (console) {
            return new String(console.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** Lets the app's calls reach the server and their answers come back, until the check holds. */
    private static void await(Callable<Boolean> check) throws Exception {
        // Up to 1500 rounds of idle, check, then a 10 ms sleep. That is about 15 seconds of
        // sleeping plus idle time before giving up. The check runs right after idle() so that
        // main-thread callbacks posted by an answer have already been handled.
        for (int i = 0; i < 1500; i++) {
            idle();
            if (check.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Fails with this one message, whatever the check was waiting for.
        throw new AssertionError("the sync did not finish");
    }

    /**
     * Counts the codes that nextCode has handed out. JUnit creates a new instance for each test,
     * so it starts at 0 every time. It is one counter for all numbers, which works because each
     * test asks codes for a single number.
     */
    private int codesRead;

    /** The code of the next SMS that the server stand-in sends to the phone. */
    private String nextCode(String phone) throws Exception {
        // The number is placed into the regex unquoted. Callers pass plain digits, which have no
        // regex meaning.
        Pattern sms = Pattern.compile("SMS to " + phone + ": Your Vasooli Manager verification code is (\\d+)");
        // Waits until one more SMS to this number has been printed than the number of codes
        // already used.
        await(() -> count(sms.matcher(console())) > codesRead);
        Matcher codes = sms.matcher(console());
        // Moves to match number codesRead, counting from 0. On the second call codesRead is 1, so
        // find() runs twice and the group of the second SMS is returned.
        for (int i = 0; i <= codesRead; i++) {
            codes.find();
        }
        codesRead++;
        return codes.group(1);
    }

    /**
     * Counts matches from the matcher's current position to the end, so a fresh matcher counts all
     * of them.
     */
    private static int count(Matcher matcher) {
        int found = 0;
        while (matcher.find()) {
            found++;
        }
        return found;
    }

    /**
     * Null leaves no active network, which the phone and OTP screens report as "No internet
     * connection". To go back online, pass the value saved earlier from network().
     */
    private static void setNetwork(NetworkInfo networkInfo) {
        Shadows.shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(networkInfo);
    }

    private static NetworkInfo network() {
        return ((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    /** Fills the phone number screen and returns the OTP screen it opens. */
    private static OtpActivity requestCode(PhoneNumberActivity phone, String name, String number) {
        type(phone, R.id.edttxt_name, name);
        type(phone, R.id.edttxt_phone_number, number);
        // The click asks the server for a code, and follow returns the OtpActivity that this click
        // started.
        phone.findViewById(R.id.btn_get_otp).performClick();
        return follow(phone, OtpActivity.class);
    }

    /**
     * Returns as soon as the code is typed, before the server's answer has been handled. Callers
     * await whatever result they need.
     */
    private OtpActivity signUp(Intent phoneIntent, String name, String number) throws Exception {
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class, phoneIntent).setup().get();
        OtpActivity otp = requestCode(phone, name, number);
        type(otp, R.id.otp_view, nextCode(number));
        return otp;
    }

    /**
     * Phone-screen intent carrying the SYNC action, used here for plain sign-ups.
     */
    private static Intent syncIntent() {
        return new Intent().putExtra(Home.KEY_OTP_GENERATION_ACTIVITY, Home.OTPGenerationAction.SYNC);
    }

    @Test
    public void signUpFromTheBackupMenuChecksItsInputAndStoresTheOwnerOnTheRightCode() throws Exception {
        Home home = (Home) startFromLauncher();
        Shadows.shadowOf(home).clickMenuItem(R.id.action_backUp);
        PhoneNumberActivity phone = follow(home, PhoneNumberActivity.class);
        TextView error = (TextView) phone.findViewById(R.id.txt_view_phone_error);
        // Saved so the real network can be restored after the offline checks.
        NetworkInfo online = network();
        // The network check fires before any input check, even with an empty name. The checks that
        // follow are name present, name at least 3 letters, then exactly 10 digits.
        setNetwork(null);
        phone.findViewById(R.id.btn_get_otp).performClick();
        assertEquals("No internet connection", error.getText().toString());
        setNetwork(online);
        phone.findViewById(R.id.btn_get_otp).performClick();
        assertEquals("Please enter a name", error.getText().toString());
        type(phone, R.id.edttxt_name, "Ab");
        phone.findViewById(R.id.btn_get_otp).performClick();
        assertEquals("Name needs at least 3 letters", error.getText().toString());
        type(phone, R.id.edttxt_name, "Shop");
        type(phone, R.id.edttxt_phone_number, "98765");
        phone.findViewById(R.id.btn_get_otp).performClick();
        assertEquals("Please enter a 10 digit phone number", error.getText().toString());

        // requestCode types both fields again, so the rejected 5-digit number is replaced.
        OtpActivity otp = requestCode(phone, "Shop", "9876543210");
        String firstCode = nextCode("9876543210");
        View resend = otp.findViewById(R.id.resend_otp_button);
        assertEquals(View.GONE, resend.getVisibility());
        // The resend button stays hidden until the screen's timer runs out. Idling 61 seconds of
        // looper time passes that point.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(View.VISIBLE, resend.getVisibility());
        resend.performClick();
        String secondCode = nextCode("9876543210");

        TextView invalid = (TextView) otp.findViewById(R.id.txt_view_invalid_otp);
        // Offline, the typed code is not sent, and the same network message shows in the code
        // screen.
        setNetwork(null);
        type(otp, R.id.otp_view, secondCode);
        assertEquals("No internet connection", invalid.getText().toString());
        setNetwork(online);
        // Builds a code that is surely wrong: the first code, unless both codes came out equal, in
        // which case 9999 minus the code, padded to four digits. For example, 1234 gives 8765, and
        // since 9999 is odd the result never equals its input.
        type(otp, R.id.otp_view, firstCode.equals(secondCode) ? String.format("%04d", 9999 - Integer.parseInt(secondCode)) : firstCode);
        // The code box being emptied shows that the server's rejection has been handled. The null
        // check covers a moment when the view cannot be found.
        await(() -> otp.findViewById(R.id.otp_view) != null && ((TextView) otp.findViewById(R.id.otp_view)).length() == 0);
        assertEquals("Wrong code, please try again", invalid.getText().toString());
        assertNull(OwnerHelper.getOwnerInfo());

        // The latest code is accepted. An owner row is stored with the server's id and Home is
        // started.
        type(otp, R.id.otp_view, secondCode);
        await(() -> Shadows.shadowOf(otp).peekNextStartedActivity() != null);
        OwnerTO stored = OwnerHelper.getOwnerInfo();
        // Name, phone and server id are joined into one string so that a single assertion shows
        // all three.
        assertEquals("Shop|9876543210|1", stored.getName() + "|" + stored.getPhNo() + "|" + stored.getServerID());
        assertEquals(Home.class.getName(), Shadows.shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void enterOnThePhoneNumberOpensOneCodeScreen() {
        // Enter on the number field must start exactly one OtpActivity. A second start would show
        // up as a non-null next activity after follow.
        PhoneNumberActivity phone = Robolectric.buildActivity(PhoneNumberActivity.class, syncIntent()).setup().get();
        type(phone, R.id.edttxt_name, "Shop");
        type(phone, R.id.edttxt_phone_number, "9876543210");
        pressEnter(phone.findViewById(R.id.edttxt_phone_number));
        follow(phone, OtpActivity.class);
        assertNull(Shadows.shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void onceTheServerHasAnsweredTheCodeScreensTimeoutsStartNoFurtherScreen() throws Exception {
        OtpActivity otp = signUp(syncIntent(), "Shop", "9876543210");
        await(() -> Shadows.shadowOf(otp).peekNextStartedActivity() != null);
        assertEquals(Home.class.getName(), Shadows.shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        // After a successful code, the screen's 61-second timer must neither start another screen
        // nor show the invalid-code text.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(Shadows.shadowOf(otp).getNextStartedActivity());
        assertEquals(View.GONE, otp.findViewById(R.id.txt_view_invalid_otp).getVisibility());
    }

    @Test
    public void newOwnersLocalDataIsPushedAndAnEmptyInstallGetsItBack() throws Exception {
        // These records are made before any owner exists. Mahesh is marked deleted locally, so the
        // first sync drops him instead of uploading him.
        CustomerTO ramesh = customer("Ramesh", "919876543210", "Karol Bagh");
        CustomerTO suresh = customer("Suresh", "", "");
        CustomerTO mahesh = customer("Mahesh", "", "");
        entry(ramesh, 1, "500", "1/3/2030", "9/3/2030");
        entry(ramesh, 0, "200", "2/3/2030", "");
        entry(suresh, 1, "70", "3/3/2030", "");
        entry(mahesh, 1, "10", "4/3/2030", "");
        TransactionHelper.markCustomerAsDeleted(mahesh.getCustomerId());

        signUp(syncIntent(), "Shop", "9876543210");
        // With nothing left unsynced, both pushes are done. That gives 2 customers, since Mahesh
        // is not sent, and 3 entries: Ramesh's two plus Suresh's one, without Mahesh's 10.
        await(() -> TransactionHelper.getAllUnSyncCompanies() == null && TransactionHelper.getAllUnSyncTransactions() == null);
        assertEquals(2, server.customersOf(1).size());
        assertEquals(3, server.entriesOf(1).size());
        // The customer that was marked deleted is gone from the local table after the sync.
        assertNull(TransactionHelper.getCompanyIdUsingCompanyName("Mahesh"));

        Context app = RuntimeEnvironment.getApplication();
        // The database is closed before its file is deleted. Then resetAppStatics and a fresh
        // openDatabase follow, so the second sign-up runs as on an empty install.
        BaseDBHelper.closeDatabase();
        app.deleteDatabase(DBCreation.DATABASE_NAME);
        resetAppStatics();
        BaseDBHelper.openDatabase(app);
        // Signing up again with the same number returns server id 1 and pulls the customers and
        // entries back.
        signUp(syncIntent(), "Shop", "9876543210");
        await(() -> TransactionHelper.getAllTransactions() != null && TransactionHelper.getAllTransactions().size() == 3);
        assertEquals(Integer.valueOf(1), OwnerHelper.getOwnerInfo().getServerID());
        CustomerTO back = TransactionHelper.getCompanyInfo(ramesh.getCustomerId());
        // The balance 300.00 is rebuilt from the entries: 500 with dbcr 1 minus 200 with dbcr 0.
        assertEquals("Ramesh|919876543210|Karol Bagh|300.00", back.getCompanyName() + "|" + back.getPhNo() + "|"
                + back.getArea() + "|" + back.getAmount());
        assertEquals("9/3/2030", TransactionHelper.getTransactionsForACustomer("1").get(0).getDateForNotification());
        // Only 2 customers come back, because Mahesh never reached the server.
        assertEquals("2", TransactionHelper.getTotalNumberOfCompanies());
    }

    @Test
    public void withAnOwnerCustomerChangesReachTheServer() throws Exception {
        // The owner is set up with server id 5, so this test's pushes land under customersOf(5).
        owner(5);
        Home home = (Home) startFromLauncher();
        home.openAllCustomers(null);
        CompanyListActivity list = follow(home, CompanyListActivity.class);
        Shadows.shadowOf(list).clickMenuItem(R.id.action_add);
        // idle lets the dialog fragment be added before it is looked up by its tag.
        idle();
        Dialog dialog = ((AddNewCompanyDialogFragment) list.getSupportFragmentManager().findFragmentByTag("addnewcompany")).getDialog();
        ((TextView) dialog.findViewById(R.id.auto_complete_txt_view_add_new_company_company_name)).setText("Ramesh");
        ((TextView) dialog.findViewById(R.id.edt_txt_add_new_company_area)).setText("Karol Bagh");
        dialog.findViewById(R.id.btn_add_new_company_save).performClick();
        await(() -> TransactionHelper.getAllUnSyncCompanies() == null);
        assertEquals("Ramesh", server.customersOf(5).get(1).get("companyName").getAsString());

        longPress((ListView) list.findViewById(R.id.list_view_new_company_list_layout_for_company_list), 0);
        // Edit and delete are reached through the action mode that the long press on row 0 opens.
        list.onActionItemClicked(list.mActionMode, list.mActionMode.getMenu().findItem(R.id.action_edit));
        idle();
        dialog = ((AddNewCompanyDialogFragment) list.getSupportFragmentManager().findFragmentByTag("addnewcompany")).getDialog();
        ((TextView) dialog.findViewById(R.id.edt_txt_add_new_company_area)).setText("Lajpat Nagar");
        dialog.findViewById(R.id.btn_add_new_company_save).performClick();
        // Waits on both sides: the server shows the new area, and nothing is left unsynced
        // locally.
        await(() -> "Lajpat Nagar".equals(server.customersOf(5).get(1).get("area").getAsString())
                && TransactionHelper.getAllUnSyncCompanies() == null);

        longPress((ListView) list.findViewById(R.id.list_view_new_company_list_layout_for_company_list), 0);
        list.onActionItemClicked(list.mActionMode, list.mActionMode.getMenu().findItem(R.id.action_delete));
        // Confirms the delete prompt. The customer must disappear from the server and from the
        // local table.
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> server.customersOf(5).isEmpty() && TransactionHelper.getCompanyIdUsingCompanyName("Ramesh") == null);
    }

    @Test
    public void withAnOwnerEntryChangesAndBulkUploadsReachTheServer() throws Exception {
        // Signs up first, so the owner's server id is 1. The customer made afterwards is pushed by
        // hand with addNewCustomer.
        OtpActivity otp = signUp(syncIntent(), "Shop", "9876543210");
        await(() -> Shadows.shadowOf(otp).peekNextStartedActivity() != null);
        CustomerTO ramesh = customer("Ramesh", "919876543210", "");
        SyncHelper.getInstance().addNewCustomer(TransactionHelper.getCompanyInfo(1), RuntimeEnvironment.getApplication());
        await(() -> server.customersOf(1).size() == 1);

        // Saving closes the form. The entry reaches the server with ownerName taken from the owner
        // and with the customer's balance as 500.00.
        TransactionActivity form = saveEntryFor(TransactionHelper.getCompanyInfo(1), "500");
        assertTrue(form.isFinishing());
        await(() -> server.entriesOf(1).size() == 1 && TransactionHelper.getAllUnSyncTransactions() == null);
        assertEquals("500", server.entriesOf(1).get(1).get("amountReceived").getAsString());
        assertEquals("Shop", server.entriesOf(1).get(1).get("ownerName").getAsString());
        assertEquals("500.00", server.customersOf(1).get(1).get("amount").getAsString());

        CompanyDetailsActivity ledger = Robolectric.buildActivity(CompanyDetailsActivity.class,
                new Intent().putExtra("customerId", 1)).setup().get();
        longPress((ListView) ledger.findViewById(R.id.list_view_for_company_details), 0);
        ledger.onActionItemClicked(ledger.mActionMode, ledger.mActionMode.getMenu().findItem(R.id.action_edit));
        form = follow(ledger, TransactionActivity.class);
        type(form, R.id.edt_txt_entry_form_amount_for_new_transaction, "300");
        form.findViewById(R.id.btn_save).performClick();
        // After the entry is edited to 300, the server customer's amount reads "300", with no
        // decimals, unlike the first push.
        await(() -> "300".equals(server.entriesOf(1).get(1).get("amountReceived").getAsString())
                && TransactionHelper.getAllUnSyncTransactions() == null);
        assertEquals("300", server.customersOf(1).get(1).get("amount").getAsString());

        RecentEntryActivity recent = Robolectric.buildActivity(RecentEntryActivity.class,
                new Intent().putExtra("key", "recentEntries")).setup().get();
        longPress((ListView) recent.findViewById(R.id.lst_recent_entry), 0);
        recent.onActionItemClicked(recent.mActionMode, recent.mActionMode.getMenu().findItem(R.id.action_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting the only entry from the recent list clears it from the server and brings the
        // balance to 0.
        await(() -> server.entriesOf(1).isEmpty() && TransactionHelper.getAllUnSyncTransactions() == null);
        assertEquals(0.0, Double.parseDouble(server.customersOf(1).get(1).get("amount").getAsString()), 0.0);

        entry(ramesh, 1, "40", "5/3/2030", "");
        entry(ramesh, 0, "15", "6/3/2030", "");
        entry(ramesh, 1, "25", "7/3/2030", "9/3/2030");
        // Three entries saved only locally are sent in one call, which also prints one SMS per
        // entry to the customer's number. An entry with dbcr 1 reads "paid" and one with dbcr 0
        // reads "received".
        SyncHelper.getInstance().updateUnSyncTransactionsWithMessage(TransactionHelper.getAllUnSyncTransactions(),
                RuntimeEnvironment.getApplication());
        await(() -> server.entriesOf(1).size() == 3 && TransactionHelper.getAllUnSyncTransactions() == null);
        // The console text is passed as the failure message, so the printed SMS lines can be seen
        // when the assertion fails.
        assertTrue(console(), console().contains("SMS to 919876543210: Shop: I have paid you 40.00 on 5/3/2030.")
                && console().contains("SMS to 919876543210: Shop: I have received from you 15.00 on 6/3/2030."));

        // Deleting the first reminder leaves two entries. The balance of 25 equals 40 minus 15, so
        // the entry removed was the 25 one, the only one with a notification date.
        NotificationActivity reminders = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        longPress((ListView) reminders.findViewById(R.id.ntf_lst), 0);
        reminders.onActionItemClicked(reminders.mActionMode, reminders.mActionMode.getMenu().findItem(R.id.action_delete));
        press(DialogInterface.BUTTON_POSITIVE);
        await(() -> server.entriesOf(1).size() == 2 && TransactionHelper.getAllUnSyncTransactions() == null);
        assertEquals(25.0, Double.parseDouble(server.customersOf(1).get(1).get("amount").getAsString()), 0.0);
    }

    @Test
    public void syncOnTheNewEntryPromptSignsUpAndSendsTheEntryAsOneSms() throws Exception {
        // There is no owner yet, so accepting the prompt after saving goes to the phone screen.
        // The entry stays unsynced until sign-up ends.
        CustomerTO ramesh = customer("Ramesh", "919876543210", "");
        TransactionActivity form = saveEntryFor(ramesh, "500");
        press(DialogInterface.BUTTON_POSITIVE);
        PhoneNumberActivity phone = follow(form, PhoneNumberActivity.class);
        OtpActivity otp = requestCode(phone, "Shop", "9876543210");
        type(otp, R.id.otp_view, nextCode("9876543210"));
        await(() -> console().contains(": Shop: I have paid you 500 on "));
        await(() -> TransactionHelper.getAllUnSyncTransactions() == null && server.entriesOf(1).size() == 1);
        // The balance in the SMS is printed as a double, 500.0.
        assertTrue(console().contains("Account Balance is 500.0."));
    }

    @Test
    public void forgottenPasswordThroughTheCodeEndsInSetPassword() throws Exception {
        // The first sign-up creates an owner. Its pending Home start is taken off here so that
        // later calls to follow see only new starts.
        OtpActivity signedUp = signUp(syncIntent(), "Shop", "9876543210");
        await(() -> Shadows.shadowOf(signedUp).peekNextStartedActivity() != null);
        Shadows.shadowOf(signedUp).getNextStartedActivity();
        UserTO user = new UserTO();
        user.setPassword("secret");
        user.setPin("1234");
        LoginHelper.setUserInfo(user);
        LoginActivity login = follow(startFromLauncher(), LoginActivity.class);
        login.forgotPassword(null);
        PhoneNumberActivity phone = follow(login, PhoneNumberActivity.class);
        // With an owner present, forgot-password goes through the phone screen with
        // FORGOT_PASSWORD. ToolsJobsTest, which has no owner, reaches ForgotPasswordActivity
        // instead.
        assertEquals(Home.OTPGenerationAction.FORGOT_PASSWORD, phone.getIntent().getSerializableExtra(Home.KEY_OTP_GENERATION_ACTIVITY));
        OtpActivity otp = requestCode(phone, "Shop", "9876543210");
        // nextCode returns the second code sent to this number, because the first was used for the
        // sign-up.
        type(otp, R.id.otp_view, nextCode("9876543210"));
        await(() -> Shadows.shadowOf(otp).peekNextStartedActivity() != null);
        SetPasswordActivity set = follow(otp, SetPasswordActivity.class);
        type(set, R.id.edttxt_set_password_password, "fresh");
        type(set, R.id.edttxt_set_password_confirm, "fresh");
        type(set, R.id.edttxt_set_password_pin, "4321");
        set.savePassword(null);
        assertEquals("fresh", LoginHelper.getUserInfo().getPassword());
    }
}
