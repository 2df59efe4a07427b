/*
 * Shows the signed-in customer's orders. onCreate wires the navigation and header buttons,
 * refreshes the cart badge when a customer id is stored, and calls getData, which checks
 * connectivity, shows a progress dialog and sends the order request. getOrderList posts the
 * customer id as a JSON body through a Volley queue whose HTTPS connections trust a certificate
 * bundled as a raw resource. It parses GetOrderResult into OrderProperties for an OrderAdapter,
 * and a tap on a row opens OrderDetail_1 with that order's fields. The requestQueue and retries
 * fields are shared by every re-send, and onDestroy stops that queue.
 */
package jaltaren.com.shopping.indian.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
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
import org.json.JSONObject;

public class OrderList extends Activity {

    TextView txttitle, txtNoData,badge_noti,badge_noti1;
    ListView order_list;
    LinearLayout llnoData;
    ImageView imgBack, imgHome,imageView2;
    /**
     * Request body for getOrderList; a re-send puts the same keys again, so the values are
     * overwritten rather than duplicated.
     */
    HashMap<String, String> order = new HashMap<>();
    OrderAdapter orderAdapter;
    List<OrderProperties> orderarrlist = new ArrayList<>();
    ProgressDialog dialog;
    /**
     * Counts failed order requests; nothing in this class resets it, so at most three re-sends
     * happen over the activity's life.
     */
    int retries;
    /**
     * Created on the first getOrderList with the custom TLS stack, reused by re-sends, and stopped
     * in onDestroy.
     */
    RequestQueue requestQueue;
    String CurrencyId ="";
    LinearLayout lloffer, llhome, llmore,lluser;
    HashMap<String, String> cartcount = new HashMap<>();
    RelativeLayout llcart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_list);

        badge_noti = (TextView) findViewById(R.id.badge_1);
        badge_noti1 = (TextView) findViewById(R.id.badge_2);

        // Badge logic runs only when a customer id is saved. The saved count has the form "(n)",
        // so "(0)" means an empty cart and no count request is sent.
        if (!Utils.getPreferenceData(OrderList.this,"CustId").equals(""))
        {
            if (!Utils.getPreferenceData(OrderList.this,"CartCount").equals("(0)"))
            {
                getCartCount();
            }else
            {
                badge_noti.setVisibility(View.GONE);
            }
        }

        // Home finishes this activity, while Offers, Cart and More are opened on top of it; every
        // transition uses no animation.
        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(OrderList.this, HomePage.class);
                startActivity(homeIntent);
                OrderList.this.overridePendingTransition(0,0);
                finish();
            }
        });

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setImageResource(R.drawable.user_green);
        lluser = (LinearLayout) findViewById(R.id.lluser);
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent = new Intent(OrderList.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0,0);
            }
        });

        llcart = (RelativeLayout) findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cartIntent = new Intent(OrderList.this, Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0,0);
            }
        });

        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(OrderList.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0,0);
            }
        });


        // Uses the saved currency id, or a fixed default when none is saved.
        if (!Utils.getPreferenceData(OrderList.this,"CurrencyId").equals(""))
        {
            CurrencyId = Utils.getPreferenceData(OrderList.this,"CurrencyId");
        }else
        {
            CurrencyId = "12";
        }

        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));

        txtNoData = (TextView) findViewById(R.id.txtNoData);
        txtNoData.setTypeface(Utils.getRegularTypeface(this));

        order_list = (ListView) findViewById(R.id.order_list);
        llnoData = (LinearLayout) findViewById(R.id.llNoData);

        // The order_list and llnoData lookups must come before this call, because the response
        // listener uses both views.
        getData();


        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(OrderList.this,HomePage.class);
                startActivity(home);
                OrderList.this.overridePendingTransition(0,0);
                OrderList.this.finish();
            }
        });

        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(OrderList.this,HomePage.class);
                startActivity(home);
                OrderList.this.overridePendingTransition(0,0);
                OrderList.this.finish();
            }
        });

    }

    public void getData()
    {
        // When offline only a toast is shown: no dialog appears, no request is sent and the list
        // stays without an adapter.
        if (NetworkConnection.isConnectingtoInternet(this)) {
            showProgressDialog("Loading Please Wait");
            getOrderList();

        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }


    private void getCartCount() {
        // The map is turned into the JSON request body, so these entries, Content-Type included,
        // are sent as body fields and not as HTTP headers.
        cartcount.put("Content-Type", "application/json; charset=utf-8");
        cartcount.put("apiSecretKey", ConstantData.apiKey);
        cartcount.put("storeId", "1");
        cartcount.put("customerId",Utils.getPreferenceData(OrderList.this,"CustId"));

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,WebServices.CartCount, new JSONObject(cartcount), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {
                    String count = response.getString("CartCountResult");
                    Utils.savePreferenceData(OrderList.this,"CartCount",count);
                    // Rechecks the stored values after saving. Any non-empty count hides the first
                    // badge and shows the second; a "(0)" result hides the second.
                    if (!Utils.getPreferenceData(OrderList.this,"CustId").equals(""))
                    {
                        if (!Utils.getPreferenceData(OrderList.this,"CartCount").equals("(0)"))
                        {
                            badge_noti.setVisibility(View.GONE);
                            badge_noti1.setVisibility(View.VISIBLE);

                            String Count = Utils.getPreferenceData(OrderList.this,"CartCount").replaceAll("\\(", "");
                            badge_noti1.setText(Count.replaceAll("\\)", ""));
                            Log.e("TAG","Badge");
                        }
                        else
                        {
                            badge_noti1.setVisibility(View.GONE);
                        }
                    }

                }
                catch(Exception e)
                {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                Log.e("TAG", error.toString());
            }
        });
        // A local queue on the default stack, separate from the requestQueue field, so onDestroy
        // does not stop it.
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);


    }

    /**
     * Also called again from its own error listener, so each retry builds a fresh request from the
     * shared order map.
     */
    public void getOrderList() {

        order.put("Content-Type", "application/json; charset=utf-8");
        order.put("apiSecretKey", ConstantData.apiKey);
        order.put("storeId", "1");
        order.put("customerId", Utils.getPreferenceData(this,"CustId"));
        order.put("language", "1");

        // The cast to HttpsURLConnection requires the GetOrder address to use HTTPS. If building
        // the socket factory fails, the exception is printed and the connection keeps its default
        // TLS settings.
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

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,WebServices.GetOrder, new JSONObject(order), new Response.Listener<JSONObject>()
        {
            @Override
            public void onResponse(JSONObject response)
            {
                try
                {

                    JSONArray jsonArray = response.getJSONArray("GetOrderResult");

                    // An empty array shows the no-data panel instead of the list, but an adapter
                    // is still set on the empty list below.
                    if (jsonArray.length()>0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                            JSONObject orderJson = jsonArray.getJSONObject(i);

                            // getString throws when a key is missing. That ends the whole parse at
                            // the catch below, which hides the dialog and leaves the list without
                            // an adapter.
                            OrderProperties op = new OrderProperties(orderJson.getString("OrderId"),
                                    orderJson.getString("OrderStatus"),
                                    orderJson.getString("OrderDate"),
                                    orderJson.getString("OrderTotal"));
                            orderarrlist.add(op);

                        }
                    }else
                    {
                        llnoData.setVisibility(View.VISIBLE);
                        order_list.setVisibility(View.GONE);
                    }
                    orderAdapter = new OrderAdapter(OrderList.this, orderarrlist);
                    order_list.setAdapter(orderAdapter);

                    // The position indexes orderarrlist directly, because the adapter wraps that
                    // same list.
                    order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            Intent detail = new Intent(OrderList.this, OrderDetail_1.class);
                            detail.putExtra("OId", orderarrlist.get(i).getOrderId());
                            detail.putExtra("OStatus", orderarrlist.get(i).getStatus());
                            detail.putExtra("ODate", orderarrlist.get(i).getDate());
                            detail.putExtra("OTotal", orderarrlist.get(i).getTotal());
                            Log.e("TAG","OTotal = "+orderarrlist.get(i).getTotal() );
                            OrderList.this.overridePendingTransition(0,0);
                            startActivity(detail);

                        }
                    });

                    hideProgressDialog();
                }
                catch(Exception e)
                {
                    hideProgressDialog();
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // The check reads retries before incrementing it: failures with retries at 0, 1
                // and 2 re-send, and the failure at 3 hides the dialog, so there are at most four
                // attempts in all.
                if (retries++ < 3)
                    getOrderList();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());

            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this,hurlStack);
        requestQueue.add(jsonObjectRequest);

    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(OrderList.this, HomePage.class);
        startActivity(intent);
        overridePendingTransition(0,0);
        finish();
    }

    public void showProgressDialog(String msg) {
        // Dismisses any earlier dialog so that only one is showing at a time.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(OrderList.this, null, msg);
    }

    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();

        }
    }

    /**
     * Each check is passed to the platform's default hostname verifier, so hostname matching is
     * the same as for a plain HTTPS connection.
     */
    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }

    public TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        // Assumes the first manager from the factory is an X509TrustManager; the cast throws
        // otherwise.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                        // Reports the issuers of the wrapped manager, which was built from the
                        // bundled certificate.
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

                    // Server chain must be valid and anchored in the bundled CA
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        // The leaf's checkValidity throws on an expired or not-yet-valid
                        // certificate before the chain is checked. Any failure is logged and
                        // rethrown, so the handshake fails.
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            }
                            originalTrustManager.checkServerTrusted(certs, authType);
                        } catch (CertificateException e) {
                            Log.w("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }
                }
        };
    }

    /**
     * Parses the bundled X.509 certificate, stores it as the only entry of an in-memory BKS
     * keystore, builds trust managers from that store, wraps them, and returns a TLS socket
     * factory built on them.
     */
    public SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null creates an empty keystore, which must exist before setCertificateEntry
        // can be called.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        // Create an SSLContext that uses the TrustManagerFactory
        final TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        SSLContext tlsSSLContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source leaves
        // the default in place.
        tlsSSLContext.init(null, wrappedTrustManagers, null);
        return tlsSSLContext.getSocketFactory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is still null when getOrderList never ran, for example when the device was
        // offline in onCreate.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
