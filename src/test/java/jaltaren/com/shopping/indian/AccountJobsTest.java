/*
 * Drives the account screens (guest page, sign-in form and account page, registration, profile
 * editing, wishlist, feedback and invite) under Robolectric. Each test clicks their views, then
 * checks toasts, field errors, started intents and, through ShopTestSupport.post, what the server
 * holds afterwards. The static helpers at the top find text views whether the root is an activity,
 * a dialog or a list row, press alert buttons, and consume started intents one at a time;
 * AddressBookJobsTest imports several of them. signedIn writes CustId into the application's
 * preferences, so it must run before a screen is built for that screen to see a signed-in
 * customer. Server answers arrive asynchronously, so checks on them sit behind waitFor conditions,
 * while field checks are read straight after the click.
 */
package jaltaren.com.shopping.indian;

import static jaltaren.com.shopping.indian.ShopTestSupport.NOWHERE;
import static jaltaren.com.shopping.indian.ShopTestSupport.newCustomer;
import static jaltaren.com.shopping.indian.ShopTestSupport.post;
import static jaltaren.com.shopping.indian.ShopTestSupport.uniqueEmail;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitFor;
import static jaltaren.com.shopping.indian.ShopTestSupport.waitForNoProgress;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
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
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.jaltaren.GuestActivity;
import jaltaren.com.shopping.indian.jaltaren.LoginActivity;
import jaltaren.com.shopping.indian.myaccount.EditInfo;
import jaltaren.com.shopping.indian.myaccount.NewAccount;
import jaltaren.com.shopping.indian.order.OrderList;
import jaltaren.com.shopping.indian.wishlist.WishList1;
import jaltaren.com.shopping.indian.includes.WebServices;

