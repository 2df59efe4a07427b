/*
 * Drives the product detail screen under Robolectric against the server the app calls, checking
 * what the page shows, adding to cart and wishlist, attribute picking, and the review and enquiry
 * forms. The static helpers are the building blocks. detail opens a page and waits for its title,
 * and pick walks one attribute row's dialog. added finds the confirmation dialog, and
 * cartAttributes reads the cart from the server through ShopTestSupport.post to confirm what the
 * screen sent. Every wait goes through ShopTestSupport.waitFor or settle, which run the main
 * looper where responses are delivered. Tests that swap a static WebServices URL put it back in
 * finally, so the next test sees the normal endpoint.
 */
package jaltaren.com.shopping.indian;

import static jaltaren.com.shopping.indian.CatalogJobsTest.shown;
import static jaltaren.com.shopping.indian.CatalogJobsTest.signIn;
import static jaltaren.com.shopping.indian.CatalogJobsTest.start;
import static jaltaren.com.shopping.indian.CatalogJobsTest.started;
import static jaltaren.com.shopping.indian.CatalogJobsTest.text;
import static jaltaren.com.shopping.indian.ShopTestSupport.NOWHERE;
import static jaltaren.com.shopping.indian.ShopTestSupport.post;
import static jaltaren.com.shopping.indian.ShopTestSupport.settle;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitFor;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitForNoProgress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.jaltaren.LoginActivity;
import jaltaren.com.shopping.indian.includes.WebServices;

/** The product page, adding from it, and its review and enquiry forms. */
@RunWith(RobolectricTestRunner.class)
public class ProductDetailJobsTest {

    /**
     * Opens the page with extras Id=id and home=1 and returns once the title text is non-empty,
     * taken as the sign that the detail response has been applied; reviews, tags and related items
     * may still arrive later, so tests that read them wait again.
     */
    static ProductDetailPage detail(String id) {
        ProductDetailPage page = start(ProductDetailPage.class, "Id", id, "home", "1");
        waitFor(() -> !text(page, R.id.txttitle).isEmpty());
        return page;
    }

    /**
     * One inflated row per product attribute, in order; the row index that pick takes counts
     * children of this layout.
     */
    static LinearLayout rows(ProductDetailPage page) {
        return page.findViewById(R.id.llAttributes);
    }

    /** Opens an attribute row's dialog, picks a value (a spinner has already chosen its first) and continues. */
    static void pick(ProductDetailPage page, int row, int value, String shows) {
        rows(page).getChildAt(row).findViewById(R.id.rlattr).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        Spinner values = dialog.findViewById(R.id.spnSize);
        LinearLayout prints = dialog.findViewById(R.id.llPrint);
        // Values arrive either as a spinner adapter or as image children of llPrint, so the wait
        // accepts whichever form fills first.
        waitFor(() -> values.getAdapter() != null || prints.getChildCount() > 0);
        // Gives the dialog time to finish filling after the first sign of values, before one is
        // chosen.
        settle(200);
        // Image values are chosen by clicking the value-th swatch's main image, spinner values by
        // setSelection without animation.
        if (prints.getChildCount() > 0) {
            prints.getChildAt(value).findViewById(R.id.imgmain).performClick();
        } else {
            values.setSelection(value, false);
        }
        settle(200);
        dialog.findViewById(R.id.btnContinue).performClick();
        // Returns only once the row at that index exists and its selected-name label reads shows;
        // for example, pick(shirt, 0, 1, "M") waits for row 0 to show M.
        waitFor(() -> rows(page).getChildCount() > row && text(rows(page).getChildAt(row), R.id.txtselname).equals(shows));
    }

