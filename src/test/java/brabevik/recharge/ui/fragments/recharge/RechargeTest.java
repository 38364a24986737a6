/*
 * Exercises the recharge tabs: the pager of RechargeTabFragment, the operator list activity,
 * mobile recharge validation and the contact picker behind a permission. Helpers find a tab page
 * once the pager has created it. Others play the operator list as a separate activity: the intent
 * the home started is captured, the list is built from it, a row is clicked, and the list's result
 * is handed back to the home. FakeContacts answers contact queries so that a picked contact
 * resolves to one phone number.
 */
package brabevik.recharge.ui.fragments.recharge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import brabevik.recharge.BackendTest;
import brabevik.recharge.R;
import brabevik.recharge.permission.PermissionsActivity;
import brabevik.recharge.ui.HomeRecharge;
import brabevik.recharge.ui.ListOptions;
import brabevik.recharge.ui.fragments.RechargeTabFragment;

public class RechargeTest extends BackendTest {

    /** The tab page of exactly this class, once the pager has made it. */
    static <T extends Fragment> T tab(HomeRecharge home, Class<T> type) {
        RechargeTabFragment tabs = awaitShown(home, RechargeTabFragment.class);
        // Pager pages are created lazily, so the lookup is retried until the page exists.
        await(() -> page(tabs, type) != null);
        return page(tabs, type);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(RechargeTabFragment tabs, Class<T> type) {
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            // The class must match exactly, not as a subclass; null entries in the fragment list
            // are skipped, and a page whose view is not made yet is not returned.
            if (f != null && f.getClass() == type && f.getView() != null) {
                return (T) f;
            }
        }
        return null;
    }

    static int currentTab(HomeRecharge home) {
        // Reads the pager of whichever fragment is shown, so the tab host must be on screen.
        return ((ViewPager) shown(home).getView().findViewById(R.id.pager)).getCurrentItem();
    }

    /** Opens the operator list from the form, picks the row, and hands the choice back. Returns the list. */
    static ListOptions chooseOperator(HomeRecharge home, View form, String option, int row) {
        click(form, R.id.lnrOperator);
        // The form starts the operator list for a result; its "recharge_option" extra says which
        // set of operators to list.
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(option, request.getStringExtra("recharge_option"));
        // The list is built from the very intent captured, so it gets the same extras the app
        // sent.
        ListOptions list = Robolectric.buildActivity(ListOptions.class, request).setup().get();
        ListView rows = list.findViewById(R.id.listOptions);
        // Clicking through a view from the adapter makes the list set the result code and intent
        // that are passed back to the home below.
        rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
        shadowOf(home).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // idle lets the main looper run, so the form handles the result before the caller reads
        // it.
        idle();
        return list;
    }

