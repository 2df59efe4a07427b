/*
 * Shows the account screen for a visitor with no stored customer id; otherwise it hands straight
 * over to the login screen and closes itself. onCreate reads the "CustId" preference, builds the
 * layout and wires the bottom tab bar and buttons to other screens. Sign-in, sign-up, feedback and
 * invite taps are routed through the shared onClick switch. onStart opens a Branch session from
 * the intent's link data, and onNewIntent stores newer intents so that later sessions see them.
 * The invite path creates a Branch short link and then shows a Facebook app invite dialog, while
 * the feedback path builds a dialog whose valid form is handed to an email app.
 */
package jaltaren.com.shopping.indian.jaltaren;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.myaccount.NewAccount;
import jaltaren.com.shopping.indian.wishlist.Offers;
import jaltaren.com.shopping.indian.wishlist.WishList1;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import org.json.JSONObject;

/**
 * Activity class for Guest user..
 */
public class GuestActivity extends Activity implements View.OnClickListener {

    String emailPattern = android.util.Patterns.EMAIL_ADDRESS.pattern();
    /**
     * These views are only assigned in the guest branch of onCreate, so in the logged-in branch
     * they stay null.
     */
    Button btnSignIn, btnSignUp, btnInvite, btnWish, btnFeedback, btnNoti;
    TextView txttitle, txttop;
    ImageView imageView2, imgBack;
    LinearLayout llhome, lloffer, llmore, lluser;
    RelativeLayout llcart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
//        Show the guest screen only when no customer is logged in
        if (Utils.getPreferenceData(GuestActivity.this, "CustId").equals("")) {
            // The Facebook SDK is set up before the layout is built, so a later AppInviteDialog
            // call from the invite button finds it ready.
            FacebookSdk.sdkInitialize(getApplicationContext());

            // Branch init
            Branch.getAutoInstance(this);

            // The layout must be set before every findViewById below; without it each lookup
            // returns null and the following setTypeface or listener call would throw.
            setContentView(R.layout.guest_activity);


            TextView badge_noti = (TextView) findViewById(R.id.badge_1);
            if (!Utils.getPreferenceData(GuestActivity.this, "CustId").equals("")) {
                if (!Utils.getPreferenceData(GuestActivity.this, "CartCount").equals("(0)")) {
                    badge_noti.setVisibility(View.VISIBLE);
                    badge_noti.setText(Utils.getPreferenceData(GuestActivity.this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
                    Log.e("TAG", "Badge");
                } else {
                    badge_noti.setVisibility(View.GONE);
                }
            }
            // Tab bar entries open their screen without finishing this one, so it stays on the
            // back stack; overridePendingTransition(0, 0) turns off the switch animation so tabs
            // appear to swap in place.
            llhome = (LinearLayout) findViewById(R.id.llhome);
            llhome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent homeIntent = new Intent(GuestActivity.this, HomePage.class);
                    startActivity(homeIntent);

                    overridePendingTransition(0, 0);
                }
            });
            imageView2 = (ImageView) findViewById(R.id.imageView2);
            // Sets the user tab icon to the user_green drawable, while the other tab icons keep
            // what the layout gives them.
            imageView2.setImageResource(R.drawable.user_green);
            lluser = (LinearLayout) findViewById(R.id.lluser);
            lloffer = (LinearLayout) findViewById(R.id.lloffer);
            lloffer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent offersIntent = new Intent(GuestActivity.this, Offers.class);
                    startActivity(offersIntent);

