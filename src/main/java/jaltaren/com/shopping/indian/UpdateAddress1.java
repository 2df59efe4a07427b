/*
 * Lets a signed-in customer edit one of their saved addresses. On create it wires the bottom
 * navigation tabs and the cart badge from stored preferences. It then fetches the customer's
 * address list over HTTPS and fills the form with the entry at the index passed in the launching
 * intent. Saving checks the required fields, then posts the edited values together with the
 * address id from the intent, and on success opens the address list. Both requests share one
 * Volley queue whose connections trust a certificate bundled as a raw resource, and the queue is
 * stopped when the activity is destroyed.
 */
package jaltaren.com.shopping.indian;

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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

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
import java.util.HashMap;
import java.util.Map;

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
 * Expects the launching intent to carry the extras "AddId" and "position", and reads the customer
 * id from preferences for both network calls.
 */
public class UpdateAddress1 extends Activity {

    EditText edtFname, edtEmail, edtCity, edtPhone, edtAdd1, edtAdd2, edtZip, edtLname;
    Spinner spnState;
    ImageView imgBack, imgHome;
    TextView txtname, txttitle, txterror;
    /**
     * Regex source text of the platform email pattern; Validate uses String.matches, so the whole
     * input must match, not just a part of it.
     */
    String emailPattern = android.util.Patterns.EMAIL_ADDRESS.pattern();
    Button btnSave;
    ProgressDialog dialog;
    /**
     * Counts failed update attempts in SendData's error listener; it starts at 0 and is compared
     * before being incremented.
     */
    int retries;
    /**
     * Created lazily by whichever of getData or SendData runs first, using that call's HurlStack;
     * later calls reuse it, and onDestroy stops it.
     */
    RequestQueue requestQueue;
    /**
     * Entries for the address-list request; getData puts the same keys again on each call, so
     * repeated calls overwrite rather than add entries.
     */
    Map<String, String> params = new HashMap<String, String>();

