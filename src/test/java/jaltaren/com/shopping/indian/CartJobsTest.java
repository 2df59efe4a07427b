/*
 * Drives the cart and checkout chain, from cart lines, codes and gift wrap through the billing and
 * shipping address lists and the shipping and payment methods, to order confirmation and the order
 * list. signIn makes a customer, saves its id and puts product 1 in the cart straight through the
 * server, and address adds a book entry the same way, so each test starts from its own screen
 * instead of clicking through the whole chain. follow waits for the next started intent, checks
 * its target and builds that activity from it, so extras move forward as in the app. rows, radios,
 * cart and confirm each wait on what arrives asynchronously before a test reads it.
 */
package jaltaren.com.shopping.indian;

import static jaltaren.com.shopping.indian.ShopTestSupport.NOWHERE;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitForNoProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.cart.CheckOut;
import jaltaren.com.shopping.indian.cart.OrderConfirmation;
import jaltaren.com.shopping.indian.cart.PaymentMethod;
import jaltaren.com.shopping.indian.cart.Shipping;
import jaltaren.com.shopping.indian.cart.ShippingMethod;
import jaltaren.com.shopping.indian.checkout.BillingAddress;
import jaltaren.com.shopping.indian.checkout.ShippingAddress;
import jaltaren.com.shopping.indian.order.OrderList;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;

/** Cart and checkout jobs, each from its own screen, with the shop replacement answering. */
@RunWith(RobolectricTestRunner.class)
public class CartJobsTest {

