/*
 * Lets the customer pick a shipping method for the address id passed in the launching intent, then
 * hands the choice to PaymentMethod. onCreate binds the navigation and header views, reads the
 * Symbol and CurrencyId preferences with defaults, shows the progress dialog and calls getData.
 * getData posts the address and customer to the select-shipping-address service over a Volley
 * queue. The queue's HurlStack gives each connection a socket factory that trusts a bundled CA
 * certificate. The reply adds one radio button per method and only then gives Continue its
 * listener; failures are re-posted up to three times through the shared retries counter.
 */
package jaltaren.com.shopping.indian.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.includes.ConstantData;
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
import java.util.HashMap;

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

public class ShippingMethod extends Activity {

    LinearLayout llShipping, lloffer, lluser,llmore,llhome;
    ImageView imgBack, imgHome,imageView4;
    RadioGroup radioGroup;
    TextView txttitle;
    Button btnCancel, btnContinue;
    HashMap<String, String> address = new HashMap<String, String>();
    RelativeLayout llcart;
    String Id = "", CurrencyId = "", Symbol = "";
    ProgressDialog dialog;
    /**
     * Counts failures across every getData call on this instance and is never reset.
     */
    int retries;
    /**
     * Created with the HurlStack from the first getData call and reused by retries.
     */
    RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipping_method);
        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        if (!(Utils.getPreferenceData(this, "CustId").equals(""))) {
            if (!(Utils.getPreferenceData(this, "CartCount").equals("(0)"))) {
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
            public void onClick(View v) {
                Intent homeIntent = new Intent(ShippingMethod.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });


        lluser = (LinearLayout)findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent accountIntent = new Intent(ShippingMethod.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);

            }
        });

        lloffer = (LinearLayout)findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent offersIntent = new Intent(ShippingMethod.this, Offers.class);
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

                Intent moreIntent = new Intent(ShippingMethod.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);

            }
        });
        Intent intent = getIntent();
        radioGroup = (RadioGroup) findViewById(R.id.radio1);
        // Must be read before getData, since it is sent as addressId; a launching intent without
        // the extra leaves Id null.
        Id = intent.getStringExtra("Id");
        // An empty preference falls back to a fixed symbol with a trailing space, which is placed
        // in front of each fee.
        if (Utils.getPreferenceData(this, "Symbol").equals("")) {
            Symbol = "\u20B9 ";
        } else {
            Symbol = Utils.getPreferenceData(this, "Symbol");
        }
        if (Utils.getPreferenceData(this, "CurrencyId").equals("")) {
            CurrencyId = "12";
        } else {
            CurrencyId = Utils.getPreferenceData(this, "CurrencyId");
        }
        llShipping = (LinearLayout) findViewById(R.id.llShipping);
        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));
        txttitle.setText("Select Shipping Method");
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setTypeface(Utils.getRegularTypeface(this));
        btnContinue.setText("Continue");
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setTypeface(Utils.getRegularTypeface(this));
        btnCancel.setVisibility(View.GONE);
        // The dialog is opened here rather than in getData, so a retry from the error callback
        // keeps the same dialog instead of opening another. getData runs before imgBack and
        // imgHome are bound, which works because Volley delivers the response on the main thread
        // only after onCreate returns.
        showProgressDialog("Loading Please Wait");
        getData();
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
                Intent home = new Intent(ShippingMethod.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });
    }


    /**
     * Builds the body with currencyId, customerId and addressId, plus Content-Type and
     * apiSecretKey as plain body fields, and posts it to WebServices.SelectShippingAddress.
     */
    public void getData() {

        address.put("Content-Type", "application/json; charset=utf-8");
        address.put("apiSecretKey", ConstantData.apiKey);
        address.put("storeId", "1");
        address.put("currencyId", CurrencyId);
        address.put("customerId", Utils.getPreferenceData(this, "CustId"));
        address.put("addressId", Id);
        // A new stack is built on every call, but it only takes effect the first time, when the
        // queue is created with it.
        HurlStack hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // Each connection gets the socket factory from getSSLSocketFactory and a verifier
                // that defers to the platform default.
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.SelectShippingAddress,
                new JSONObject(address), new Response.Listener<JSONObject>() {

            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject jsonObject = response.getJSONObject("SelectShippingAddressResult");
                    Log.e("TAG1", "jsonData = " + jsonObject.toString());
                    JSONArray jsonArray = jsonObject.getJSONArray("ShippingMethods");
                    View v; String fee="",name="",systemName="";
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject generaljson = jsonArray.getJSONObject(i);
                        // Each method also inflates a row into llShipping with its image hidden;
                        // the control the user selects is the RadioButton added to radioGroup.
                        v = View.inflate(ShippingMethod.this, R.layout.shipping_method_list, null);
                        final ImageView imageView = (ImageView) v.findViewById(R.id.imgship);
                        imageView.setVisibility(View.GONE);

                        RadioButton rdbtn = new RadioButton(ShippingMethod.this);
                        rdbtn.setTypeface(Utils.getRegularTypeface(ShippingMethod.this));
                        // Ids run from 1 to n, so each is unique inside the group and findViewById
                        // on the group can resolve the checked one. Each button is added already
                        // checked, and RadioGroup unchecks the previous one when a checked button
                        // arrives, so the last method ends up preselected: with three methods the
                        // ids are 1, 2 and 3, and id 3 is checked.
                        rdbtn.setId(i + 1);
                        rdbtn.setChecked(true);
                        boolean isTablet = getResources().getBoolean(R.bool.isTablet);
                        if (isTablet) {
                            rdbtn.setTextSize(30);
                        }
                        String desc = generaljson.getString("Description");
                         // The first character of Fee is dropped and Symbol is shown in its place:
                         // Fee "X5.00" with Symbol "S " gives Name(S 5.00) followed by the
                         // description on a new line. An empty Fee throws, and the catch below
                         // logs it and hides the dialog.
                         fee = generaljson.getString("Fee").substring(1);
                         name = generaljson.getString("Name");
                         systemName = generaljson.getString("ShippingRateComputationMethodSystemName");
                        // The tag holds ShippingRateComputationMethodSystemName, which the
                        // Continue listener forwards as shippingOption.
                        rdbtn.setTag(systemName);
                        rdbtn.setText(name + "(" + Symbol + fee
                                + ")\n" + desc);
                        radioGroup.addView(rdbtn);
                        llShipping.addView(v);
                    }
                    // Continue only gets a listener after the whole array is parsed, so taps
                    // before that, or after a failed load, do nothing. If no button is checked,
                    // getCheckedRadioButtonId returns -1, findViewById returns null and an empty
                    // shippingOption is sent.
                    btnContinue.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent payment = new Intent(ShippingMethod.this, PaymentMethod.class);
                            View checked = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                            payment.putExtra("shippingOption", checked == null ? "" : (String) checked.getTag());
                            startActivity(payment);
                            overridePendingTransition(0, 0);
                        }
                    });
                    hideProgressDialog();
                } catch (Exception e) {
                    hideProgressDialog();
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Posts while retries is 0, 1 or 2 are re-sent, giving four posts in total before
                // the dialog is hidden; the dialog stays up between attempts.
                if (retries++ < 3)
                    getData();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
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
        dialog = ProgressDialog.show(ShippingMethod.this, null, message);
    }

    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Hands each check to the platform default verifier, so host names are matched the same way as
     * on an ordinary HTTPS connection.
     */
    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                return defaultHostnameVerifier.verify(s, sslSession);
            }
        };
    }

    /**
     * Wraps only the first manager the factory returns, which must be an X509TrustManager or the
     * cast throws; accepted issuers come straight from it.
     */
    public TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public java.security.cert.X509Certificate[] getAcceptedIssuers() {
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

                    // Server chains must be anchored in the bundled CA
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    //Get SSLSocketFactory
    public SSLSocketFactory getSSLSocketFactory()
            throws CertificateException, KeyStoreException, IOException,
            NoSuchAlgorithmException, KeyManagementException {
        //Load CA certificates
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The raw resource is parsed as one X.509 certificate, and the stream is closed before the
        // store is built.
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        //Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null creates an empty in-memory store, so the bundled certificate is the
        // only trust anchor the factory sees.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        //Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        //Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null SecureRandom makes
        // the context use its default source.
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null only when the queue was never built; otherwise the dispatchers are stopped as the
        // screen goes away.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
