/*
 * Collects a new shipping address, checks it on the device, and posts it as JSON over HTTPS before
 * moving on to the shipping step. onCreate binds the form and the bottom navigation bar, and the
 * save button calls Validate. When every check passes and the device is online, Validate shows a
 * progress dialog and calls SendData. SendData builds a Volley POST from newAddressJson and sends
 * it through a connection stack that trusts only the certificate bundled as a raw resource. The
 * dialog field and the retries counter are shared between these calls and the response callbacks,
 * and onDestroy stops the request queue.
 */
package jaltaren.com.shopping.indian.checkout;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.android.volley.TimeoutError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.cart.Shipping;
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

public class ShippingAddress extends Activity {

    /**
     * Form inputs; newAddressJson reads these views directly when the request body is built.
     */
    EditText edtFname, edtLname, edtEmail, edtAdd1, edtAdd2, edtCity, edtZip, edtPhone;
    ImageView imgBack, imgHome;
    /**
     * Regex source of the platform email pattern, used with String.matches, so the whole input
     * must match and not just a part of it.
     */
    String emailPattern = android.util.Patterns.EMAIL_ADDRESS.pattern();
    TextView txttitle,txterror;
    Button btnSave;
    Spinner spnState;
    /**
     * Filled from the form at the start of each Validate call.
     */
    String fname = "", lname = "", email = "", city = "", state = "", phone = "";
    ProgressDialog dialog;
    /**
     * Counts resends after failed requests across the whole life of this screen; it starts at 0
     * and is never reset.
     */
    int retries;
    /**
     * Created lazily in SendData, reused by later resends, and stopped in onDestroy.
     */
    RequestQueue requestQueue;
    /**
     * Currency sent with the request; set in onCreate, falling back to "0" when the preference is
     * empty.
     */
    String CurrencyId="";
    LinearLayout llhome,lluser,lloffer,llmore;
    RelativeLayout llcart;
    ImageView imageView4;
    /**
     * Inflates the address form, sets up the cart badge, the navigation taps and the regular
     * typeface on the text views, and attaches Validate to the save button.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_shipping_address);

        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        // The badge is only touched for a signed-in customer; with an empty CustId it keeps
        // whatever visibility the layout gives it.
        if(!Utils.getPreferenceData(ShippingAddress.this,"CustId").equals("")) {
            if(!Utils.getPreferenceData(ShippingAddress.this,"CartCount").equals("(0)"))
            {
                badge_noti.setVisibility(View.VISIBLE);
                // The stored count is wrapped in parentheses, so "(3)" becomes "3" here, while
                // "(0)" takes the branch that hides the badge.
                badge_noti.setText(Utils.getPreferenceData(ShippingAddress.this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
                Log.e("TAG", "Badge");
            }
            else{
                badge_noti.setVisibility(View.GONE);
            }
        }

        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(ShippingAddress.this, HomePage.class);
                startActivity(homeIntent);
                // Passing 0 for both animations switches off the transition between screens.
                overridePendingTransition(0, 0);
                // Home and the header home icon both finish this screen, so it is not on the back
                // stack afterwards. The account, offers and more tabs leave it open underneath.
                finish();
            }
        });

        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent accountIntent = new Intent(ShippingAddress.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }
        });

        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent offersIntent = new Intent(ShippingAddress.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });

        llcart = (RelativeLayout) findViewById(R.id.llcart);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        // Shows the cart tab in its selected, green state, since this screen belongs to the cart
        // flow.
        imageView4.setImageResource(R.drawable.cart_green);

        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreIntent = new Intent(ShippingAddress.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        if(Utils.getPreferenceData(this,"CurrencyId").equals("")){
            CurrencyId="0";
        }else{
            CurrencyId = Utils.getPreferenceData(this, "CurrencyId");
        }

        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));
        edtFname = (EditText) findViewById(R.id.edtfname);
        edtFname.setTypeface(Utils.getRegularTypeface(this));
        edtLname = (EditText) findViewById(R.id.edtlname);
        edtLname.setTypeface(Utils.getRegularTypeface(this));
        edtEmail = (EditText) findViewById(R.id.edtemail);
        edtEmail.setTypeface(Utils.getRegularTypeface(this));
        txterror = (TextView) findViewById(R.id.txterror);
        txterror.setTypeface(Utils.getRegularTypeface(this));

        edtCity = (EditText) findViewById(R.id.edtcity);
        edtCity.setTypeface(Utils.getRegularTypeface(this));
        spnState = (Spinner) findViewById(R.id.spnState);
        edtPhone = (EditText) findViewById(R.id.edtphone);
        edtPhone.setTypeface(Utils.getRegularTypeface(this));
        edtAdd1 = (EditText) findViewById(R.id.edtadd1);
        edtAdd1.setTypeface(Utils.getRegularTypeface(this));
        edtAdd2 = (EditText) findViewById(R.id.edtadd2);
        edtAdd2.setTypeface(Utils.getRegularTypeface(this));
        edtZip = (EditText) findViewById(R.id.edtzipcode);
        edtZip.setTypeface(Utils.getRegularTypeface(this));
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
                Intent home = new Intent(ShippingAddress.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setTypeface(Utils.getRegularTypeface(this));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Validate();
            }
        });
    }

    /**
     * Runs every check, even after one has failed, so all bad fields show their errors together.
     * validflg becomes 1 on any failure, and only a 0 leads on to the network call.
     */
    public void Validate() {
        // Clears the state message from an earlier attempt; it is shown again below if the state
        // is still unselected.
        txterror.setVisibility(View.GONE);
        fname = edtFname.getText().toString();
        lname = edtLname.getText().toString();
        email = edtEmail.getText().toString();
        state = spnState.getSelectedItem().toString();
        city = edtCity.getText().toString();
        phone = edtPhone.getText().toString();

        int validflg = 0;

        if (edtFname.getText().toString().equals("")) {
            edtFname.setError("Please Enter First Name");
            validflg = 1;
        }

        if (edtLname.getText().toString().equals("")) {
            edtLname.setError("Please Enter Last Name");
            validflg = 1;
        }

        if (edtEmail.getText().toString().equals("")) {
            edtEmail.setError("Please Enter Email");
            validflg = 1;
        } else {
            // An empty email gets the "enter" message, and only a non-empty one is tested against
            // the pattern, so each field shows just one message.
            if (!edtEmail.getText().toString().matches(emailPattern)) {
                edtEmail.setError("Please Enter Valid Email");
                validflg = 1;
            }
        }

        if (edtCity.getText().toString().equals("")) {
            edtCity.setError("Please Enter City Name");
            validflg = 1;
        }

        if (edtAdd1.getText().toString().equals("")) {
            edtAdd1.setError("Please Enter Address");
            validflg = 1;
        }

        if (edtZip.getText().toString().equals("")) {
            edtZip.setError("Please Enter Zip Code");
            validflg = 1;
        }

        // Position 0 of the spinner counts as no choice. Spinners have no setError, so the shared
        // error text view is used instead.
        if (spnState.getSelectedItemPosition() == 0) {
            txterror.setVisibility(View.VISIBLE);
            txterror.setText("Please Select State !");
            validflg = 1;
        }

        if (edtPhone.getText().toString().equals("")) {
            edtPhone.setError("Please Enter Mobile No. Name");
            validflg = 1;
        } else {
            // Only a minimum length is enforced: "98765" fails, while "987654321012" (12
            // characters) passes, and the characters themselves are not checked.
            if (!(edtPhone.getText().toString().length() >= 10)) {
                edtPhone.setError("Please Enter 10 Digit Mobile No.");
                validflg = 1;
            }
        }

        if (validflg == 0) {
            // The dialog is shown before the connectivity check and hidden again on the offline
            // path, so it never stays up without a request in flight.
            showProgressDialog("Saving Please Wait !");
            if (NetworkConnection.isConnectingtoInternet(ShippingAddress.this)) {
                SendData();
            } else {
                hideProgressDialog();
                Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Posts the form body to the add-address service. On success it reads the result object, shows
     * a toast, hides the dialog, then opens Shipping and closes this screen. On failure it may
     * call itself again to resend, which builds a fresh request and a fresh body from the current
     * field values.
     */
    public void SendData() {

        HurlStack hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // The cast requires the service URL to use https.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    // If building the socket factory or verifier throws, the exception is printed
                    // and the connection is returned with the platform defaults.
                    httpsURLConnection.setSSLSocketFactory(getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                WebServices.AddNewShippingAddress,
                newAddressJson(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // A response without the AddNewShippingAddressResult object throws
                            // here, so the catch only logs and hides the dialog, and the user
                            // stays on the form.
                            JSONObject jsondata = response.getJSONObject("AddNewShippingAddressResult");
                            Log.e("TAG", "jsondata -> " + jsondata);
                            Toast.makeText(ShippingAddress.this, "Address Added Successfully", Toast.LENGTH_SHORT).show();
                            hideProgressDialog();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                        Intent checkout = new Intent(ShippingAddress.this, Shipping.class);
                                        startActivity(checkout);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                            }).start();

                        } catch (JSONException e) {
                            Log.e("TAG1", e.toString());
                            hideProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG", error.toString());
                        // Short-circuit order matters here. A TimeoutError hides the dialog at
                        // once without touching the counter. Any other error resends while retries
                        // is 0, 1 or 2, and at 3 it hides the dialog, so a screen makes at most
                        // three resends in total.
                        if (!(error instanceof TimeoutError) && retries++ < 3)
                            SendData();
                        else
                            hideProgressDialog();
                    }
                });
        // A new HurlStack is built on every call; the request queue is made once for this screen.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(ShippingAddress.this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the request body: store, currency and customer ids sit at the top level beside
     * shippingAddressResponse, which wraps the NewAddress object holding the form values. The
     * model is attached to main before it is filled, and filling it afterwards still works because
     * org.json keeps the object reference rather than a copy. If a put throws, the keys added so
     * far are returned.
     */
    public JSONObject newAddressJson() {
        JSONObject main = new JSONObject();
        try {
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId","1");
            main.put("currencyId",CurrencyId);
            main.put("customerId",Utils.getPreferenceData(ShippingAddress.this,"CustId"));
            JSONObject model = new JSONObject();
            main.put("shippingAddressResponse",model);
            JSONObject newAddress = new JSONObject();
            newAddress.put("FirstName",edtFname.getText().toString());
            newAddress.put("LastName",edtLname.getText().toString());
            newAddress.put("Email",edtEmail.getText().toString());
            // Country and state ids are fixed values and do not depend on the spinner selection.
            newAddress.put("CountryId","42");
            newAddress.put("StateProvinceId","82");
            newAddress.put("City",edtCity.getText().toString());
            newAddress.put("Address1",edtAdd1.getText().toString());
            newAddress.put("Address2",edtAdd2.getText().toString());
            newAddress.put("ZipPostalCode",edtZip.getText().toString());
            newAddress.put("PhoneNumber",edtPhone.getText().toString());
            model.put("NewAddress",newAddress);

            // Logs only the inner address model, not the outer object with the key.
            Log.e("TAG","Main = "+model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;

    }

    /**
     * Wraps the platform default verifier, fetching it again on each call, so host checking
     * behaves like the default one.
     */
    private HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The session is checked against the requested host
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }

    /**
     * Wraps the first manager from the factory, which must be an X509TrustManager or the cast
     * throws. Server checks and the accepted issuers are handed to it unchanged.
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
                        // Server chain must be trusted by the bundled certificate
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    /**
     * Rebuilt on every connection that createConnection opens. The raw resource is parsed as one
     * X.509 certificate and stored under the alias "ca" in an empty in-memory BKS store. That
     * store becomes the only trust anchor for the default TrustManagerFactory.
     */
    private SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream creates an empty key store, which must happen before any
        // entry can be set.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered, and null selects the
        // default source of randomness.
        sslContext.init(null, wrappedTrustManagers, null);

        return sslContext.getSocketFactory();
    }

    /**
     * Dismisses any dialog still showing before opening a new one, so only one progress dialog is
     * visible at a time.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(ShippingAddress.this, null, msg);
    }

    /**
     * Safe to call repeatedly or before any dialog exists; the reference is kept after dismissal.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stops the queue's dispatchers so no further requests are processed once the screen is
     * destroyed. The queue exists only if SendData ran at least once.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
