/*
 * Shows one of two screens depending on whether a customer id is stored in preferences: a
 * signed-in account menu, or a login form with a forgot-password dialog. Login, account info,
 * change-password and recovery each post the shared params map as a JSON body through one lazily
 * created Volley queue. That queue's HTTPS connections use a socket factory built from a bundled
 * CA certificate. A successful login stores CustId and EmailId, which makes onCreate pick the
 * account branch on later launches. Change-password and recovery block a worker thread on a latch
 * until Volley answers, then post the message to the UI thread.
 */
package jaltaren.com.shopping.indian.jaltaren;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.FacebookSdk;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import jaltaren.com.shopping.indian.Addresses;
import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.myaccount.EditInfo;
import jaltaren.com.shopping.indian.myaccount.NewAccount;
import jaltaren.com.shopping.indian.order.OrderList;
import jaltaren.com.shopping.indian.wishlist.Offers;
import jaltaren.com.shopping.indian.wishlist.WishList1;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account-menu buttons register this activity as their listener, so one onClick switch
 * dispatches them by view id. The login-form views use their own anonymous listeners instead.
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    TextView txtsignUp, txtforgot, txtname;
    EditText username, password;
    /**
     * isValidate fills these from the form. SendData stores uname as the remembered user name only
     * when the remember box is checked.
     */
    String uname = "", pass = "";
    /**
     * This is the regex string behind Android's email matcher. It is used with String.matches,
     * which requires the whole text to match, so leading or trailing spaces make an address
     * invalid.
     */
    String emailPattern = android.util.Patterns.EMAIL_ADDRESS.pattern();
    /**
     * A single map is reused by every request builder in this activity. Entries are added and
     * never removed, so each JSON body also carries any keys put by earlier calls, such as
     * userName and password after a login attempt.
     */
    Map<String, String> params = new HashMap<String, String>();
    /**
     * msg is written by Volley listeners on the main thread and returned by the blocking request
     * methods once their latch is released. id holds the "Id" extra of the launching intent.
     */
    String msg = "", id = "";
    /**
     * Holds the single progress dialog. showProgressDialog dismisses any previous one first, so at
     * most one stays on screen.
     */
    ProgressDialog dialog;
    /**
     * Counts failed attempts and is shared by getInfo and SendData. It is never reset, so earlier
     * failures in one request reduce the retries left for the other.
     */
    int retries;
    /**
     * Created by the first request that needs it and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    CheckBox chkRemember;
    LinearLayout llLogin, llhome, lluser, lloffer, llmore;
    ImageView imgLogo, imgBack, imageView2;
    Button btnLogin;
    LinearLayout llBottom;
    TextView textView;
    RelativeLayout llcart;
    /**
     * Starts as "0" but is replaced by the "flag" extra in the login branch, which can be null.
     * SendData compares with "1".equals(flag), so a null value simply takes the non-"1" path.
     */
    String flag = "0";

    Button btnInfo, btnAddress, btnNotification, btnOrder, btnWishList, btnFeedback, btnInvite,
            btnVendor, btnLogout;

    TextView txttitle;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Facebook SDK is initialised before any AppInviteDialog call made by the invite
        // button.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // Sets up the Branch instance early, so that Branch.getInstance in onStart has one to
        // return.
        Branch.getAutoInstance(this);

        // A non-empty CustId means a login has already succeeded. That case shows the account
        // menu; otherwise the login form is shown.
        if (!Utils.getPreferenceData(this,"CustId").equals("")){
            setContentView(R.layout.my_account);
            TextView badge_noti = (TextView) findViewById(R.id.badge_1);
            if (!Utils.getPreferenceData(this,"CustId").equals("")){

                // CartCount is stored wrapped in parentheses. "(0)" hides the badge; any other
                // value is shown with the brackets removed, so "(3)" displays as "3".
                if (!Utils.getPreferenceData(this, "CartCount").equals("(0)"))
                {
                    badge_noti.setVisibility(View.VISIBLE);
                    badge_noti.setText(Utils.getPreferenceData(this, "CartCount").replaceAll("\\(","").replaceAll("\\)",""));
                    Log.e("TAG","Badge");
                }
                else
                {
                    badge_noti.setVisibility(View.GONE);
                }
            }

            llhome = (LinearLayout) findViewById(R.id.llhome);
            llhome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent homeIntent = new Intent(LoginActivity.this, HomePage.class);
                    startActivity(homeIntent);
                    overridePendingTransition(0, 0);
                }
            });
            // Both branches tint the user tab icon green to mark it as the current bottom-bar tab.
            imageView2 = (ImageView) findViewById(R.id.imageView2);
            imageView2.setImageResource(R.drawable.user_green);
            lluser = (LinearLayout) findViewById(R.id.lluser);
            lloffer = (LinearLayout) findViewById(R.id.lloffer);
            lloffer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent offersIntent = new Intent(LoginActivity.this, Offers.class);
                    startActivity(offersIntent);
                    overridePendingTransition(0, 0);
                }
            });

            llcart = (RelativeLayout) findViewById(R.id.llcart);
            llcart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent cartIntent = new Intent(LoginActivity.this, Cart.class);
                    startActivity(cartIntent);
                    overridePendingTransition(0, 0);

                }
            });
            llmore = (LinearLayout) findViewById(R.id.llmore);
            llmore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent moreIntent = new Intent(LoginActivity.this, MoreActivity.class);
                    startActivity(moreIntent);
                    overridePendingTransition(0, 0);
                }
            });
            // In the account menu, the back image goes to HomePage and finishes this activity,
            // matching onBackPressed.
            imgBack = (ImageView) findViewById(R.id.imgBack);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent home = new Intent(LoginActivity.this, HomePage.class);
                    startActivity(home);
                    overridePendingTransition(0, 0);
                    LoginActivity.this.finish();
                }
            });

            txttitle = (TextView) findViewById(R.id.action_title);
            txttitle.setTypeface(Utils.getRegularTypeface(this));

            txtname = (TextView) findViewById(R.id.txtname);
            txtname.setTypeface(Utils.getRegularTypeface(this));

            btnInfo = (Button)findViewById(R.id.btnInfo);
            btnInfo.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
            btnInfo.setOnClickListener(this);

            btnAddress = (Button)findViewById(R.id.btnAddress);
            btnAddress.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
            btnAddress.setOnClickListener(this);

            btnOrder = (Button)findViewById(R.id.btnOrders);
            btnOrder.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
            btnOrder.setOnClickListener(this);

            btnWishList = (Button)findViewById(R.id.btnWish);
            btnWishList.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
            btnWishList.setOnClickListener(this);


            // Every menu button shares the onClick switch below. A button whose id has no case
            // there does nothing when tapped.
            btnNotification = (Button)findViewById(R.id.btnNoti);
            btnNotification.setOnClickListener(this);
            btnNotification.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
            btnNotification.setOnClickListener(this);

            btnFeedback = (Button)findViewById(R.id.btnFeedBack);
            btnFeedback.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
            btnFeedback.setOnClickListener(this);

            btnInvite = (Button) findViewById(R.id.btnFriend);
            btnInvite.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
            btnInvite.setOnClickListener(this);

            btnVendor = (Button) findViewById(R.id.btnVendor);
            btnVendor.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
            btnVendor.setOnClickListener(this);

            btnLogout = (Button)findViewById(R.id.btnLogout);
            btnLogout.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
            btnLogout.setOnClickListener(this);
            // The change-password button is not kept in a field; only its id is needed, and
            // onClick matches it as R.id.btnChangePass.
            findViewById(R.id.btnChangePass).setOnClickListener(this);

            // The welcome name is fetched only when a connection is available. The progress dialog
            // opened here is dismissed by getInfo's callbacks on success, on a parse error, or
            // once retries run out.
            if (NetworkConnection.isConnectingtoInternet(this)) {
                showProgressDialog("");
                getInfo();
            } else {
                Toast.makeText(getBaseContext(), "Please Connect to Internet", Toast.LENGTH_LONG).show();
            }
        }
        else {
            setContentView(R.layout.login_screen);
            TextView badge_noti = (TextView) findViewById(R.id.badge_1);
            if (!Utils.getPreferenceData(this, "CustId").equals("")) {

                if (!Utils.getPreferenceData(this, "CartCount").equals("(0)")) {
                    badge_noti.setVisibility(View.VISIBLE);
                    badge_noti.setText(Utils.getPreferenceData(this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
                    Log.e("TAG", "Badge");
                } else {
                    badge_noti.setVisibility(View.GONE);
                }
            }

            llhome = (LinearLayout) findViewById(R.id.llhome);
            llhome.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent homeIntent = new Intent(LoginActivity.this, HomePage.class);
                    startActivity(homeIntent);
                    overridePendingTransition(0, 0);
                }
            });
            imageView2 = (ImageView) findViewById(R.id.imageView2);
            imageView2.setImageResource(R.drawable.user_green);
            lluser = (LinearLayout) findViewById(R.id.lluser);
            lloffer = (LinearLayout) findViewById(R.id.lloffer);
            lloffer.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent offersIntent = new Intent(LoginActivity.this, Offers.class);
                    startActivity(offersIntent);
                    overridePendingTransition(0, 0);
                }
            });

            llcart = (RelativeLayout) findViewById(R.id.llcart);
            llcart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent cartIntent = new Intent(LoginActivity.this, Cart.class);
                    startActivity(cartIntent);
                    overridePendingTransition(0, 0);

                }
            });
            llmore = (LinearLayout) findViewById(R.id.llmore);
            llmore.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent moreIntent = new Intent(LoginActivity.this, MoreActivity.class);
                    startActivity(moreIntent);
                    overridePendingTransition(0, 0);
                }
            });


            // Extras are read only in the login branch, so flag and id keep their defaults when
            // the account menu is shown.
            Intent intent = getIntent();
            flag = intent.getStringExtra("flag");
            id = intent.getStringExtra("Id");

            txttitle = (TextView) findViewById(R.id.action_title);
            txttitle.setTypeface(Utils.getRegularTypeface(this));
            txtsignUp = (TextView) findViewById(R.id.txtSignUp);
            txtsignUp.setTypeface(Utils.getRegularTypeface(this));
            imgLogo = (ImageView) findViewById(R.id.imgLogo);
            imgBack = (ImageView) findViewById(R.id.imgBack);
            // In the login form, the back image only finishes this activity. It does not start
            // HomePage the way the hardware back key does through onBackPressed.
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity.this.finish();
                }
            });

            txtsignUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = new Intent(getApplicationContext(), NewAccount.class);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                }
            });

            chkRemember = (CheckBox) findViewById(R.id.remember);

            llLogin = (LinearLayout) findViewById(R.id.ll_login);
            btnLogin = (Button) findViewById(R.id.btnLogin);
            btnLogin.setTypeface(Utils.getRegularTypeface(this));

            llBottom = (LinearLayout) findViewById(R.id.llbottom);

            username = (EditText) findViewById(R.id.edtemail);
            username.setTypeface(Utils.getRegularTypeface(this));
            // Pre-fills the user name saved by a remembered login. It is empty when the last
            // successful login left the remember box unchecked.
            username.setText(Utils.getPreferenceData(this, "UserName"));
            password = (EditText) findViewById(R.id.edtpass);
            password.setTypeface(Utils.getRegularTypeface(this));

            btnLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Validation also sends the request when both fields are filled, so this click
                    // is the only trigger for a login.
                    isValidate();
                }
            });

            txtforgot = (TextView) findViewById(R.id.txtforgot);
            txtforgot.setTypeface(Utils.getRegularTypeface(this));
            txtforgot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Click handlers already run on the UI thread, so runOnUiThread runs this
                    // block immediately. Each click builds a fresh forgot-password dialog.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Dialog dialog = showPassDialog();
                            dialog.show();
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts a Branch session with the link data of the current intent. Errors are only logged
        // and do not affect the screen.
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

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the stored intent lets the next onStart pass the new intent's link data to
        // Branch.
        this.setIntent(intent);
    }
    /**
     * Builds a Branch content object with fixed title, description, image and metadata, then asks
     * Branch for a short link tagged with the Facebook channel and the App Invite feature.
     */
    public void openDialogInvite() {
        BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setCanonicalIdentifier("user/12345")
                .setTitle("Check out my app!")
                .setContentDescription("Your friend Robin has invited you to check out my app!")
                .setContentImageUrl("https://example.com/monster-pic-12345.png")
                .addContentMetadata("userId", "12345")
                .addContentMetadata("userName", "Robin Example");

        LinkProperties linkProperties = new LinkProperties()
                .setChannel("Facebook")
                .setFeature("App Invite");

        branchUniversalObject.generateShortUrl(this, linkProperties,
                new Branch.BranchLinkCreateListener() {
                    @Override
                    public void onLinkCreate(String link, BranchError error) {
                        // The invite dialog opens only when link creation reported no error and
                        // the Facebook SDK says the dialog can be shown. Otherwise the tap has no
                        // visible effect.
                        if (error == null && AppInviteDialog.canShow()) {
                            AppInviteContent content = new AppInviteContent.Builder()
                                    .setApplinkUrl(link)
                                    .setPreviewImageUrl("https://s3-us-west-1.amazonaws.com/host/robinspic.png")
                                    .build();
                            AppInviteDialog.show(LoginActivity.this, content);
                        }
                    }
                });
    }
    /**
     * Offers a Facebook app invite that points at this app's Play Store listing. Nothing is shown
     * when AppInviteDialog.canShow() is false.
     */
    private void InviteFbFriends()
    {
        // The listing link is built from the runtime package name, so it follows the application
        // id of the installed build.
        String appLinkUrl = "http://play.google.com/store/apps/details?id=" +
                getApplicationContext().getPackageName();


        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    /**
     * Posts storeId, the API key and the stored CustId to WebServices.GetInfo and writes "Welcome,
     * First Last" into txtname. Failed requests are retried by calling this method again.
     */
    public void getInfo(){
        // These entries go into the JSON body, because the map is passed to new JSONObject; they
        // are not sent as HTTP headers.
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId","1");
        params.put("customerId",Utils.getPreferenceData(this,"CustId"));

        // Each new connection receives the custom socket factory and hostname verifier. The cast
        // assumes an HTTPS URL, so an http URL would throw ClassCastException here.
        HurlStack hurlStack = new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                // If the socket factory cannot be built, the exception is printed and the
                // connection keeps the platform's default TLS settings.
                try {
                    httpsURLConnection.setSSLSocketFactory(getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetInfo, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try {
                    // A missing InfoResult object or name field throws JSONException, which the
                    // catch logs before dismissing the progress dialog.
                    JSONObject generaljson = response.getJSONObject("InfoResult");

                    // These two values are not used, but a missing CompanyName or Email key still
                    // throws and skips the welcome text.
                    generaljson.getString("CompanyName");
                    generaljson.getString("Email");
                    String fName = generaljson.getString("FirstName");
                    String lName = generaljson.getString("LastName");
                    // For FirstName "A" and LastName "B" this shows "Welcome, A B".
                    txtname.setText("Welcome, " +fName+" "+ lName);

                    Log.e("TAG->","JSON Object -> "+ response);
                    hideProgressDialog();

                } catch (JSONException e) {
                    Log.e("TAG1",e.toString());
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG",error.toString());
                // The post-increment compares the old value. With retries starting at 0, the
                // counts 0, 1 and 2 each trigger a retry, and at 3 the dialog is hidden. That
                // allows up to four attempts in total when no earlier failures were counted.
                if (retries++ < 3)
                    getInfo();
                else
                    hideProgressDialog();
            }
        });

        // The queue keeps the HurlStack of the first call that creates it. Stacks built by later
        // calls are never used, but they apply the same SSL settings.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this,hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Reads both fields, puts the credentials into params, and marks empty fields with errors.
     * Only when both are filled does it show the progress dialog and call SendData.
     */
    public void isValidate() {
        int validflg = 0;
        uname = username.getText().toString();
        pass = password.getText().toString();

        // The credentials go into params before validation. They stay in the shared map even when
        // validation then fails.
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId","1");
        params.put("userName",uname);
        params.put("password",pass);
        params.put("isGuestCustomerId","1");

        // Blank checks use the trimmed text, so whitespace-only input is rejected. The untrimmed
        // text is what gets sent as userName and password.
        if (username.getText().toString().trim().equals("")) {
            username.setError("Please Enter User Name");
            validflg = 1;
        }
        if (password.getText().toString().trim().equals("")) {
            password.setError("Please Enter Password");
            validflg = 1;
        }

        // The dialog opens before the connectivity check, which is why the offline path has to
        // hide it again.
        if(validflg == 0) {
            showProgressDialog("Login Please Wait !");
            if(NetworkConnection.isConnectingtoInternet(this))
            {
                SendData();
            }
            else
            {
                hideProgressDialog();
                Toast.makeText(getBaseContext(),"Please Connect to Internet!",Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the login params to WebServices.Login. On IsValid it stores the session and leaves the
     * screen; otherwise it clears the form and shows the server's Message.
     */
    public void SendData()
    {
        HurlStack hurlStack = new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    httpsURLConnection.setSSLSocketFactory(getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.Login, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try {

                    // All four LoginResult fields are required; if any is missing, a JSONException
                    // skips the whole result handling.
                    JSONObject jsondata = response.getJSONObject("LoginResult");
                    String custId = jsondata.getString("CustomerId");
                    String emailId = jsondata.getString("EmailId");
                    Boolean chkstatus = jsondata.getBoolean("IsValid");
                    String msg = jsondata.getString("Message");

                    // Both outcomes clear the username and password fields before the message
                    // toast is shown.
                    if (chkstatus)
                    {
                        username.setText("");
                        password.setText("");
                        hideProgressDialog();

                        // Only the typed user name is remembered; an unchecked box overwrites any
                        // earlier saved name with "".
                        if (chkRemember.isChecked()) {
                            Utils.savePreferenceData(LoginActivity.this, "UserName", uname);
                        } else {
                            Utils.savePreferenceData(LoginActivity.this, "UserName", "");
                        }

                        // Storing CustId is what makes onCreate show the account menu the next
                        // time this activity is created.
                        Utils.savePreferenceData(LoginActivity.this, "CustId", custId);
                        Utils.savePreferenceData(LoginActivity.this, "EmailId", emailId);
                        Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                        // With flag "1" the login continues to HomePage. Any other value,
                        // including null, returns to the previous screen.
                        if ("1".equals(flag)) {

                            new Thread(new Runnable() {
                                public void run() {
                                    Intent home = new Intent(LoginActivity.this, HomePage.class);
                                    startActivity(home);
                                    overridePendingTransition(0, 0);
                                    LoginActivity.this.finish();
                                }
                            }).start();
                        }
                        else
                        {
                            // Calling the superclass method skips this class's onBackPressed
                            // override, so the activity just finishes and does not start HomePage.
                            LoginActivity.super.onBackPressed();
                        }

                    }
                    else
                    {
                        username.setText("");
                        password.setText("");
                        hideProgressDialog();
                        Toast.makeText(LoginActivity.this,msg,Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    Log.e("TAG1",e.toString());
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG1",error.toString());
                // Login retries use the same counter as getInfo, so failures counted by either
                // method shorten the other's retry budget.
                if (retries++ < 3)
                    SendData();
                else
                    hideProgressDialog();
            }
        });

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this,hurlStack);
        requestQueue.add(jsonObjectRequest);
        }

    /**
     * The hardware back key always leads to HomePage and finishes this activity, whichever screen
     * it shows.
     */
    public void onBackPressed(){
        Intent intent = new Intent(this, HomePage.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }


    // Checks the server certificate against the requested host name.
    private HostnameVerifier getHostnameVerifier() {
        // The verifier delegates each check to the platform's default hostname verifier. It is
        // fetched inside verify, so it is the default in effect when each handshake runs.
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(s, sslSession);
            }
        };
    }
    /**
     * Assumes the factory's first trust manager is an X509TrustManager; any other type would throw
     * ClassCastException. The returned array holds one wrapper around that manager.
     */
    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }
                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0){
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                        }
                    }
                    // Server certificate chains are checked by the wrapped manager. That manager
                    // was initialised with the bundled CA, so a chain that does not lead to it
                    // throws CertificateException and the handshake fails.
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    /**
     * Builds a TLS socket factory that trusts the single CA certificate in R.raw.certification. It
     * is rebuilt on every connection, because each createConnection override calls it.
     */
    private SSLSocketFactory getSSLSocketFactory()
            throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The raw resource must contain one X.509 certificate, which generateCertificate parses.
        // Otherwise a CertificateException reaches the caller's catch and the default TLS settings
        // stay in place.
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        // The BKS keystore type is available on Android. Calling load(null, null) gives an empty
        // store, which then holds only this certificate under the alias "ca".
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf =TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom leaves
        // the default source in place.
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }


    /**
     * Dismissing the previous dialog first keeps back-to-back calls from stacking dialogs. Each
     * call replaces the field, so hideProgressDialog closes only the most recent one.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(LoginActivity.this, null, msg);
    }

    /**
     * Builds the change-password dialog. Its button validates email, then old password, then new
     * password, and runs SendChangePassword on a worker thread when online.
     */
    public Dialog showChangePassDialog() {
        final Dialog passdialog = new Dialog(this);
        passdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.change_password, null, false);
        passdialog.setContentView(view);
        passdialog.setCanceledOnTouchOutside(true);
        passdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txtTitle = (TextView) passdialog.findViewById(R.id.txt_dialog_title);

        txtTitle.setText("Change Password");
        final EditText txtemail = (EditText) passdialog.findViewById(R.id.txtemail);

        final EditText txtoldpass = (EditText) passdialog.findViewById(R.id.txtoldpass);
        final EditText txtnewpass = (EditText) passdialog.findViewById(R.id.txtnewpass);
        TextView txtMessage = (TextView) passdialog.findViewById(R.id.txt_dialog_message);
        Button btnYes = (Button) passdialog.findViewById(R.id.btn_yes);

        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks are nested, so only the first failing field gets an error. An invalid
                // email hides any problems in the password fields.
                if (txtemail.getText().toString().matches(emailPattern))
                {
                    if (!txtoldpass.getText().toString().equals("")) {
                        if (!txtnewpass.getText().toString().equals("")) {

                            try {
                                Boolean chkstatus = NetworkConnection.isConnectingtoInternet(LoginActivity.this);
                                if (chkstatus) {
                                    // The latch in SendChangePassword blocks until Volley answers,
                                    // so the call runs on a new thread to keep the UI thread free.
                                    // The Volley listeners that release the latch are delivered on
                                    // the UI thread.
                                    showProgressDialog("Please Wait !");
                                    new Thread(new Runnable() {
                                        public void run() {
                                            final String outputstr = SendChangePassword(txtemail.getText().toString(),txtoldpass.getText().toString(),txtnewpass.getText().toString());

                                            // Back on the UI thread, the dialog clears its fields
                                            // and shows the returned message. The text is "" when
                                            // the request or parsing failed.
                                            LoginActivity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    hideProgressDialog();
                                                    txtemail.setText("");
                                                    txtoldpass.setText("");
                                                    txtnewpass.setText("");
                                                    txtMessage.setText(outputstr);
                                                    Log.e("TAG", "Output = " +outputstr);
                                                }
                                            });
                                        }
                                    }).start();
                                }
                                else
                                {
                                    // No progress dialog was opened on this path, so this
                                    // dismisses whichever one was opened last. The user gets no
                                    // offline message.
                                    hideProgressDialog();
                                }
                            } catch (Exception e) {
                                hideProgressDialog();

                            }
                        }
                        else
                        {
                            txtnewpass.setError("Please Enter New Password");
                        }
                    }
                    else
                    {
                        txtoldpass.setError("Please Enter Old Password");
                    }
                }
                else
                {
                    txtemail.setError("Please Enter Valid Email");
                }
            }
        });
        return passdialog;
    }

    // Runs on a worker thread and waits for this request's answer before returning it.
    public String SendChangePassword(String email,String oldpass,String newpass)
    {
        // One count lets either listener release the waiting thread, whether the request succeeded
        // or failed.
        final CountDownLatch answered = new CountDownLatch(1);
        // Resetting msg means a failed request returns "" rather than the text of an earlier call.
        msg = "";
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("email", email);
        params.put("oldPassword", oldpass);
        // The new keys are added beside any login or info keys already in params, and all of them
        // go into the JSON body.
        params.put("newPassword", newpass);

        HurlStack hurlStack = new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    httpsURLConnection.setSSLSocketFactory(getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ChangePassword, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // Only the Message field of ChangePwdResult is returned; any other fields are
                    // logged and then ignored.
                    JSONObject jsonObject = response.getJSONObject("ChangePwdResult");
                    Log.e("TAG1", "Change Pass Result = " +jsonObject.toString());
                    msg = jsonObject.getString("Message");
                    Log.e("TAG","Message="+msg);
                }
                catch (JSONException e)
                {
                    Log.e("TAG1",e.toString());
                }
                // The countdown sits after the try/catch, so a parse failure still releases the
                // waiting thread.
                answered.countDown();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG",error.toString());
                // Unlike login and info, this request is not retried; an error releases the latch
                // and msg stays "".
                answered.countDown();
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this,hurlStack);
        requestQueue.add(jsonObjectRequest);
        // The wait has no timeout, so the worker thread stays blocked until one listener runs. If
        // it is interrupted, the current value of msg is returned.
        try { answered.await(); } catch (InterruptedException e) { Log.e("TAG", e.toString()); }
        Log.e("TAG","Message"+msg);

        return msg;
    }

    /**
     * Builds the forgot-password dialog. A valid email runs SendPasswordRecovery on a worker
     * thread, and its reply is rendered as HTML in the dialog's message view.
     */
    public Dialog showPassDialog() {
        final Dialog passdialog = new Dialog(this);
        passdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.forgot_password, null, false);
        passdialog.setContentView(view);
        passdialog.setCanceledOnTouchOutside(true);
        passdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final EditText txtemail = (EditText) passdialog.findViewById(R.id.txtemail);
        final TextView txtTitle = (TextView) passdialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
        txtTitle.setText(getString(R.string.Str_forgot_pass));
        txtemail.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
        TextView txtMessage = (TextView) passdialog.findViewById(R.id.txt_dialog_message);
        txtMessage.setTypeface(Utils.getRegularTypeface(LoginActivity.this));
        final Button btnYes = (Button) passdialog.findViewById(R.id.btn_yes);
        btnYes.setTypeface(Utils.getRegularTypeface(LoginActivity.this));


        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The address must match the whole email pattern; otherwise only an error hint is
                // set and no request is made.
                if (txtemail.getText().toString().matches(emailPattern))
                {
                    try {
                        Boolean chkstatus = NetworkConnection.isConnectingtoInternet(LoginActivity.this);
                        if (chkstatus) {

                            showProgressDialog("Please Wait");
                            new Thread(new Runnable() {
                                public void run() {
                                    final String outputstr = SendPasswordRecovery(txtemail.getText().toString());

                                    LoginActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            hideProgressDialog();
                                            // The recovery reply is parsed with Html.fromHtml, so
                                            // markup in the server's text is rendered rather than
                                            // shown literally.
                                            txtMessage.setText(Html.fromHtml(outputstr));
                                        }
                                    });
                                }
                            }).start();
                        }
                        else
                        {
                            hideProgressDialog();
                        }
                    } catch (Exception e) {
                        hideProgressDialog();

                    }
                }
                else
                {
                    txtemail.setError("Please Enter Valid Email");
                }
            }
        });
        return passdialog;
    }

    /**
     * Dismisses the most recent progress dialog if there is one. Calling it when none was opened
     * does nothing, and the field still points to the dismissed dialog.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    // Runs on a worker thread and waits for this request's answer before returning it.
    public String SendPasswordRecovery(String email)
    {
        // Same latch pattern as SendChangePassword: one countdown from either listener lets the
        // worker thread return msg.
        final CountDownLatch answered = new CountDownLatch(1);
        msg = "";
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("email", email);
        // Adds email and languageId to the shared params; keys left over from earlier calls are
        // sent as well.
        params.put("languageId","1");

        HurlStack hurlStack = new HurlStack() {

            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    httpsURLConnection.setSSLSocketFactory(getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ForgotPassword, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    // PasswordRecoveryResult is read as a plain string, not an object. The dialog
                    // shows it as HTML.
                    msg = response.getString("PasswordRecoveryResult");
                }
                catch (JSONException e)
                {
                    Log.e("TAG1",e.toString());
                }
                answered.countDown();
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG",error.toString());
                answered.countDown();
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this,hurlStack);
        requestQueue.add(jsonObjectRequest);
        try { answered.await(); } catch (InterruptedException e) { Log.e("TAG", e.toString()); }
        Log.e("TAG","JSON STRING"+msg);

        return msg;
    }

    /**
     * Asks for confirmation first. Logging out calls Utils.clearCustomerId, then opens HomePage
     * and finishes; Cancel only closes the alert.
     */
    public void DoLogout()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Confirm Logout");
        builder.setMessage("Are you sure want to Logout ?");
        builder.setCancelable(true);
        builder.setPositiveButton("Log out", new DialogInterface.OnClickListener() {


            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                Utils.clearCustomerId(LoginActivity.this);
                Intent intent = new Intent(LoginActivity.this, HomePage.class);
                startActivity(intent);
                overridePendingTransition(0,0);
                // Finishing here ensures that coming back does not return to the account menu
                // built for the cleared session.
                finish();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Handles the account-menu buttons by view id. Ids without a case, such as the notification
     * and vendor buttons, fall through with no action.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnWish:
                Intent wish = new Intent(this, WishList1.class);
                startActivity(wish);
                overridePendingTransition(0,0);
                break;
            case R.id.btnFeedBack:

                // A new feedback dialog is built on each tap, so the fields start empty every
                // time.
                Dialog dialog = FeedBackDialog();
                dialog.show();
                break;
            case R.id.btnFriend:
                openDialogInvite();
                break;
            case R.id.btnInfo:
                Intent editinfo = new Intent(this, EditInfo.class);
                startActivity(editinfo);
                overridePendingTransition(0,0);
                break;
            case R.id.btnOrders:
                Intent order = new Intent(this, OrderList.class);
                startActivity(order);
                overridePendingTransition(0,0);
                break;
            case R.id.btnAddress:
                Intent add = new Intent(this, Addresses.class);
                startActivity(add);
                overridePendingTransition(0,0);
                break;
            case R.id.btnLogout:
                DoLogout();
                break;
            case R.id.btnChangePass:
                showChangePassDialog().show();
                break;
        }
    }

    /**
     * Builds the feedback form. Send checks every field and, if all pass, opens an email chooser
     * addressed to ConstantData.Site_Mail with the typed subject and text.
     */
    public Dialog FeedBackDialog()
    {
        final Dialog feedbackDialog = new Dialog(this);
        feedbackDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.leavefeedback_dialog, null, false);
        feedbackDialog.setContentView(view);
        feedbackDialog.setCanceledOnTouchOutside(true);
        feedbackDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView) feedbackDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setTypeface(Utils.getRegularTypeface(this));
        txtTitle.setText("Leave Feedback");
        final EditText edt_from= (EditText) feedbackDialog.findViewById(R.id.edt_from);
        edt_from.setTypeface(Utils.getRegularTypeface(this));
        final EditText edt_subject= (EditText) feedbackDialog.findViewById(R.id.edt_subject);
        edt_subject.setTypeface(Utils.getRegularTypeface(this));
        final EditText edt_text = (EditText) feedbackDialog.findViewById(R.id.edt_text);
        edt_text.setTypeface(Utils.getRegularTypeface(this));
        Button btn_Send = (Button) feedbackDialog.findViewById(R.id.btn_yes);
        btn_Send.setTypeface(Utils.getRegularTypeface(this));
        btn_Send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This local flag shadows the activity's flag field; it only records whether any
                // field failed validation.
                int flag = 0;
                // Unlike the password dialogs, every field is checked, so all empty or invalid
                // fields show their errors at once.
                if(edt_from.getText().toString().equals("")){
                    flag = 1;
                    edt_from.setError("Please Enter Email Address");
                }else  if(!edt_from.getText().toString().matches(emailPattern)){
                    edt_from.setError("Please Enter Valid Email");
                    flag = 1;
                }
                if(edt_subject.getText().toString().equals("")){
                    flag = 1;
                    edt_subject.setError("Please Enter Subject");
                }
                if(edt_text.getText().toString().equals("")){
                    flag = 1;
                    edt_text.setError("Please Enter Text");
                }
                if(flag == 0){
                    Intent emailIntent = new Intent(
                            android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    // Only the subject and text are passed to the email intent; the address typed
                    // in the From field is validated but not used.
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]{ConstantData.Site_Mail});
                    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, edt_subject.getText().toString());
                    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, edt_text.getText().toString());
                    // If no app can handle the send intent, the failure is only logged. The dialog
                    // is still dismissed, so the typed text is lost.
                    try {
                        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                    } catch (ActivityNotFoundException ex) {
                        Log.e("TAG","Activity Not Found");
                    }
                    feedbackDialog.dismiss();

                }
            }
        });
        Button btn_Cancel = (Button) feedbackDialog.findViewById(R.id.btn_cancel);
        btn_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feedbackDialog.dismiss();
            }
        });
        return feedbackDialog;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only if at least one request was made, so it is checked for null before
        // being stopped.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
