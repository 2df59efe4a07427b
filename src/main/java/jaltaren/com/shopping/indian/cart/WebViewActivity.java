package jaltaren.com.shopping.indian.cart;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.includes.ConstantData;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * CCAvenue payment page, opened by OrderDetail_1.navigateToBaseActivity with the payment fields as
 * extras named by ConstantData. It fetches the RSA public key from rsa_key_url, encrypts
 * "amount=...&currency=..." with it into enc_val, and posts enc_val with the plain fields to
 * ConstantData.TRANS_URL in its WebView.
 */
public class WebViewActivity extends Activity {

    WebView webView;
    Intent mainIntent;
    String postData;

    // Sent in plain beside enc_val; an RSA block cannot hold them all.
    String[] fields = {ConstantData.ACCESS_CODE, ConstantData.MERCHANT_ID, ConstantData.ORDER_ID,
            ConstantData.REDIRECT_URL, ConstantData.CANCEL_URL, ConstantData.BILLING_NAME,
            ConstantData.BILLING_ADDRESS, ConstantData.BILLING_CITY, ConstantData.BILLING_STATE,
            ConstantData.BILLING_ZIP, ConstantData.BILLING_COUNTRY, ConstantData.BILLING_TEL,
            ConstantData.BILLING_EMAIL};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_webview);
        mainIntent = getIntent();
        webView = (WebView) findViewById(R.id.webview);
        getRsaKey();
    }

    /**
     * Asks the shop for the public key on a background thread, then loads the payment page on
     * the main thread, or shows a toast and closes when no key came.
     */
    public void getRsaKey() {
        new Thread() {
            public void run() {
                postData = null;
                try {
                    String vParams = ServiceUtility.addToPostParams(ConstantData.ACCESS_CODE, mainIntent.getStringExtra(ConstantData.ACCESS_CODE))
                            + ServiceUtility.addToPostParams(ConstantData.ORDER_ID, mainIntent.getStringExtra(ConstantData.ORDER_ID));
                    HttpURLConnection connection = (HttpURLConnection) new URL(mainIntent.getStringExtra(ConstantData.RSA_KEY_URL)).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    OutputStream os = connection.getOutputStream();
                    os.write(vParams.substring(0, vParams.length() - 1).getBytes("UTF-8"));
                    os.close();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                    StringBuilder vResponse = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        vResponse.append(line);
                    }
                    reader.close();
                    String key = vResponse.toString().trim();
                    if (!key.equals("") && !key.contains("ERROR")) {
                        // Joined as ConstantData describes, without the last separator.
                        String vEncVal = ServiceUtility.addToPostParams(ConstantData.AMOUNT, mainIntent.getStringExtra(ConstantData.AMOUNT))
                                + ServiceUtility.addToPostParams(ConstantData.CURRENCY, mainIntent.getStringExtra(ConstantData.CURRENCY));
                        String encVal = encrypt(vEncVal.substring(0, vEncVal.length() - 1), key);
                        StringBuilder vPostData = new StringBuilder();
                        for (String field : fields) {
                            vPostData.append(ServiceUtility.addToPostParams(field, URLEncoder.encode(mainIntent.getStringExtra(field), "UTF-8")));
                        }
                        vPostData.append(ServiceUtility.addToPostParams(ConstantData.ENC_VAL, URLEncoder.encode(encVal, "UTF-8")));
                        postData = vPostData.substring(0, vPostData.length() - 1);
                    }
                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (postData != null) {
                            loadPaymentPage();
                        } else {
                            Toast.makeText(WebViewActivity.this, "Payment could not be started. Please try again.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
            }
        }.start();
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadPaymentPage() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps the gateway's pages inside this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        try {
            webView.postUrl(ConstantData.TRANS_URL, postData.getBytes("UTF-8"));
        } catch (Exception e) {
            Log.e("TAG1", e.toString());
        }
    }

    /**
     * RSA/ECB/PKCS1Padding with the base64 X.509 public key text; the result is base64.
     */
    private String encrypt(String plainText, String key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