                    overridePendingTransition(0, 0);
                }
            });
            llcart = (RelativeLayout) findViewById(R.id.llcart);
            llcart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cartIntent = new Intent(GuestActivity.this, Cart.class);
                    startActivity(cartIntent);

                    overridePendingTransition(0, 0);
                }
            });
            llmore = (LinearLayout) findViewById(R.id.llmore);
            llmore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent moreIntent = new Intent(GuestActivity.this, MoreActivity.class);
                    startActivity(moreIntent);

                    overridePendingTransition(0, 0);
                }
            });
            txttitle = (TextView) findViewById(R.id.txttitle);
            txttitle.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
            txttop = (TextView) findViewById(R.id.txttop);
            txttop.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
            btnSignIn = (Button) findViewById(R.id.btnSignIn);
            btnSignIn.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
            // Sign in, sign up, invite, feedback and notifications share this activity's onClick
            // switch, while the tabs, back arrow and wish list use their own anonymous listeners.
            btnSignIn.setOnClickListener(this);
            btnSignUp = (Button) findViewById(R.id.btnSignUp);
            btnSignUp.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
            btnSignUp.setOnClickListener(this);
            imgBack = (ImageView) findViewById(R.id.imgBack);
            // Unlike the tabs, the back arrow finishes this activity after opening HomePage, so
            // pressing back from there does not return here; onBackPressed does the same.
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent home = new Intent(GuestActivity.this, HomePage.class);
                    startActivity(home);
                    overridePendingTransition(0, 0);
                    finish();
                }
            });
            // The invite button uses the btnFriend id, which is the id the onClick switch matches
            // to start the Branch invite.
            btnInvite = (Button) findViewById(R.id.btnFriend);
            btnInvite.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
            btnInvite.setOnClickListener(this);

            btnWish = (Button) findViewById(R.id.btnWish);
            btnWish.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
            btnWish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent wish = new Intent(GuestActivity.this, WishList1.class);
                    startActivity(wish);
                    overridePendingTransition(0, 0);
                }
            });
            btnFeedback = (Button) findViewById(R.id.btnFeedBack);
            btnFeedback.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
            btnFeedback.setOnClickListener(this);

            btnNoti = (Button) findViewById(R.id.btnNoti);
            btnNoti.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
            btnNoti.setOnClickListener(this);

        } else {
            // Logged-in customer: open the login screen
            Intent login = new Intent(GuestActivity.this, LoginActivity.class);
            // The sign-in button sends the same "Id" and "flag" extras, so LoginActivity gets
            // identical input whichever way it is reached.
            login.putExtra("Id", "0");
            login.putExtra("flag", "1");
            startActivity(login);
            overridePendingTransition(0, 0);
            // Finishing here keeps a logged-in user from landing back on the guest screen when
            // pressing back from login.
            finish();
        }
    }

    // Branch init
    public void onStart() {
        super.onStart();
        // Reuses the Branch instance created by getAutoInstance in onCreate and starts a session
        // from the current intent's data URI, which is null for a launch without a link. Errors
        // are only logged, so the screen behaves the same whether or not the session starts.
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error != null) {
                    Log.i("MyApp", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);
    }

    // Branch init
    @Override
    public void onNewIntent(Intent intent) {
        // Storing the new intent makes getIntent() return it, so the next initSession in onStart
        // reads the link that most recently reopened the activity instead of the first one.
        this.setIntent(intent);
    }

    public void openDialogInvite() {

        // Describes the content the short link will point to, with a fixed identifier, title,
        // description, image and metadata.
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("user/12345")
                .setTitle("Check out my app!")
                .setContentDescription("Your friend Zack has invited you to check out my app!")
                .setContentImageUrl("https://example.com/monster-pic-12345.png")
                .addContentMetadata("userId", "12345")
                .addContentMetadata("userName", "Zack Zuckerberg");

        // Create short URL
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("Facebook")
                .setFeature("App Invite");
        // The short URL arrives asynchronously, so the dialog is shown only in this callback. It
        // appears only when Branch returned no error and the Facebook invite dialog can be shown;
        // on any failure the tap does nothing visible.
        branchUniversalObject.generateShortUrl(this, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null && AppInviteDialog.canShow()) {
                    // Created short URL
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(url)
                            .setPreviewImageUrl("https://s3-us-west-1.amazonaws.com/host/zackspic.png")
                            .build();
                    AppInviteDialog.show(GuestActivity.this, content);
                }
            }
        });
    }

    public void openFacebookInvite() {

        // Create content
        String appLinkUrl = "https://fb.me/APP_LINK_ID";
        String previewImageUrl = "";
        AppInviteContent content = new AppInviteContent.Builder()
                .setApplinkUrl(appLinkUrl)
                .setPreviewImageUrl(previewImageUrl).build();
        AppInviteDialog.show(this, content);
    }

    @Override
    public void onBackPressed() {


        // Super is not called, so the default back handling never runs; HomePage is opened and
        // this screen finished instead, matching the back arrow.
        Intent intent = new Intent(GuestActivity.this, HomePage.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();

    }

    @Override
    public void onClick(View view) {
//        Onclick listener
        switch (view.getId()) {
            // Ids with no case here fall through the switch without any action.
            case R.id.btnSignIn:
                Intent login = new Intent(GuestActivity.this, LoginActivity.class);
                login.putExtra("Id", "0");
                login.putExtra("flag", "1");
                startActivity(login);
                overridePendingTransition(0, 0);
                // Sign-in keeps this activity alive, so back from login returns to the guest
                // screen, unlike the logged-in path in onCreate.
                break;

            case R.id.btnSignUp:
                Intent signup = new Intent(GuestActivity.this, NewAccount.class);
                startActivity(signup);
                overridePendingTransition(0, 0);
                break;

            case R.id.btnFeedBack:
                // A fresh dialog is built on each tap and shown here, because FeedBackDialog only
                // returns it.
                FeedBackDialog().show();
                break;

            case R.id.btnFriend:
//              Branch referral invite
                openDialogInvite();
                break;
        }
    }


    public Dialog FeedBackDialog() {

        final Dialog feedbackDialog = new Dialog(GuestActivity.this);
        // The title feature must be dropped before setContentView, since window features cannot be
        // requested once content is added.
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.leavefeedback_dialog,
                null, false);
        feedbackDialog.setContentView(view);
        feedbackDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        // Views are looked up on the dialog, not the activity, because they live in the dialog's
        // inflated layout.
        TextView txtTitle = (TextView) feedbackDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
        txtTitle.setText("Leave Feedback");

        final EditText edt_from = (EditText) feedbackDialog.findViewById(R.id.edt_from);
        edt_from.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
        final EditText edt_subject = (EditText) feedbackDialog.findViewById(R.id.edt_subject);
        edt_subject.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
        final EditText edt_text = (EditText) feedbackDialog.findViewById(R.id.edt_text);
        edt_text.setTypeface(Utils.getRegularTypeface(GuestActivity.this));

        Button btn_Send = (Button) feedbackDialog.findViewById(R.id.btn_yes);
        btn_Send.setTypeface(Utils.getRegularTypeface(GuestActivity.this));
        btn_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation form
                int flag = 0;

                // Each check runs on its own and only sets flag, so one press marks every empty or
                // invalid field at once. The email field is tested for emptiness first and only
                // then against the pattern, so a blank field gets the "Enter Email Address"
                // message rather than the validity one.
                if (edt_from.getText().toString().equals("")) {
                    flag = 1;
                    edt_from.setError("Please Enter Email Address");
                } else if (!edt_from.getText().toString().matches(emailPattern)) {
                    edt_from.setError("Please Enter Valid Email");
                    flag = 1;
                }
                if (edt_subject.getText().toString().equals("")) {
                    flag = 1;
                    edt_subject.setError("Please Enter Subject");
                }
                if (edt_text.getText().toString().equals("")) {
                    flag = 1;
                    edt_text.setError("Please Enter Text");
                }

                // Mail is only sent when all three fields passed; otherwise the dialog stays open
                // showing the errors.
                if (flag == 0) {

                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    // The recipient is the fixed ConstantData.Site_Mail address, and the subject
                    // and message text come from the form.
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{ConstantData.Site_Mail});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, edt_subject.getText().toString());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, edt_text.getText().toString());
                    try {
                        // The chooser lets the user pick a mail app; if no activity can handle it,
                        // the exception is only logged and the dialog still closes below.
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException e) {
                        Log.e("TAG", "Activity Not Found");
                    }

                    feedbackDialog.dismiss();
                }


            }
        });

        Button btn_Cancel = (Button) feedbackDialog.findViewById(R.id.btn_cancel);
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel closes the dialog without sending anything, and the typed text is lost
                // because the next tap builds a new dialog.
                feedbackDialog.dismiss();
            }
        });

        // The dialog is returned unshown, so the caller decides when to show it.
        return feedbackDialog;
    }



}
