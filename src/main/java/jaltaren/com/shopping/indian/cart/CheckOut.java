/*
 * Shows the signed-in customer's saved billing addresses and lets them add one or jump to the
 * other tabs. onCreate wires the bottom bar, cart badge and header views, then calls getData,
 * which checks connectivity, shows a progress dialog and calls getBillingInfo. That method posts
 * the customer id to the billing-address service through one shared Volley queue. The success
 * listener rebuilds addarrlist and the BillingAdapter, while the error listener re-sends the same
 * request until the retries counter passes its limit. The progress dialog is shared state, and
 * each request chain ends by hiding it.
 */
package jaltaren.com.shopping.indian.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import jaltaren.com.shopping.indian.BillingAdapter;
import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.checkout.BillingAddress;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.jaltaren.GuestActivity;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.wishlist.Offers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckOut extends Activity {

    ImageView imgBack, imgAdd, imageView4;
    TextView txttitle, txttop, txt1, txt2, txt3, txt4, txt5, txt6, txtNoData;
    LinearLayout llhome, llmore, llNoData, lloffer, lluser;
    RelativeLayout llcart;
    HashMap<String, String> params = new HashMap<>();
    /**
     * Reused by every call, so retries overwrite the same four keys rather than adding new ones,
     * and the whole map becomes the JSON request body.
     */
    HashMap<String, String> address = new HashMap<>();
    ListView listAddress;
    List<AddressProperties> addarrlist = new ArrayList<>();
    BillingAdapter billingAdapter;
    ProgressDialog dialog;
    /**
     * Counts failed attempts for this activity instance, and is read and incremented by the error
     * listener in getBillingInfo.
     */
    int retries;
    RequestQueue requestQueue;
    String CurrencyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.billing_address);

        TextView badge_noti = (TextView) findViewById(R.id.badge_1);

        // The badge is only touched when a customer id is stored; otherwise it keeps the
        // visibility set by the layout.
        if (!Utils.getPreferenceData(this, "CustId").equals("")) {


            // CartCount is stored wrapped in parentheses, so "(0)" means empty, and a value such
            // as "(3)" is shown as 3 after both brackets are stripped.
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
            @Override
            public void onClick(View view) {
                // Each tab click starts its screen on top of this one without finishing it, and
                // (0, 0) turns off the transition animation.
                Intent homeIntent = new Intent(CheckOut.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
            }
        });
        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent accountIntent = new Intent(CheckOut.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }
        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent = new Intent(CheckOut.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        // Marks the cart tab as the current one.
        imageView4.setImageResource(R.drawable.cart_green);
        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(CheckOut.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        listAddress = (ListView) findViewById(R.id.listAddress);

        // An empty preference falls back to "12"; otherwise the stored id is used as is.
        if (Utils.getPreferenceData(this, "CurrencyId").equals("")) {
            CurrencyId = "12";
        } else {
            CurrencyId = Utils.getPreferenceData(this, "CurrencyId");
        }

        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        txtNoData.setTypeface(Utils.getRegularTypeface(this));
        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));
        txttop = (TextView) findViewById(R.id.txttop);
        txttop.setTypeface(Utils.getRegularTypeface(this));
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        imgAdd = (ImageView) findViewById(R.id.imgAdd);
        imgAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The address list here is loaded only from onCreate, so a newly added address
                // appears only once this screen is created again.
                Intent home = new Intent(CheckOut.this, BillingAddress.class);
                startActivity(home);
                overridePendingTransition(0, 0);
            }
        });
        getData();
    }

    public void getData() {
        // Without a connection, no dialog is shown and nothing is requested, and the list views
        // keep their layout visibility.
        if (NetworkConnection.isConnectingtoInternet(this)) {
            showProgressDialog("Loading Please Wait");
            getBillingInfo(0);
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The request itself never reads pos; it is passed back unchanged when the error listener
     * re-sends.
     */
    public void getBillingInfo(final Integer pos) {
        // All four entries, Content-Type included, are sent as fields of the JSON body built from
        // this map, not as HTTP headers.
        address.put("Content-Type", "application/json; charset=utf-8");
        address.put("apiSecretKey", ConstantData.apiKey);
        address.put("storeId", "1");
        address.put("customerId", Utils.getPreferenceData(this, "CustId"));

        JsonObjectRequest jsonObjectRequest;
        jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                WebServices.GetBillingAddress, new JSONObject(address),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // Cleared first, so a repeated response replaces the rows instead of
                            // appending to them.
                            addarrlist.clear();
                            // A missing GetBillingAddressResult or ExistingAddresses key throws,
                            // and control passes to the catch block below.
                            JSONArray items = response.getJSONObject("GetBillingAddressResult").getJSONArray("ExistingAddresses");
                            if (items.length() > 0) {
                                listAddress.setVisibility(View.VISIBLE);
                                llNoData.setVisibility(View.GONE);
                                for (int i = 0; i < items.length(); i++) {

                                    JSONObject generaljson = items.getJSONObject(i);
                                    String Id = generaljson.getString("Id");
                                    String add1 = generaljson.getString("Address1");
                                    // Address2 is read and then dropped, but getString still
                                    // throws if the key is absent, so one record without it aborts
                                    // the whole parse.
                                    generaljson.getString("Address2");

                                    String city = generaljson.getString("City");

                                    String FirstName = generaljson.getString("FirstName");
                                    String LastName = generaljson.getString("LastName");
                                    String Zipcode = generaljson.getString("ZipPostalCode");
                                    String countryName = generaljson.getString("CountryName");
                                    String stateName = generaljson.getString("StateProvinceName");

                                    AddressProperties ap = new AddressProperties(Id, add1, FirstName, LastName, stateName,
                                            city, Zipcode, countryName);
                                    addarrlist.add(ap);
                                }

                                // A new adapter is built for each successful response over the
                                // freshly filled list.
                                billingAdapter = new BillingAdapter(CheckOut.this, addarrlist);
                                listAddress.setAdapter(billingAdapter);

                            } else {
                                llNoData.setVisibility(View.VISIBLE);
                                listAddress.setVisibility(View.GONE);
                            }
                            // The dialog is hidden on both parse outcomes. On network errors the
                            // error path re-sends the request and hides it once the retries run out.
                            hideProgressDialog();

                        } catch (Exception e) {
                            // Parse failures also end the loading state, and they are only logged,
                            // so no message reaches the user.
                            hideProgressDialog();
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            // With retries starting at 0, the first three failures see 0, 1 and 2 and re-send; the
            // fourth sees 3 and hides the dialog, so the first load makes at most four attempts.
            @Override
            public void onErrorResponse(VolleyError error) {
                // retries the same request on a failure, up to three times
                if (retries++ < 3)
                    getBillingInfo(pos);
                else
                    hideProgressDialog();
                // Logged on every failure, whether or not it is retried.
                Log.e("TAG", error.toString());
            }
        });

        // One RequestQueue serves every call on this screen, retries included.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        // Volley delivers both listeners on the main thread, which lets them change views
        // directly.
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Dismisses any dialog still open before showing a new one, so repeated calls do not stack
     * dialogs.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, msg);
    }

    /**
     * The field keeps pointing at the dismissed dialog, so later calls dismiss that same dialog
     * again.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only after the first request, hence the null check; stopping it halts
        // its dispatch threads when the screen goes away.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
