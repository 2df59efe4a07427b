/*
 * Collects a billing address from a form, checks it on the device, posts it as JSON to the
 * AddNewBillingAddress web service through Volley, and opens CheckOut when the reply holds a
 * result object. onCreate wires the bottom navigation, the cart badge and the form fields, and the
 * save button runs Validate. Validate calls SendData only when every check passes and the network
 * is reachable. SendData builds its body with newAddressJson and sends it over connections set up
 * with getSSLSocketFactory and getHostnameVerifier. The progress dialog opened by Validate is
 * closed on the response or error path, and onDestroy stops the shared request queue.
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
import jaltaren.com.shopping.indian.cart.CheckOut;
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

public class BillingAddress extends Activity {
    ImageView imgBack, imageView4, imgHome;

    /**
     * Validate copies the form into these strings, but newAddressJson reads the EditTexts
     * directly, not these fields. CurrencyId becomes "0" when no CurrencyId preference is stored.
     */
    String fname="", lname = "", email = "", city = "", state = "", phone = "", CurrencyId = "";
    EditText edtFname, edtLname, edtEmail, edtCity, edtAdd1, edtAdd2, edtPhone, edtZip;
    /**
     * String.matches needs the whole input to match this pattern, so text with extra characters
     * around an address fails.
     */
    String emailPattern = android.util.Patterns.EMAIL_ADDRESS.pattern();

    TextView txttitle, txtname, txterror;

    Spinner spnState;

    Button btnSave;
    ProgressDialog dialog;
    /**
     * Counts resends made by the error listener. It starts at 0 and is only incremented, so the
     * limit applies across every save made in this activity instance.
     */
    int retries;
    /**
     * Created on the first SendData with the custom HTTPS stack, reused by later calls, and
     * stopped in onDestroy.
     */
    RequestQueue requestQueue;
    RelativeLayout llcart;
    LinearLayout llhome, lluser, lloffer, llmore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_billing_address);

        /*********************** BADGE ***********************/

        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        // The badge is only updated when a CustId preference is stored. CartCount is kept in
        // parenthesised form: "(3)" has its brackets stripped and shows "3", while "(0)" hides the
        // badge. With no CustId, the badge keeps the visibility set in the layout.
        if (!Utils.getPreferenceData(BillingAddress.this, "CustId").equals("")) {
            if (!Utils.getPreferenceData(BillingAddress.this,"CartCount").equals("(0)")){
                badge_noti.setVisibility(View.VISIBLE);
                badge_noti.setText(Utils.getPreferenceData(BillingAddress.this,"CartCount").replaceAll("\\(","").replaceAll("\\)",""));
                Log.e("TAG","Badge");

            } else{
                badge_noti.setVisibility(View.GONE);
            }
        }

        // Home (here and on imgHome) finishes this activity, while the user, offer and more tabs
        // leave it on the back stack. overridePendingTransition(0, 0) turns off the switch
        // animation.
        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(BillingAddress.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent accountIntent = new Intent(BillingAddress.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }
        });

        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent = new Intent(BillingAddress.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });
        // The cart tab gets no click listener here. Only its icon is swapped for the green
        // drawable.
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        imageView4 = (ImageView) findViewById(R.id.imageView4);
        imageView4.setImageResource(R.drawable.cart_green);


        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(BillingAddress.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        if (Utils.getPreferenceData(BillingAddress.this, "CurrencyId").equals("")) {
            CurrencyId = "0";
        } else {
            CurrencyId = Utils.getPreferenceData(BillingAddress.this, "CurrencyId");
        }

        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(BillingAddress.this));

        txtname = (TextView) findViewById(R.id.txtname);
        txtname.setTypeface(Utils.getRegularTypeface(BillingAddress.this));

        edtFname = (EditText) findViewById(R.id.edtfname);
        edtFname.setTypeface(Utils.getRegularTypeface(BillingAddress.this));
        edtLname = (EditText) findViewById(R.id.edtlname);
        edtLname.setTypeface(Utils.getRegularTypeface(BillingAddress.this));


        edtEmail = (EditText) findViewById(R.id.edtemail);
        edtEmail.setTypeface(Utils.getRegularTypeface(BillingAddress.this));

        txterror = (TextView) findViewById(R.id.txterror);
        txterror.setTypeface(Utils.getRegularTypeface(BillingAddress.this));

        edtCity = (EditText) findViewById(R.id.edtcity);
        edtCity.setTypeface(Utils.getRegularTypeface(BillingAddress.this));
        spnState = (Spinner) findViewById(R.id.spnState);

        edtPhone = (EditText) findViewById(R.id.edtphone);
        edtPhone.setTypeface(Utils.getRegularTypeface(BillingAddress.this));
        edtAdd1 = (EditText) findViewById(R.id.edtadd1);
        edtAdd1.setTypeface(Utils.getRegularTypeface(BillingAddress.this));
        edtAdd2 = (EditText) findViewById(R.id.edtadd2);
        edtAdd2.setTypeface(Utils.getRegularTypeface(BillingAddress.this));
        edtZip = (EditText) findViewById(R.id.edtzipcode);
        edtZip.setTypeface(Utils.getRegularTypeface(BillingAddress.this));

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
                Intent home = new Intent(BillingAddress.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setTypeface(Utils.getRegularTypeface(BillingAddress.this));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Validate();
            }
        });
    }

    /**
     * Runs every check rather than stopping at the first failure, so each bad field shows its own
     * error at once. Any failure sets validflg to 1, and Address2 is the only optional field.
     */
    public void Validate() {
        // Hidden first so that a state error from an earlier attempt disappears once the spinner
        // passes.
        txterror.setVisibility(View.GONE);
        int validflg = 0;

        fname = edtFname.getText().toString();
        lname = edtLname.getText().toString();
        email = edtEmail.getText().toString();
        state = spnState.getSelectedItem().toString();
        city = edtCity.getText().toString();
        phone = edtPhone.getText().toString();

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
        } else if (!edtEmail.getText().toString().matches(emailPattern)) {
            edtEmail.setError("Please Enter Valid Email");
            validflg = 1;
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
        // Spinner position 0 counts as no selection, whatever its text.
        if (spnState.getSelectedItemPosition() == 0) {
            txterror.setVisibility(View.VISIBLE);
            txterror.setText("Please Select State !");
            validflg = 1;
        }

        if (edtPhone.getText().toString().equals("")) {
            edtPhone.setError("Please Enter Mobile No. Name");
            validflg = 1;
        } else if (edtPhone.getText().toString().length() < 10) {
            edtPhone.setError("Please Enter 10 Digit Mobile No.");
            validflg = 1;
        }


        if (validflg == 0) {
            // The dialog is shown before the connectivity test. With no connection it is hidden
            // straight away and a toast is shown instead.
            showProgressDialog("Saving Please Wait !");
            if (NetworkConnection.isConnectingtoInternet((BillingAddress.this))) {
                SendData();
            } else {
                hideProgressDialog();
                Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * A new HurlStack is built on every call, but only the one from the first call is used,
     * because the queue is created once.
     */
    public void SendData() {
        // HTTPS connections trust the certificate bundled in res/raw
        HurlStack hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                // Precondition: WebServices.AddNewBillingAddress must be an https URL, or this
                // cast throws ClassCastException.
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                // If building the socket factory fails, the exception is only printed, and the
                // connection keeps its default socket factory and hostname verifier.
                try {
                    httpsURLConnection.setSSLSocketFactory(getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // newAddressJson runs once for each SendData call, so every resend reads the form fields
        // again.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.AddNewBillingAddress, newAddressJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject jsondata;
                try {
                    // Success depends only on this key being present. If it is missing,
                    // getJSONObject throws, the dialog is hidden and the user stays on the form.
                    // Its contents are only logged.
                    jsondata = response.getJSONObject("AddNewBillingAddressResult");
                    Log.e("TAG", "json data -> " + jsondata);
                    hideProgressDialog();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Opens CheckOut and finishes this form, so Back does not return to
                            // the address entry.
                            Intent checkout = new Intent(BillingAddress.this, CheckOut.class);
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
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retries the request on an error but a timeout (the address may have been saved), up to three times, then hides the dialog
                Log.e("TAG", error.toString());
                // The post-increment compares the old value. Errors seen with retries at 0, 1 and
                // 2 resend, and the error seen at 3 hides the dialog, so there are at most four
                // attempts in all.
                if (!(error instanceof TimeoutError) && retries++ < 3)
                    SendData();
                else
                    hideProgressDialog();

            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the body as main {Content-Type, apiSecretKey, storeId "1", customerId,
     * billingAdddresResponse: {NewAddress: {...}}}. model is attached to main before it is filled,
     * and JSONObject keeps the reference, so the NewAddress added later still appears in the
     * output.
     */
    public JSONObject newAddressJson() {
        JSONObject main = new JSONObject();

        try {
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId", "1");
            main.put("customerId", Utils.getPreferenceData(this, "CustId"));

            JSONObject model = new JSONObject();

            main.put("billingAdddresResponse", model);

            JSONObject newAddress = new JSONObject();
            newAddress.put("FirstName", edtFname.getText().toString());
            newAddress.put("LastName", edtLname.getText().toString());
            newAddress.put("Email", edtEmail.getText().toString());
            // CountryId and StateProvinceId are fixed literals that do not depend on the spinner
            // selection.
            newAddress.put("CountryId", "42");
            newAddress.put("StateProvinceId", "82");
            newAddress.put("City", edtCity.getText().toString());
            newAddress.put("Address1", edtAdd1.getText().toString());
            newAddress.put("Address2", edtAdd2.getText().toString());
            newAddress.put("ZipPostalCode", edtZip.getText().toString());
            newAddress.put("PhoneNumber", edtPhone.getText().toString());
            model.put("NewAddress", newAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    private HostnameVerifier getHostnameVerifier() {

        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // The server certificate is checked against the requested host
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Only the first trust manager is wrapped, and it must be an X509TrustManager or the cast
     * throws. getAcceptedIssuers delegates to the wrapped manager.
     */
    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];

        return new TrustManager[]{
                new X509TrustManager() {
                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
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

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        // Checks the leaf certificate's dates against the current time first, so
                        // an expired or not-yet-valid server certificate fails here. The full
                        // chain is then checked by the manager built from the bundled CA.
                        if (certs != null && certs.length > 0) {
                            certs[0].checkValidity();
                        }
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    /**
     * Parses one X.509 certificate from R.raw.certification and stores it in an empty BKS key
     * store under the alias "ca". It then builds trust managers from that store with the
     * platform's default algorithm, so servers must chain to that certificate. This runs again for
     * every connection the stack creates.
     */
    private SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with nulls creates an empty key store. Without this step, setCertificateEntry
        // throws KeyStoreException.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // The null key managers mean no client certificate is presented, and the null random
        // source selects the default one.
        sslContext.init(null, wrappedTrustManagers, null);

        return sslContext.getSocketFactory();
    }

    /**
     * Dismisses any earlier dialog before showing a new one, so repeated saves never stack
     * dialogs. The title is null, so only msg is shown.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(BillingAddress.this, null, msg);
    }

    /**
     * Keeps the reference after dismissing, so a later call dismisses the same dialog again, which
     * is harmless.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatcher threads so that no further requests are processed once the
        // activity is destroyed. A null queue means SendData was never called.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
