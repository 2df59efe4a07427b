/*
 * Runs three server steps in order. SelectPayment posts the chosen method, and only when that
 * succeeds are getOrderSummary and getOrderTotal sent together and the confirm button wired to
 * ConfirmOrder. The summary, totals and confirm calls all post the params map built at the end of
 * onCreate. All four calls share the currency fields read from preferences and one lazily made
 * Volley queue. SelectPayment, getOrderSummary and getOrderTotal also share one retries counter.
 * The progress dialog opened in onCreate is closed by the summary response or by a failure, while
 * the totals fill in on their own.
 */
package jaltaren.com.shopping.indian.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.jaltaren.GuestActivity;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.order.OrderList;
import jaltaren.com.shopping.indian.wishlist.Offers;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Last checkout step, opened by PaymentMethod's PLACE ORDER with the extra paymentMethod (the
 * chosen PaymentMethodSystemName). It selects that method on the server, shows the order summary
 * and totals, and CONFIRM ORDER places the order, then opens OrderList.
 */
public class OrderConfirmation extends Activity {

    TextView txttitle, txtsubtotal, txtshipping, txttax, txttotal;
    LinearLayout llOrder, llhome, lluser, lloffer, llmore;
    RelativeLayout llcart;
    ImageView imgBack, imgHome, imageView4;
    Button btnConfirm;
    ProgressDialog dialog;
    /**
     * Counts re-sends for SelectPayment, getOrderSummary and getOrderTotal together and is never
     * reset. That allows three re-sends in all across these calls, not three each: failures seen
     * at counts 0, 1 and 2 re-send, and the fourth failure gives up.
     */
    int retries;
    RequestQueue requestQueue;
    /**
     * Request body fields shared by the summary, totals and confirm calls, filled at the end of
     * onCreate once CurrencyId is known. Content-Type and apiSecretKey travel as JSON fields in
     * the body, because the map is turned into the JSONObject that Volley posts.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Filled from the intent and preferences in onCreate; price() puts Symbol in front of every
     * amount shown.
     */
    String paymentMethod = "", CurrencyId = "", Symbol = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_confirmation);
        paymentMethod = getIntent().getStringExtra("paymentMethod");
        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        // The badge is only touched for a signed-in customer (CustId set); otherwise it keeps the
        // layout's own visibility. CartCount is stored in brackets, so "(0)" means an empty cart
        // and "(3)" is shown as 3 once the brackets are stripped.
        if (!Utils.getPreferenceData(this, "CustId").equals("")) {
            if (!Utils.getPreferenceData(this, "CartCount").equals("(0)")) {
                badge_noti.setVisibility(View.VISIBLE);
                badge_noti.setText(Utils.getPreferenceData(this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
            } else {
                badge_noti.setVisibility(View.GONE);
            }
        }

        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(OrderConfirmation.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                // Only the home tab and imgHome finish this screen; the account, offers and more
                // tabs leave it on the back stack, so Back returns to the confirmation.
                finish();
            }
        });
        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent accountIntent = new Intent(OrderConfirmation.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }
        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent = new Intent(OrderConfirmation.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        // Shows the cart tab as the current one.
        imageView4.setImageResource(R.drawable.cart_green);
        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(OrderConfirmation.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        // Without a saved Symbol a fixed symbol is used, with a trailing space to keep it apart
        // from the amount.
        if (Utils.getPreferenceData(this, "Symbol").equals("")) {
            Symbol = "\u20B9" + " ";
        } else {
            Symbol = Utils.getPreferenceData(this, "Symbol");
        }
        // Without a saved currency, the fixed id "12" is sent as currencyId.
        if (Utils.getPreferenceData(this, "CurrencyId").equals("")) {
            CurrencyId = "12";
        } else {
            CurrencyId = Utils.getPreferenceData(this, "CurrencyId");
        }

        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));
        llOrder = (LinearLayout) findViewById(R.id.llOrder);
        txtsubtotal = (TextView) findViewById(R.id.txtsubtotval);
        txtshipping = (TextView) findViewById(R.id.txtshippingval);
        txttax = (TextView) findViewById(R.id.txttaxval);
        txttotal = (TextView) findViewById(R.id.txttotalval);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setTypeface(Utils.getRegularTypeface(this));

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(OrderConfirmation.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Must come after CurrencyId is set above, since the map copies its value now; later
        // changes to CurrencyId would not reach these calls.
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", Utils.getPreferenceData(this, "CustId"));
        params.put("languageId", "1");
        params.put("currencyId", CurrencyId);

        // Offline, nothing is requested and btnConfirm never gets a listener, so pressing it does
        // nothing.
        if (NetworkConnection.isConnectingtoInternet(this)) {
            showProgressDialog("Loading Please Wait");
            SelectPayment();
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds its own map instead of using params, adding the chosen method under the key
     * paymentmethod; languageId is not sent here.
     */
    public void SelectPayment() {
        HashMap<String, String> payment = new HashMap<>();
        payment.put("Content-Type", "application/json; charset=utf-8");
        payment.put("apiSecretKey", ConstantData.apiKey);
        payment.put("storeId", "1");
        payment.put("customerId", Utils.getPreferenceData(this, "CustId"));
        payment.put("currencyId", CurrencyId);
        payment.put("paymentmethod", paymentMethod);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.SelectPaymentMethod, new JSONObject(payment),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("SelectPaymentMethodResult");
                            if (jsonObject.getBoolean("Success")) {
                                // The two follow-up requests are queued together and may answer in
                                // either order; they fill separate views, so the order does not
                                // matter.
                                getOrderSummary();
                                getOrderTotal();
                                // The order can only be confirmed once its payment method is set.
                                btnConfirm.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showProgressDialog("Please Wait !");
                                        ConfirmOrder();
                                    }
                                });
                            } else {
                                hideProgressDialog();
                                Toast.makeText(OrderConfirmation.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            hideProgressDialog();
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed send is re-sent while the shared counter allows. The dialog is closed
                // only when the counter is spent, and every failure is logged.
                if (retries++ < 3)
                    SelectPayment();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        // Whichever call runs first makes the queue and the rest reuse it; onDestroy stops it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    public void getOrderSummary() {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.OrderSummary, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Clears earlier rows first, so a repeated response does not list the
                            // items twice.
                            llOrder.removeAllViews();
                            JSONArray items = response.getJSONObject("OrderSummaryResult").getJSONArray("Items");
                            LayoutInflater layoutInflater = LayoutInflater.from(OrderConfirmation.this);
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject generaljson = items.getJSONObject(i);
                                // Inflating against llOrder without attaching gives the row
                                // llOrder's layout params; addView attaches it afterwards.
                                View view = layoutInflater.inflate(R.layout.order_confirmation_items, llOrder, false);
                                TextView txtname = (TextView) view.findViewById(R.id.txttitle);
                                TextView txtqty = (TextView) view.findViewById(R.id.txtqtyval);
                                TextView txtprice = (TextView) view.findViewById(R.id.txtpriceval);
                                txtname.setText(generaljson.getString("ProductName"));
                                txtqty.setText(generaljson.getString("Quantity"));
                                txtprice.setText(price(generaljson.getString("SubTotal")));
                                llOrder.addView(view);
                            }
                            // This response, not the totals one, closes the dialog opened in
                            // onCreate.
                            hideProgressDialog();
                        } catch (Exception e) {
                            // A missing key, or an amount with no '.' (price() throws then), ends
                            // the loop here; rows already added stay on screen.
                            hideProgressDialog();
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (retries++ < 3)
                    getOrderSummary();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    public void getOrderTotal() {
        // Copies params so isEditable is not added to the shared map that getOrderSummary and
        // ConfirmOrder also post.
        HashMap<String, String> order = new HashMap<>(params);
        order.put("isEditable", "false");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.OrderTotal, new JSONObject(order),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("OrderTotalResult");
                            txtsubtotal.setText(price(jsonObject.getString("SubTotal")));
                            txtshipping.setText(price(jsonObject.getString("Shipping")));
                            txttax.setText(price(jsonObject.getString("Tax")));
                            txttotal.setText(price(jsonObject.getString("OrderTotal")));
                        } catch (Exception e) {
                            // Parse failures are only logged; any total not yet set keeps its
                            // layout text.
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the shared retry budget but never closes the dialog; that is left to the
                // summary call.
                if (retries++ < 3)
                    getOrderTotal();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    public void ConfirmOrder() {
        // Posts the shared params; the server decides success, and its Message is shown either
        // way.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ConfirmOrder, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("ConfirmOrderResult");
                            hideProgressDialog();
                            Toast.makeText(OrderConfirmation.this, jsonObject.getString("Message"), Toast.LENGTH_LONG).show();
                            // Only on success does it open OrderList and close this screen. On
                            // failure the screen stays and CONFIRM ORDER can be pressed again.
                            if (jsonObject.getBoolean("Success")) {
                                Intent orders = new Intent(OrderConfirmation.this, OrderList.class);
                                startActivity(orders);
                                overridePendingTransition(0, 0);
                                finish();
                            }
                        } catch (Exception e) {
                            hideProgressDialog();
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Not re-sent: a second ConfirmOrder could place the order twice.
                hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows a money string such as "₹1,299.00" as the Symbol preference and the whole part, as
     * Cart shows its totals.
     */
    private String price(String value) {
        // Drops the first character, taken to be the server's one-character symbol, and cuts at
        // the first '.'. For example "$12.50" gives "12.50", then "12", shown as Symbol + "12". A
        // value with no '.' makes indexOf return -1 and substring throw, which the calling
        // listener catches.
        String amount = value.substring(1);
        return Symbol + amount.substring(0, amount.indexOf("."));
    }

    /**
     * Dismisses any dialog still open before showing the new one, so earlier dialogs are not left
     * on screen and the field points at the visible one.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, msg);
    }

    /**
     * The field is kept after dismissing, so a later call only dismisses the same dialog again.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the shared queue keeps requests still waiting in it from being sent after the
        // screen is gone.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
