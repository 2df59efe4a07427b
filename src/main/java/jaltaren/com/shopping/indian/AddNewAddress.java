/*
 * Collects a new address from a form, checks it on the device, and posts it as JSON to the address
 * web service over HTTPS, then opens the address list. onCreate sets up the cart badge, the bottom
 * navigation bar and the form fields. The save button runs Validate, which shows the progress
 * dialog and calls SendData only when every check passes and a connection is available. SendData
 * builds the body with newAddressJson and sends it through a Volley queue whose connections trust
 * a certificate bundled as a raw resource. The progress dialog is shared state: showProgressDialog
 * replaces it, and the success, parse-failure and final-error paths dismiss it.
 */
package jaltaren.com.shopping.indian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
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

public class AddNewAddress extends Activity {
	EditText edtFname, edtLname, edtEmail, edtCity, edtAdd1, edtAdd2, edtPhone, edtZip;
	Spinner spnState;
	Button btnSave;
	TextView txterror, txttitle, txtname;
	ImageView imgBack, imgHome;
	ProgressDialog dialog;
	/**
	 * Counts resends made by the error listener in SendData. It starts at 0 and is only ever
	 * incremented, so at most three resends happen over the life of this screen.
	 */
	int retries;
	RequestQueue requestQueue;
	LinearLayout llhome, lluser, lloffer, llmore;
	RelativeLayout llcart;
	ImageView imageView2;
	/**
	 * Regex text of Android's email pattern, used with String.matches, which requires the whole
	 * input to match rather than just a part of it.
	 */
	String emailPattern = android.util.Patterns.EMAIL_ADDRESS.pattern();
	/**
	 * Validate copies the form into these fields, but newAddressJson reads the EditTexts directly
	 * instead of these fields.
	 */
	String fname = "", lname = "", email = "", city = "", state = "",
			phone = "", CurrencyId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_new_address);
		TextView badge_noti = (TextView) findViewById(R.id.badge_1);
		// The badge is only updated when a customer id is stored; otherwise its visibility stays
		// as the layout sets it. CartCount is stored with parentheses, so "(3)" becomes "3", and
		// "(0)" hides the badge.
		if (!Utils.getPreferenceData(AddNewAddress.this, "CustId").equals("")) {
			if (!Utils.getPreferenceData(AddNewAddress.this, "CartCount").equals("(0)")) {
				badge_noti.setVisibility(View.VISIBLE);
				badge_noti.setText(Utils.getPreferenceData(AddNewAddress.this, "CartCount").replaceAll(
						"\\(", "").replaceAll("\\)", ""));
				Log.e("TAG", "Badge");
			} else {
				badge_noti.setVisibility(View.GONE);

			}
		} 
		llhome = (LinearLayout) findViewById(R.id.llhome);
		// Home finishes this screen, while the offers, cart and more buttons keep it on the back
		// stack.
		llhome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent homeIntent = new Intent(AddNewAddress.this, HomePage.class);
				startActivity(homeIntent);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		imageView2 = (ImageView)findViewById(R.id.imageView2);
		imageView2.setImageResource(R.drawable.user_green);
		lluser = (LinearLayout) findViewById(R.id.lluser);
		lloffer = (LinearLayout) findViewById(R.id.lloffer);
		lloffer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent offersIntent = new Intent(AddNewAddress.this, Offers.class);
				startActivity(offersIntent);
				overridePendingTransition(0, 0);
			}
		});
		llcart = (RelativeLayout) findViewById(R.id.llcart);
		llcart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent cartIntent = new Intent(AddNewAddress.this, Cart.class);
				startActivity(cartIntent);
				overridePendingTransition(0, 0);
			}
		});
		llmore = (LinearLayout) findViewById(R.id.llmore);
		llmore.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent moreIntent = new Intent(AddNewAddress.this, MoreActivity.class);
				startActivity(moreIntent);
				overridePendingTransition(0, 0);
			}
		});
		// With no stored currency, "0" is used instead of an empty string.
		if (Utils.getPreferenceData(AddNewAddress.this, "CurrencyId")
				.equals("")) {
			CurrencyId = "0";
		} else {
			CurrencyId = Utils.getPreferenceData(AddNewAddress.this, "CurrencyId");
		}
		
		txttitle = (TextView) findViewById(R.id.txttitle);
		txttitle.setTypeface(Utils.getRegularTypeface(this));
		
		txtname = (TextView) findViewById(R.id.txtname);
		txtname.setTypeface(Utils.getRegularTypeface(this));
		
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
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		imgHome = (ImageView) findViewById(R.id.imgHome);
		imgHome.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent home = new Intent(AddNewAddress.this, HomePage.class);
				startActivity(home);
				overridePendingTransition(0, 0);
				finish();
			}
		});
		
		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setTypeface(Utils.getRegularTypeface(this));
		btnSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Validate();
			}
		});
	}

	public void Validate() {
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
		// Position 0 of the spinner counts as no state chosen. A Spinner has no setError, so the
		// message goes to txterror, which is hidden again at the start of each call.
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
			// The dialog is shown before the connectivity check, so the offline branch has to hide
			// it again.
			showProgressDialog("Saving Please Wait !");
			if (NetworkConnection.isConnectingtoInternet(AddNewAddress.this)) {
				SendData();
			} else {
				hideProgressDialog();
				Toast.makeText(getBaseContext(),
						"Please Connect to Internet!", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Builds a new request on each call, so a resend from the error listener re-reads the form
	 * through newAddressJson.
	 */
	public void SendData() {
		// The cast means WebServices.AddNewAddress must be an https URL; a plain http URL would
		// throw ClassCastException here. If building the socket factory throws, only the stack
		// trace is printed and the connection keeps its default SSL settings.
		HurlStack hurlStack = new HurlStack() {
			@Override
			protected HttpURLConnection createConnection(URL url)
					throws IOException {
				HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super
						.createConnection(url);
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
				Request.Method.POST, WebServices.AddNewAddress,
				newAddressJson(), new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The response must hold an AddAddressResult string, which is shown as
							// the toast. A missing key throws JSONException, which hides the
							// dialog and leaves the user on the form.
							String result = response.getString("AddAddressResult");
							Toast.makeText(AddNewAddress.this, result,
									Toast.LENGTH_SHORT).show();

							hideProgressDialog();

							// Opens the address list and finishes this screen, so Back does not
							// return to the filled-in form.
							Thread timerThread = new Thread(new Runnable() {
								public void run() {
									Intent addressesIntent = new Intent(
											AddNewAddress.this,
											Addresses.class);
									startActivity(addressesIntent);
									overridePendingTransition(0, 0);
									finish();
								}
							});
							timerThread.start();
						} catch (JSONException ex) {
							Log.e("TAG1", ex.toString());
							hideProgressDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Log.e("TAG", error.toString());
						// Timeouts are never resent. For other errors, retries goes 0, 1, 2 on
						// passing checks, giving three resends; the next error sees 3 < 3 false
						// and hides the dialog.
						if (!(error instanceof TimeoutError) && retries++ < 3)
							SendData();
						else
							hideProgressDialog();
					}
				});
		// One queue serves every send on this screen.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this, hurlStack);
		// The hurlStack built on later calls is not used, because the queue keeps the stack it was
		// created with.
		requestQueue.add(jsonObjectRequest);

	}

	/**
	 * Puts Content-Type, the API key, store "1" and the stored customer id at the top level of the
	 * body, with the address nested under "addressResponse". CountryId and StateProvinceId are
	 * fixed strings, not taken from the form. A JSONException is only printed, and whatever was
	 * built so far is returned.
	 */
	public JSONObject newAddressJson() {
		JSONObject main = new JSONObject();
		try {
			main.put("Content-Type", "application/json; charset=utf-8");
			main.put("apiSecretKey", ConstantData.apiKey);
			main.put("storeId", "1");
			main.put("customerId", Utils.getPreferenceData(AddNewAddress.this, "CustId"));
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
			Log.e("TAG", "Main = " + main);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return main;
	}

	/**
	 * Delegates each check to the platform's default hostname verifier.
	 */
	private HostnameVerifier getHostnameVerifier() {
		return new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				// Checks the session against the requested host
				HostnameVerifier hv = HttpsURLConnection
						.getDefaultHostnameVerifier();
				return hv.verify(hostname, session);
			}
		};
	}

	/**
	 * Wraps only the first manager from the factory, which must be an X509TrustManager or the cast
	 * throws. Accepted issuers and server checks pass straight to that manager.
	 */
	private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
		final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
		return new TrustManager[] { new X509TrustManager() {
			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return originalTrustManager.getAcceptedIssuers();
			}

			@Override
			public void checkClientTrusted(X509Certificate[] certs,
										   String authType) {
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
			public void checkServerTrusted(X509Certificate[] certs,
										   String authType) throws CertificateException {
				// Server chain must lead to the bundled certificate
				originalTrustManager.checkServerTrusted(certs, authType);
			}
		} };
	}

	/**
	 * Parses one X.509 certificate from R.raw.certification and stores it under alias "ca" in an
	 * empty BKS keystore. It builds trust managers from that keystore, wraps them, and starts a
	 * TLS context with no key managers and the default random source. createConnection calls this
	 * for each connection, so the resource is read again every time.
	 */
	private SSLSocketFactory getSSLSocketFactory() throws CertificateException,
			KeyStoreException, IOException, NoSuchAlgorithmException,
			KeyManagementException {
		CertificateFactory cf = CertificateFactory.getInstance("X.509");
		InputStream caInput = getResources().openRawResource(R.raw.certification);
		Certificate ca = cf.generateCertificate(caInput);

		caInput.close();
		KeyStore keyStore = KeyStore.getInstance("BKS");
		// load(null, null) initialises an empty keystore. setCertificateEntry throws
		// KeyStoreException on a keystore that was never loaded.
		keyStore.load(null, null);
		keyStore.setCertificateEntry("ca", ca);

		String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
		TrustManagerFactory tmf = TrustManagerFactory
				.getInstance(tmfAlgorithm);
		tmf.init(keyStore);

		TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf
				.getTrustManagers());
		SSLContext sslContext = SSLContext.getInstance("TLS");
		sslContext.init(null, wrappedTrustManagers, null);

		return sslContext.getSocketFactory();
	}

	/**
	 * Dismisses any dialog already showing before creating a new one, so repeated calls never
	 * stack dialogs.
	 */
	public void showProgressDialog(String msg) {
		if (dialog != null)
			dialog.dismiss();
		dialog = ProgressDialog.show(AddNewAddress.this, null, msg);
	}

	public void hideProgressDialog() {
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Stops the queue's dispatchers so it processes no more requests once the screen is destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (requestQueue != null)
			requestQueue.stop();
	}
}