    /** Signs a new customer in, with that many of product 1 (Cotton Kurta, ₹1,299, size M, indigo) in the cart. */
    static String signIn(int kurtas) throws Exception {
        // Each call makes a fresh customer, so lines from other tests never mix in.
        String cid = ShopTestSupport.newCustomer(ShopTestSupport.uniqueEmail("h9cart"), "secret1");
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "CustId", cid);
        // shoppingCartTypeId "1" is the cart; the quantity goes as a string, and the two attribute
        // control ids set the line's size and colour.
        ShopTestSupport.post("DetailAddProductToCart", new JSONObject().put("customerId", cid).put("productId", "1")
                .put("quantity", "" + kurtas).put("shoppingCartTypeId", "1").put("attributeControlIds",
                        new JSONArray().put("product_attribute_1_1_11_112").put("product_attribute_1_2_12_121")));
        return cid;
    }

    /**
     * The cast fails if the id is not a TextView; the View overload does the same for list rows.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Waits for the screen the activity starts, checks which one it is, and opens it. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) {
        // peek waits without removing; get then consumes the intent so the next follow sees the
        // following one.
        ShopTestSupport.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        // The activity is built from the started intent so its extras, such as Id or flag, arrive
        // as the app sent them.
        return Robolectric.buildActivity(expected, next).setup().get();
    }

    /** The alert with that title, once it shows (a progress dialog may come first). */
    static AlertDialog confirm(String title) {
        // String.valueOf turns a missing title into "null", so an earlier untitled alert is waited
        // past instead of causing a NullPointerException.
        ShopTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Adds an address to the customer's book, as the billing form does, and returns its id. */
    static String address(String cid, String city) throws Exception {
        // All values are fixed except the city, which tests read back in rows and in the shipping
        // method text.
        JSONObject a = new JSONObject().put("FirstName", "Asha").put("LastName", "Rao").put("Email", "asha@mail.com")
                .put("CountryId", "42").put("StateProvinceId", "82").put("City", city).put("Address1", "1 Ring Road")
                .put("Address2", "").put("ZipPostalCode", "395001").put("PhoneNumber", "9876543210");
        // The address sits under NewAddress inside billingAdddresResponse; the answer's Id is the
        // address id later sent to ShippingMethod.
        return ((JSONObject) ShopTestSupport.post("AddNewBillingAddress", new JSONObject().put("customerId", cid)
                .put("billingAdddresResponse", new JSONObject().put("NewAddress", a)))).getString("Id");
    }

    /**
     * Works only on EditText ids; the cast fails otherwise.
     */
    static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Fills an address form; state 0 is the spinner's "Select State". */
    static void fill(Activity form, String first, String email, String phone, int state) {
        // The city is always Surat and the zip 395003, which rows show as "Surat - 395003".
        type(form, R.id.edtfname, first);
        type(form, R.id.edtlname, "Rao");
        type(form, R.id.edtemail, email);
        type(form, R.id.edtcity, "Surat");
        type(form, R.id.edtadd1, "2 Station Road");
        type(form, R.id.edtzipcode, "395003");
        type(form, R.id.edtphone, phone);
        ((Spinner) form.findViewById(R.id.spnState)).setSelection(state);
    }

    static String error(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The address list's rows, once its answer has come. */
    static ListView rows(Activity a, int count) {
        ListView list = a.findViewById(R.id.listAddress);
        // Waits for the exact count, so a list with more rows than expected never satisfies it.
        ShopTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        // populateItems lays out the rows so getChildAt returns them.
        shadowOf(list).populateItems();
        return list;
    }

    static RadioGroup radios(Activity a, int count) {
        RadioGroup group = a.findViewById(R.id.radio1);
        // The radio buttons are added after the answer, so the child count signals it has come.
        ShopTestSupport.waitFor(() -> group.getChildCount() == count);
        return group;
    }

    static String radio(RadioGroup group, int i) {
        return ((RadioButton) group.getChildAt(i)).getText().toString();
    }

    static Cart cart(int lines) {
        // A new cart screen reloads from the server, so callers also use it to read totals after
        // changes.
        Cart cart = Robolectric.buildActivity(Cart.class).setup().get();
        LinearLayout list = cart.findViewById(R.id.llCart);
        // Waits for both the line rows and a non-empty total.
        ShopTestSupport.waitFor(() -> list.getChildCount() == lines && text(cart, R.id.txttotalval).length() > 0);
        return cart;
    }

    @Test
    public void cartShowsLinesAndTotalsUpdatesAndRemoves() throws Exception {
        // Before signIn no customer is saved, so the cart shows its empty state.
        Cart guest = Robolectric.buildActivity(Cart.class).setup().get();
        assertEquals(View.VISIBLE, guest.findViewById(R.id.llempty).getVisibility());

        signIn(2);
        Cart cart = cart(1);
        LinearLayout lines = cart.findViewById(R.id.llCart);
        View row = lines.getChildAt(0);
        assertEquals("Cotton Kurta", text(row, R.id.txttitle));
        assertEquals("₹ 1,299", text(row, R.id.txtprice));
        assertEquals("Size: M\nColour: Indigo", text(row, R.id.txtAttribute));
        assertEquals("2", text(row, R.id.edtQty));
        // Two kurtas at 1,299 each give 2,598.
        assertEquals("₹ 2,598", text(cart, R.id.txttotalval));
        assertEquals("₹ 0", text(cart, R.id.txtshippingval));
        // The badge shows the quantity 2 although there is one line.
        ShopTestSupport.waitFor(() -> "2".equals(text(cart, R.id.badge_1)));

        // Plus raises the quantity on screen only; Update sends it, giving 3 × 1,299 = 3,897.
        row.findViewById(R.id.btnPlus).performClick();
        cart.findViewById(R.id.btnUpdate).performClick();
        ShopTestSupport.waitFor(() -> "₹ 3,897".equals(text(cart, R.id.txttotalval)));
        assertEquals("Items Updated Successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(lines.getChildAt(0), R.id.edtQty));

        lines.getChildAt(0).findViewById(R.id.btnRemove).performClick();
        // Removing asks for confirmation first.
        confirm("REMOVE").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShopTestSupport.waitFor(() -> cart.findViewById(R.id.llempty).getVisibility() == View.VISIBLE);
        assertEquals("The item has been removed from your cart", ShadowToast.getTextOfLatestToast());
        // With no lines left the top summary is hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.lltop).getVisibility());
    }

    @Test
    public void couponGiftCardAndShippingEstimate() throws Exception {
        signIn(1);
        Cart cart = cart(1);
        type(cart, R.id.edtcoupon, "welcome10");
        cart.findViewById(R.id.btnCoupon).performClick();
        ShopTestSupport.waitFor(() -> cart.findViewById(R.id.rl2).getVisibility() == View.VISIBLE);
        // Ten percent of 1,299 is 129.90.
        assertEquals("The coupon code was applied: ₹129.90 off", text(cart, R.id.txtname1));
        assertEquals("welcome10", text(cart, R.id.txtcouponval));

        type(cart, R.id.edtgift, "GIFT500");
        cart.findViewById(R.id.btnGift).performClick();
        ShopTestSupport.waitFor(() -> cart.findViewById(R.id.txtname2).getVisibility() == View.VISIBLE);
        assertEquals("The gift card was applied; its balance is ₹500.00", text(cart, R.id.txtname2));

        // The estimate row is pressed before the zip field and its button are used.
        cart.findViewById(R.id.rlestimate).performClick();
        type(cart, R.id.edtzipcode, "395001");
        cart.findViewById(R.id.btnShipping).performClick();
        ShopTestSupport.waitFor(() -> cart.findViewById(R.id.txtname).getVisibility() == View.VISIBLE);
        assertEquals("Free Shipping(₹ 0.00)", text(cart, R.id.txtname));
        assertEquals("Delivered to 395001 in 4-7 working days", text(cart, R.id.txtdesc));

        // A new cart screen reloads the total with both codes applied: 1,299 − 129.90 − 500 =
        // 669.10, shown without the paise.
        assertEquals("₹ 669", text(cart(1), R.id.txttotalval));   // 1,299 less 10% less the gift card's 500
    }

    @Test
    public void giftWrapAndCheckout() throws Exception {
        signIn(1);
        Cart cart = cart(1);
        Spinner wrap = cart.findViewById(R.id.spnwrap);
        assertEquals("Gift Wrapping", text(cart, R.id.txtwrap));
        assertEquals(3, wrap.getCount());
        assertEquals("No", wrap.getItemAtPosition(0));
        assertEquals("Gift wrap with card [+₹ 50.00]", wrap.getItemAtPosition(2));
        // Position 2 adds 50, so the total becomes 1,299 + 50 = 1,349.
        wrap.setSelection(2);
        // settle lets the selection take effect before checkout.
        ShopTestSupport.settle(100);
        cart.findViewById(R.id.btnCheckout).performClick();
        follow(cart, CheckOut.class);
        // A new cart screen shows that the wrap charge was kept.
        assertEquals("₹ 1,349", text(cart(1), R.id.txttotalval));
    }

    @Test
    public void billingAddressAddEditDeliverAndDelete() throws Exception {
        signIn(1);
        CheckOut empty = Robolectric.buildActivity(CheckOut.class).setup().get();
        // With no addresses yet, the empty state shows with the add button.
        ShopTestSupport.waitFor(() -> empty.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        empty.findViewById(R.id.imgAdd).performClick();
        BillingAddress form = follow(empty, BillingAddress.class);
        // 12 is a spinner position past the prompt, so the state check passes.
        fill(form, "Asha", "asha@mail.com", "9876543210", 12);
        form.findViewById(R.id.btnSave).performClick();
        CheckOut checkout = follow(form, CheckOut.class);
        // The saved address is the only row.
        View row = rows(checkout, 1).getChildAt(0);
        assertEquals("Asha Rao", text(row, R.id.txt1));
        assertEquals("2 Station Road,", text(row, R.id.txt2));
        assertEquals("Surat - 395003", text(row, R.id.txt3));

        row.findViewById(R.id.btnEdit).performClick();
        UpdateAddress edit = follow(checkout, UpdateAddress.class);
        // Editing from the billing list passes flag "0"; from the shipping list it is "1".
        assertEquals("0", edit.getIntent().getStringExtra("flag"));
        ShopTestSupport.waitFor(() -> text(edit, R.id.edtcity).equals("Surat"));
        type(edit, R.id.edtcity, "Vadodara");
        edit.findViewById(R.id.btnSave).performClick();
        checkout = follow(edit, CheckOut.class);
        assertEquals("The address has been updated successfully.", ShadowToast.getTextOfLatestToast());
        // The reloaded list shows the updated city.
        row = rows(checkout, 1).getChildAt(0);
        assertEquals("Vadodara - 395003", text(row, R.id.txt3));

        // The billing list labels the row's button "Deliver to this address"; the shipping list
        // uses "Shipped to this address".
        assertEquals("Deliver to this address", text(row, R.id.btnDeliver));
        // The row view still belongs to the old screen, so its buttons keep working after follow.
        row.findViewById(R.id.btnDeliver).performClick();
        follow(checkout, Shipping.class);

        // Removing restarts the billing list, which then shows empty.
        row.findViewById(R.id.btnRemove).performClick();
        confirm("REMOVE").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        CheckOut after = follow(checkout, CheckOut.class);
        assertEquals("The address has been deleted successfully.", ShadowToast.getTextOfLatestToast());
        ShopTestSupport.waitFor(() -> after.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void shippingAddressShipEditAndDelete() throws Exception {
        // The address id returned here is what the shipping method screen must receive as Id.
        String id = address(signIn(1), "Surat");
        Shipping shipping = Robolectric.buildActivity(Shipping.class).setup().get();
        View row = rows(shipping, 1).getChildAt(0);
        assertEquals("Shipped to this address", text(row, R.id.btnDeliver));
        row.findViewById(R.id.btnDeliver).performClick();
        assertEquals(id, follow(shipping, ShippingMethod.class).getIntent().getStringExtra("Id"));

        row.findViewById(R.id.btnEdit).performClick();
        UpdateAddress edit = follow(shipping, UpdateAddress.class);
        assertEquals("1", edit.getIntent().getStringExtra("flag"));
        ShopTestSupport.waitFor(() -> text(edit, R.id.edtcity).equals("Surat"));
        // Saving without changes still returns to the shipping list.
        edit.findViewById(R.id.btnSave).performClick();
        follow(edit, Shipping.class);

        row.findViewById(R.id.btnRemove).performClick();
        confirm("REMOVE").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After removing the only address the new shipping list is empty.
        Shipping after = follow(shipping, Shipping.class);
        ShopTestSupport.waitFor(() -> after.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
    }

    @Test
    public void addShippingAddressFromTheShippingList() throws Exception {
        address(signIn(1), "Surat");
        Shipping shipping = Robolectric.buildActivity(Shipping.class).setup().get();
        // One address must be loaded before adding, so the new one becomes row 1.
        rows(shipping, 1);
        shipping.findViewById(R.id.btnAddNew).performClick();
        ShippingAddress form = follow(shipping, ShippingAddress.class);
        fill(form, "Ravi", "ravi@mail.com", "9812345678", 12);
        form.findViewById(R.id.btnSave).performClick();
        Shipping list = follow(form, Shipping.class);
        assertEquals("Address Added Successfully", ShadowToast.getTextOfLatestToast());
        // Two rows now, with the new address second.
        assertEquals("Ravi Rao", text(rows(list, 2).getChildAt(1), R.id.txt1));
    }

    @Test
    public void shippingAndPaymentMethods() throws Exception {
        String cid = signIn(1);
        // ShippingMethod needs the address Id extra, so the test opens it directly.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ShippingMethod.class)
                .putExtra("Id", address(cid, "Surat"));
        ShippingMethod ship = Robolectric.buildActivity(ShippingMethod.class, open).setup().get();
        RadioGroup methods = radios(ship, 2);
        // Each method's text joins name, price and a delivery line naming the address's city.
        assertEquals("Express Delivery(₹ 150.00)\nDelivered to Surat in 1-2 working days", radio(methods, 0));
        assertEquals("Free Shipping(₹ 0.00)\nDelivered to Surat in 4-7 working days", radio(methods, 1));
        // The last method starts checked; a tap checks another alone, and Continue sends the one checked.
        assertFalse(((RadioButton) methods.getChildAt(0)).isChecked());
        assertTrue(((RadioButton) methods.getChildAt(1)).isChecked());
        methods.getChildAt(0).performClick();
        assertTrue(((RadioButton) methods.getChildAt(0)).isChecked());
        assertFalse(((RadioButton) methods.getChildAt(1)).isChecked());
        ship.findViewById(R.id.btnContinue).performClick();
        PaymentMethod pay = follow(ship, PaymentMethod.class);
        // Choosing the first method sends its option name, Shipping.Express.
        assertEquals("Shipping.Express", pay.getIntent().getStringExtra("shippingOption"));

        RadioGroup payments = radios(pay, 2);
        assertEquals("Cash On Delivery (COD)", radio(payments, 0));
        // COD starts checked.
        assertTrue(((RadioButton) payments.getChildAt(0)).isChecked());
        // Choosing the second payment relabels Continue as PLACE ORDER.
        payments.getChildAt(1).performClick();
        assertEquals("PLACE ORDER", text(pay, R.id.btnContinue));
        pay.findViewById(R.id.btnContinue).performClick();
        // The intent is checked directly rather than with follow, so no OrderConfirmation screen
        // is built here.
        ShopTestSupport.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(OrderConfirmation.class.getName(), next.getComponent().getClassName());
        assertEquals("Payments.CCAvenue", next.getStringExtra("paymentMethod"));

        // Cancel goes back to the cart.
        pay.findViewById(R.id.btnCancel).performClick();
        follow(pay, Cart.class);
    }

    @Test
    public void placeTheOrderFromCartToOrderList() throws Exception {
        // Two kurtas and one address, so each list in the chain has one row.
        address(signIn(2), "Surat");
        Cart cart = cart(1);
        ((Spinner) cart.findViewById(R.id.spnwrap)).setSelection(1);
        // Checkout needs a wrap choice; position 1 leaves the total at 2 × 1,299 = 2,598, so it
        // adds nothing here.
        ShopTestSupport.settle(100);
        cart.findViewById(R.id.btnCheckout).performClick();
        CheckOut checkout = follow(cart, CheckOut.class);
        // The same address is chosen for billing and shipping.
        rows(checkout, 1).getChildAt(0).findViewById(R.id.btnDeliver).performClick();
        Shipping shipping = follow(checkout, Shipping.class);
        rows(shipping, 1).getChildAt(0).findViewById(R.id.btnDeliver).performClick();
        ShippingMethod method = follow(shipping, ShippingMethod.class);
        // radios waits for both methods before Continue sends the checked one.
        radios(method, 2);
        method.findViewById(R.id.btnContinue).performClick();
        PaymentMethod payment = follow(method, PaymentMethod.class);
        radios(payment, 2);
        payment.findViewById(R.id.btnContinue).performClick();
        OrderConfirmation confirm = follow(payment, OrderConfirmation.class);

        LinearLayout items = confirm.findViewById(R.id.llOrder);
        // Waits for the order line and the total, both from the server.
        ShopTestSupport.waitFor(() -> items.getChildCount() == 1 && text(confirm, R.id.txttotalval).length() > 0);
        assertEquals("Cotton Kurta", text(items.getChildAt(0), R.id.txttitle));
        assertEquals("2", text(items.getChildAt(0), R.id.txtqtyval));
        assertEquals("₹ 2,598", text(items.getChildAt(0), R.id.txtpriceval));
        assertEquals("₹ 2,598", text(confirm, R.id.txtsubtotval));
        // Shipping is 0 because the last method, free shipping, starts checked and is sent
        // unchanged.
        assertEquals("₹ 0", text(confirm, R.id.txtshippingval));
        assertEquals("₹ 2,598", text(confirm, R.id.txttotalval));
        confirm.findViewById(R.id.btnConfirm).performClick();
        OrderList orders = follow(confirm, OrderList.class);
        // The toast begins with this sentence and may carry more text after it.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Your order has been placed successfully."));

        ListView list = orders.findViewById(R.id.order_list);
        ShopTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        shadowOf(list).populateItems();
        assertEquals("Pending", text(list.getChildAt(0), R.id.txtstatusval));
        // The order list formats totals its own way, with no space after the rupee sign and "/-"
        // at the end.
        assertEquals("₹2,598 /-", text(list.getChildAt(0), R.id.txttotalval));
        Cart after = Robolectric.buildActivity(Cart.class).setup().get();
        ShopTestSupport.waitFor(() -> after.findViewById(R.id.llempty).getVisibility() == View.VISIBLE);
        // Placing the order empties the cart and resets the stored count to "(0)".
        ShopTestSupport.waitFor(() -> "(0)".equals(Utils.getPreferenceData(after, "CartCount")));
    }

    @Test
    public void addressFormsRefuseEmptyMalformedAndShortFieldsAndNoState() throws Exception {
        signIn(1);
        // Both forms are held to the same rules, so one loop checks both.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(BillingAddress.class, ShippingAddress.class)) {
            Activity form = Robolectric.buildActivity(screen).setup().get();
            // An empty save sets the field errors and the state error text.
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("Please Enter First Name", error(form, R.id.edtfname));
            assertEquals("Please Enter Email", error(form, R.id.edtemail));
            assertEquals("Please Enter Zip Code", error(form, R.id.edtzipcode));
            assertEquals("Please Enter Mobile No. Name", error(form, R.id.edtphone));
            assertEquals("Please Select State !", text(form, R.id.txterror));

            // State 0 is the prompt, so the state error stays visible along with the email and
            // phone errors.
            fill(form, "Asha", "asha@mail", "98765", 0);
            form.findViewById(R.id.btnSave).performClick();
            assertEquals("Please Enter Valid Email", error(form, R.id.edtemail));
            assertEquals("Please Enter 10 Digit Mobile No.", error(form, R.id.edtphone));
            assertEquals(View.VISIBLE, form.findViewById(R.id.txterror).getVisibility());
            // Gives any request time to start a screen before the check that none did.
            ShopTestSupport.settle(300);
            assertNull(shadowOf(form).getNextStartedActivity());
        }
    }

    @Test
    public void addressFormsTakeEmailsWithSubdomainsDigitsHyphensAndCapitals() throws Exception {
        // An existing Surat address is made so the edit below finds it in row 0.
        address(signIn(1), "Surat");
        for (Class<? extends Activity> screen : java.util.Arrays.asList(BillingAddress.class, ShippingAddress.class)) {
            Activity form = Robolectric.buildActivity(screen).setup().get();
            fill(form, "Asha", "Asha.Rao@Mail-2.Example.co.in", "9876543210", 12);
            form.findViewById(R.id.btnSave).performClick();
            assertNull(error(form, R.id.edtemail));
            // Each valid save starts a screen; the condition consumes that intent.
            ShopTestSupport.waitFor(() -> shadowOf(form).getNextStartedActivity() != null);
        }
        CheckOut checkout = Robolectric.buildActivity(CheckOut.class).setup().get();
        // Three rows: the one from address plus one from each form, with the Surat address first.
        rows(checkout, 3).getChildAt(0).findViewById(R.id.btnEdit).performClick();
        UpdateAddress edit = follow(checkout, UpdateAddress.class);
        ShopTestSupport.waitFor(() -> text(edit, R.id.edtcity).equals("Surat"));
        // Digits in a subdomain must pass on the edit form too.
        type(edit, R.id.edtemail, "asha@post.mail1.example.in");
        edit.findViewById(R.id.btnSave).performClick();
        assertNull(error(edit, R.id.edtemail));
        follow(edit, CheckOut.class);
    }

    @Test
    public void unknownCodesAndNoGiftWrapAreRefused() throws Exception {
        signIn(1);
        Cart cart = cart(1);
        type(cart, R.id.edtcoupon, "NOSUCHCODE");
        cart.findViewById(R.id.btnCoupon).performClick();
        ShopTestSupport.waitFor(() -> cart.findViewById(R.id.txtname1).getVisibility() == View.VISIBLE);
        assertEquals("The coupon code isn't valid", text(cart, R.id.txtname1));
        // A refused coupon leaves the applied-coupon row hidden.
        assertEquals(View.GONE, cart.findViewById(R.id.rl2).getVisibility());
        type(cart, R.id.edtgift, "NOSUCHCARD");
        cart.findViewById(R.id.btnGift).performClick();
        ShopTestSupport.waitFor(() -> cart.findViewById(R.id.txtname2).getVisibility() == View.VISIBLE);
        assertEquals("The gift card code isn't valid", text(cart, R.id.txtname2));

        // The wrap spinner was never changed, so checkout is refused with a WARNINGS alert and
        // nothing starts.
        cart.findViewById(R.id.btnCheckout).performClick();
        AlertDialog warning = confirm("WARNINGS");
        assertEquals("Please Select Gift Wrapping", shadowOf(warning).getMessage().toString());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }

    @Test
    public void unreachableServerEndsTheCartAndCheckoutWaits() throws Exception {
        signIn(1);
        // Both are static fields; each is saved and restored in finally.
        String cart = WebServices.GetCartDetail, billing = WebServices.GetBillingAddress;
        WebServices.GetCartDetail = WebServices.GetBillingAddress = NOWHERE;
        try {
            Robolectric.buildActivity(Cart.class).setup();
            // Each screen's progress must end without an answer.
            waitForNoProgress();
            Robolectric.buildActivity(CheckOut.class).setup();
            waitForNoProgress();
        } finally {
            WebServices.GetCartDetail = cart;
            WebServices.GetBillingAddress = billing;
        }
    }

    @Test
    public void checkoutOfflineSaysSoAndLeavesNoDialogOpen() throws Exception {
        signIn(1);
        Cart cart = cart(1);
        // Lets the cart's loading finish before the network goes away.
        ShopTestSupport.settle(300);
        // A null active network makes the app see no connection.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        cart.findViewById(R.id.btnCheckout).performClick();
        // Checkout reports the missing connection in a toast.
        assertEquals("Please Connect to Internet !", ShadowToast.getTextOfLatestToast());
        // The latest dialog must be closed; the call needs some dialog to have been shown earlier,
        // or getLatestDialog returns null.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(cart).getNextStartedActivity());
    }
}