/** The account jobs, from their screens, with the shop replacement answering. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Sets the text of the view that find returns; a wrong id gives null from findViewById and so
     * a NullPointerException here rather than a silent miss.
     */
    static void type(Object screen, int id, String text) {
        find(screen, id).setText(text);
    }

    /** A text view of a screen, a dialog or a row. */
    @SuppressWarnings("unchecked")
    static <T extends TextView> T find(Object in, int id) {
        // Activities and dialogs are searched from their window's decor view, so dialog layouts
        // are covered too; anything else must already be a View, such as a list row, or the cast
        // throws.
        View root = in instanceof Activity ? ((Activity) in).getWindow().getDecorView()
                : in instanceof Dialog ? ((Dialog) in).getWindow().getDecorView() : (View) in;
        // At run time the cast only checks TextView, since T erases to it; a narrower T such as
        // CheckBox is checked where the caller uses the result.
        return (T) root.findViewById(id);
    }

    /**
     * Returns null when the field has no error, so assertNull on this means the field passed its
     * check; the CharSequence is turned into a String for assertEquals.
     */
    static String error(Object screen, int id) {
        CharSequence error = find(screen, id).getError();
        return error == null ? null : error.toString();
    }

    /** Presses an alert's positive button; the alert hands the click on through the main looper. */
    static void accept(AlertDialog alert) {
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Without idling, the dialog's listener has not run yet and checks on its effects would
        // still see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity from, Class<?> expected) {
        // peek leaves the intent in place while waiting; getNextStartedActivity then removes it,
        // so each call checks the next intent in start order and every click that starts a screen
        // needs its own call.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Only the target class name is compared; callers read extras from the returned intent.
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    static String signedIn(String email) throws Exception {
        // Every customer made here gets the password "secret1", which the login and
        // password-change tests rely on.
        String id = newCustomer(email, "secret1");
        // Saved to the application context, so screens built afterwards treat this id as the
        // signed-in customer; the count uses the same bracketed form the cart test reads after an
        // order.
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "CustId", id);
        Utils.savePreferenceData(RuntimeEnvironment.getApplication(), "CartCount", "(0)");
        return id;
    }

    static LoginActivity login(String flag) {
        // The tests pass flag "1" for the sign-in form and null for the signed-in account page; Id
        // is "0" in both, matching what the guest page sends.
        return Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("Id", "0").putExtra("flag", flag)).setup().get();
    }

    /** Feedback (guest and account page): the dialog's Send starts the mail chooser; returns the mail. */
    static Intent sendFeedback(Activity screen) {
        // All three fields get valid values so Send passes its checks and the chooser starts.
        screen.findViewById(R.id.btnFeedBack).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.edt_from, "asha@mail.example");
        type(dialog, R.id.edt_subject, "Late parcel");
        type(dialog, R.id.edt_text, "It came a week late.");
        dialog.findViewById(R.id.btn_yes).performClick();
        // Once the checks pass, the dialog closes itself.
        assertFalse(dialog.isShowing());
        // The screen starts a chooser, not the mail itself; the mail is the chooser's
        // EXTRA_INTENT, and taking it here also clears it for later checks on started screens.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipient is ConstantData.Site_Mail; the typed From address is not asserted on.
        assertArrayEquals(new String[]{ConstantData.Site_Mail}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Late parcel", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        return mail;
    }

    /** Invite: the Branch link cannot be made (the stand-in's service is unreachable), so nothing opens. */
    static void inviteEndsQuietly(Activity screen) {
        // Remembers the latest dialog so that, after the click and settle(200), an unchanged
        // latest dialog shows that no new one opened.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.btnFriend).performClick();
        ShopTestSupport.settle(200);
        assertEquals(before, ShadowDialog.getLatestDialog());
        // No screen may have started either; callers must have consumed earlier intents, as
        // sendFeedback does with the chooser, or this would fail.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void guestPageOffersSignInSignUpWishlistFeedbackAndInvite() {
        // No CustId is saved, so the guest page stays open and its buttons can be tried.
        GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
        guest.findViewById(R.id.btnSignIn).performClick();
        // The sign-in form gets Id "0" and flag "1", the same extras login("1") builds.
        Intent signIn = started(guest, LoginActivity.class);
        assertEquals("0", signIn.getStringExtra("Id"));
        assertEquals("1", signIn.getStringExtra("flag"));
        guest.findViewById(R.id.btnSignUp).performClick();
        started(guest, NewAccount.class);
        guest.findViewById(R.id.btnWish).performClick();
        started(guest, WishList1.class);
        // The returned mail's body is the text typed into the dialog.
        assertEquals("It came a week late.", sendFeedback(guest).getStringExtra(Intent.EXTRA_TEXT));
        inviteEndsQuietly(guest);
    }

    @Test
    public void guestPageOfASignedInCustomerOpensTheAccountPageAndCloses() throws Exception {
        // With a customer saved before the page is built, the guest page at once starts
        // LoginActivity with flag "1" and finishes, so its buttons are never reached.
        signedIn(uniqueEmail("guestpage"));
        GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
        assertEquals("1", started(guest, LoginActivity.class).getStringExtra("flag"));
        assertTrue(guest.isFinishing());
    }

    @Test
    public void logInShowsWelcomeRemembersTheNameAndGoesHome() throws Exception {
        String email = uniqueEmail("login");
        // The toast "Welcome Asha" depends on the first name newCustomer stores with the account.
        newCustomer(email, "secret1");
        LoginActivity screen = login("1");
        type(screen, R.id.edtemail, email);
        type(screen, R.id.edtpass, "secret1");
        ((CheckBox) screen.findViewById(R.id.remember)).setChecked(true);
        // Remember is checked first so the email is kept in preferences as EmailId.
        screen.findViewById(R.id.btnLogin).performClick();
        started(screen, HomePage.class);
        assertEquals("Welcome Asha", ShadowToast.getTextOfLatestToast());
        assertEquals(email, Utils.getPreferenceData(screen, "EmailId"));
        // A non-empty CustId shows the session was saved.
        assertFalse(Utils.getPreferenceData(screen, "CustId").isEmpty());

        // Clearing CustId signs out but keeps EmailId, so a new sign-in form shows the remembered
        // email.
        Utils.savePreferenceData(screen, "CustId", "");
        assertEquals(email, find(login("1"), R.id.edtemail).getText().toString());
    }

    @Test
    public void forgotPasswordShowsTheServersAnswerToEachRequest() throws Exception {
        String email = uniqueEmail("forgot");
        newCustomer(email, "secret1");
        LoginActivity screen = login("1");
        // The forgot link opens a dialog whose message view then shows each server answer.
        screen.findViewById(R.id.txtforgot).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = find(dialog, R.id.txt_dialog_message);

        // Both requests go through the same open dialog; each answer replaces the message text.
        type(dialog, R.id.txtemail, email);
        dialog.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> message.getText().toString().equals("Email with instructions has been sent to you."));
        // The "nobody." prefix gives a well-formed address with no account, so the server answers
        // Email not found.
        type(dialog, R.id.txtemail, "nobody." + email);
        dialog.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> message.getText().toString().equals("Email not found."));
    }

    @Test
    public void registerAcceptsThePolicyAndOpensLogin() throws Exception {
        NewAccount screen = Robolectric.buildActivity(NewAccount.class).setup().get();
        String email = uniqueEmail("register");
        // Valid values throughout: a 10-digit mobile, and two matching passwords of at least six
        // characters.
        fillRegistration(screen, email, "9876543210", "secret1", "secret1");
        ((CheckBox) screen.findViewById(R.id.chkTerm)).setChecked(true);
        // Checking the terms box opens the privacy alert, which must be accepted before Register.
        AlertDialog policy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("PRIVACY & POLICY", shadowOf(policy).getTitle().toString());
        accept(policy);
        screen.findViewById(R.id.btnRegister).performClick();

        // Registration ends on the sign-in form with flag "1".
        Intent next = started(screen, LoginActivity.class);
        assertEquals("1", next.getStringExtra("flag"));
        assertEquals("Your registration completed", ShadowToast.getTextOfLatestToast());
        // Logging in straight through post confirms the account was stored with the typed
        // password.
        JSONObject login = (JSONObject) post("Login", new JSONObject().put("userName", email).put("password", "secret1"));
        assertTrue(login.getBoolean("IsValid"));
    }

    /**
     * Shared with the rule tests; it never checks the terms box, so Register is refused on the
     * terms unless the caller accepts them, and spinner position 1 is the first state after the
     * prompt.
     */
    static void fillRegistration(NewAccount screen, String email, String mobile, String pass, String confirm) {
        type(screen, R.id.edtfname, "Ravi");
        type(screen, R.id.edtlname, "Kumar");
        type(screen, R.id.edtemail, email);
        type(screen, R.id.edtcity, "Pune");
        ((Spinner) screen.findViewById(R.id.spnState)).setSelection(1);
        type(screen, R.id.edtphone, mobile);
        type(screen, R.id.edtpass, pass);
        type(screen, R.id.edtcpass, confirm);
    }

    @Test
    public void accountPageWelcomesAndOpensItsScreensFeedbackInviteAndLogout() throws Exception {
        signedIn(uniqueEmail("account"));
        // A null flag opens the signed-in account page instead of the sign-in form.
        LoginActivity screen = login(null);
        // The welcome text, with first and last name, appears only after the profile answer.
        waitFor(() -> find(screen, R.id.txtname).getText().toString().equals("Welcome, Asha Rao"));
        // Each pair is a button id and the screen it should start; the loop depends on started
        // consuming each intent before the next click.
        Object[][] buttons = {{R.id.btnInfo, EditInfo.class}, {R.id.btnOrders, OrderList.class},
                {R.id.btnAddress, Addresses.class}, {R.id.btnWish, WishList1.class}};
        for (Object[] button : buttons) {
            screen.findViewById((Integer) button[0]).performClick();
            started(screen, (Class<?>) button[1]);
        }
        // Feedback and invite behave here as on the guest page.
        sendFeedback(screen);
        inviteEndsQuietly(screen);

        // Logout asks first; only accepting it ends the session.
        screen.findViewById(R.id.btnLogout).performClick();
        AlertDialog logout = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirm Logout", shadowOf(logout).getTitle().toString());
        accept(logout);
        // Accepting empties CustId, then the home page starts and this screen finishes.
        assertEquals("", Utils.getPreferenceData(screen, "CustId"));
        started(screen, HomePage.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void changePasswordFromTheAccountPageShowsEachAnswer() throws Exception {
        String email = uniqueEmail("change");
        signedIn(email);
        LoginActivity screen = login(null);
        // This dialog uses the same title and message view ids as the forgot dialog, so answers
        // are read the same way.
        screen.findViewById(R.id.btnChangePass).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Change Password", find(dialog, R.id.txt_dialog_title).getText().toString());
        TextView message = find(dialog, R.id.txt_dialog_message);

        // A wrong old password passes the dialog's checks and is refused by the server, so the
        // answer appears in the message view.
        changePassword(dialog, email, "wrong1", "newpass1");
        waitFor(() -> message.getText().toString().equals("Old password doesn't match"));
        // The dialog stays open, so the second try reuses it with the right old password.
        changePassword(dialog, email, "secret1", "newpass1");
        waitFor(() -> message.getText().toString().equals("Password was changed"));
        // After success the old-password field is emptied.
        assertEquals("", find(dialog, R.id.txtoldpass).getText().toString());
        // Logging in with the new password proves the change was stored.
        JSONObject login = (JSONObject) post("Login", new JSONObject().put("userName", email).put("password", "newpass1"));
        assertTrue(login.getBoolean("IsValid"));
    }

    /**
     * Fills all three fields every time, so each call leaves only the bad value its caller passes.
     */
    static void changePassword(Dialog dialog, String email, String old, String fresh) {
        type(dialog, R.id.txtemail, email);
        type(dialog, R.id.txtoldpass, old);
        type(dialog, R.id.txtnewpass, fresh);
        dialog.findViewById(R.id.btn_yes).performClick();
    }

    @Test
    public void editInfoLoadsAndSavesTheProfile() throws Exception {
        signedIn(uniqueEmail("info"));
        // No extras are needed; the screen loads the profile of the CustId saved by signedIn.
        EditInfo screen = Robolectric.buildActivity(EditInfo.class).setup().get();
        // The form fills in only after the profile answer, so the first name is the signal to go
        // on.
        waitFor(() -> find(screen, R.id.edtfname).getText().toString().equals("Asha"));
        assertEquals("9876543210", find(screen, R.id.edtphone).getText().toString());
        // The newsletter box starts unchecked for a new customer.
        assertFalse(((CheckBox) screen.findViewById(R.id.chknews)).isChecked());

        type(screen, R.id.edtlname, "Rao Iyer");
        type(screen, R.id.edtcity, "Pune");
        ((CheckBox) screen.findViewById(R.id.chknews)).setChecked(true);
        // Save sends the edited last name, city and newsletter choice.
        screen.findViewById(R.id.btnSave).performClick();
        waitFor(() -> "Your info has been updated".equals(ShadowToast.getTextOfLatestToast()));

        // A second screen reloads from the server, so its values prove the save was stored and not
        // only kept on the first screen.
        EditInfo again = Robolectric.buildActivity(EditInfo.class).setup().get();
        waitFor(() -> find(again, R.id.edtcity).getText().toString().equals("Pune"));
        assertEquals("Rao Iyer", find(again, R.id.edtlname).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chknews)).isChecked());
    }

    /** Also a fault: moving an item with attributes sent the attributes of the last item listed. */
    @Test
    public void wishlistShowsTheAddsRemovesOneAndMovesOneToTheCart() throws Exception {
        // The id is needed for the posts made straight to the server.
        String id = signedIn(uniqueEmail("wish"));
        // Each row is a product id followed by its attribute control ids; product 1 has two,
        // product 3 none.
        String[][] adds = {{"1", "product_attribute_1_1_11_112", "product_attribute_1_2_12_121"},
                {"2", "product_attribute_2_2_21_211"}, {"3"}};
        for (String[] add : adds) {
            JSONArray attributes = new JSONArray();
            // Starts at 1 because index 0 holds the product id; a row with only an id sends an
            // empty array.
            for (int i = 1; i < add.length; i++) {
                attributes.put(add[i]);
            }
            // shoppingCartTypeId "2" puts the product in the list WishList1 shows, while the cart
            // tests use "1".
            post("DetailAddProductToCart", new JSONObject().put("customerId", id).put("shoppingCartTypeId", "2")
                    .put("productId", add[0]).put("quantity", "1").put("attributeControlIds", attributes));
        }
        WishList1 screen = Robolectric.buildActivity(WishList1.class).setup().get();
        ViewGroup items = (ViewGroup) screen.findViewById(R.id.llwish);
        // Rows are built from the server's answer, so a count of 3 signals that loading has ended.
        waitFor(() -> items.getChildCount() == 3);
        // Rows keep the add order: the third row is product 3 and the first shows product 1's
        // price.
        assertEquals("Chanderi Dupatta", find(items.getChildAt(2), R.id.txttitle).getText().toString());
        assertEquals("\u20B9 1,299", find(items.getChildAt(0), R.id.txtprice).getText().toString());

        // Removing asks for confirmation; accept runs the removal.
        items.getChildAt(2).findViewById(R.id.btnRemove).performClick();
        accept(ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> items.getChildCount() == 2);
        assertEquals("Item Remove Successfully", ShadowToast.getTextOfLatestToast());
        // After the removal the first row is still product 1 with its two attributes; moving it
        // opens the cart.
        items.getChildAt(0).findViewById(R.id.btnAddtoCart).performClick();
        started(screen, Cart.class);
        // The cart is read from the server, and its first line must carry product 1's own two
        // attributes, joined with an HTML break.
        JSONObject line = ((JSONObject) post("Cart", new JSONObject().put("customerId", id))).getJSONArray("Items").getJSONObject(0);
        assertEquals("Cotton Kurta", line.getString("ProductName"));
        assertEquals("Size: M<br />Colour: Indigo", line.getString("AttributeInfo"));
    }

    // ---- the rules and branches these jobs rest on

    @Test
    public void loginChecksEmptyFieldsAndShowsTheServersRefusal() throws Exception {
        String email = uniqueEmail("refused");
        newCustomer(email, "secret1");
        LoginActivity screen = login("1");
        // A single space counts as empty; one click reports both fields, since the password is
        // empty too.
        type(screen, R.id.edtemail, " ");
        screen.findViewById(R.id.btnLogin).performClick();
        assertEquals("Please Enter User Name", error(screen, R.id.edtemail));
        assertEquals("Please Enter Password", error(screen, R.id.edtpass));

        // With both fields filled the checks pass and the wrong password reaches the server.
        type(screen, R.id.edtemail, email);
        type(screen, R.id.edtpass, "wrong1");
        screen.findViewById(R.id.btnLogin).performClick();
        // The refusal comes as a toast, and the session stays empty with no screen started.
        waitFor(() -> "Login was unsuccessful. The credentials provided are incorrect"
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", Utils.getPreferenceData(screen, "CustId"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void passwordDialogsCheckTheirFieldsBeforeSending() throws Exception {
        // The forgot dialog needs no signed-in customer.
        LoginActivity guest = login("1");
        guest.findViewById(R.id.txtforgot).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        // An address with no dot after the at sign is refused before any request.
        type(forgot, R.id.txtemail, "asha@mail");
        forgot.findViewById(R.id.btn_yes).performClick();
        assertEquals("Please Enter Valid Email", error(forgot, R.id.txtemail));

        // The signed-in customer is needed only to reach the account page's change-password
        // button.
        signedIn(uniqueEmail("checks"));
        LoginActivity account = login(null);
        account.findViewById(R.id.btnChangePass).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        // Each call fixes the previous bad value and breaks the next one, so the errors are read
        // one field at a time.
        changePassword(change, "asha@mail", "secret1", "newpass1");
        assertEquals("Please Enter Valid Email", error(change, R.id.txtemail));
        changePassword(change, "asha@mail.example", "", "newpass1");
        assertEquals("Please Enter Old Password", error(change, R.id.txtoldpass));
        changePassword(change, "asha@mail.example", "secret1", "");
        assertEquals("Please Enter New Password", error(change, R.id.txtnewpass));
        // The empty message shows no request was sent in any of the three attempts.
        assertEquals("", find(change, R.id.txt_dialog_message).getText().toString());
    }

    @Test
    public void registerChecksEveryFieldAndTheTerms() {
        NewAccount screen = Robolectric.buildActivity(NewAccount.class).setup().get();
        // Register on the empty form sets every error in one pass; the state error is text in
        // txterror, and the terms error sits on the checkbox, which find reads as a TextView.
        screen.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Enter First Name", error(screen, R.id.edtfname));
        assertEquals("Please Enter Last Name", error(screen, R.id.edtlname));
        assertEquals("Please Enter Email", error(screen, R.id.edtemail));
        assertEquals("Please Enter City Name", error(screen, R.id.edtcity));
        assertEquals("Please Select State !", find(screen, R.id.txterror).getText().toString());
        assertEquals("Please Enter Mobile No.", error(screen, R.id.edtphone));
        assertEquals("Please Enter Password", error(screen, R.id.edtpass));
        assertEquals("Please Enter Confirm Password", error(screen, R.id.edtcpass));
        assertEquals("Please Accept Privacy Policy", error(screen, R.id.chkTerm));

        // Bad values: no dot in the email's domain, five phone digits, a five-character password,
        // and a confirmation that differs.
        fillRegistration(screen, "ravi@mail", "98765", "12345", "123456");
        screen.findViewById(R.id.btnRegister).performClick();
        assertEquals("Please Enter Valid Email", error(screen, R.id.edtemail));
        assertEquals("Please Enter 10 Digit Mobile No.", error(screen, R.id.edtphone));
        assertEquals("Password Must be in 6 or More", error(screen, R.id.edtpass));
        assertEquals("Confirm Password Doesn't Match", error(screen, R.id.edtcpass));
        // fillRegistration chose a state, so the state error is hidden again.
        assertEquals(View.GONE, screen.findViewById(R.id.txterror).getVisibility());
        // settle gives any late answer a chance to start a screen before the check that none
        // started.
        ShopTestSupport.settle(300);
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void registerForgotPasswordAndFeedbackTakeEmailsWithSubdomainsDigitsHyphensAndCapitals() {
        // nanoTime keeps the address unique; its capitals, digits, hyphen and several subdomains
        // are what the checks must accept.
        String email = "Ravi.Kumar" + System.nanoTime() + "@Mail-2.Example.co.in";
        NewAccount screen = Robolectric.buildActivity(NewAccount.class).setup().get();
        fillRegistration(screen, email, "9876543210", "secret1", "secret1");
        // The terms box is never checked, so Register stops there; what matters is the absent
        // email error.
        screen.findViewById(R.id.btnRegister).performClick();
        assertNull(error(screen, R.id.edtemail));

        // No account was made, so the server answers Email not found; reaching the server at all
        // shows the dialog accepted the address.
        login("1").findViewById(R.id.txtforgot).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        type(forgot, R.id.txtemail, email);
        forgot.findViewById(R.id.btn_yes).performClick();
        waitFor(() -> find(forgot, R.id.txt_dialog_message).getText().toString().equals("Email not found."));

        GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
        guest.findViewById(R.id.btnFeedBack).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Only From is filled; subject and text still fail, but From must show no error.
        type(feedback, R.id.edt_from, email);
        feedback.findViewById(R.id.btn_yes).performClick();
        assertNull(error(feedback, R.id.edt_from));
    }

    @Test
    public void feedbackAndEditInfoCheckTheirFields() throws Exception {
        GuestActivity guest = Robolectric.buildActivity(GuestActivity.class).setup().get();
        guest.findViewById(R.id.btnFeedBack).performClick();
        Dialog feedback = ShadowDialog.getLatestDialog();
        // Send with every field empty sets all three errors.
        feedback.findViewById(R.id.btn_yes).performClick();
        assertEquals("Please Enter Email Address", error(feedback, R.id.edt_from));
        assertEquals("Please Enter Subject", error(feedback, R.id.edt_subject));
        assertEquals("Please Enter Text", error(feedback, R.id.edt_text));
        // Without an at sign the address is refused, and the dialog stays open.
        type(feedback, R.id.edt_from, "asha at mail");
        feedback.findViewById(R.id.btn_yes).performClick();
        assertEquals("Please Enter Valid Email", error(feedback, R.id.edt_from));
        assertTrue(feedback.isShowing());

        signedIn(uniqueEmail("infochecks"));
        EditInfo screen = Robolectric.buildActivity(EditInfo.class).setup().get();
        // Waiting for the profile keeps the loaded values from overwriting the typed ones.
        waitFor(() -> find(screen, R.id.edtfname).getText().toString().equals("Asha"));
        // The city is left as loaded, and the test expects a city error as well as the first-name
        // and phone errors.
        type(screen, R.id.edtfname, "");
        type(screen, R.id.edtphone, "98765");
        screen.findViewById(R.id.btnSave).performClick();
        assertEquals("Please Enter First Name", error(screen, R.id.edtfname));
        assertEquals("Please Enter City Name", error(screen, R.id.edtcity));
        assertEquals("Please Enter 10 Digit Mobile No.", error(screen, R.id.edtphone));
    }

    @Test
    public void unreachableServerEndsTheLoginWait() {
        // WebServices.Login is a static field, so the swap affects every screen until it is
        // restored.
        String url = WebServices.Login;
        WebServices.Login = NOWHERE;
        try {
            LoginActivity screen = login("1");
            type(screen, R.id.edtemail, "asha@mail.example");
            type(screen, R.id.edtpass, "secret1");
            screen.findViewById(R.id.btnLogin).performClick();
            // The progress wait must end even though no answer comes.
            waitForNoProgress();
        } finally {
            // Restored in finally so later tests reach the real endpoint even if this one fails.
            WebServices.Login = url;
        }
    }
}
