/*
 * Lists the signed-in customer's saved addresses. onCreate wires the bottom navigation, the header
 * buttons and the add-address button, then calls getData. getData checks connectivity, shows a
 * blocking progress dialog and starts getShippingInfo, which posts the customer id to the
 * billing-address service through a Volley queue. On success the callback rebuilds addarrlist and
 * binds a new ShippingAdapter, or shows the empty panel; on error it re-posts until the shared
 * retries counter passes three. Each path that ends the load hides the dialog, and onDestroy stops
 * the queue.
 */
package jaltaren.com.shopping.indian.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.ShippingAdapter;
import jaltaren.com.shopping.indian.checkout.ShippingAddress;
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

public class Shipping extends Activity {

    ImageView imgBack, imgHome,imageView4;
    TextView txttitle,txttop,txtNoData;
    Button btnSelect, btnAddNew, btnContinue;
    ProgressDialog dialog;
    /**
     * Failure count shared by every getShippingInfo call on this instance; it is never reset, so
     * the three-retry budget covers the whole life of the screen.
     */
    int retries;
    RequestQueue requestQueue;
    ListView listAddress;
    LinearLayout llhome,llNoData,llAddress,lluser, lloffer,llmore;
    TextView txt1,txt2,txt3,txt4,txt5,txt6;
 RelativeLayout rladdress,llcart;
    ShippingAdapter shippingAdapter;
    HashMap<String, String> params = new HashMap<String, String>();
    /**
     * Request body for getShippingInfo; each call overwrites the same keys, so a retry sends
     * identical content.
     */
    HashMap<String, String> address = new HashMap<String, String>();
    /**
     * Backing list handed to ShippingAdapter; cleared at the start of each response so repeated
     * loads don't stack duplicate rows.
     */
    List<AddressProperties> addarrlist = new ArrayList<AddressProperties>();
    String CurrencyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipping_address);
        // The cart badge is only touched for a signed-in customer (non-empty CustId); otherwise it
        // keeps the visibility set in the layout.
        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        if (!(Utils.getPreferenceData(this, "CustId").equals(""))) {
            if (!(Utils.getPreferenceData(this, "CartCount").equals("(0)"))) {
                badge_noti.setVisibility(View.VISIBLE);
                // CartCount is stored with parentheses: for "(3)" both replaceAll calls strip them
                // and the badge shows 3, while "(0)" takes the else branch and hides the badge.
                badge_noti.setText(Utils.getPreferenceData(this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
                Log.e("TAG", "Badge");
            } else {
                badge_noti.setVisibility(View.GONE);
            }
        }
        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(Shipping.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        lluser = (LinearLayout)findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent accountIntent = new Intent(Shipping.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);

            }
        });

        lloffer = (LinearLayout)findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent offersIntent = new Intent(Shipping.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);

            }
        });

        llcart = (RelativeLayout)findViewById(R.id.llcart);
        imageView4 = (ImageView)findViewById(R.id.imageView4);
        imageView4.setImageResource(R.drawable.cart_green);
        llmore = (LinearLayout)findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent moreIntent = new Intent(Shipping.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);

            }
        });

        listAddress = (ListView) findViewById(R.id.listAddress);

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
            public void onClick(View v) {
                finish();
            }
        });
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(Shipping.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        btnAddNew = (Button) findViewById(R.id.btnAddNew);
        btnAddNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent add = new Intent(Shipping.this, ShippingAddress.class);
                startActivity(add);
                overridePendingTransition(0, 0);
            }
        });

        // Runs last so every view the response callback touches, such as llNoData and listAddress,
        // is already bound.
        getData();

    }

    public void getData() {
        // When offline only a toast appears: no dialog opens, no request is queued and this screen
        // does not try again by itself.
        if (NetworkConnection.isConnectingtoInternet(Shipping.this)) {
            showProgressDialog("Loading Please Wait");
            getShippingInfo(0);
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts storeId and the stored CustId to WebServices.GetBillingAddress and fills the list from
     * the reply's GetBillingAddressResult.ExistingAddresses array.
     */
    public void getShippingInfo(final Integer pos) {

        // Content-Type and apiSecretKey travel inside the JSON body with the other fields, not as
        // HTTP headers, because the map is only used to build the JSONObject below.
        address.put("Content-Type", "application/json; charset=utf-8");
        address.put("apiSecretKey", ConstantData.apiKey);
        address.put("storeId", "1");
        address.put("customerId", Utils.getPreferenceData(this, "CustId"));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetBillingAddress,
                new JSONObject(address), new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    addarrlist.clear();
                    JSONObject jsonObject = response.getJSONObject("GetBillingAddressResult");
                    JSONArray items = jsonObject.getJSONArray("ExistingAddresses");
                    // An empty array swaps the list for the no-data panel; a missing object or
                    // array throws into the catch, which hides the dialog and leaves visibility as
                    // it was.
                    if (items.length() > 0) {
                        llNoData.setVisibility(View.GONE);
                        listAddress.setVisibility(View.VISIBLE);
                        String Id = "",add1 = "", FirstName = "",
                                LastName = "", add2 = "", city = "", Zipcode = "";
                        // Every entry must carry each key read below; getString throws on a
                        // missing one, abandoning the whole response rather than skipping that
                        // address.
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject generaljson = items.getJSONObject(i);
                            Id = generaljson.getString("Id");
                            add1 = generaljson.getString("Address1");
                            add2 = generaljson.getString("Address2");
                            city = generaljson.getString("City");
                            FirstName = generaljson.getString("FirstName");
                            LastName = generaljson.getString("LastName");
                            Zipcode = generaljson.getString("ZipPostalCode");
                            String countryName = generaljson.getString("CountryName");
                            String stateName = generaljson.getString("StateProvinceName");
                            AddressProperties ap = new AddressProperties(Id, add1, FirstName, LastName, stateName, city, Zipcode, countryName);
                            addarrlist.add(ap);
                        }
                        // A new adapter is built on every successful load instead of notifying the
                        // old one.
                        shippingAdapter = new ShippingAdapter(Shipping.this, addarrlist);
                        listAddress.setAdapter(shippingAdapter);
                    } else {
                        llNoData.setVisibility(View.VISIBLE);
                        listAddress.setVisibility(View.GONE);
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
                // Post-increment makes the check see 0, 1 and 2 before retrying, so the request is
                // posted four times in total; on the fourth failure retries becomes 4 and only the
                // dialog is hidden. The error is logged on every failure.
                if (retries++ < 3)
                    getShippingInfo(pos);
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        // Built once and reused, so retries go through the same queue.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Dismisses any dialog still showing before opening a new one, so dialog always refers to the
     * latest.
     */
    public void showProgressDialog(String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(Shipping.this, null, message);
    }

    /**
     * The reference is kept; dismissing a dialog that is already gone has no effect, so repeated
     * calls do nothing further.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only when no request was made, for example when getData found no connection;
        // otherwise the dispatchers are stopped as the screen goes away.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