    /**
     * Validate copies the form into the first six of these. AddId and pos are copied from the
     * intent extras in onCreate.
     */
    String fname = "", lname = "", email = "", city = "", state = "", phone = "", AddId = "", pos = "";
    LinearLayout llmore, llhome, lloffer, lluser;
    ImageView imageView4;
    RelativeLayout llcart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_address);

        // The badge is touched only when a customer id is stored; otherwise it keeps the
        // visibility set in the layout. CartCount is stored in parentheses, so "(3)" is shown as
        // "3" and "(0)" hides the badge.
        TextView badge_noti = (TextView) findViewById(R.id.badge_1);

        if (!Utils.getPreferenceData(UpdateAddress1.this, "CustId").equals("")) {
            if (!Utils.getPreferenceData(UpdateAddress1.this, "CartCount").equals("(0)")) {
                badge_noti.setVisibility(View.VISIBLE);
                badge_noti.setText(Utils.getPreferenceData(UpdateAddress1.this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
                Log.e("TAG", "Badge");
            } else {
                badge_noti.setVisibility(View.GONE);
            }
        }

        // Home starts HomePage and finishes this screen; the account, offers and more tabs leave
        // it on the back stack. Each tab passes 0, 0 to overridePendingTransition to skip the
        // transition animation.
        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(UpdateAddress1.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent accountIntent = new Intent(UpdateAddress1.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }
        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent = new Intent(UpdateAddress1.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        imageView4 = (ImageView) findViewById(R.id.imageView4);

        imageView4.setImageResource(R.drawable.cart_green);
        llmore = (LinearLayout) findViewById(R.id.llmore);

        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(UpdateAddress1.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });
        // pos must hold a decimal integer, because Integer.parseInt below throws
        // NumberFormatException on a missing or non-numeric extra.
        Intent intent = getIntent();
        AddId = intent.getStringExtra("AddId");
        pos = intent.getStringExtra("position");

        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        txtname = (TextView) findViewById(R.id.txtname);
        txtname.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        edtFname = (EditText) findViewById(R.id.edtfname);
        edtFname.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        edtLname = (EditText) findViewById(R.id.edtlname);
        edtLname.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        edtEmail = (EditText) findViewById(R.id.edtemail);
        edtEmail.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        txterror = (TextView) findViewById(R.id.txterror);
        txterror.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        edtCity = (EditText) findViewById(R.id.edtcity);
        edtCity.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        spnState = (Spinner) findViewById(R.id.spnState);

        edtPhone = (EditText) findViewById(R.id.edtphone);
        edtPhone.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        edtAdd1 = (EditText) findViewById(R.id.edtadd1);
        edtAdd1.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        edtAdd2 = (EditText) findViewById(R.id.edtadd2);
        edtAdd2.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));

        edtZip = (EditText) findViewById(R.id.edtzipcode);
        edtZip.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));
        // Runs only after every EditText and the spinner have been looked up, because the response
        // callback writes into them; the response arrives later on the main thread.
        getData(Integer.parseInt(pos));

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
                Intent home = new Intent(UpdateAddress1.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Save only calls Validate; the network request is sent from there and only when every
        // check passes.
        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setTypeface(Utils.getRegularTypeface(UpdateAddress1.this));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Validate();
            }
        });

    }


    /**
     * Posts the customer id to the billing-address service and fills the form from element pos of
     * the returned ExistingAddresses array. No progress dialog is opened here; the error paths
     * still call hideProgressDialog, which does nothing while no dialog exists.
     */
    public void getData(final Integer pos) {

        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", Utils.getPreferenceData(UpdateAddress1.this, "CustId"));

        // Each connection gets the socket factory built from the bundled certificate and the
        // default hostname verifier. The cast needs an https URL. If building the factory throws,
        // the exception is printed and the connection keeps its own defaults.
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

        // new JSONObject(params) turns the map into the request body, for example
        // {"storeId":"1","customerId":"…"} plus the other two entries.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetBillingAddress, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {

                    JSONObject jsonObject = response.getJSONObject("GetBillingAddressResult");

                    JSONArray items = jsonObject.getJSONArray("ExistingAddresses");
                    // Throws JSONException when pos is outside the array (for example pos 2 with
                    // two saved addresses); the catch below then logs it and leaves the form
                    // empty.
                    JSONObject addressJson = items.getJSONObject(pos);
                    addressJson.getString("Id");
                    String add1 = addressJson.getString("Address1");
                    String add2 = addressJson.getString("Address2");
                    String city = addressJson.getString("City");
                    String email = addressJson.getString("Email");
                    String FirstName = addressJson.getString("FirstName");
                    String LastName = addressJson.getString("LastName");
                    String phone = addressJson.getString("PhoneNumber");
                    String Zipcode = addressJson.getString("ZipPostalCode");
                    addressJson.getString("CountryName");
                    addressJson.getString("StateProvinceName");


                    edtAdd1.setText(add1);
                    edtAdd2.setText(add2);
                    edtCity.setText(city);
                    edtEmail.setText(email);
                    edtFname.setText(FirstName);
                    edtLname.setText(LastName);
                    edtPhone.setText(phone);
                    edtZip.setText(Zipcode);
                    // Selects the fixed spinner position 12 without reading the returned state
                    // name; since Validate rejects only position 0, this passes the state check.
                    spnState.setSelection(12);

                } catch (JSONException e) {
                    Log.e("TAG1", e.toString());
                    hideProgressDialog();
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.toString());
                hideProgressDialog();

            }
        });

        // The same queue serves the later update request, so it is built only once per activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(UpdateAddress1.this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Reads the form, then runs every check, even after one has failed, so each bad field shows
     * its error at the same time. validflg becomes 1 on any failure, and only a result of 0 leads
     * to sending.
     */
    public void Validate() {

        txterror.setVisibility(View.GONE);
        fname = edtFname.getText().toString();
        lname = edtLname.getText().toString();
        email = edtEmail.getText().toString();
        // Needs the spinner to have an adapter with a selected item; getSelectedItem() returns
        // null otherwise and toString() would throw.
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
        // Position 0 counts as no state chosen. Because a Spinner has no setError, the message
        // goes to txterror, which was hidden at the start of this method.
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
            if (NetworkConnection.isConnectingtoInternet(UpdateAddress1.this)) {
                showProgressDialog("Saving Please Wait !");
                // The dialog is shown before sending and is hidden by SendData's success or final
                // failure path.
                SendData();
            } else {
                // Offline, this dismisses any dialog left open by an earlier save before showing
                // the toast.
                hideProgressDialog();
                Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Posts the edited address. On success it shows the server's text and opens the address list.
     * On failure it resends until retries is used up.
     */
    public void SendData() {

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
        // updateAddressJson() runs each time this request is built, so each retry re-reads the
        // current form contents.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.UpdateAddress, updateAddressJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    // The result is shown as-is. A missing or non-string key throws JSONException,
                    // which is logged, and the screen stays open with its dialog hidden.
                    String msg = response.getString("UpdateAddressResult");
                    Toast.makeText(UpdateAddress1.this, msg, Toast.LENGTH_SHORT).show();

                    // Opens the address list and finishes this screen, so Back does not return to
                    // the edit form.
                    new Thread() {
                        public void run() {
                            Intent addressesIntent = new Intent(UpdateAddress1.this, Addresses.class);
                            startActivity(addressesIntent);
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    }.start();
                    hideProgressDialog();

                } catch (JSONException e) {
                    Log.e("TAG1", e.toString());
                    hideProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("TAG1", error.toString());
                // Post-increment trace: failures with retries at 0, 1 and 2 each resend; the next
                // failure sees 3, so 3 < 3 is false and the dialog is hidden. That gives four
                // attempts in total.
                if (retries++ < 3)
                    SendData();
                else
                    hideProgressDialog();
            }
        });

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(UpdateAddress1.this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds the update body: top-level store, key and id entries, plus a nested addressResponse
     * object taken from the form. Country and state ids are fixed strings. On a JSONException it
     * prints the trace and returns whatever was built so far.
     */
    public JSONObject updateAddressJson() {
        JSONObject main = new JSONObject();
        try {
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId", "1");
            main.put("customerId", Utils.getPreferenceData(UpdateAddress1.this, "CustId"));
            // If the AddId extra was absent, this is null, and org.json's put with a null value
            // leaves the key out of the body.
            main.put("addressId", AddId);

            JSONObject address = new JSONObject();
            address.put("FirstName", edtFname.getText().toString());
            address.put("LastName", edtLname.getText().toString());
            address.put("Email", edtEmail.getText().toString());
            address.put("CountryId", "42");
            address.put("StateProvinceId", "82");
            address.put("City", edtCity.getText().toString());
            address.put("Address1", edtAdd1.getText().toString());
            address.put("Address2", edtAdd2.getText().toString());
            address.put("ZipPostalCode", edtZip.getText().toString());
            address.put("PhoneNumber", edtPhone.getText().toString());

            main.put("addressResponse", address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    /**
     * Delegates each check to the platform's default verifier, so the host name must match the
     * server certificate as it does in ordinary HTTPS.
     */
    private HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {

                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }

    // Chains are accepted only if the trust manager built from the pinned certificate trusts them.
    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        // Casts the first trust manager to X509TrustManager; the factory in getSSLSocketFactory
        // produces one. All three methods forward to it unchanged.
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {

                    @Override
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    @Override
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkClientTrusted(certs, authType);
                    }

                    @Override
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }


    /**
     * Parses the certificate in res/raw/certification and stores it as the only entry, under alias
     * "ca", in an in-memory BKS keystore. A trust manager factory is initialized from that
     * keystore, so server chains are trusted only if they lead to this certificate. Runs for every
     * new connection, re-reading the resource each time.
     */
    private SSLSocketFactory getSSLSocketFactory()
            throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {

        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        KeyStore keyStore = KeyStore.getInstance("BKS");
        // load(null, null) creates an empty keystore; a keystore must be loaded before
        // setCertificateEntry can be called.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers means no client certificate is offered; null randomness lets the
        // platform use its default source.
        sslContext.init(null, wrappedTrustManagers, null);

        return sslContext.getSocketFactory();

    }


    /**
     * Dismisses any dialog still showing before opening the new one, so at most one progress
     * dialog is open at a time.
     */
    public void showProgressDialog(String message) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, message);
    }

    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stops the dispatcher threads that Volley.newRequestQueue started; when no request was ever
     * made, the queue is null and nothing is stopped.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