    static String label(ListOptions list, int row) {
        ListView rows = list.findViewById(R.id.listOptions);
        // A fresh view is made for the row from the adapter rather than read from the screen.
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.lblListItem)).getText().toString();
    }

    @Test
    public void mobileRechargeSendsTheChosenOperatorAndShowsTheReply() throws Exception {
        // As in the money transfer test, the password with an ampersand checks that the recharge
        // request encodes it.
        serve("changepass.php?username=retailer1&password=ret1pass&oldpass=ret1pass&newpass=ret1%26pass");
        HomeRecharge home = home("retailer1", "ret1&pass", "Retailer");
        tapGrid(home, 0);
        View form = tab(home, MobileRecharge.class).getView();
        assertEquals(0, currentTab(home));

        click(form, R.id.btnRecharge);
        assertEquals("Please enter the mobile number.", error(form, R.id.txtMobileNumber));
        type(form, R.id.txtMobileNumber, "9876543210");
        click(form, R.id.btnRecharge);
        // With a number but no operator, the refusal is a snackbar rather than a field error.
        awaitSnackbar(home, "Please select the operator.");
        chooseOperator(home, form, "mobile", 1);
        assertEquals("Jio", text(form, R.id.lblOperator));
        click(form, R.id.btnRecharge);
        assertEquals("Please enter the amount.", error(form, R.id.txtAmount));
        // Nothing reached the recharge API while any field was missing.
        assertEquals(0, requests("rechargeapi.php"));

        type(form, R.id.txtAmount, "50");
        click(form, R.id.btnRecharge);
        awaitDialog("Recharge of Rs. 50.00 to 9876543210 successful");
        // 1500.00 minus 50.00 leaves 1450.00, shown at the end of the dialog message.
        assertTrue(dialogMessage().endsWith("Balance Rs. 1450.00."));
        assertEquals("", text(form, R.id.txtMobileNumber));
        // Success resets both the number and the operator label.
        assertEquals("Select Operator", text(form, R.id.lblOperator));
    }

    @Test
    public void dthPostpaidAndEbTabsOpenWithTheirOwnOperators() {
        HomeRecharge home = retailerHome();
        drawer(home, R.id.menuDthRecharge);
        View dth = tab(home, DthRecharge.class).getView();
        // Each drawer entry switches the pager to its own tab: DTH is 1, postpaid 2, electricity
        // 3.
        assertEquals(1, currentTab(home));
        assertEquals("Please enter dth number", ((TextView) dth.findViewById(R.id.txtMobileNumber)).getHint().toString());
        // The option extra and the first row's label prove the list holds the DTH set, not the
        // mobile one.
        assertEquals("Airtel Digital TV", label(chooseOperator(home, dth, "dth", 0), 0));

        drawer(home, R.id.menuPostpaid);
        View postpaid = tab(home, PostPaidBill.class).getView();
        assertEquals(2, currentTab(home));
        assertEquals("Vi Postpaid", label(chooseOperator(home, postpaid, "postpaid", 2), 2));
        assertEquals("Vi Postpaid", text(postpaid, R.id.lblOperator));

        drawer(home, R.id.menuEB);
        tab(home, EBBillPay.class);
        assertEquals(3, currentTab(home));
    }

    @Test
    public void aContactsNumberFillsTheFieldOnceReadContactsIsGranted() {
        // Registers FakeContacts under the contacts authority, so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(FakeContacts.class, ContactsContract.AUTHORITY);
        HomeRecharge home = retailerHome();
        tapGrid(home, 0);
        View form = tab(home, MobileRecharge.class).getView();

        click(form, R.id.imgContacts);
        Intent asked = shadowOf(home).getNextStartedActivityForResult().intent;
        // Without the permission, the first tap starts PermissionsActivity instead of the picker.
        assertEquals(PermissionsActivity.class.getName(), asked.getComponent().getClassName());
        PermissionsActivity permissions = Robolectric.buildActivity(PermissionsActivity.class, asked).setup().get();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(permissions).getLastRequestedPermission().requestedPermissions[0]);
        // Granting in the permission request makes PermissionsActivity finish with RESULT_OK.
        permissions.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Activity.RESULT_OK, shadowOf(permissions).getResultCode());

        // Granting on the application's shadow means the second tap finds the permission held and
        // opens the contact picker directly.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        click(form, R.id.imgContacts);
        IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7)));
        idle();
        assertEquals("9988776655", text(form, R.id.txtMobileNumber));
    }

    /** The contacts of a device with one contact, id 7, that has one phone number. */
    public static class FakeContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any path under /contacts gets the one contact, with HAS_PHONE_NUMBER set to 1,
            // whatever the projection or selection.
            if (uri.getPath().startsWith("/contacts")) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER});
                contacts.addRow(new Object[]{"7", "Ravi", "1"});
                return contacts;
            }
            // Every other path, such as a phone lookup, gets a number column that is filled only
            // when the first selection argument is "7"; null arguments give an empty cursor.
            MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
            if (args != null && args[0].equals("7")) {
                phones.addRow(new Object[]{"9988776655"});
            }
            return phones;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
