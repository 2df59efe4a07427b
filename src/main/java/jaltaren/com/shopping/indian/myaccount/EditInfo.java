/*
 * Shows the signed-in customer's profile form, fills it from the GetInfo web call and sends edits
 * back through SetInfo. onCreate wires the bottom navigation, the cart badge and the form fields,
 * then shows a progress dialog and calls getInfo when the device is online. Save runs Validate,
 * which either marks field errors or, when every check passes, calls SendData; a successful save
 * calls getInfo again to reload the form. Both calls are Volley GET requests on one lazily created
 * queue that onDestroy stops, and their callbacks close the shared progress dialog. Each URL takes
 * the customer id from the stored CustId preference.
 */
package jaltaren.com.shopping.indian.myaccount;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.wishlist.Offers;

import java.io.IOException;
import java.io.InputStream;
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

import org.json.JSONException;
import org.json.JSONObject;

public class EditInfo extends Activity {
    ImageView imgBack;

    ImageView imageView2;

    RelativeLayout llcart;
    LinearLayout lloffer,llhome,llmore,lluser;

    TextView txttitle,txterror;

    EditText edtFname,edtLname,edtEmail,edtCity,edtPhone;

    CheckBox chkNews;

    Button btnSave;

    /**
     * The one progress dialog this screen holds; showProgressDialog replaces it, and both the
     * success and error paths of each request dismiss it.
     */
    ProgressDialog dialog;
    /**
     * Stays null until the first getInfo or SendData call creates it, which is why onDestroy
     * checks for null before stopping it.
     */
    RequestQueue requestQueue;

    String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";

    /**
     * Validate copies the latest form values into these fields. news holds "1" or "0" from the
     * newsletter checkbox, and SendData and infoEditJson send that value.
     */
    String fname="",lname="",email="",city="",phone="",news="";

