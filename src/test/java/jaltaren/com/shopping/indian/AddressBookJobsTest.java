/*
 * Exercises the customer's address book: the list screen, the add and edit forms and the remove
 * confirmation, reusing AccountJobsTest's helpers for typing, reading errors and following started
 * intents. Addresses are set up either through the add form or straight through post with added,
 * and book reads back what the server stored, so each change is checked on the server as well as
 * on screen. row waits for the list's adapter before laying out its items, since rows come from an
 * asynchronous answer. The last test swaps two static WebServices URLs and restores both.
 */
package jaltaren.com.shopping.indian;

import static jaltaren.com.shopping.indian.AccountJobsTest.accept;
import static jaltaren.com.shopping.indian.AccountJobsTest.error;
import static jaltaren.com.shopping.indian.AccountJobsTest.find;
import static jaltaren.com.shopping.indian.AccountJobsTest.signedIn;
import static jaltaren.com.shopping.indian.AccountJobsTest.started;
import static jaltaren.com.shopping.indian.AccountJobsTest.type;
import static jaltaren.com.shopping.indian.ShopTestSupport.NOWHERE;
import static jaltaren.com.shopping.indian.ShopTestSupport.post;
import static jaltaren.com.shopping.indian.ShopTestSupport.uniqueEmail;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitFor;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitForNoProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import jaltaren.com.shopping.indian.includes.WebServices;

/** The address book (Addresses, AddNewAddress, UpdateAddress1, AddressAdapter1). */
@RunWith(RobolectricTestRunner.class)
public class AddressBookJobsTest {

    /**
     * Every field gets a valid value; spinner position 1 is the first state after the prompt,
     * which the list later shows as Gujarat.
     */
    static void fill(Activity form, String first, String city) {
        type(form, R.id.edtfname, first);
        type(form, R.id.edtlname, "Kumar");
        type(form, R.id.edtemail, "ravi@mail.example");
        type(form, R.id.edtcity, city);
        type(form, R.id.edtadd1, "12 MG Road");
        type(form, R.id.edtzipcode, "411001");
        type(form, R.id.edtphone, "9876543210");
        ((Spinner) form.findViewById(R.id.spnState)).setSelection(1);
    }

    /**
     * The book is read from the GetBillingAddress answer's ExistingAddresses, in the order the
     * list screen shows it.
     */
    static JSONArray book(String customerId) throws Exception {
        return ((JSONObject) post("GetBillingAddress", new JSONObject().put("customerId", customerId)))
                .getJSONArray("ExistingAddresses");
    }

    /**
     * Returns the customer id it was given, so added(added(signedIn(...), "Ravi"), "Meera") leaves
     * Ravi at index 0 and Meera at index 1.
     */
    static String added(String customerId, String first) throws Exception {
        JSONObject address = new JSONObject().put("FirstName", first).put("LastName", "Kumar")
                .put("Email", "ravi@mail.example").put("CountryId", "42").put("StateProvinceId", "82")
                .put("City", "Pune").put("Address1", "12 MG Road").put("Address2", "")
                .put("ZipPostalCode", "411001").put("PhoneNumber", "9876543210");
        post("AddAddress", new JSONObject().put("customerId", customerId).put("addressResponse", address));
        return customerId;
    }

