/*
 * Runs the shopping-cart screen. For a signed-in customer it posts JSON requests to the store web
 * services to load the cart lines, the order totals and the badge count, then builds one inflated
 * row per cart line with plus, minus, remove and open-product actions. The coupon, gift card,
 * shipping estimate and gift-wrap checkout requests are started from tab headers and buttons that
 * onClick dispatches. Every request goes through one lazily created Volley queue whose HTTPS
 * connections use a socket factory built from a certificate bundled as a raw resource. The network
 * callbacks share mutable fields (cartarrlist, giftlist, retries, quantity and the single progress
 * dialog), so a refresh after an update or removal rebuilds the rows and lists from scratch. With
 * no stored customer id the screen shows the empty view and sends no cart requests.
 */
package jaltaren.com.shopping.indian.cart;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import jaltaren.com.shopping.indian.GiftWrapProperties;
import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.ProductDetailPage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.jaltaren.GuestActivity;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.wishlist.Offers;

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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the shared buttons and tab headers, while the per-row
 * buttons and the bottom menu use anonymous listeners.
 */
public class Cart extends Activity implements View.OnClickListener{

    Button btnCheckout, btnContinue, btnHome, btnEstimate, btnCoupon, btnGift, btnRemove,  btnUpdate;

    TextView txttitle, txt1, txtshipping, txtwrap, txttotal, txtname, txtname1, txtdesc, txtname2, txtAddition, txtcouponval, txtempty,
            slide1, slide2, slide3, txtAdditionalval, txtsubtot, txttax;
    EditText edtcoupon, edtzipcode, edtgift;
    ImageView imgBack, imageView4;
    LinearLayout llCart, llhome, lluser, lloffer, llmainCoupon, llmainGift, llCoupon, llGift, llShipping, rlestimate, llEmpty, llTop;
    RelativeLayout rl2, rlwrap, llcart;
    Spinner spnState, spnWrap;
    /**
     * Body for the cart-detail request. It is filled once in onCreate and resent unchanged on each
     * getCartInfo call, including retries and refreshes.
     */
    HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Request bodies for the coupon, gift card and order-total calls. Each is refilled with put
     * before sending, so the same keys are overwritten rather than added again.
     */
    HashMap<String, String> coupon = new HashMap<String, String>();
    HashMap<String, String> gift = new HashMap<String, String>();
    HashMap<String, String> order = new HashMap<String, String>();
    /**
     * Holds one CartProperties per cart line, in server order. Each row's views carry their index
     * into this list as a tag, so the list must be rebuilt together with llCart on every cart
     * response.
     */
    List<CartProperties> cartarrlist = new ArrayList<>();
    LinearLayout llmore;
    TextView badge_noti;
    /**
     * Body for the badge-count request. It is built in onCreate before the first getCartCount call
     * can read it.
     */
    HashMap<String, String> cartcount = new HashMap<String, String>();
    /**
     * The one progress dialog on screen. showProgressDialog replaces it and hideProgressDialog
     * dismisses it, so overlapping requests share a single dialog.
     */
    ProgressDialog dialog;
    /**
     * Failure counter shared by getOrderTotal, getCartInfo, RemoveCart and CheckoutAttribute. Each
     * failure increments it, so failures in one method use up retries for the others.
     */
    int retries;
    /**
     * Created by the first request that finds it null, using that request's HurlStack; later
     * stacks are discarded. This works only because every stack in this class is built the same
     * way.
     */
    RequestQueue requestQueue;
    /**
     * Scratch value written by the quantity buttons; each click reloads it from cartarrlist before
     * changing it.
     */
    int quantity = 0;
    int pos = 0;
    /**
     * Sum of the line subtotals, reset to zero at the start of each cart response.
     */
    Double subtotal = 0.00;
    /**
     * Set in onCreate from preferences, with built-in defaults when a preference is empty. Both
     * must be set before any request body reads them.
     */
    String CurrencyId = "", Symbol = "";
    /**
     * Checkout attribute id and value id of the current gift-wrap spinner selection, sent by
     * checkoutAttributeJson.
     */
    String attrId = "";
    String valId ="";
    /**
     * Comma-joined spinner labels. After splitting, its entries must stay index-aligned with
     * giftlist.
     */
    String concat="";
    /**
     * Gift-wrap choices in spinner order, starting with the placeholder "No" entry.
     */
    List<GiftWrapProperties> giftlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cart);
        // The badge request body is built first, because getCartCount a few lines below may be
        // called before the rest of onCreate runs.
        cartcount.put("Content-Type", "application/json; charset=utf-8");
        cartcount.put("apiSecretKey", ConstantData.apiKey);
        cartcount.put("storeId", "1");
        cartcount.put("customerId", Utils.getPreferenceData(Cart.this,"CustId"));
        Log.e("TAG","Cust Id = "+Utils.getPreferenceData(Cart.this,"CustId"));
        badge_noti = (TextView) findViewById(R.id.badge_1);
        // The stored count keeps the server's parenthesised form, so "(0)" means an empty cart and
        // the badge is hidden without a request. Without a customer id the badge keeps its layout
        // visibility.
        if (!Utils.getPreferenceData(Cart.this,"CustId").equals(""))
        {
            if (!"(0)".equals(Utils.getPreferenceData(Cart.this, "CartCount")))
            {
                getCartCount();
            } else {
                badge_noti.setVisibility(View.GONE);
            }
        }
        /********************** Bottom Menu **************************/
        llhome = (LinearLayout) findViewById(R.id.llhome);
        // Home replaces this screen and finishes it, while the other bottom-menu entries leave it
        // on the back stack.
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(Cart.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent account = new Intent(Cart.this, GuestActivity.class);
                startActivity(account);
                overridePendingTransition(0, 0);
            }
        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent offersIntent = new Intent(Cart.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        // Marks the cart entry as the current one in the shared bottom menu.
        imageView4.setImageResource(R.drawable.cart_green);
        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreIntent = new Intent(Cart.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });
        // Symbol and CurrencyId must be resolved here, before params and the JSON builders read
        // them further down.
        if (Utils.getPreferenceData(Cart.this, "Symbol").equals("")) {
            Symbol = "\u20B9" + " ";
        } else {
            Symbol = Utils.getPreferenceData(Cart.this, "Symbol");
        }
        if (Utils.getPreferenceData(Cart.this, "CurrencyId").equals("")) {
            CurrencyId = "12";
        } else {
            CurrencyId = Utils.getPreferenceData(Cart.this, "CurrencyId");
        }

        llTop = (LinearLayout) findViewById(R.id.lltop);
        rlestimate = (LinearLayout) findViewById(R.id.rlestimate);
        rl2 = (RelativeLayout) findViewById(R.id.rl2);
        rlwrap = (RelativeLayout) findViewById(R.id.rlwrap);

        // Tab headers and action buttons route to onClick. btnCheckout is registered here too, but
        // it gets its own listener once the cart loads.
        rlestimate.setOnClickListener(this);
        llShipping = (LinearLayout) findViewById(R.id.llshipping);
        llShipping.setOnClickListener(this);
        llmainCoupon = (LinearLayout) findViewById(R.id.llmaincoupon);
        llmainGift = (LinearLayout) findViewById(R.id.llmaingift);
        llCoupon = (LinearLayout) findViewById(R.id.llDiscount);
        llCoupon.setOnClickListener(this);
        llGift = (LinearLayout) findViewById(R.id.llGift);
        llGift.setOnClickListener(this);
        llEmpty = (LinearLayout) findViewById(R.id.llempty);

        txtempty = (TextView) findViewById(R.id.txtcartempty);
        txtempty.setTypeface(Utils.getRegularTypeface(Cart.this));

        btnHome = (Button) findViewById(R.id.btnHome);
        btnHome.setTypeface(Utils.getRegularTypeface(Cart.this));
        btnHome.setOnClickListener(this);

        btnCheckout = (Button) findViewById(R.id.btnCheckout);
        btnCheckout.setTypeface(Utils.getRegularTypeface(Cart.this));
        btnCheckout.setOnClickListener(this);

        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setTypeface(Utils.getRegularTypeface(Cart.this));
        btnContinue.setOnClickListener(this);

        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnUpdate.setTypeface(Utils.getRegularTypeface(Cart.this));

        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(Cart.this));

        txt1 = (TextView) findViewById(R.id.txt1);
        txt1.setTypeface(Utils.getRegularTypeface(Cart.this));

        txtshipping = (TextView) findViewById(R.id.txtshippingval);
        txtshipping.setTypeface(Utils.getRegularTypeface(Cart.this));

        txttotal = (TextView) findViewById(R.id.txttotalval);
        txttotal.setTypeface(Utils.getRegularTypeface(Cart.this));

        btnEstimate = (Button) findViewById(R.id.btnShipping);
        btnEstimate.setTypeface(Utils.getRegularTypeface(Cart.this));

        btnCoupon = (Button) findViewById(R.id.btnCoupon);
        btnCoupon.setTypeface(Utils.getRegularTypeface(Cart.this));
        btnCoupon.setOnClickListener(this);

        btnGift = (Button) findViewById(R.id.btnGift);
        btnGift.setTypeface(Utils.getRegularTypeface(Cart.this));
        btnGift.setOnClickListener(this);

        txtname = (TextView) findViewById(R.id.txtname);
        txtname.setTypeface(Utils.getRegularTypeface(Cart.this));

        txtname1 = (TextView) findViewById(R.id.txtname1);
        txtname1.setTypeface(Utils.getRegularTypeface(Cart.this));

        btnRemove = (Button) findViewById(R.id.btnRemove);

        txtname2 = (TextView) findViewById(R.id.txtname2);
        txtname2.setTypeface(Utils.getRegularTypeface(Cart.this));

        txtdesc = (TextView) findViewById(R.id.txtdesc);
        txtdesc.setTypeface(Utils.getRegularTypeface(Cart.this));

        edtcoupon = (EditText) findViewById(R.id.edtcoupon);
        edtcoupon.setTypeface(Utils.getRegularTypeface(Cart.this));
        // Focus is enabled on the first touch, and returning false lets the field go on handling
        // the event as usual.
        edtcoupon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });



        edtzipcode = (EditText) findViewById(R.id.edtzipcode);
        edtzipcode.setTypeface(Utils.getRegularTypeface(Cart.this));
        // Uses the same touch handling as the coupon field.
        edtzipcode.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        edtgift = (EditText) findViewById(R.id.edtgift);
        edtgift.setTypeface(Utils.getRegularTypeface(Cart.this));

        txtcouponval = (TextView) findViewById(R.id.txtcouponval);
        txtcouponval.setTypeface(Utils.getRegularTypeface(Cart.this));

        btnRemove.setOnClickListener(this);

        btnEstimate.setOnClickListener(this);

        spnState =(Spinner)findViewById(R.id.spnState);
        // Preselects a fixed position. The estimate request never reads this spinner;
        // estimateShippingJson sends fixed ids instead.
        spnState.setSelection(12);


        txtwrap = (TextView)findViewById(R.id.txtwrap);
        txtwrap.setTypeface(Utils.getRegularTypeface(Cart.this));
        spnWrap =(Spinner)findViewById(R.id.spnwrap);

        slide1 = (TextView) findViewById(R.id.slide1);
        slide2= (TextView) findViewById(R.id.slide2);
        slide3 = (TextView) findViewById(R.id.slide3);

        imgBack = (ImageView) findViewById(R.id.imgBack);

        // No customer id: show the empty-cart view, hide the cart body and send no cart requests.
        if (Utils.getPreferenceData(Cart.this,"CustId").equals("")) {
            llEmpty.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.GONE);
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent home = new Intent(Cart.this, HomePage.class);
                    startActivity(home);
                    overridePendingTransition(0,0);
                    finish();
                }
            });
        }
        else
        {
            // Signed in: params must be filled before getData, because getCartInfo sends it as its
            // body.
            llEmpty.setVisibility(View.GONE);
            llTop.setVisibility(View.VISIBLE);
            String id = Utils.getPreferenceData(Cart.this,"CustId");
            llCart = (LinearLayout) findViewById(R.id.llCart);
            params.put("Content-Type", "application/json; charset=utf-8");
            params.put("apiSecretKey", ConstantData.apiKey);
            params.put("storeId", "1");
            params.put("customerId", Utils.getPreferenceData(Cart.this,"CustId"));
            params.put("languageId", "1");
            params.put("currencyId", CurrencyId);
            getData();
            // The back arrow behaves the same in both branches: it opens HomePage and finishes
            // this screen.
            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent home = new Intent(Cart.this, HomePage.class);
                    startActivity(home);
                    overridePendingTransition(0,0);
                    finish();
                }
            });

        }
    }


    /**
     * Posts the typed zip code through estimateShippingJson and shows the returned options in the
     * shipping tab. When offline it does nothing and shows no toast.
     */
    public void EstimateShipping() {

        if(NetworkConnection.isConnectingtoInternet(Cart.this)) {
            showProgressDialog("Please Wait !");
            // Every HTTPS connection gets the bundled-certificate socket factory and the host
            // check from getHostnameVerifier. The cast assumes every service URL is HTTPS.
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
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetEstimateShipping, estimateShippingJson(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // Each option overwrites the same two views, so only the last returned
                        // option stays visible.
                        JSONArray items = response.getJSONObject("EstimateShippingResult").getJSONArray("ShippingOptions");
                        for (int i = 0; i < items.length(); i++)
                        {
                            JSONObject generaljson = items.getJSONObject(i);
                            String desc = generaljson.getString("Description");
                            String name = generaljson.getString("Name");
                            // Drops the first character of the price text before adding the local
                            // Symbol. For example, a price of "X50.00" is shown as
                            // name(Symbol50.00).
                            String price = generaljson.getString("Price").substring(1);
                            txtname.setVisibility(View.VISIBLE);
                            txtname.setText(name+"("+Symbol+price+")");
                            txtdesc.setVisibility(View.VISIBLE);
                            txtdesc.setText(desc);
                        }
                        hideProgressDialog();
                    } catch (Exception e) {
                        hideProgressDialog();
                        Log.e("TAG1", e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    Log.e("TAG", error.toString());
                }
            });
            // Reuses the existing queue; the stack built above is used only if this is the first
            // request of the activity.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(Cart.this, hurlStack);
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Fires the cart detail, order total and badge count requests at the same time. Only the cart
     * detail callback hides the loading dialog, so the dialog can close before the totals arrive.
     */
    public void getData() {

        if(NetworkConnection.isConnectingtoInternet(Cart.this)) {
            showProgressDialog("Loading Please Wait");
            getCartInfo();
            getOrderTotal();
            getCartCount();
        }
        else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the order map and fills the shipping and total labels. On error it resends itself
     * while the shared retries counter allows.
     */
    public void getOrderTotal(){

        order.put("Content-Type", "application/json; charset=utf-8");
        order.put("apiSecretKey", ConstantData.apiKey);
        order.put("storeId", "1");
        order.put("customerId", Utils.getPreferenceData(Cart.this,"CustId"));
        order.put("languageId", "1");
        order.put("currencyId", CurrencyId);
        order.put("isEditable","true");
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.OrderTotal, new JSONObject(order), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = response.getJSONObject("OrderTotalResult");
                    // Each amount has its first character dropped, leaving the numeric text.
                    String OTotal = jsonObject.getString("OrderTotal").substring(1);
                    String Additional = jsonObject.getString("PaymentMethodAdditionalFee").substring(1);
                    String Shipping = jsonObject.getString("Shipping").substring(1);
                    String sub = jsonObject.getString("SubTotal").substring(1);
                    String tax = jsonObject.getString("Tax").substring(1);
                    String earn = jsonObject.getString("WillEarnRewardPoints");
                    // Only the whole part is shown, so "1,250.00" becomes "1,250". A value with no
                    // dot makes substring throw; the exception is caught below, and any label not
                    // yet set keeps its previous text.
                    txtshipping.setText(Symbol +Shipping.substring(0,Shipping.indexOf(".")));
                    txttotal.setText(Symbol+ OTotal.substring(0,OTotal.indexOf(".")));
                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // retries++ compares before it increments, so the counts 0, 1 and 2 each trigger a
                // resend. That allows at most three retries across all the methods that share the
                // counter.
                if (retries++ < 3)
                    getOrderTotal();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(Cart.this, hurlStack);
        requestQueue.add(jsonObjectRequest);

    }

    /**
     * Fetches the badge count, stores it as CartCount and updates badge_noti. Failures are only
     * logged and never retried.
     */
    public void getCartCount(){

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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.CartCount, new JSONObject(cartcount), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String count = response.getString("CartCountResult");
                    Log.e("TAG", "Count = " + count);
                    // Stored exactly as received; onCreate compares this stored text with "(0)"
                    // the next time the screen opens.
                    Utils.savePreferenceData(Cart.this, "CartCount", count);
                    if (!Utils.getPreferenceData(Cart.this, "CustId").equals("")) {
                        if (!Utils.getPreferenceData(Cart.this, "CartCount").equals("(0)")) {
                            // Strips both parentheses for display, so "(3)" shows as 3.
                            String Count = Utils.getPreferenceData(Cart.this, "CartCount").replaceAll("\\(", "");
                            badge_noti.setVisibility(View.VISIBLE);
                            badge_noti.setText(Count.replaceAll("\\)", ""));
                            Log.e("TAG", "Badge");
                        } else {
                            badge_noti.setVisibility(View.GONE);
                        }
                    }

                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(Cart.this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Sends the coupon field text. The body map is filled before the connectivity check, so an
     * offline tap changes only the map.
     */
    public void getCoupon() {
        coupon.put("Content-Type", "application/json; charset=utf-8");
        coupon.put("apiSecretKey", ConstantData.apiKey);
        coupon.put("storeId", "1");
        coupon.put("customerId",Utils.getPreferenceData(Cart.this,"CustId"));
        coupon.put("discountCouponCode",edtcoupon.getText().toString());
        if(NetworkConnection.isConnectingtoInternet(Cart.this)) {
            showProgressDialog("Please Wait !");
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
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ApplyDiscount, new JSONObject(coupon), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject object = response.getJSONObject("ApplyDiscountResult");
                        Boolean applied = object.getBoolean("IsApplied");
                        String code = object.getString("CurrentCode");
                        String msg = object.getString("Message");
                        // The server message replaces the other result lines in the tab area
                        // whether or not the code was applied.
                        txtname2.setVisibility(View.GONE);
                        txtname.setVisibility(View.GONE);
                        txtname1.setVisibility(View.VISIBLE);
                        txtname1.setText(msg);
                        // Only an applied code is shown in rl2 and saved to preferences as
                        // CouponCode.
                        if (applied) {
                            rl2.setVisibility(View.VISIBLE);
                            txtcouponval.setText(edtcoupon.getText().toString());
                            Utils.savePreferenceData(Cart.this,"CouponCode", edtcoupon.getText().toString());
                        }
                        hideProgressDialog();
                    } catch (Exception e) {
                        hideProgressDialog();
                        Log.e("TAG1", e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    Log.e("TAG", error.toString());
                }
            });
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(Cart.this, hurlStack);
            requestQueue.add(jsonObjectRequest);
        }

    }

    /**
     * Hides the applied-coupon row and clears the stored code through Utils. No request is sent to
     * the server here.
     */
    public void RemoveCoupon()
    {
        rl2.setVisibility(View.GONE);
        Utils.clearCouponCode(Cart.this);
    }

    /**
     * Follows the same flow as getCoupon for a gift card code, but only the message is shown;
     * IsApplied does not change the UI.
     */
    public void getGiftCard() {
        gift.put("Content-Type", "application/json; charset=utf-8");
        gift.put("apiSecretKey", ConstantData.apiKey);
        gift.put("storeId", "1");
        gift.put("customerId",Utils.getPreferenceData(Cart.this,"CustId"));
        gift.put("giftCardCouponCode",edtgift.getText().toString());
        if(NetworkConnection.isConnectingtoInternet(Cart.this)) {
            showProgressDialog("Please Wait !");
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
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ApplyGiftCard, new JSONObject(gift), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        JSONObject object = response.getJSONObject("ApplyGiftCardResult");
                        String giftcode = object.getString("GiftCode");
                        String IsApplied = object.getString("IsApplied");
                        String msg = object.getString("Message");
                        txtname1.setVisibility(View.GONE);
                        txtname.setVisibility(View.GONE);
                        txtdesc.setVisibility(View.GONE);
                        txtname2.setVisibility(View.VISIBLE);
                        txtname2.setText(msg);
                        hideProgressDialog();
                    } catch (Exception e) {
                        hideProgressDialog();
                        Log.e("TAG1", e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    hideProgressDialog();
                    Log.e("TAG", error.toString());
                }
            });
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(Cart.this, hurlStack);
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Body for the shipping estimate: the customer fields plus a shippingModel holding fixed
     * country and state ids and the typed zip code. A JSONException is printed and the partly
     * built object is returned.
     */
    public JSONObject estimateShippingJson(){

        JSONObject main = new JSONObject();
        try {
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId", "1");
            main.put("customerId", Utils.getPreferenceData(Cart.this,"CustId"));
            main.put("currencyId", CurrencyId);

            JSONObject model = new JSONObject();
            model.put("countryId","42");
            model.put("stateProvinceId","82");
            model.put("zipPostalCode",edtzipcode.getText().toString());
            main.put("shippingModel",model);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    /**
     * Body for setting the gift-wrap attribute: one checkoutAttributeResponse entry built from
     * attrId and valId, which stay empty until the spinner reports a selection.
     */
    public JSONObject checkoutAttributeJson(){
        JSONObject main = new JSONObject();
        try {
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId", "1");
            main.put("customerId", Utils.getPreferenceData(Cart.this,"CustId"));
            main.put("currencyId", CurrencyId);
            main.put("languageId", "1");

            JSONObject model = new JSONObject();
            model.put("AttributeId",attrId);
            model.put("AttributeValue",valId);

            JSONArray info = new JSONArray();
            info.put(model);
            main.put("checkoutAttributeResponse", info);
            Log.e("TAG","Main = "+main.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }


    /**
     * Loads the cart, rebuilds every row in llCart, recomputes subtotal and refills the gift-wrap
     * spinner. It also sets the checkout and update button listeners.
     */
    public void getCartInfo() {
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetCartDetail, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                subtotal = 0.00;
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                try {
                    // The lists, the label string and the rows are cleared first, so a refresh
                    // after an update or removal does not append to old data.
                    cartarrlist.clear();
                    giftlist.clear();
                    concat="";
                    llCart.removeAllViews();
                    JSONObject generaljson = response.getJSONObject("CartResult");
                    // Placeholder first choice: spinner position 0 maps to this entry, whose id
                    // and value id are both "1".
                    concat = concat + "No"+",";
                    GiftWrapProperties gp = new GiftWrapProperties();
                    gp.setId("1");
                    gp.setValueid("1");
                    gp.setName("No");
                    gp.setPrice("");
                    giftlist.add(gp);
                    // Replaces the listener set in onCreate, so checkout works only after a cart
                    // response has arrived; before that, onClick has no case for this button.
                    btnCheckout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showProgressDialog("Please Wait !");
                            CheckoutAttribute();
                        }
                    });
                    JSONArray items = generaljson.getJSONArray("Items");
                    Log.e("TAG", "Items = "+items);
                    // A non-empty list shows the cart body and an empty one switches to the empty
                    // view. In both cases the checkout attributes are still read below.
                    if(items.length()>0) {
                        llTop.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                        // Row index, always equal to i. It is stored as a tag on the row's image,
                        // remove, quantity, plus and minus views so their listeners find the
                        // matching cartarrlist entry.
                        int pos = 0;
                        for (int i = 0; i < items.length(); i++) {
                            View view = layoutInflater.inflate(R.layout.cart_items, null);
                            ImageView image = (ImageView) view.findViewById(R.id.productimg);
                            final EditText edtqty = (EditText) view.findViewById(R.id.edtQty);
                            edtqty.setTypeface(Utils.getRegularTypeface(Cart.this));
                            Button btnPlus = (Button) view.findViewById(R.id.btnPlus);
                            Button btnMinus = (Button) view.findViewById(R.id.btnMinus);
                            ImageView btnRemove = (ImageView)view.findViewById(R.id.btnRemove);
                            image.setTag(pos);
                            btnRemove.setTag(pos);
                            edtqty.setTag(pos);

                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Opens the product page for the product id of the tapped row.
                                    int pos = (Integer)v.getTag();
                                    Log.e("TAG","Tag = "+pos);
                                    Log.e("TAG","Pro Id = "+cartarrlist.get(pos).getProductId());
                                    EditCart(cartarrlist.get(pos).getProductId());
                                }
                            });


                            btnRemove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Asks for confirmation before removing. RemoveCart receives
                                    // the cart line id, not the product id.
                                    final int pos = (Integer)v.getTag();
                                    String msg = "Are you sure you want to Remove the item ?";

                                    AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
                                    builder.setTitle("REMOVE");
                                    builder.setMessage(msg);
                                    builder.setCancelable(true);
                                    builder.setPositiveButton("Remove", new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            Log.e("TAG","Tag = "+pos);
                                            Log.e("TAG","Cart Id = "+cartarrlist.get(pos).getCartId());
                                            RemoveCart(cartarrlist.get(pos).getCartId());
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                        }
                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();

                                }
                            });

                            TextView txttitle = (TextView) view.findViewById(R.id.txttitle);
                            txttitle.setTypeface(Utils.getRegularTypeface(Cart.this));
                            TextView txtprice = (TextView) view.findViewById(R.id.txtprice);
                            txtprice.setTypeface(Utils.getRegularTypeface(Cart.this));
                            TextView txtattr = (TextView) view.findViewById(R.id.txtAttribute);
                            txtattr.setTypeface(Utils.getRegularTypeface(Cart.this));

                            JSONObject object = items.getJSONObject(i);
                            // AttributeInfo is rendered as HTML, and an empty value hides the
                            // attribute line.
                            String Attribute = object.getString("AttributeInfo");
                            if(!Attribute.equals(""))
                            {
                                txtattr.setVisibility(View.VISIBLE);
                                txtattr.setText(Html.fromHtml(Attribute));
                            }
                            else
                            {
                                txtattr.setVisibility(View.GONE);
                            }
                            String Id = object.getString("Id");
                            Log.e("TAG", "Cart Id = "+ Id);
                            JSONObject pic = object.getJSONObject("Picture");
                            String imgUrl = pic.getString("ImageUrl");
                            String proID = object.getString("ProductId");
                            String proName = object.getString("ProductName");
                            String qty = object.getString("Quantity");
                            // UnitPrice and SubTotal keep the text after their first character,
                            // and the row shows the price up to its dot.
                            String price = object.getString("UnitPrice").substring(1);
                            String total = object.getString("SubTotal").substring(1);
                            // For subtotal, commas are removed and one more leading character is
                            // dropped. For example, "AB1,234.50" becomes "B1,234.50", then
                            // "B1234.50", then "1234.50", and 1234.5 is added. A parse failure
                            // jumps to the catch, leaving the rows added so far.
                            String tot = total.replaceAll(",","");
                            subtotal = subtotal + Double.parseDouble(tot.substring(1));
                            Log.e("TAG", "Sub Total = "+subtotal);
                            // Picasso loads the image asynchronously and shows no_image in the
                            // meantime.
                            Picasso.with(Cart.this).load(imgUrl).placeholder(R.drawable.no_image).into(image);
                            txttitle.setText(proName);
                            txtprice.setText(Symbol + price.substring(0,price.indexOf(".")));

                            // Must be added before the quantity lines below, which read
                            // cartarrlist.get(i).
                            CartProperties cp = new CartProperties(proID,Id,imgUrl,proName,price,qty,total);

                            cartarrlist.add(cp);

                            edtqty.setTag(pos);
                            btnPlus.setTag(pos);
                            btnMinus.setTag(pos);

                            //*****SET QUANTITY*****//
                            edtqty.setText(cartarrlist.get(i).getQty());
                            quantity = Integer.parseInt(cartarrlist.get(i).getQty());

                            // Minus never takes the quantity below 1; at 1, the field and the list
                            // keep the same value.
                            btnMinus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int pos = (Integer) v.getTag();
                                    quantity = Integer.parseInt(cartarrlist.get(pos).getQty());
                                    //*****Quantity Decrease*****//
                                    if (quantity > 1) {
                                        quantity = quantity - 1;
                                        edtqty.setText("" + quantity);
                                    }
                                    //*****SET QUANTITY IN ARRAY*****//
                                    cartarrlist.get(pos).setQty(edtqty.getText().toString());
                                }
                            });

                            // Plus has no upper bound here. The new value is written to both the
                            // field and cartarrlist, which is what UpdateCart sends.
                            btnPlus.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    int pos = (Integer) v.getTag();
                                    quantity = Integer.parseInt(cartarrlist.get(pos).getQty());
                                    //*****Quantity Increase*****//
                                    quantity = quantity + 1;
                                    edtqty.setText("" + quantity);
                                    cartarrlist.get(pos).setQty(edtqty.getText().toString());
                                }
                            });

                            // The same listener is set once per row, and the last assignment wins;
                            // whichever one runs, UpdateCart sends every line.
                            btnUpdate.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    UpdateCart();
                                }
                            });
                            // The row is added after its listeners are set, so rows appear in
                            // server order.
                            pos++;
                            llCart.addView(view);
                        }
                    }
                    else {
                        llTop.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                    }
                    // Each checkout attribute's name is written to txtwrap, so with several
                    // attributes the last name shows, while all their values go into one spinner
                    // list.
                    JSONArray jsoncheckout = generaljson.getJSONArray("CheckoutAttributes");
                    if(jsoncheckout.length()>0)
                    {
                        for (int i=0; i<jsoncheckout.length(); i++)
                        {
                            JSONObject object = jsoncheckout.getJSONObject(i);
                            String id = object.getString("Id");
                            String name = object.getString("Name");
                            txtwrap.setText(name);
                            JSONArray values = object.getJSONArray("Values");
                            for (int j=0; j< values.length(); j++)
                            {
                                JSONObject value = values.getJSONObject(j);
                                String valueId = value.getString("Id");
                                String valname = value.getString("Name");
                                // PriceAdjustment loses its first two characters before it is
                                // shown as "name [+Symbolprice]".
                                String valprice = value.getString("PriceAdjustment").substring(2);
                                GiftWrapProperties gwp = new GiftWrapProperties();
                                gwp.setId(id);
                                gwp.setValueid(valueId);
                                gwp.setName(valname);
                                gwp.setPrice(valprice);
                                concat = concat + valname + " [+"+Symbol+valprice+ "],";
                                giftlist.add(gwp);
                            }
                        }
                        // Splitting on commas gives one label per giftlist entry: "No,Box [+S20],"
                        // becomes ["No", "Box [+S20]"], because split drops the trailing empty
                        // string. A comma inside a name or price would shift the labels out of
                        // line with giftlist.
                        List<String> arrlist = new ArrayList<>(Arrays.asList(concat.split(",")));
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(Cart.this, android.R.layout.simple_spinner_item, arrlist);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spnWrap.setAdapter(adapter);

                        spnWrap.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // The position indexes giftlist directly, relying on that
                                // alignment; the placeholder sets both ids to "1".
                                attrId = giftlist.get(position).getId();
                                valId = giftlist.get(position).getValueid();
                                Log.e("TAG","Id = "+attrId);
                                Log.e("TAG","Value Id = "+valId);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                    else
                    {
                        // With no attributes the gift-wrap row is hidden, and attrId and valId
                        // keep whatever values they last had.
                        rlwrap.setVisibility(View.GONE);
                    }

                    hideProgressDialog();
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Shares the retry budget; once it is used up, the loading dialog shown by getData
                // is hidden.
                if (retries++ < 3)
                    getCartInfo();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(Cart.this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds one CartItems entry per cartarrlist line, holding its cart id and the quantity last
     * set by the plus or minus buttons.
     */
    public JSONObject updateCartJson(){
        JSONObject main = new JSONObject();
        try {
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId", "1");
            main.put("customerId", Utils.getPreferenceData(Cart.this,"CustId"));
            main.put("languageId", "1");
            main.put("currencyId", CurrencyId);
            JSONArray info = new JSONArray();
            for (int i = 0; i<cartarrlist.size(); i++) {
                JSONObject model = new JSONObject();
                model.put("ItemId", cartarrlist.get(i).getCartId());
                model.put("Quantity", cartarrlist.get(i).getQty());
                info.put(model);
            }
            main.put("CartItems", info);
            Log.e("TAG","Main Array = "+main.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    /**
     * Sends every quantity. On success it queues separate refreshes of the badge, the rows and the
     * totals, and hides the dialog straight away.
     */
    public void UpdateCart(){
        showProgressDialog("Loading Please Wait");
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.UpdateCart, updateCartJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject generaljson = response.getJSONObject("UpdateCartWithMultipleItemsResult");
                    String Id = generaljson.getString("Id");
                    String Message = generaljson.getString("Message");
                    JSONArray jsonArray = generaljson.getJSONArray("Items");
                    Toast.makeText(Cart.this,"Items Updated Successfully",Toast.LENGTH_SHORT).show();
                    getCartCount();
                    getCartInfo();
                    getOrderTotal();
                    hideProgressDialog();
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(Cart.this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Opens the product page with the "home" extra set to "1" and the product id; this screen
     * stays on the back stack.
     */
    public void EditCart(String ProductId) {

        Intent detail = new Intent(Cart.this, ProductDetailPage.class);
        detail.putExtra("home","1");
        detail.putExtra("Id",ProductId);
        startActivity(detail);
        overridePendingTransition(0,0);
    }

    /**
     * Removes one cart line by id. The local params map shadows the field, so the cart-detail body
     * is left untouched.
     */
    public void RemoveCart(final String cartId) {
        showProgressDialog("Loading Please Wait");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", Utils.getPreferenceData(Cart.this,"CustId"));
        params.put("languageId", "1");
        params.put("currencyId", CurrencyId);
        params.put("itemIds", cartId);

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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.RemoveCartItems, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject generaljson = response.getJSONObject("RemoveFromCartResult");
                    Log.e("TAG1","Remove Result = "+generaljson.toString());
                    String Id = generaljson.getString("Id");
                    String msg = generaljson.getString("Message");
                    Toast.makeText(Cart.this,msg,Toast.LENGTH_LONG).show();
                    // The dialog is hidden before the refresh calls, which then run without one.
                    hideProgressDialog();
                    getCartCount();
                    getCartInfo();
                    getOrderTotal();
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.toString());
                // Retries with the same cart id while the shared counter allows, and the dialog
                // stays up during the retries.
                if (retries++ < 3)
                    RemoveCart(cartId);
                else
                    hideProgressDialog();
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(Cart.this, hurlStack);
        requestQueue.add(jsonObjectRequest);

    }



    /**
     * Back always goes to HomePage and finishes this screen, instead of returning to the previous
     * one.
     */
    @Override
    public void onBackPressed() {
        Intent intent=new Intent(Cart.this,HomePage.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    /**
     * Delegates to the platform's default host check; a new verifier is built for each connection
     * and keeps no state.
     */
    public HostnameVerifier getHostnameVerifier() {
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
     * Wraps only the first manager from the factory, cast to X509TrustManager. Issuer lists and
     * server checks pass straight through to it.
     */
    public TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            } else {
                                originalTrustManager.checkClientTrusted(certs, authType);
                            }
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                        }
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        // Server chain must verify against the bundled CA
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    /**
     * Rebuilt for every connection. It reads the certificate from the raw resource, stores it as
     * the only entry of an empty BKS keystore, builds trust managers from that store, wraps them
     * and returns a TLS socket factory.
     */
    public SSLSocketFactory getSSLSocketFactory()
            throws CertificateException, KeyStoreException, IOException,
            NoSuchAlgorithmException, KeyManagementException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca;
        ca = cf.generateCertificate(caInput);
        // The stream is closed once the certificate is parsed; a parse failure throws before it is
        // closed.
        caInput.close();




        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream and password creates an empty keystore to hold the single
        // entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);


        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();

        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);


        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

        SSLContext sslContext;
        sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Dismisses any dialog still showing, so at most one progress dialog is on screen.
     */
    public void showProgressDialog(String Message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(Cart.this, null, Message);
    }

    /**
     * The reference stays set, so a later call dismisses the same dialog again even after it has
     * closed.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Handles the views that registered this activity. Ids with no case, such as btnCheckout
     * before the cart loads, fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btnHome:
                Intent home = new Intent(Cart.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0,0);
                finish();
                break;

            case R.id.btnContinue:
                Intent homePage = new Intent(Cart.this, HomePage.class);
                startActivity(homePage);
                overridePendingTransition(0,0);
                finish();
                break;

            case R.id.btnCoupon:
                getCoupon();
                break;

            case R.id.btnGift:
                getGiftCard();
                break;

            case  R.id.btnRemove:
                RemoveCoupon();
                break;

            // Each tab header shows one slide indicator and one panel and hides the other two of
            // each.
            case R.id.rlestimate:
                slide1.setVisibility(View.GONE);
                slide2.setVisibility(View.VISIBLE);
                slide3.setVisibility(View.GONE);
                llmainCoupon.setVisibility(View.GONE);
                llShipping.setVisibility(View.VISIBLE);
                llmainGift.setVisibility(View.GONE);
                break;

            case R.id.btnShipping:
                EstimateShipping();
                break;

            case R.id.llDiscount:
                llShipping.setVisibility(View.GONE);
                slide1.setVisibility(View.VISIBLE);
                slide2.setVisibility(View.GONE);
                slide3.setVisibility(View.GONE);
                llmainCoupon.setVisibility(View.VISIBLE);
                llmainGift.setVisibility(View.GONE);
                break;

            case R.id.llGift:
                slide1.setVisibility(View.GONE);
                slide2.setVisibility(View.GONE);
                slide3.setVisibility(View.VISIBLE);
                llShipping.setVisibility(View.GONE);
                llmainGift.setVisibility(View.VISIBLE);
                llmainCoupon.setVisibility(View.GONE);
                break;

            default:
                break;
        }

    }

    /********************* FOR CHECKOUT ATTRIBUTES ********************/

    private void CheckoutAttribute() {
        // Sends the selected gift-wrap attribute. The caller has already shown the progress
        // dialog, and each path through this method hides it, the error path only once retries end
        // or one succeeds.
        if (NetworkConnection.isConnectingtoInternet(Cart.this))
        {
            HurlStack hurlStack = new HurlStack()
            {
                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                    try
                    {
                        httpsURLConnection.setSSLSocketFactory(getSSLSocketFactory());
                        httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return httpsURLConnection;
                }
            };
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.SetCheckoutAttribute, checkoutAttributeJson(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {

                    try {
                        JSONObject object = response.getJSONObject("SetCheckOutAttributeResult");
                        String msg = object.getString("Message");

                        // A Message other than the text "null" opens CheckOut. org.json returns
                        // "null" for a JSON null, and that case shows a gift-wrap warning instead.
                        if(!msg.equals("null")) {
                            Intent checkout = new Intent(Cart.this, CheckOut.class);
                            startActivity(checkout);
                            overridePendingTransition(0, 0);
                        }
                        else
                        {
                            String Warning = object.getString("Warnings");
                            AlertDialog.Builder builder = new AlertDialog.Builder(Cart.this);
                            builder.setTitle("WARNINGS");
                            builder.setMessage("Please Select Gift Wrapping");
                            // Set up the buttons
                            builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        Log.e("TAG","Checkout Result = "+object);
                        hideProgressDialog();
                    } catch (Exception e) {
                        hideProgressDialog();
                        Log.e("TAG1", e.toString());
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    // Uses the same shared retry budget as the other requests;
                    // checkoutAttributeJson is rebuilt on each retry from the current spinner ids.
                    if (retries++ < 3)
                        CheckoutAttribute();
                    else
                        hideProgressDialog();
                    Log.e("TAG", error.toString());
                }
            });
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(Cart.this, hurlStack);
            requestQueue.add(jsonObjectRequest);

        } else {
            hideProgressDialog();
            Toast.makeText(getBaseContext(), "Please Connect to Internet !", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops the queue's dispatchers when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