    static int star(ProductDetailPage page, int id) {
        // Gives the drawable resource a star ImageView was created from, so its state can be
        // compared with R.drawable.full_star.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** The "Item Added to Cart" dialog, once it shows. */
    static AlertDialog added() {
        // A one-element array lets the lambda hand back what it found, since a captured local must
        // be effectively final.
        AlertDialog[] found = new AlertDialog[1];
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                // Matches by title among every shown dialog, so other dialogs such as progress
                // dialogs are passed over; if several match, the last one wins.
                if (dialog instanceof AlertDialog && dialog.isShowing()
                        && "Item Added to Cart".equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                    found[0] = (AlertDialog) dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Concatenates, in brackets, the AttributeInfo of every cart item with this ProductId. Two
     * matching lines give "[a][b]" and none gives an empty string, so an exact-match assertion
     * also catches duplicate lines.
     */
    static String cartAttributes(String customer, int product) throws Exception {
        JSONArray items = ((JSONObject) post("Cart", new JSONObject().put("customerId", customer))).getJSONArray("Items");
        StringBuilder found = new StringBuilder();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getInt("ProductId") == product) {
                found.append("[").append(items.getJSONObject(i).getString("AttributeInfo")).append("]");
            }
        }
        return found.toString();
    }

    @Test
    public void productPageShowsTheProductItsReviewsTagsAndRelatedProducts() {
        ProductDetailPage page = detail("1");
        // Reviews and related products land after the title, so this waits for exactly 2 reviews
        // and 4 related items before reading anything.
        waitFor(() -> ((LinearLayout) page.findViewById(R.id.llReview)).getChildCount() == 2
                && ((LinearLayout) page.findViewById(R.id.llRelated)).getChildCount() == 4);
        assertEquals("Cotton Kurta", text(page, R.id.txttitle));
        assertEquals("₹ 1,299", text(page, R.id.txtprice));
        assertEquals("₹ 1,599", text(page, R.id.txtoprice));
        // The expected 19% matches 300 off 1,599, about 18.8%, rounded.
        assertEquals("19%", text(page, R.id.txtdisc));
        assertEquals("Handloom House", text(page, R.id.txtcompany));
        assertTrue(text(page, R.id.txtstockval).matches("\\d+ in stock"));   // other tests' orders take some
        assertEquals("Hand-block printed cotton kurta", text(page, R.id.txtdesc));
        assertEquals(3, ((ViewPager) page.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("Size", text(rows(page).getChildAt(0), R.id.txtname));
        assertEquals("Select Colour", text(rows(page).getChildAt(1), R.id.txtselname));
        assertEquals(R.drawable.full_star, star(page, R.id.imgrate5));
        View review = ((LinearLayout) page.findViewById(R.id.llReview)).getChildAt(0);
        assertEquals("Anil Kumar", text(review, R.id.txtName));
        assertEquals("Bought one for my wife, fits true to size.", text(review, R.id.txtrevText));
        View related = ((LinearLayout) page.findViewById(R.id.llRelated)).getChildAt(0);
        assertEquals("Banarasi Silk Saree", text(related, R.id.txttitle));
        assertEquals("₹ 4999", text(related, R.id.txtprice));

        page.findViewById(R.id.btnPlus).performClick();
        page.findViewById(R.id.btnPlus).performClick();
        page.findViewById(R.id.btnMinus).performClick();
        // Two pluses and one minus leave 2, which is consistent with a starting quantity of 1.
        assertEquals("2", text(page, R.id.edtQty));
        page.findViewById(R.id.imgShare).performClick();
        // The share click starts a chooser, and the actual send intent rides in the chooser's
        // EXTRA_INTENT extra.
        Intent share = shadowOf(page).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://www.shop.example/cotton-kurta", share.getStringExtra(Intent.EXTRA_TEXT));
        View tag = ((LinearLayout) page.findViewById(R.id.llTag)).getChildAt(0);
        assertEquals(" cotton (5)", text(tag, R.id.txtproductstag));
        tag.findViewById(R.id.txtproductstag).performClick();
        // A tag click must open ProductList filtered by that tag, with these exact extras.
        started(page, ProductList.class, "flag", "1", "TagId", "1", "title", "cotton", "home", "1");
        related.findViewById(R.id.productimg).performClick();
        started(page, ProductDetailPage.class, "Id", "2", "home", "0");
        // Opening a related product replaces this page, so the page must be finishing.
        assertTrue(page.isFinishing());
    }

    @Test
    public void addToCartAndWishlistFromTheProduct() throws Exception {
        String customer = signIn();
        ProductDetailPage page = detail("3");
        page.findViewById(R.id.btnAddtoCart).performClick();
        // The negative button closes the dialog, after which this page's cart badge must read 1.
        added().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shown(page, R.id.badge_1));
        assertEquals("1", text(page, R.id.badge_1));
        page.findViewById(R.id.btnAddtoWish).performClick();
        waitFor(() -> "Item Successfully Added To WishList".equals(ShadowToast.getTextOfLatestToast()));

        ProductDetailPage shirt = detail("5");
        // Product 5 has three attributes, each picked at index 1; the cart line must then list all
        // three, in order.
        pick(shirt, 0, 1, "M");
        pick(shirt, 1, 1, "White");
        pick(shirt, 2, 1, "Lotus");
        shirt.findViewById(R.id.btnAddtoCart).performClick();
        added().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        started(shirt, Cart.class);
        // AttributeInfo joins name: value pairs with <br /> in row order.
        assertEquals("[Size: M<br />Colour: White<br />Print: Lotus]", cartAttributes(customer, 5));

        // Clearing the saved CustId makes the next page act as a guest, so adding leads to
        // LoginActivity with the product id and flag 0 instead of adding.
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "CustId", "");
        ProductDetailPage guest = detail("3");
        guest.findViewById(R.id.btnAddtoCart).performClick();
        started(guest, LoginActivity.class, "Id", "3", "flag", "0");
    }

    @Test
    public void bothOfTwoPickedAttributesReachTheCartAndAddingAgainKeepsTheScreen() throws Exception {
        String customer = signIn();
        ProductDetailPage kurta = detail("1");
        kurta.findViewById(R.id.btnAddtoCart).performClick();
        // Adding with nothing picked names every unpicked attribute, here Size and Colour.
        waitFor(() -> "Please select Size, Colour".equals(ShadowToast.getTextOfLatestToast()));
        // Tag count is noted so picking attributes can be checked not to add tags again.
        int tags = ((LinearLayout) kurta.findViewById(R.id.llTag)).getChildCount();
        pick(kurta, 0, 0, "S");
        pick(kurta, 1, 0, "Indigo");
        assertEquals(tags, ((LinearLayout) kurta.findViewById(R.id.llTag)).getChildCount());
        kurta.findViewById(R.id.btnAddtoCart).performClick();
        added().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button is used this time, and the single cart line must carry both picks.
        assertEquals("[Size: S<br />Colour: Indigo]", cartAttributes(customer, 1));
        kurta.findViewById(R.id.btnAddtoCart).performClick();
        // A second add reports only Size as missing, and the screen stays open rather than
        // finishing.
        waitFor(() -> "Please select Size".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(kurta.isFinishing());
    }

    @Test
    public void secondAttributeOfAOnePictureProductOffersItsValues() {
        ProductDetailPage shirt = detail("5");
        // Product 5 has a single picture in the pager, yet its second attribute must still offer
        // values, which the pick below checks.
        assertEquals(1, ((ViewPager) shirt.findViewById(R.id.view_pager)).getAdapter().getCount());
        pick(shirt, 1, 1, "White");
    }

    @Test
    public void enquiryTakesAnEmailWithSubdomainsDigitsHyphensAndCapitals() throws Exception {
        signIn();
        ProductDetailPage page = detail("3");
        // The name field filling with the signed-in customer's name shows the customer data has
        // loaded before the form is used.
        waitFor(() -> text(page, R.id.edtname).equals("Asha Rao"));
        ((EditText) page.findViewById(R.id.edtemail)).setText("Asha.Rao@Mail-2.Example.co.in");
        ((EditText) page.findViewById(R.id.edtsubject)).setText("Colours");
        ((EditText) page.findViewById(R.id.edtenquiry)).setText("Is there a red one?");
        page.findViewById(R.id.btnSubmit).performClick();
        // An address with capitals, a hyphen, a digit and a multi-part domain must pass
        // validation: no error is set on the field, and the sent toast follows.
        assertEquals(null, ((EditText) page.findViewById(R.id.edtemail)).getError());
        waitFor(() -> "Your enquiry has been successfully sent to the store owner.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void reviewAndEnquiryFromTheProductWithTheirChecks() throws Exception {
        signIn();
        ProductDetailPage page = detail("5");
        waitFor(() -> text(page, R.id.edtname).equals("Asha Rao"));
        // An empty review sets errors on both the title and the text field.
        page.findViewById(R.id.btnSubmitReview).performClick();
        assertEquals("Please Enter Title", ((EditText) page.findViewById(R.id.edttitle)).getError().toString());
        assertEquals("Please Enter Text", ((EditText) page.findViewById(R.id.edttext)).getError().toString());
        // nanoTime makes the text unique, so the review read back below can only be this run's.
        String said = "Print still sharp after " + System.nanoTime() + " washes";
        ((EditText) page.findViewById(R.id.edttitle)).setText("Holds up");
        ((EditText) page.findViewById(R.id.edttext)).setText(said);
        RadioGroup stars = page.findViewById(R.id.radio);
        // Checks the fourth radio button; the review read back must then have its fourth star
        // image, rate4, full.
        stars.check(stars.getChildAt(3).getId());
        page.findViewById(R.id.btnSubmitReview).performClick();
        waitFor(() -> "Product review is successfully added.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful post hides the review form.
        assertFalse(shown(page, R.id.llmainreview));
        ProductDetailPage again = detail("5");
        waitFor(() -> ((LinearLayout) again.findViewById(R.id.llReview)).getChildCount() > 0);
        View review = ((LinearLayout) again.findViewById(R.id.llReview)).getChildAt(0);
        assertEquals("Asha Rao", text(review, R.id.txtName));
        assertEquals(said, text(review, R.id.txtrevText));
        assertEquals(R.drawable.full_star, shadowOf(((ImageView) review.findViewById(R.id.rate4)).getDrawable()).getCreatedFromResId());

        // Back on the first page, an enquiry without a subject is refused with a field error.
        page.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Please Enter Subject", ((EditText) page.findViewById(R.id.edtsubject)).getError().toString());
        ((EditText) page.findViewById(R.id.edtemail)).setText("asha@mail.example");
        ((EditText) page.findViewById(R.id.edtsubject)).setText("Sizes");
        ((EditText) page.findViewById(R.id.edtenquiry)).setText("Is an XL coming?");
        page.findViewById(R.id.btnSubmit).performClick();
        waitFor(() -> "Your enquiry has been successfully sent to the store owner.".equals(ShadowToast.getTextOfLatestToast()));
        // A sent enquiry clears its text field.
        assertEquals("", text(page, R.id.edtenquiry));

        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "CustId", "");
        ProductDetailPage guest = detail("5");
        guest.findViewById(R.id.btnSubmitReview).performClick();
        // A guest submitting a review gets the error text shown.
        assertTrue(shown(guest, R.id.txterror));
    }

    @Test
    public void aReviewPostThatTimesOutIsNotSentAgain() throws Exception {
        signIn();
        ProductDetailPage page = detail("5");
        waitFor(() -> text(page, R.id.edtname).equals("Asha Rao"));
        // A copy-on-write list, since the accepting thread adds while the test thread reads and
        // closes.
        List<Socket> held = new CopyOnWriteArrayList<>();
        String url = WebServices.SendProductReviews;
        // Port 0 takes any free port; this server accepts connections but never replies, so the
        // request can only end by timing out.
        try (ServerSocket silent = new ServerSocket(0)) {
            new Thread(() -> {
                try {
                    while (true) {
                        // Holds every connection until the server socket closes at the end of the
                        // try, which makes accept throw and ends the thread.
                        held.add(silent.accept());
                    }
                } catch (IOException closed) {
                    // the test is over
                }
            }).start();
            // Points the review endpoint at the silent server; finally restores the saved URL.
            WebServices.SendProductReviews = "http://localhost:" + silent.getLocalPort() + "/";
            ((EditText) page.findViewById(R.id.edttitle)).setText("Holds up");
            ((EditText) page.findViewById(R.id.edttext)).setText("Print still sharp");
            page.findViewById(R.id.btnSubmitReview).performClick();
            waitForNoProgress();
            // Exactly one connection means the timed-out post was not sent again.
            assertEquals(1, held.size());
        } finally {
            WebServices.SendProductReviews = url;
            // Closing each held connection releases the client side of the request.
            for (Socket socket : held) {
                socket.close();
            }
        }
    }

    @Test
    public void unreachableServerEndsTheProductPagesWait() {
        String detail = WebServices.ProductDetail;
        // Nothing answers at NOWHERE, so the test passes only if the page's progress dialog goes
        // away after the failed request.
        WebServices.ProductDetail = NOWHERE;
        try {
            start(ProductDetailPage.class, "Id", "1", "home", "1");
            waitForNoProgress();
        } finally {
            WebServices.ProductDetail = detail;
        }
    }
}