    static View row(Activity addresses, int position) {
        ListView list = (ListView) addresses.findViewById(R.id.listAddress);
        // The adapter is set only once the answer arrives, and position must fall within its
        // count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        // populateItems lays out the rows so getChildAt finds them.
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    @Test
    public void addAnAddressFromTheEmptyBook() throws Exception {
        signedIn(uniqueEmail("book"));
        Addresses empty = Robolectric.buildActivity(Addresses.class).setup().get();
        waitFor(() -> empty.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.imgAdd).performClick();
        // The form is built from the intent the list started, so any extras it carries reach the
        // form.
        AddNewAddress form = Robolectric.buildActivity(AddNewAddress.class, started(empty, AddNewAddress.class))
                .setup().get();
        fill(form, "Ravi", "Pune");
        form.findViewById(R.id.btnSave).performClick();
        // Saving returns to the list screen.
        started(form, Addresses.class);
        assertEquals("The new address has been added successfully.", ShadowToast.getTextOfLatestToast());

        // A new list screen is built because the started one exists only as an intent; its first
        // row shows the saved address.
        View row = row(Robolectric.buildActivity(Addresses.class).setup().get(), 0);
        assertEquals("Ravi Kumar", find(row, R.id.txt1).getText().toString());
        assertEquals("Pune", find(row, R.id.txt3).getText().toString());
        assertEquals("Gujarat", find(row, R.id.txt4).getText().toString());
        assertEquals("India", find(row, R.id.txt6).getText().toString());
    }

    @Test
    public void editTheSecondAddress() throws Exception {
        String id = added(added(signedIn(uniqueEmail("edit")), "Ravi"), "Meera");
        Addresses screen = Robolectric.buildActivity(Addresses.class).setup().get();
        // Row 1 is Meera's address.
        row(screen, 1).findViewById(R.id.btnEdit).performClick();
        Intent edit = started(screen, UpdateAddress1.class);
        // The row index travels as the string extra position.
        assertEquals("1", edit.getStringExtra("position"));

        UpdateAddress1 form = Robolectric.buildActivity(UpdateAddress1.class, edit).setup().get();
        // The form fills in after its own load, from the address at that position.
        waitFor(() -> find(form, R.id.edtfname).getText().toString().equals("Meera"));
        type(form, R.id.edtcity, "Surat");
        form.findViewById(R.id.btnSave).performClick();
        started(form, Addresses.class);
        assertEquals("The address has been updated successfully.", ShadowToast.getTextOfLatestToast());
        // Only the second address changed; the first keeps Pune.
        assertEquals("Surat", book(id).getJSONObject(1).getString("City"));
        assertEquals("Pune", book(id).getJSONObject(0).getString("City"));
    }

    @Test
    public void deleteAnAddressAfterConfirming() throws Exception {
        String id = added(added(signedIn(uniqueEmail("delete")), "Ravi"), "Meera");
        Addresses screen = Robolectric.buildActivity(Addresses.class).setup().get();
        // Row 0 holds Ravi, so Meera should be the only one left.
        row(screen, 0).findViewById(R.id.btnRemove).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("REMOVE", shadowOf(confirm).getTitle().toString());
        accept(confirm);
        // The list restarts itself and finishes the old screen instead of refreshing in place.
        started(screen, Addresses.class);
        assertEquals("The address has been deleted successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(1, book(id).length());
        assertEquals("Meera", book(id).getJSONObject(0).getString("FirstName"));
    }

    @Test
    public void addAndEditTakeEmailsWithSubdomainsDigitsHyphensAndCapitals() throws Exception {
        String id = signedIn(uniqueEmail("mails"));
        AddNewAddress form = Robolectric.buildActivity(AddNewAddress.class).setup().get();
        fill(form, "Ravi", "Pune");
        type(form, R.id.edtemail, "Ravi.Kumar@Mail-2.Example.co.in");
        form.findViewById(R.id.btnSave).performClick();
        // No error means the mixed-case address passed the check; the server keeps it with its
        // capitals.
        assertEquals(null, error(form, R.id.edtemail));
        started(form, Addresses.class);
        assertEquals("Ravi.Kumar@Mail-2.Example.co.in", book(id).getJSONObject(0).getString("Email"));

        Addresses screen = Robolectric.buildActivity(Addresses.class).setup().get();
        row(screen, 0).findViewById(R.id.btnEdit).performClick();
        UpdateAddress1 edit = Robolectric.buildActivity(UpdateAddress1.class, started(screen, UpdateAddress1.class))
                .setup().get();
        waitFor(() -> find(edit, R.id.edtfname).getText().toString().equals("Ravi"));
        // An address with digits in a subdomain must also pass on the edit form.
        type(edit, R.id.edtemail, "ravi@post.mail1.example.in");
        edit.findViewById(R.id.btnSave).performClick();
        assertEquals(null, error(edit, R.id.edtemail));
        started(edit, Addresses.class);
        assertEquals("ravi@post.mail1.example.in", book(id).getJSONObject(0).getString("Email"));
    }

    @Test
    public void addressFormChecksEveryField() {
        AddNewAddress form = Robolectric.buildActivity(AddNewAddress.class).setup().get();
        // An empty form sets every field error in one pass, with the state error shown in
        // txterror.
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter First Name", error(form, R.id.edtfname));
        assertEquals("Please Enter Last Name", error(form, R.id.edtlname));
        assertEquals("Please Enter Email", error(form, R.id.edtemail));
        assertEquals("Please Enter City Name", error(form, R.id.edtcity));
        assertEquals("Please Enter Address", error(form, R.id.edtadd1));
        assertEquals("Please Enter Zip Code", error(form, R.id.edtzipcode));
        assertEquals("Please Select State !", find(form, R.id.txterror).getText().toString());
        // On this form the mobile error reads "Mobile No. Name".
        assertEquals("Please Enter Mobile No. Name", error(form, R.id.edtphone));

        fill(form, "Ravi", "Pune");
        // Both bad values are set after fill, so only email and phone should fail.
        type(form, R.id.edtemail, "ravi@mail");
        type(form, R.id.edtphone, "98765");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter Valid Email", error(form, R.id.edtemail));
        assertEquals("Please Enter 10 Digit Mobile No.", error(form, R.id.edtphone));
        // Gives any request a chance to start a screen before checking that none started.
        ShopTestSupport.settle(300);
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void unreachableServerEndsTheAddressBookAndSaveWaits() throws Exception {
        signedIn(uniqueEmail("nowhere"));
        // Both URLs are static fields, so each is saved and restored.
        String list = WebServices.GetBillingAddress, save = WebServices.AddNewAddress;
        // One chained assignment points both at NOWHERE.
        WebServices.GetBillingAddress = WebServices.AddNewAddress = NOWHERE;
        try {
            Robolectric.buildActivity(Addresses.class).setup();
            // The list's progress must end without an answer.
            waitForNoProgress();
            AddNewAddress form = Robolectric.buildActivity(AddNewAddress.class).setup().get();
            fill(form, "Ravi", "Pune");
            form.findViewById(R.id.btnSave).performClick();
            // Saving a valid form sends a request that gets no answer; the progress must still
            // end.
            waitForNoProgress();
        } finally {
            WebServices.GetBillingAddress = list;
            WebServices.AddNewAddress = save;
        }
    }
}
