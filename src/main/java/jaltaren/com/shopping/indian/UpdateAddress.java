/*
 * Loads one saved billing address of the signed-in customer into an edit form, checks the edited
 * values, and posts them back to the server. onCreate reads the "AddId", "position" and "flag"
 * extras, wires the bottom navigation bar, and calls getData; the response to getData fills the
 * fields from that index of the "ExistingAddresses" array. Save runs Validate, which on success
 * shows a progress dialog and calls SendData. SendData posts the body built by updateAddressJson,
 * then opens CheckOut when flag is "0" or Shipping otherwise. Both requests share one lazily
 * created Volley queue whose HTTPS connections trust a certificate bundled as a raw resource, and
 * onDestroy stops that queue.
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

import jaltaren.com.shopping.indian.cart.CheckOut;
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

public class UpdateAddress extends Activity{
    TextView txttitle, txtname,txterror;
    ImageView imgBack,imgHome;
    EditText edtFname, edtLname, edtEmail,edtCity, edtPhone, edtAdd1, edtAdd2, edtZip;
    Spinner spnState;
    /**
     * Regex text from Android's email Patterns; Validate applies it with String.matches, so the
     * whole entered text must match, not just a part of it.
     */
    String emailPattern = android.util.Patterns.EMAIL_ADDRESS.pattern();
    /**
     * Validate copies the field text into fname to phone, but updateAddressJson reads the
     * EditTexts directly. AddId and pos hold the extras that identify the address being edited.
     */
    String fname = "",lname="",email="",city="",state="",phone="",AddId="",pos="";
    /**
     * Request body for getData. put replaces values under the same key, so calling getData again
     * does not grow the map.
     */
    Map<String, String> params = new HashMap<>();
    Button btnSave;
    ProgressDialog dialog;
    /**
     * Counts failed SendData attempts. It starts at 0 and is only incremented, in the SendData
     * error listener.
     */
    int retries;
    /**
     * Created by whichever request runs first, using that method's HurlStack. Later calls reuse
     * it, so the second method's stack is built but never used.
     */
    RequestQueue requestQueue;
    LinearLayout llhome,lluser,lloffer,llmore;
    RelativeLayout llcart;
    /**
     * Chooses where a successful save leads: "0" opens CheckOut, and any other value opens
     * Shipping.
     */
    String flag="";
    ImageView imageView4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_address);
        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        // The cart badge is only touched when a customer id is stored. CartCount is kept with
        // parentheses, so "(3)" shows as "3", and "(0)" hides the badge.
        if (!Utils.getPreferenceData(this, "CustId").equals(""))
        {
            if(!Utils.getPreferenceData(this, "CartCount").equals("(0)"))
            {
                badge_noti.setVisibility(View.VISIBLE);
                badge_noti.setText(Utils.getPreferenceData(this, "CartCount").replaceAll("\\(", "").replaceAll("\\)",""));
                Log.e("TAG","Badge");
            }
            else
            {
                badge_noti.setVisibility(View.GONE);
            }
        }
        llhome = (LinearLayout)findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(UpdateAddress.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
            }
        });
        lluser = (LinearLayout)findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent account = new Intent(UpdateAddress.this, GuestActivity.class);
                startActivity(account);
                overridePendingTransition(0, 0);
            }
        });
        lloffer = (LinearLayout)findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent offersIntent = new Intent(UpdateAddress.this, Offers.class);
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
                Intent moreIntent = new Intent(UpdateAddress.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });
        // getData below parses "position" with Integer.parseInt, so a missing or non-numeric extra
        // throws NumberFormatException and onCreate fails.
        Intent intent = getIntent();
        AddId = intent.getStringExtra("AddId");
        pos = intent.getStringExtra("position");
        flag = intent.getStringExtra("flag");
        txttitle = (TextView)findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));
        txtname = (TextView)findViewById(R.id.txtname);
        txtname.setTypeface(Utils.getRegularTypeface(this));
        edtFname = (EditText)findViewById(R.id.edtfname);
        edtFname.setTypeface(Utils.getRegularTypeface(this));
        edtLname = (EditText)findViewById(R.id.edtlname);
        edtLname.setTypeface(Utils.getRegularTypeface(this));
        edtEmail = (EditText)findViewById(R.id.edtemail);
        edtEmail.setTypeface(Utils.getRegularTypeface(this));
        txterror = (TextView)findViewById(R.id.txterror);
        txterror.setTypeface(Utils.getRegularTypeface(this));
        edtCity = (EditText)findViewById(R.id.edtcity);
        edtCity.setTypeface(Utils.getRegularTypeface(this));
        spnState = (Spinner)findViewById(R.id.spnState);
        edtPhone = (EditText)findViewById(R.id.edtphone);
        edtPhone.setTypeface(Utils.getRegularTypeface(this));
        edtAdd1 = (EditText)findViewById(R.id.edtadd1);
        edtAdd1.setTypeface(Utils.getRegularTypeface(this));
        edtAdd2 = (EditText)findViewById(R.id.edtadd2);
        edtAdd2.setTypeface(Utils.getRegularTypeface(this));
        edtZip = (EditText)findViewById(R.id.edtzipcode);
        edtZip.setTypeface(Utils.getRegularTypeface(this));

        // The request is asynchronous. The fields stay empty until the response arrives, so
        // pressing Save before then validates whatever has been typed.
        getData(Integer.parseInt(pos));

        btnSave = (Button)findViewById(R.id.btnSave);
        btnSave.setTypeface(Utils.getRegularTypeface(this));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Validate();
            }
        });
        imgBack = (ImageView)findViewById(R.id.imgBack);
        // finish returns to the previous screen. The bottom-bar tabs start an activity but leave
        // this one on the back stack.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        imgHome = (ImageView)findViewById(R.id.imgHome);
        // Unlike the Home tab, this button also finishes the current activity, so Back from
        // HomePage does not return to this form.
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home = new Intent(UpdateAddress.this,HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                UpdateAddress.this.finish();
            }
        });
    }

    /**
     * pos indexes the server's ExistingAddresses array. An index out of range makes getJSONObject
     * throw JSONException, which is logged and leaves the form empty.
     */
    public void getData(Integer pos)
    {
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", Utils.getPreferenceData(this, "CustId"));
        // Every connection is cast to HttpsURLConnection, so a plain http URL would throw
        // ClassCastException. If building the socket factory fails, the error is printed and the
        // connection keeps the platform defaults.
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                WebServices.GetBillingAddress,
                new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    // CountryName and StateProvinceName are read but not shown. Like every other
                    // key, each must be present, or getString throws before any field is filled.
                    String add1,add2,city,email,FirstName,LastName,phone,Zipcode,CountryName,StateProvinceName,Id;
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsonObject = response.getJSONObject("GetBillingAddressResult");

                            JSONArray items = jsonObject.getJSONArray("ExistingAddresses");

                                JSONObject addressJson = items.getJSONObject(pos);
                                Id = addressJson.getString("Id");
                                add1 = addressJson.getString("Address1");
                                add2 = addressJson.getString("Address2");
                                city = addressJson.getString("City");
                                email = addressJson.getString("Email");
                                FirstName = addressJson.getString("FirstName");
                                LastName = addressJson.getString("LastName");
                                phone = addressJson.getString("PhoneNumber");
                                Zipcode = addressJson.getString("ZipPostalCode");
                                CountryName = addressJson.getString("CountryName");
                                StateProvinceName = addressJson.getString("StateProvinceName");

                            edtAdd1.setText(add1);
                            edtAdd2.setText(add2);
                            edtCity.setText(city);
                            edtEmail.setText(email);
                            edtFname.setText(FirstName);
                            edtLname.setText(LastName);
                            edtPhone.setText(phone);
                            edtZip.setText(Zipcode);
                            // Picks a fixed spinner position no matter what StateProvinceName
                            // holds. Because it is not position 0, the state check in Validate
                            // passes unless the user changes it.
                            spnState.setSelection(12);
                        } catch (JSONException e) {
                            Log.e("TAG1", e.toString());
                            hideProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG",error.toString());
                        // hideProgressDialog does nothing when no dialog was ever shown, because
                        // dialog is still null.
                        hideProgressDialog();
                    }
                }
        );
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    public void Validate()
    {
        // Clears any earlier state error first, so only the current problems are shown.
        txterror.setVisibility(View.GONE);
        fname = edtFname.getText().toString();lname = edtLname.getText().toString();email = edtEmail.getText().toString();state = spnState.getSelectedItem().toString();city = edtCity.getText().toString();phone = edtPhone.getText().toString();
        // Every check below runs with no early return, so all invalid fields get their error marks
        // at once. Any failure sets validflg to 1.
        int validflg=0;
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
        }
        else if(!edtEmail.getText().toString().matches(emailPattern)){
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
        // Position 0 is treated as the unselected placeholder entry of the state spinner.
        if (spnState.getSelectedItemPosition() == 0) {
            txterror.setVisibility(View.VISIBLE);
            txterror.setText("Please Select State !");
            validflg = 1;
        }
        if (edtPhone.getText().toString().equals("")) {
            edtPhone.setError("Please Enter Mobile No. Name");
            validflg = 1;
        }
        else if(edtPhone.getText().toString().length()<10)
        {
            edtPhone.setError("Please Enter 10 Digit Mobile No.");
            validflg = 1;
        }
        if(validflg ==0)
        {
            if(NetworkConnection.isConnectingtoInternet(this))
            {
                showProgressDialog("Saving Please Wait !");
                SendData();
            }
            else
            {
                // When offline no dialog has been shown yet, so this only hides one left over from
                // an earlier save.
                hideProgressDialog();
                Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Each call, including each retry, rebuilds the body from the current field text through
     * updateAddressJson.
     */
    public void SendData()
    {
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.POST,
                WebServices.UpdateAddress,
                updateAddressJson(),
                new Response.Listener<JSONObject>() {
                    String msg;
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server's UpdateAddressResult string is shown to the user as is,
                            // before navigation begins.
                            msg = response.getString("UpdateAddressResult");
                            Toast.makeText(UpdateAddress.this, msg, Toast.LENGTH_SHORT).show();
                            // A missing "flag" extra leaves flag null, and equals then throws
                            // NullPointerException. The JSONException handler below does not catch
                            // it.
                            if(flag.equals("0"))
                            {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent checkout = new Intent(UpdateAddress.this, CheckOut.class);
                                        startActivity(checkout);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                }).start();
                            }
                            else {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent ship = new Intent(UpdateAddress.this, Shipping.class);
                                        startActivity(ship);
                                        overridePendingTransition(0, 0);
                                        finish();
                                    }
                                }).start();
                            }
                            // The dialog is hidden right after the navigation thread starts, so it
                            // closes before the next screen appears.
                            hideProgressDialog();
                        } catch (JSONException e) {
                            Log.e("TAG1", e.toString());
                            hideProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("TAG1", error.toString());
                        // The post-increment compares the old value: with retries at 0, 1 and 2
                        // the request is resent, giving up to four attempts. After that the dialog
                        // is hidden. The count is kept across saves, so a later save has fewer
                        // retries left.
                        if (retries++ < 3)
                            SendData();
                        else
                            hideProgressDialog();
                    }
                }
        );
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * The top level carries the API key, store id, customer id and addressId. The form values go
     * into a nested "addressResponse" object.
     */
    public JSONObject updateAddressJson()
    {
        JSONObject main = new JSONObject();
        try {
            // These keys travel inside the JSON body. They are not set as HTTP headers.
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId", "1");
            main.put("customerId", Utils.getPreferenceData(this,"CustId"));
            main.put("addressId",AddId);

            JSONObject address = new JSONObject();
            address.put("FirstName", edtFname.getText().toString());
            address.put("LastName", edtLname.getText().toString());
            address.put("Email", edtEmail.getText().toString());
            // Country and state ids are fixed strings. The state chosen in the spinner is not
            // sent.
            address.put("CountryId", "42");
            address.put("StateProvinceId", "82");
            address.put("City", edtCity.getText().toString());
            address.put("Address1",edtAdd1.getText().toString());
            address.put("Address2",edtAdd2.getText().toString());
            address.put("ZipPostalCode", edtZip.getText().toString());
            address.put("PhoneNumber",edtPhone.getText().toString());

            main.put("addressResponse", address);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    /**
     * A new verifier is built per connection. It hands every check to the platform default
     * verifier, so hostname matching is unchanged.
     */
    private HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Only the first trust manager from the factory is used, and it must be an X509TrustManager or
     * the cast throws ClassCastException.
     */
    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        // Reports the same accepted issuers as the wrapped manager, which come
                        // from the keystore built in getSSLSocketFactory.
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) {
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

                    // Server chains must lead to the bundled CA
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    /**
     * Runs once for every connection that either request stack opens, so the bundled certificate
     * is read and parsed each time. Any exception here is caught by the caller in
     * createConnection.
     */
    private SSLSocketFactory getSSLSocketFactory()
            throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // Reads the single X.509 certificate bundled as the raw "certification" resource.
        // generateCertificate throws CertificateException if the resource is not a valid
        // certificate.
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        // Create a KeyStore containing our trusted CAs
        String keyStoreType = "BKS";
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with a null stream creates an empty in-memory store. The bundled certificate is
        // its only trusted entry, under the alias "ca".
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // Passing null for the key managers sends no client certificate, and null for the random
        // source uses the default. Only the wrapped trust managers are supplied.
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Any earlier dialog is dismissed first, so the field never loses track of one still showing.
     */
    public void showProgressDialog(String msg)
    {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, msg);
    }

    /**
     * The field keeps its reference after dismiss, so later calls dismiss the same dialog again.
     */
    public void hideProgressDialog()
    {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stopping the shared queue halts its dispatcher threads, so requests still queued are not
     * processed after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
