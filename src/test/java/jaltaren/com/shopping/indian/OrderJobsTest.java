/*
 * Robolectric tests that open the order screens (OrderList, OrderDetail_1) and the payment page
 * (WebViewActivity) against the shop server, reached through ShopTestSupport.post. Most tests
 * first sign in a new customer, which saves the CustId preference the screens read. They then
 * place an order through the checkout calls, in the order address, cart, billing, shipping,
 * shipping method, payment, confirm. openDetail builds the detail screen with the same extras the
 * list passes, and optionally waits for it to load. Replies arrive off the main thread, so results
 * are awaited with waitFor, and toast() waits for the newest toast.
 */
package jaltaren.com.shopping.indian;

import static jaltaren.com.shopping.indian.ShopTestSupport.NOWHERE;
import static jaltaren.com.shopping.indian.ShopTestSupport.post;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitFor;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitForNoProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.cart.WebViewActivity;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.order.OrderDetail_1;
import jaltaren.com.shopping.indian.order.OrderList;
import jaltaren.com.shopping.indian.includes.WebServices;

/** Order jobs, each from its own screen, with the shop replacement answering. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    /**
     * Label the detail screen shows as the payment method for the "Payments.CashOnDelivery"
     * choice.
     */
    static final String COD = "Cash On Delivery (COD)";

    /** A new signed-in customer. */
    static String signIn() throws Exception {
        // A unique email gives every test its own customer, so order counts and cart counts start
        // from nothing.
        String cid = ShopTestSupport.newCustomer(ShopTestSupport.uniqueEmail("h10order"), "secret1");
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "CustId", cid);
        return cid;
    }

    /** Places an order of 2 Wireless Mice (₹499 each, free shipping) through the checkout; returns its id. */
    static String placeOrder(String cid, String payment) throws Exception {
        // Each request copies this object with new JSONObject(who.toString()), so fields put on
        // one request never leak into the base or into later requests.
        JSONObject who = new JSONObject().put("customerId", cid);
        post("AddAddress", new JSONObject(who.toString()).put("addressResponse", new JSONObject()
                .put("FirstName", "Asha").put("LastName", "Rao").put("Email", "asha@mail.example").put("City", "Pune")
                .put("Address1", "12 MG Road").put("ZipPostalCode", "411001").put("PhoneNumber", "9876543210")));
        // The address id is read back from GetBillingAddress because the AddAddress reply is not
        // used; index 0 is the address just added, since the customer is new.
        String aid = ((JSONObject) post("GetBillingAddress", who)).getJSONArray("ExistingAddresses")
                .getJSONObject(0).getString("Id");
        // Quantity 2 of product 10 at ₹499 gives the 998 total checked throughout, e.g. "₹998" on
        // the detail screen and "998.00" as the payment amount.
        post("DetailAddProductToCart", new JSONObject(who.toString()).put("productId", "10").put("quantity", "2")
                .put("shoppingCartTypeId", "1"));
        // The calls follow the checkout's order, ending with ConfirmOrder, whose reply carries the
        // new order's id.
        post("SelectBillingAddress", new JSONObject(who.toString()).put("addressId", aid));
        post("SelectShippingAddress", new JSONObject(who.toString()).put("addressId", aid));
        post("SelectShippingMethod", new JSONObject(who.toString())
                .put("shippingoption", "Free Shipping___Shipping.FreeShipping"));
        post("SelectPaymentMethod", new JSONObject(who.toString()).put("paymentmethod", payment));
        return ((JSONObject) post("ConfirmOrder", who)).getString("OrderId");
    }

    /** Opens the order's detail with the extras the order list puts, and waits until it has loaded. */
    static OrderDetail_1 openDetail(String oid, boolean waitForLoad) {
        // Status, date and total are fixed strings copied into the extras, not read from the
        // placed order.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetail_1.class).putExtra("OId", oid)
                .putExtra("OStatus", "Pending").putExtra("ODate", "01/01/2026").putExtra("OTotal", "₹998.00");
        OrderDetail_1 detail = Robolectric.buildActivity(OrderDetail_1.class, intent).setup().get();
        // Callers pass false when the load cannot finish (offline or unreachable server).
        // Otherwise the wait ends once the payment method text is filled, which happens when the
        // order detail has arrived.
        if (waitForLoad) {
            waitFor(() -> !text(detail, R.id.txtmethodval).isEmpty());
        }
        return detail;
    }

    /**
     * There are two overloads because Activity and View each declare findViewById without a shared
     * type to call it on.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String toast() {
        // The newest toast may be an earlier one unless the toasts were reset first; rate() resets
        // them before sending.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void orderListShowsTheOrdersAndARowOpensItsDetail() throws Exception {
        String oid = placeOrder(signIn(), "Payments.CashOnDelivery");
        OrderList list = Robolectric.buildActivity(OrderList.class).setup().get();
        ListView rows = list.findViewById(R.id.order_list);
        waitFor(() -> rows.getAdapter() != null);
        // A new customer with one placed order gives exactly one row.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(oid, text(row, R.id.txtorderno));
        assertEquals("Pending", text(row, R.id.txtstatusval));
        // The row shows the total as "₹998 /-", while the click extras carry "₹998.00", so the
        // list formats the value it displays separately from the value it passes on.
        assertEquals("₹998 /-", text(row, R.id.txttotalval));

        shadowOf(rows).performItemClick(0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderDetail_1.class.getName(), next.getComponent().getClassName());
        assertEquals(oid, next.getStringExtra("OId"));
        assertEquals("Pending", next.getStringExtra("OStatus"));
        assertEquals("₹998.00", next.getStringExtra("OTotal"));
    }

    @Test
    public void customerWithoutOrdersSeesTheNoDataPanel() throws Exception {
        signIn();
        OrderList list = Robolectric.buildActivity(OrderList.class).setup().get();
        // With no orders, the no-data panel is awaited and the list itself is expected to be
        // hidden.
        waitFor(() -> list.findViewById(R.id.llNoData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.findViewById(R.id.order_list).getVisibility());
    }

    @Test
    public void orderDetailShowsTheOrderAndItsInvoice() throws Exception {
        String oid = placeOrder(signIn(), "Payments.CashOnDelivery");
        OrderDetail_1 detail = openDetail(oid, true);
        assertEquals(oid, text(detail, R.id.txtorderno));
        assertEquals(COD, text(detail, R.id.txtmethodval));
        assertEquals("Pending", text(detail, R.id.txtstatusval));
        // The header shows "₹998" without decimals even though the OTotal extra was "₹998.00", so
        // the total shown here is not the extra as passed.
        assertEquals("₹998", text(detail, R.id.txttotalval));
        // The item count is 1 because the order has one product line, although that line has
        // quantity 2.
        assertEquals("1", text(detail, R.id.txtitemval));
        // Billing address and ordered items are added as child views; the first child of each is
        // the only one here.
        View bill = ((LinearLayout) detail.findViewById(R.id.llBillingAdd)).getChildAt(0);
        assertEquals("Asha Rao", text(bill, R.id.txt1));
        View item = ((LinearLayout) detail.findViewById(R.id.llOrder)).getChildAt(0);
        assertEquals("Wireless Mouse", text(item, R.id.txttitle));
        assertEquals("2", text(item, R.id.txtqtyval));
        assertEquals("₹499", text(item, R.id.txtpriceval));
        // The retry button stays hidden for this cash-on-delivery order, whereas the CCAvenue
        // order in the retry test shows it.
        assertEquals(View.GONE, detail.findViewById(R.id.btnRetryOrder).getVisibility());

        detail.findViewById(R.id.llShare).performClick();
        // Sharing starts a chooser; the text intent inside its EXTRA_INTENT carries the product's
        // page URL.
        Intent share = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://www.shop.example/wireless-mouse", share.getStringExtra(Intent.EXTRA_TEXT));

        detail.findViewById(R.id.llInvoice).performClick();
        Dialog invoice = ShadowDialog.getLatestDialog();
        assertTrue(invoice.isShowing());
        // The invoice dialog's custom view holds a WebView as its first child, and the URL it
        // loaded ends with the order id.
        WebView page = (WebView) ((ViewGroup) invoice.findViewById(android.R.id.custom)).getChildAt(0);
        assertEquals("https://www.shop.example/en/orderdetails/print/" + oid, shadowOf(page).getLastLoadedUrl());
    }

    /** Fills and sends a rating dialog opened from the given row, with the given star (1-5). */
    static void rate(OrderDetail_1 detail, int row, String title, String text, int stars) {
        // The rating dialog is opened from the given row.
        detail.findViewById(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.edtText)).setText(text);
        // Stars pick a radio child by index stars - 1, so 5 checks child 4 and 2 checks child 1; 0
        // leaves every star unchecked.
        if (stars > 0) {
            RadioGroup group = dialog.findViewById(R.id.radio);
            group.check(group.getChildAt(stars - 1).getId());
        }
        // Resetting toasts before sending means toast() can only return the reply to this send.
        ShadowToast.reset();
        dialog.findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void ratingsSendTheChosenStars() throws Exception {
        OrderDetail_1 detail = openDetail(placeOrder(signIn(), "Payments.CashOnDelivery"), true);
        rate(detail, R.id.llRateProduct, "Lovely", "Soft and light", 5);
        assertEquals("Thank you for your 5-star rating of the product", toast());
        // The newest dialog is the rating dialog just sent, which a successful send closes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        rate(detail, R.id.llRateVendor, "Slow", "Took a week", 2);
        assertEquals("Thank you for your 2-star rating of the vendor", toast());
    }

    @Test
    public void emptyRatingTitleAndTextGetTheCodesMessages() throws Exception {
        OrderDetail_1 detail = openDetail(placeOrder(signIn(), "Payments.CashOnDelivery"), true);
        // Empty title and text with no star chosen.
        rate(detail, R.id.llRateProduct, "", "", 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Please Enter Title", ((EditText) dialog.findViewById(R.id.edtTitle)).getError().toString());
        assertEquals("Please Enter Text", ((EditText) dialog.findViewById(R.id.edtText)).getError().toString());
        // The looper runs 300 ms so that a send, had one started, could have closed the dialog or
        // shown a toast.
        ShopTestSupport.settle(300);
        assertTrue(dialog.isShowing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void retryButtonPutsTheOrderBackInTheCart() throws Exception {
        String cid = signIn();
        OrderDetail_1 detail = openDetail(placeOrder(cid, "Payments.CCAvenue"), true);
        // Placing the CCAvenue order leaves the cart empty; after the retry it holds the order
        // line's quantity of 2.
        assertEquals("(0)", post("CartCount", new JSONObject().put("customerId", cid)));
        View retry = detail.findViewById(R.id.btnRetryOrder);
        assertEquals(View.VISIBLE, retry.getVisibility());
        retry.performClick();
        assertEquals("The order's items were added to your cart.", toast());
        // The main looper's clock is advanced 500 ms before the checks, so that the start of Cart
        // and the finish, which come after the toast, have run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(Cart.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertTrue(detail.isFinishing());
        assertEquals("(2)", post("CartCount", new JSONObject().put("customerId", cid)));
    }

    @Test
    public void payOpensThePaymentPageAndTheOrderStaysUnpaid() throws Exception {
        String cid = signIn();
        String oid = placeOrder(cid, "Payments.CCAvenue");
        OrderDetail_1 detail = openDetail(oid, true);
        TextView pay = detail.findViewById(R.id.txtIdval);
        // Only the unpaid CCAvenue order labels this field "Pay now" and makes it clickable for
        // payment.
        assertEquals("Pay now", pay.getText().toString());
        pay.performClick();
        Intent payment = shadowOf(detail).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(oid, payment.getStringExtra("order_id"));
        // The amount is 2 × 499 written with two decimals and no currency sign; the currency goes
        // separately as "INR".
        assertEquals("998.00", payment.getStringExtra("amount"));
        assertEquals("INR", payment.getStringExtra("currency"));
        assertEquals("Asha Rao", payment.getStringExtra("billing_name"));
        assertEquals("http://smartphoneapi.shop.example/CCA/getrsa.aspx", payment.getStringExtra("rsa_key_url"));

        WebViewActivity gateway = Robolectric.buildActivity(WebViewActivity.class, payment).setup().get();
        WebView form = gateway.findViewById(R.id.webview);
        // the key came and the form went to the gateway's page (which nothing answers here)
        waitFor(() -> form.getSettings().getJavaScriptEnabled());
        // The gateway screen stays open and shows no toast, so neither an error nor a finish was
        // reached.
        assertFalse(gateway.isFinishing());
        assertNull(ShadowToast.getLatestToast());
        // The server is asked directly, and the order is still unpaid because no gateway ever
        // answered.
        JSONObject order = (JSONObject) post("GetOrderDetail", new JSONObject().put("customerId", cid).put("orderId", oid));
        assertEquals("Pending", order.getString("PaymentStatus"));
    }

    @Test
    public void offlineDetailSaysSoAndPayAsksForTheMissingParameters() throws Exception {
        String oid = placeOrder(signIn(), "Payments.CCAvenue");
        // With no active network the device looks offline, so the detail is opened without waiting
        // for a load that never comes.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        OrderDetail_1 detail = openDetail(oid, false);
        // The offline toast is shown during setup, so it can be read at once without waiting.
        assertEquals("Please Connect to Internet!", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.txtIdval).performClick();
        // The detail never loaded, so pay lacks its values; the message starts with "Toast: ",
        // exactly as checked, and no payment page is started.
        assertEquals("Toast: All parameters are mandatory.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void unreachableServerEndsTheOrderListAndDetailWaits() throws Exception {
        signIn();
        // The endpoint fields are static and shared by every test in the run, so both are saved
        // here and restored in finally, even if a wait throws.
        String list = WebServices.GetOrder, detail = WebServices.GetOrderDetail;
        WebServices.GetOrder = WebServices.GetOrderDetail = NOWHERE;
        try {
            Robolectric.buildActivity(OrderList.class).setup();
            // The test makes no assertions of its own; it passes when no progress is showing on
            // either screen after its request goes nowhere.
            waitForNoProgress();
            // Any order id will do, since the request never reaches the server.
            openDetail("1", false);
            waitForNoProgress();
        } finally {
            WebServices.GetOrder = list;
            WebServices.GetOrderDetail = detail;
        }
    }
}
