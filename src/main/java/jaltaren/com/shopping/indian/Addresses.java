/*
 * Fetches the signed-in customer's saved addresses from the server and shows them as a list, or
 * shows a no-data panel when there are none. onCreate sets the cart badge and the bottom tab bar,
 * then calls getData. getData checks connectivity, raises a progress dialog and hands off to
 * getAddressList. That method posts a JSON request on a Volley queue created on first use; its
 * success callback rebuilds addarrlist and the adapter, and its error callback re-sends the
 * request until the retry count runs out. The dialog is dismissed on every path that ends a load,
 * and onDestroy stops the queue.
 */
package jaltaren.com.shopping.indian;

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

import jaltaren.com.shopping.indian.cart.AddressProperties;
import jaltaren.com.shopping.indian.cart.Cart;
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

/**
 * The customer's address book. It lists GetBillingAddress's ExistingAddresses in the server's
 * order, because UpdateAddress1 re-reads the address by that position. The add icon opens
 * AddNewAddress; edit and remove are on each row (AddressAdapter1).
 */
public class Addresses extends Activity {

    ImageView imgBack, imgAdd, imageView2;
    TextView txttitle, txtNoData;
    LinearLayout llhome, llmore, llNoData, lloffer, lluser;
    RelativeLayout llcart;
    /**
     * Request body entries; getAddressList writes the same four keys on each call, so a retry
     * overwrites them rather than adding new ones.
     */
    HashMap<String, String> address = new HashMap<>();
    ListView listAddress;
    /**
     * Rows for the list, in the server's order; cleared at the start of each successful response
     * before it is refilled.
     */
    List<AddressProperties> addarrlist = new ArrayList<>();
    AddressAdapter1 addressAdapter;
    ProgressDialog dialog;
    /**
     * Failed attempts so far, shared by every call on this instance; it starts at zero, so after
     * the first failure the request is re-sent at most three more times.
     */
    int retries;
    /**
     * Created on the first request, reused by later ones and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.addresses);

        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        // The badge is only touched for a signed-in customer; with no CustId it keeps the
        // visibility set in the layout.
        if (!Utils.getPreferenceData(this, "CustId").equals("")) {
            if (!Utils.getPreferenceData(this, "CartCount").equals("(0)")) {
                badge_noti.setVisibility(View.VISIBLE);
                // CartCount is stored with parentheses, for example "(3)", which are stripped to
                // show "3"; the exact text "(0)" hides the badge instead.
                badge_noti.setText(Utils.getPreferenceData(this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
            } else {
                badge_noti.setVisibility(View.GONE);
            }
        }

        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(Addresses.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                // Going home finishes this screen, while the other tabs leave it on the back
                // stack.
                finish();
            }
        });
        imageView2 = (ImageView) findViewById(R.id.imageView2);
        // Shows the account tab's icon in its green form.
        imageView2.setImageResource(R.drawable.user_green);
        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent accountIntent = new Intent(Addresses.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }
        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent = new Intent(Addresses.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cartIntent = new Intent(Addresses.this, Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0, 0);
            }
        });
        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(Addresses.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        listAddress = (ListView) findViewById(R.id.listAddress);
        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        txtNoData.setTypeface(Utils.getRegularTypeface(this));
        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));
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
                Intent add = new Intent(Addresses.this, AddNewAddress.class);
                startActivity(add);
                overridePendingTransition(0, 0);
            }
        });
        // getData runs only from onCreate in this class, so the list is fetched when the screen is
        // created.
        getData();
    }

    public void getData() {
        // Without a connection only a toast is shown: no dialog is raised and no request is sent,
        // so the views stay as the layout left them.
        if (NetworkConnection.isConnectingtoInternet(this)) {
            showProgressDialog("Loading Please Wait");
            getAddressList();
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts the customer id to GetBillingAddress and fills the list from
     * GetBillingAddressResult.ExistingAddresses. It is also its own retry: the error callback
     * calls it again, which re-puts the body and enqueues a fresh request.
     */
    public void getAddressList() {
        // The header name is sent as a field of the JSON body, together with the key, store id and
        // customer id.
        address.put("Content-Type", "application/json; charset=utf-8");
        address.put("apiSecretKey", ConstantData.apiKey);
        address.put("storeId", "1");
        address.put("customerId", Utils.getPreferenceData(this, "CustId"));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                WebServices.GetBillingAddress, new JSONObject(address),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            addarrlist.clear();
                            // A response without either key throws here; the catch below then
                            // closes the dialog and only logs, leaving the list and the no-data
                            // panel as they were.
                            JSONArray items = response.getJSONObject("GetBillingAddressResult").getJSONArray("ExistingAddresses");
                            if (items.length() > 0) {
                                listAddress.setVisibility(View.VISIBLE);
                                llNoData.setVisibility(View.GONE);
                                for (int i = 0; i < items.length(); i++) {
                                    JSONObject addressJson = items.getJSONObject(i);
                                    // Each field is read with getString, which throws when a key
                                    // is absent, so one incomplete entry aborts the whole response
                                    // before any adapter is set.
                                    AddressProperties ap = new AddressProperties(addressJson.getString("Id"),
                                            addressJson.getString("Address1"), addressJson.getString("FirstName"),
                                            addressJson.getString("LastName"), addressJson.getString("StateProvinceName"),
                                            addressJson.getString("City"), addressJson.getString("ZipPostalCode"),
                                            addressJson.getString("CountryName"));
                                    addarrlist.add(ap);
                                }
                                // A new adapter over the same list is set on every successful
                                // load, replacing the previous one.
                                addressAdapter = new AddressAdapter1(Addresses.this, addarrlist);
                                listAddress.setAdapter(addressAdapter);
                            } else {
                                llNoData.setVisibility(View.VISIBLE);
                                listAddress.setVisibility(View.GONE);
                            }
                            // Closes the dialog raised by getData only after the views have been
                            // updated.
                            hideProgressDialog();
                        } catch (Exception e) {
                            hideProgressDialog();
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The post-increment compares the old count: at 0, 1 and 2 the request is sent
                // again, and at 3 the dialog is closed. The dialog stays up during retries, and
                // every failure is logged.
                if (retries++ < 3)
                    getAddressList();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });

        // One queue serves the first request and all of its retries.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Dismisses any earlier dialog first, so repeated calls leave only one showing.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, msg);
    }

    /**
     * The reference is kept after dismissing; with no dialog yet this does nothing.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only once a request was made, so the null check covers a screen that
        // never loaded, for instance when opened offline.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