    Map<String, String> params = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_info);

        TextView badge_noti = (TextView) findViewById(R.id.badge_1);

        // The badge is only changed for a signed-in customer; with an empty CustId it keeps the
        // visibility set in the layout.
        if(!Utils.getPreferenceData(EditInfo.this, "CustId").equals("")) {
            // A stored count of "(0)" hides the badge rather than showing a zero.
            if(!Utils.getPreferenceData(EditInfo.this, "CartCount").equals("(0)")) {
                badge_noti.setVisibility(View.VISIBLE);
                // CartCount is stored with parentheses, so "(3)" becomes "3" on the badge.
                badge_noti.setText(Utils.getPreferenceData(EditInfo.this, "CartCount").replaceAll("\\(","").replaceAll("\\)",""));
                Log.e("TAG","Badge");
            }
            else
            {
                badge_noti.setVisibility(View.GONE);
            }
        }

        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(EditInfo.this, HomePage.class);
                startActivity(homeIntent);
                // Passing 0, 0 switches screens with no transition animation.
                overridePendingTransition(0, 0);
                // Home finishes this screen. Offers, cart and more leave it on the back stack, so
                // Back returns here.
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
                Intent offersIntent = new Intent(EditInfo.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });

        llcart = (RelativeLayout) findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cartIntent = new Intent(EditInfo.this, Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0, 0);
            }
        });

        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(EditInfo.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        txttitle = (TextView) findViewById(R.id.txttitle);
        // Every text view, field, checkbox and the save button get the same regular typeface from
        // Utils.
        txttitle.setTypeface(Utils.getRegularTypeface(EditInfo.this));

        edtFname = (EditText) findViewById(R.id.edtfname);
        edtFname.setTypeface(Utils.getRegularTypeface(EditInfo.this));

        edtLname = (EditText) findViewById(R.id.edtlname);
        edtLname.setTypeface(Utils.getRegularTypeface(EditInfo.this));

        edtEmail = (EditText) findViewById(R.id.edtemail);
        edtEmail.setTypeface(Utils.getRegularTypeface(EditInfo.this));

        txterror = (TextView) findViewById(R.id.txterror);
        txterror.setTypeface(Utils.getRegularTypeface(EditInfo.this));

        edtCity = (EditText) findViewById(R.id.edtcity);
        edtCity.setTypeface(Utils.getRegularTypeface(EditInfo.this));

        edtPhone = (EditText) findViewById(R.id.edtphone);
        edtPhone.setTypeface(Utils.getRegularTypeface(EditInfo.this));

        chkNews = (CheckBox) findViewById(R.id.chknews);
        chkNews.setTypeface(Utils.getRegularTypeface(EditInfo.this));

        // The dialog is shown before the connectivity check, so the offline branch has to hide it
        // again.
        showProgressDialog("Loading Please Wait !");

        if (NetworkConnection.isConnectingtoInternet(EditInfo.this)) {
            getInfo();
        }
        else {
            hideProgressDialog();
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setTypeface(Utils.getRegularTypeface(EditInfo.this));
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Validate();
            }
        });
    }

    /**
     * Requests the stored profile for CustId and, on success, fills first name, last name, city,
     * phone and the newsletter box. params is filled on each call, and repeat calls overwrite the
     * same four keys. A JSON or network error only logs and closes the dialog, so the form keeps
     * whatever it already held.
     */
    public void getInfo(){

        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", Utils.getPreferenceData(EditInfo.this, "CustId"));

        // The customer id is the last path segment of the GetInfo call.
        String url = "http://api.store.example/smartphoneAPI.svc/GetInfo/"+Utils.getPreferenceData(EditInfo.this, "CustId");

        final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {

                            // All values sit inside the GetInfoResult object. A missing one makes
                            // getString throw JSONException, so the form is not filled.
                            JSONObject generaljson = response.getJSONObject("GetInfoResult");

                            String city = generaljson.getString("City");

                            // The value is thrown away, but getString still throws if CurrencyId
                            // is absent. In that case the response goes to the catch block before
                            // any field is set.
                            generaljson.getString("CurrencyId");

                            String fName = generaljson.getString("FirstName");
                            String lName = generaljson.getString("LastName");
                            String Phone = generaljson.getString("Phone");
                            String NewsLetter = generaljson.getString("NewsLetter");

                            edtFname.setText(fName);
                            edtLname.setText(lName);
                            edtCity.setText(city);
                            edtPhone.setText(Phone);

                            // getString turns a JSON null into the text "null". Both "0" and null
                            // therefore leave the box unchecked, while "1" or any other value
                            // checks it.
                            if(NewsLetter.equals("0") || NewsLetter.equals("null")){
                                chkNews.setChecked(false);
                            }
                            else{
                                chkNews.setChecked(true);
                            }

                            hideProgressDialog();

                            Log.e("TAG->", "JSON Object -> " + response);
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
        // One request queue serves every call on this screen.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(EditInfo.this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Runs every check before deciding, so each empty field shows its own error at the same time.
     * validflg becomes 1 on the first failure and stays 1. Only when it is still 0 is the update
     * sent.
     */
    public void Validate() {
        int validflg = 0;

        txterror.setVisibility(View.GONE);

        fname = edtFname.getText().toString();
        lname = edtLname.getText().toString();
        email = edtEmail.getText().toString();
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
        if (edtCity.getText().toString().equals("")) {
            edtCity.setError("Please Enter City Name");
            validflg = 1;
        }
        // An empty phone gets only the missing-number error. A non-empty value shorter than 10
        // characters, such as "98765", gets the length error, and 10 or more characters pass.
        if (edtPhone.getText().toString().equals("")) {
            edtPhone.setError("Please Enter Mobile No.");
            validflg = 1;
        }
        else if(edtPhone.getText().toString().length()<10){
            edtPhone.setError("Please Enter 10 Digit Mobile No.");
            validflg = 1;
        }

        // The checkbox state is turned into "1" or "0" here because SendData puts news straight
        // into the URL.
        if (chkNews.isChecked()) {
            news = "1";
        }
        else {
            news = "0";
        }
        if (validflg == 0) {
            // As in onCreate, the dialog is shown before the connectivity check, so the offline
            // branch hides it.
            showProgressDialog("Updating Please Wait !");

            if (NetworkConnection.isConnectingtoInternet(EditInfo.this)) {
                SendData();
            }
            else {
                hideProgressDialog();
                Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the edited profile as path segments of a GET to SetInfo, in the order customer id,
     * first name, last name, newsletter flag, city and phone. It uses the news value Validate set,
     * so Validate must run first. With encoding, a city of "New Delhi" becomes "New%20Delhi", and
     * a "/" in a name becomes "%2F" instead of adding a segment.
     */
    public void SendData(){

            // user input is encoded so it stays within its own path segment
            String url = "http://api.store.example/smartphoneAPI.svc/SetInfo/"+ Utils.getPreferenceData(EditInfo.this, "CustId")+"/"+Uri.encode(edtFname.getText().toString())+"/"+Uri.encode(edtLname.getText().toString())+"/"+news+"/"+Uri.encode(edtCity.getText().toString())+"/"+Uri.encode(edtPhone.getText().toString());
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {

                                // SetInfoResult is a message string from the server and is shown
                                // to the user as received.
                                String result = response.getString("SetInfoResult");

                                Toast.makeText(EditInfo.this, result, Toast.LENGTH_LONG).show();

                                // After a successful save, getInfo is started on a new thread to
                                // reload the form from the server. Its request joins the same
                                // queue, and its callback fills the fields again.
                                new Thread(new Runnable() {
                                    public void run() {
                                        getInfo();
                                    }
                                }).start();

                                hideProgressDialog();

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
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(EditInfo.this);
            requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds a JSON object with the content type, API key, store id and customer id at the top and
     * the form values, including email and news, under personalInfo. A JSONException is only
     * printed, so the returned object holds whatever keys were added before the failure.
     */
    public JSONObject infoEditJson(){

        JSONObject main = new JSONObject();
        try {
            main.put("Content-Type","application/json; charset=utf-8");
            main.put("apiSecretKey",ConstantData.apiKey);
            main.put("storeId","2");
            main.put("customerId",Utils.getPreferenceData(EditInfo.this,"CustId"));

            JSONObject info = new JSONObject();
            info.put("FirstName",edtFname.getText().toString());
            info.put("LastName",edtLname.getText().toString());
            info.put("Email",edtEmail.getText().toString());
            info.put("PhoneNumber",edtPhone.getText().toString());
            info.put("NewsLetter",news);

            main.put("personalInfo",info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    /**
     * Returns a verifier that fetches the platform default verifier on each check and passes the
     * host name and session to it unchanged.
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
     * Wraps only the first trust manager, so the array must not be empty and its first entry must
     * be an X509TrustManager, or the cast throws. Each check first tests the first certificate's
     * validity dates, throwing a CertificateException subclass when today falls outside them. It
     * then passes the whole chain to the wrapped manager.
     */
    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[] { new X509TrustManager() {
            public X509Certificate[] getAcceptedIssuers() {
                return originalTrustManager.getAcceptedIssuers();
            }
            public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                if (certs != null && certs.length > 0){
                    certs[0].checkValidity();
                }
                originalTrustManager.checkClientTrusted(certs, authType);
            }
            public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                if (certs != null && certs.length > 0){
                    certs[0].checkValidity();
                }
                originalTrustManager.checkServerTrusted(certs, authType);
            }
        }};
    }

    /**
     * Builds a TLS socket factory whose trust comes from the single X.509 certificate in the raw
     * certification resource. The certificate goes into an in-memory BKS store under the alias
     * "ca", and a TrustManagerFactory using the default algorithm is built from that store.
     * getWrappedTrustManagers then wraps the resulting managers, so a server chain must lead to
     * that certificate.
     */
    private SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream and a null password creates an empty store to hold the
        // certificate.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered. The null random source
        // means the default one is used.
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Dismisses any dialog still open before showing the new one, so the field only ever holds the
     * latest dialog.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(EditInfo.this, null, msg);
    }

    /**
     * Does nothing before the first showProgressDialog. Afterwards the field keeps referring to
     * the dismissed dialog.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so requests still waiting are not sent once
        // the screen is gone.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
