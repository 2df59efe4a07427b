/*
 * Shows the payment-method step of checkout. On creation it reads the cart badge, currency and
 * shipping option from preferences and the launching intent, then posts them to the
 * shipping-method web service over TLS whose trust is rooted in a certificate bundled as a raw
 * resource. Each payment method in the reply becomes a radio button whose view id is its index
 * into list, and the group's listener copies the chosen entry's system name and id into method and
 * methodId. PLACE ORDER hands those two values to OrderConfirmation, while failed requests are
 * re-sent by getData up to three times behind a progress dialog.
 */
package jaltaren.com.shopping.indian.cart;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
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
import jaltaren.com.shopping.indian.PaymentProperties;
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

public class PaymentMethod extends Activity {

    RadioGroup radioGroup;
    LinearLayout llShipping;
    TextView txttitle;
    ProgressDialog dialog;
    /**
     * Counts failed attempts across getData calls; it is never reset, so the retry limit covers
     * the whole life of the activity.
     */
    int retries;
    RequestQueue requestQueue;
    Button btnContinue, btnCancel;
    /**
     * Request body fields; getData puts the same keys on every call, so a retry overwrites rather
     * than duplicates them.
     */
    HashMap<String, String> address = new HashMap<>();
    String Id = "";
    RelativeLayout llcart;
    LinearLayout llhome, lloffer, llmore, lluser;
    String CurrencyId = "", Symbol = "";
    ImageView imgHome, imgBack, imageView4;
    /**
     * Parsed payment methods in reply order, so a radio button's id is also its position here.
     */
    List<PaymentProperties> list = new ArrayList<>();
    /**
     * Running counter stored as each method's id; it starts at 0 and rises by one per parsed
     * method.
     */
    int pos = 0;
    /**
     * Filled only by the radio group's checked-change listener and passed on to OrderConfirmation.
     */
    String method = "", methodId = "";
    String shippingOption="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shipping_method);
        // If the extra is absent this is null, and the later string concatenation turns it into
        // the text null.
        shippingOption=getIntent().getStringExtra("shippingOption");
        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        // The badge is only touched for a signed-in customer; otherwise it keeps the layout's own
        // visibility.
        if (!Utils.getPreferenceData(this, "CustId").equals("")) {
            if (!Utils.getPreferenceData(this, "CartCount").equals("(0)")) {
                badge_noti.setVisibility(View.VISIBLE);
                // CartCount is stored wrapped in parentheses, so a stored "(3)" shows as 3 once
                // both brackets are stripped.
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
                Intent homeIntent = new Intent(PaymentMethod.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                finish();
            }


        });
        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent accountIntent = new Intent(PaymentMethod.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }


        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent = new Intent(PaymentMethod.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }


        });

        llcart = (RelativeLayout) findViewById(R.id.llcart);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        // Highlights the cart tab in the bottom bar, since this screen is part of the cart flow.
        imageView4.setImageResource(R.drawable.cart_green);

        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(PaymentMethod.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }


        });
        radioGroup = (RadioGroup) findViewById(R.id.radio1);
        // Without a stored symbol, prices fall back to the rupee sign followed by a space.
        if (Utils.getPreferenceData(PaymentMethod.this, "Symbol").equals("")) {
            Symbol = "₹ ";
        } else {
            Symbol = Utils.getPreferenceData(PaymentMethod.this, "Symbol");

        }
        // Without a stored currency id the request falls back to the fixed id 12.
        if (Utils.getPreferenceData(PaymentMethod.this, "CurrencyId").equals("")) {
            CurrencyId = "12";
        } else {
            CurrencyId = Utils.getPreferenceData(PaymentMethod.this, "CurrencyId");
        }
        llShipping = (LinearLayout) findViewById(R.id.llShipping);
        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));
        txttitle.setText("Select Payment Method");
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setTypeface(Utils.getRegularTypeface(this));
        btnContinue.setText("PLACE ORDER");
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setTypeface(Utils.getRegularTypeface(this));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cart = new Intent(PaymentMethod.this, Cart.class);
                startActivity(cart);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // The dialog goes up before the request and is hidden on success, on a parse error, or
        // once retries run out.
        showProgressDialog("Loading Please Wait");
        getData();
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
                Intent home = new Intent(PaymentMethod.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();

            }
        });
    }

    public void getData() {
        // Every entry, including Content-Type and the API key, becomes a field of the JSON body,
        // because the map is turned into the request's JSONObject rather than into HTTP headers.
        address.put("Content-Type", "application/json; charset=utf-8");
        address.put("apiSecretKey", ConstantData.apiKey);
        address.put("storeId", "1");
        address.put("currencyId", CurrencyId);
        address.put("customerId", Utils.getPreferenceData(PaymentMethod.this, "CustId"));
        // The server receives the chosen option with the fixed prefix Free Shipping___ in front of
        // it.
        address.put("shippingoption","Free Shipping___"+shippingOption);
        // Replaces the default stack so each connection gets the pinned socket factory and
        // hostname verifier before Volley uses it.
        HurlStack hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast needs an https URL; a plain http connection would throw
                // ClassCastException here.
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


        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.SelectShippingMethod, new JSONObject(address),

                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Emptying the list first keeps list indexes aligned with the radio
                            // ids 0 to n-1 that are assigned below.
                            list.clear();
                            JSONObject jsonObject = response.getJSONObject("SelectShippingMethodResult");
                            Log.e("TAG1", "jsonData = " + jsonObject.toString());
                            JSONArray jsonArray = jsonObject.getJSONArray("PaymentMethods");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject generaljson = jsonArray.getJSONObject(i);
                                RadioButton rdbtn = new RadioButton(PaymentMethod.this);
                                rdbtn.setTypeface(Utils.getRegularTypeface(PaymentMethod.this));
                                // The loop index becomes the view id, which the checked-change
                                // listener uses directly as a list index.
                                rdbtn.setId(i);
                                boolean isTablet = PaymentMethod.this.getResources().getBoolean(R.bool.isTablet);
                                if (isTablet) {
                                    rdbtn.setTextSize(30);
                                }
                                String fee = generaljson.getString("Fee");
                                // Drops the first character of the fee, so a fee string of length
                                // n yields its last n-1 characters; an empty fee would throw and
                                // land in the catch below.
                                String feeAmount = fee.substring(1);
                                generaljson.getString("LogoUrl");
                                String name = generaljson.getString("Name");
                                String PaySystemName = generaljson.getString("PaymentMethodSystemName");
                                PaymentProperties properties = new PaymentProperties();
                                // On a first load pos equals i, since both start at 0 and advance
                                // once per method.
                                properties.setId(String.valueOf(pos));
                                properties.setMethod(PaySystemName);
                                properties.setName(name);
                                list.add(properties);
                                // The first method is preselected; the others start unchecked.
                                if (i == 0) {
                                    rdbtn.setChecked(true);
                                } else {
                                    rdbtn.setChecked(false);
                                }
                                Log.e("TAG->", "Fee" + fee);
                                // A JSON null fee comes back from getString as the text null, in
                                // which case the label shows the name alone.
                                if (!fee.equals("null")) {
                                    rdbtn.setText(list.get(i).getName()+"("+Symbol+feeAmount + ")");
                                } else {
                                    rdbtn.setText(list.get(i).getName());
                                }

                                // Registered again on every pass, so only the last registration
                                // remains; it maps the checked id straight to the list entry.
                                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {

                                        method = list.get(checkedId).getMethod();
                                        methodId = list.get(checkedId).getId();
                                        Log.e("TAG->", "Method = " + method);
                                        Log.e("TAG->", "Id = " + methodId);
                                    }
                                });
                                radioGroup.addView(rdbtn);
                                pos = pos + 1;
                            }
                            // PLACE ORDER gets its action only after a reply parses, so the button
                            // does nothing while loading.
                            btnContinue.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent confirmation = new Intent(PaymentMethod.this, OrderConfirmation.class);
                                    confirmation.putExtra("paymentMethod", method);
                                    confirmation.putExtra("Id", methodId);
                                    startActivity(confirmation);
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
                // With retries at 0, 1 and 2 the request is sent again; when it reaches 3 the
                // dialog is hidden, giving four attempts in all.
                if (retries++ < 3)
                    getData();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });

        // Created once with the custom stack and then reused by retries, since getData runs again
        // on each error.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    public boolean isTablet(Context context) {
        // Masks the size bits out of screenLayout and counts both large and extra-large screens as
        // tablets.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        boolean large = ((context.getResources().getConfiguration().screenLayout &
                Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    public void showProgressDialog(String msg) {
        // Dismissing any dialog already shown keeps at most one on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(PaymentMethod.this, null, msg);
    }

    public void hideProgressDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    /**
     * Each check is delegated to the platform's default verifier, so hostnames are matched exactly
     * as HttpsURLConnection normally would.
     */
    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }

    public TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        // Assumes the factory's first trust manager is an X509TrustManager; any other type would
        // throw ClassCastException.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType){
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

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        if (certs != null && certs.length > 0){
                            certs[0].checkValidity();
                        }
                        // The server chain must lead to the bundled CA
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    public SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Reads the single X.509 certificate packaged as a raw resource; it becomes the only trust
        // anchor for these connections.
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with null input creates an empty keystore, which must happen before an entry can
        // be added.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
// Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

// Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered, and a null random source makes
        // TLS use its default.
        sslContext.init(null, wrappedTrustManagers, null);

        // A new context and socket factory are built every time createConnection runs, since
        // nothing caches them.
        return sslContext.getSocketFactory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers so no further queued requests are sent once the activity
        // is gone.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
