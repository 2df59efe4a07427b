/*
 * Registration screen that collects customer details, checks them on the device and posts them as
 * JSON to the register web service over HTTPS, trusting a certificate bundled with the app.
 * onCreate wires the views, the bottom navigation tabs and the terms checkbox. The register button
 * calls Validate, which copies the field text into the string fields and, when every check passes
 * and the device is online, calls SendData. SendData fills the shared params map and queues a
 * Volley request: success opens the login screen, and errors re-send the request until the retries
 * counter runs out. The progress dialog shown in Validate is closed by the response, by the last
 * error or by the offline branch.
 */
package jaltaren.com.shopping.indian.myaccount;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.jaltaren.LoginActivity;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.wishlist.Offers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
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

import org.json.JSONException;
import org.json.JSONObject;

public class NewAccount extends Activity {

	
	EditText edtFname,edtLname,edtEmail,edtCity,edtPhone,edtPass,edtCPass;
	CheckBox chkNews,chkTerm;
	TextView txterror;
	/**
	 * Regex source taken from Android's built-in email pattern; String.matches requires the whole
	 * input to match it, not just a part.
	 */
	String emailPattern=android.util.Patterns.EMAIL_ADDRESS.pattern();
	ImageView imgBack;
	String fname="",lname="",email="",city="",state="",country="",phone="",password="",news="";
	/**
	 * Kept as a field and reused on every SendData call; each put replaces the value under the
	 * same key, so a re-send rebuilds the same body from the current fields.
	 */
	Map<String,String> params=new HashMap<String,String>();
	ProgressDialog dialog;
	/**
	 * Starts at 0 as an int field; the error listener increments it on every failed attempt.
	 */
	int retries;
	RequestQueue requestQueue;
	Button btnRegister;
	Spinner spnState;
	String policy="";
	RelativeLayout llcart;
	LinearLayout llhome,llmore,lloffer,lluser;
	ImageView imgHome,imageView2;
	TextView action_title;
	/**
	 * Becomes 1 only when Accept is pressed in the policy dialog and goes back to 0 when the box
	 * is unchecked; Validate checks this flag, not the checkbox state.
	 */
	int termsflg=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_account);
		
		TextView badge_noti=(TextView)findViewById(R.id.badge_1);
		// The badge is only changed when a customer id is stored. The stored count looks like
		// "(3)", so stripping both parentheses shows "3". A count of "(0)" hides the badge.
		if(!(Utils.getPreferenceData(NewAccount.this,"CustId").equals(""))) {
			if(!(Utils.getPreferenceData(NewAccount.this,"CartCount").equals("(0)"))){
				badge_noti.setVisibility(View.VISIBLE);
				badge_noti.setText(Utils.getPreferenceData(NewAccount.this,"CartCount").replaceAll("\\(","").replaceAll("\\)",""));
				Log.e("TAG","Badge");
			}
			else {
				badge_noti.setVisibility(View.GONE);
			}
		}
		
		llhome=(LinearLayout)findViewById(R.id.llhome);
		llhome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent homeIntent=new Intent(NewAccount.this,HomePage.class);
				startActivity(homeIntent);
				// Home finishes this screen, while the offers, cart and more tabs leave it on the
				// back stack; overridePendingTransition(0,0) turns off the switch animation.
				overridePendingTransition(0,0);
				finish();
			}
		});
		imageView2=(ImageView)findViewById(R.id.imageView2);
		imageView2.setImageResource(R.drawable.user_green);
		lluser=(LinearLayout)findViewById(R.id.lluser);
		lloffer=(LinearLayout)findViewById(R.id.lloffer);
		lloffer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent offersIntent=new Intent(NewAccount.this, Offers.class);
				startActivity(offersIntent);
				overridePendingTransition(0,0);
			}
		});
		llcart=(RelativeLayout)findViewById(R.id.llcart);
		llcart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent cartIntent=new Intent(NewAccount.this, Cart.class);
				startActivity(cartIntent);
				overridePendingTransition(0,0);
			}
		});
		llmore=(LinearLayout)findViewById(R.id.llmore);
		llmore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent moreIntent=new Intent(NewAccount.this,MoreActivity.class);
				startActivity(moreIntent);
				overridePendingTransition(0,0);
			}
		});
		
		action_title=(TextView)findViewById(R.id.action_title);
		action_title.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		
		edtFname=(EditText)findViewById(R.id.edtfname);
		edtFname.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		edtLname=(EditText)findViewById(R.id.edtlname);
		edtLname.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		edtEmail=(EditText)findViewById(R.id.edtemail);
		edtEmail.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		txterror=(TextView)findViewById(R.id.txterror);
		txterror.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		edtCity=(EditText)findViewById(R.id.edtcity);
		edtCity.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		spnState=(Spinner)findViewById(R.id.spnState);
		edtPhone=(EditText)findViewById(R.id.edtphone);
		edtPhone.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		edtPass=(EditText)findViewById(R.id.edtpass);
		edtPass.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		edtCPass=(EditText)findViewById(R.id.edtcpass);
		edtCPass.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		chkNews=(CheckBox)findViewById(R.id.chknews);
		chkNews.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		chkTerm=(CheckBox)findViewById(R.id.chkTerm);
		chkTerm.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		chkTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked) {
					BufferedReader reader = null;
					// Reset on every check so that checking the box again does not add the file to
					// the text a second time. readLine drops line endings, so the lines are joined
					// with nothing between them.
					policy = "";
					try {
						reader = new BufferedReader(new InputStreamReader(getAssets().open("policy.html")));
						// read the whole policy file line by line
						String mLine;
						while ((mLine = reader.readLine()) != null) {
							policy += mLine;
						}
					} catch (IOException e) {
					} finally {
						if (reader != null) {
							try {
								reader.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					// The dialog cannot be cancelled and has only the Accept button, so once the
					// box is checked the dialog closes only through Accept, which sets termsflg.
					AlertDialog.Builder builder = new AlertDialog.Builder(NewAccount.this)
							.setTitle("PRIVACY & POLICY")
							.setMessage(policy)
							.setCancelable(false)
							.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									termsflg=1;
									dialogInterface.dismiss();
								}
							});

					builder.create().show();
				}
				else {
					// Unchecking withdraws acceptance, so the next Validate reports the policy
					// error again.
					termsflg=0;
				}
			}
		});
		
		btnRegister=(Button)findViewById(R.id.btnRegister);
		btnRegister.setTypeface(Utils.getRegularTypeface(NewAccount.this));
		btnRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Validate();
			}
		});
		
		imgBack=(ImageView)findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				NewAccount.this.finish();
			}
		});

	}
	
	/**
	 * Runs every check instead of stopping at the first failure, so all invalid fields show their
	 * errors at once; any failure sets validflg to 1 and blocks the request.
	 */
	public void Validate() {
		// Hides a state error left from an earlier attempt before the checks run again.
		txterror.setVisibility(View.GONE);
		fname=edtFname.getText().toString();
		lname=edtLname.getText().toString();
		email=edtEmail.getText().toString();
		country="";
		state=spnState.getSelectedItem().toString();
		city=edtCity.getText().toString();
		phone=edtPhone.getText().toString();
		password=edtPass.getText().toString();
		int validflg=0;

		if(edtFname.getText().toString().equals("")){
			edtFname.setError("Please Enter First Name");
			validflg=1;
		}
		if(edtLname.getText().toString().equals("")) {
			edtLname.setError("Please Enter Last Name");
			validflg=1;
		}
		if(edtEmail.getText().toString().equals("")) {
			edtEmail.setError("Please Enter Email");
			validflg=1;
		}
		else if(!edtEmail.getText().toString().matches(emailPattern)) {
			edtEmail.setError("Please Enter Valid Email");
			validflg=1;
		}
		if(edtCity.getText().toString().equals("")) {
			edtCity.setError("Please Enter City Name");
			validflg=1;
		}
		// Position 0 is treated as "nothing chosen". A Spinner has no setError, so the message
		// goes to the separate txterror view.
		if(spnState.getSelectedItemPosition()==0) {
			txterror.setVisibility(View.VISIBLE);
			txterror.setText("Please Select State !");
			validflg=1;
		}
		if(edtPhone.getText().toString().equals("")) {
			edtPhone.setError("Please Enter Mobile No.");
			validflg=1;
		}
		else if(edtPhone.getText().toString().length()<10) {
			edtPhone.setError("Please Enter 10 Digit Mobile No.");
			validflg=1;
		}
		if(edtPass.getText().toString().equals("")) {
			edtPass.setError("Please Enter Password");
			validflg=1;
		}
		else if(edtPass.getText().toString().length()<6) {
			edtPass.setError("Password Must be in 6 or More");
			validflg=1;
		}
		if(edtCPass.getText().toString().equals("")) {
			edtCPass.setError("Please Enter Confirm Password");
			validflg=1;
		}
		else if(!edtPass.getText().toString().equals(edtCPass.getText().toString())) {
			edtCPass.setError("Confirm Password Doesn't Match");
			validflg=1;
		}
		if(termsflg==0) {
			chkTerm.setError("Please Accept Privacy Policy");
			validflg=1;
		}

		// Stored as the text "true" or "false" and sent as a JSON string, not a JSON boolean.
		if(chkNews.isChecked()) {
			news="true";
		}
		else {
			news="false";
		}
		
		if(validflg==0) {
			// The dialog is shown before the connectivity check, which is why the offline branch
			// has to hide it again.
			showProgressDialog("Registering Please Wait !");
			if (NetworkConnection.isConnectingtoInternet(NewAccount.this)) {
				SendData();
			} else {
				hideProgressDialog();
				Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
			}
		}

	}
	
	/**
	 * Reads the fields that Validate filled, so it must run after Validate. storeId is always sent
	 * as "1".
	 */
	public void SendData() {
		params.put("Content-Type","application/json; charset=utf-8");
		params.put("apiSecretKey",ConstantData.apiKey);
		params.put("storeId","1");
		params.put("emailId",email);
		params.put("password",password);
		params.put("firstName",fname);
		params.put("lastName",lname);
		params.put("phoneNumber",phone);
		params.put("newsLetter",news);
		
		
		// Each connection gets the socket factory built from the bundled certificate and the
		// hostname verifier below. The cast assumes the register URL uses https; a plain http
		// connection would make it throw ClassCastException. If building the factory throws, the
		// exception is printed and the connection keeps its default settings.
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
		
		// new JSONObject(params) turns the map into a flat object whose values are all strings,
		// and that object becomes the POST body.
		JsonObjectRequest jsonObjectRequest=new JsonObjectRequest(Request.Method.POST,WebServices.Register,new JSONObject(params), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Expects {"RegisterResult":{"IsValidRegistration":bool,"Message":string}}. A
					// missing key throws JSONException, which only logs and hides the dialog, so
					// no toast appears.
					JSONObject jsondata=response.getJSONObject("RegisterResult");
					Boolean chkstatus=jsondata.getBoolean("IsValidRegistration");
					String msg=jsondata.getString("Message");
					if(chkstatus) {
						edtPass.setText("");
						edtPhone.setText("");
						edtCPass.setText("");
						new Thread(new Runnable() {
							public void run() {
								Intent login=new Intent(NewAccount.this,LoginActivity.class);
								// The login screen receives Id "0" and flag "1" as string extras,
								// and this activity is finished.
								login.putExtra("Id","0");
								login.putExtra("flag", "1");
								startActivity(login);
								overridePendingTransition(0, 0);
								finish();
							}
						}).start();
						Toast.makeText(NewAccount.this, msg, Toast.LENGTH_SHORT).show();
					}
					else {
						// On rejection only the phone and both password fields are cleared, so the
						// user keeps the name, email and city they typed.
						edtPass.setText("");
						edtPhone.setText("");
						edtCPass.setText("");
						Toast.makeText(NewAccount.this, msg, Toast.LENGTH_SHORT).show();
					}
					hideProgressDialog();
				} catch (JSONException e) {
					Log.e("TAG1",e.toString());
					hideProgressDialog();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("TAG",error.toString());
				// Post-increment compares the old value: from 0, failures with retries at 0, 1 and
				// 2 send again, and the failure at 3 hides the dialog. The counter keeps its value
				// across later submissions.
				if (retries++ < 3)
					SendData();
				else
					hideProgressDialog();
			}
		});
		// The queue is created once, with the HurlStack from the first call; the HurlStack built
		// on later calls is not used once the queue exists.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(this,hurlStack);
		requestQueue.add(jsonObjectRequest);
				
	}
	
	//for overriding hostname
    private HostnameVerifier getHostnameVerifier() {
        // Passes every check to the platform's default hostname verifier, so the host must still
        // match the server certificate.
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv =
                        HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }
    //wraps the trust manager built from the bundled certificate
    private TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        // Assumes the first manager from the factory is an X509TrustManager. Server checks go
        // unchanged to that manager, which trusts only the keystore built in getSSLSocketFactory.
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
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    /**
     * Parses one X.509 certificate from the raw resource, stores it in a new BKS keystore under
     * alias "ca", builds trust managers for that keystore and wraps them in a TLS context with no
     * client keys. It runs for every connection, so the resource is read again on each request.
     */
    private SSLSocketFactory getSSLSocketFactory()
            throws CertificateException, KeyStoreException, IOException,
            NoSuchAlgorithmException, KeyManagementException {

        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");

        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // load(null, null) creates an empty keystore; it must be initialised this way before
        // setCertificateEntry can be called.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf =
                TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

        // Create an SSLContext that uses our TrustManager
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        SSLContext context = SSLContext.getInstance("TLS");
        // The null key managers mean no client certificate is offered, and the null random source
        // lets the platform choose its default.
        context.init(null, wrappedTrustManagers, null);

        return context.getSocketFactory();
    }
		
	/**
	 * Dismisses any dialog still open before showing a new one, so repeated taps on Register never
	 * stack dialogs.
	 */
	public void showProgressDialog(String msg){
        if(dialog != null){
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(NewAccount.this, null, msg);

    }

    public void hideProgressDialog(){
        if(dialog != null){
            dialog.dismiss();
        }

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue's dispatchers when the screen is destroyed; the queue is only non-null
		// after SendData has run at least once.
		if (requestQueue != null)
			requestQueue.stop();
	}
}
