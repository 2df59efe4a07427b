/*
 * Shows a scrollable list of offer banners fetched as JSON from a remote service, under a bottom
 * navigation bar that opens other screens. onCreate builds the layout, sets the cart badge from
 * stored preferences and wires the navigation clicks. If a connection is available, it shows a
 * progress dialog and calls getOffers. getOffers sends a Volley GET, turns each array entry into
 * an OfferProperties and gives the list to OfferAdapter on the ListView; on a network error it
 * reissues itself, up to three times. The dialog field is shared by the show and hide helpers, and
 * the request queue is created on first use and stopped in onDestroy.
 */
package jaltaren.com.shopping.indian.wishlist;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.jaltaren.GuestActivity;
import jaltaren.com.shopping.indian.more.MoreActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Offers extends Activity
{
    /**
     * Parsed offers are appended here on a successful response, and the adapter is built over this
     * same list.
     */
    List<OfferProperties> arrlist=new ArrayList<OfferProperties>();
    ListView lstOffer;
    LinearLayout llhome,lloffer,lluser,llmore;
    RelativeLayout llcart;
    OfferAdapter offerAdapter;
    ProgressDialog dialog;
    /**
     * Counts failed attempts for the life of this activity; it starts at zero and is never reset
     * in this class.
     */
    int retries;
    /**
     * Created on the first getOffers call, so retries reuse the same queue; it stays null if no
     * request was ever made.
     */
    RequestQueue requestQueue;
    ImageView imgBack,imageView3;
    TextView action_title;
    ImageView imgNoti;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offer_screen);
        lstOffer=(ListView)findViewById(R.id.listOffer);
        TextView badge_noti=(TextView)findViewById(R.id.badge_1);
        // The badge is only touched when a customer id is stored; otherwise it keeps the layout's
        // default visibility.
        if(!Utils.getPreferenceData(Offers.this, "CustId").equals("")) {
            // CartCount is stored wrapped in parentheses, so "(3)" shows as "3" once both brackets
            // are stripped, and "(0)" hides the badge.
            if (!Utils.getPreferenceData(this, "CartCount").equals("(0)")) {
                badge_noti.setVisibility(View.VISIBLE);
                badge_noti.setText(Utils.getPreferenceData(this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
                Log.e("TAG","Badge");
            } else {
                badge_noti.setVisibility(View.GONE);
            }
        }

        action_title=(TextView)findViewById(R.id.action_title);
        action_title.setTypeface(Utils.getRegularTypeface(this));

        llhome=(LinearLayout)findViewById(R.id.llhome) ;
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(Offers.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
            }
        });

        imageView3=(ImageView)findViewById(R.id.imageView3);
        imageView3.setImageResource(R.drawable.offer_tag);


        lluser=(LinearLayout)findViewById(R.id.lluser) ;
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                 Intent accountIntent = new Intent(Offers.this, GuestActivity.class);
                 startActivity(accountIntent);
                 overridePendingTransition(0, 0);

            }
        });

        llcart=(RelativeLayout)findViewById(R.id.llcart) ;
        llcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cartIntent = new Intent(Offers.this, Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0, 0);
            }
        });

        llmore=(LinearLayout)findViewById(R.id.llmore) ;
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreIntent = new Intent(Offers.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        imgBack=(ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent home=new Intent(Offers.this,HomePage.class);
                startActivity(home);
                // finish removes this screen from the back stack, so going back from HomePage does
                // not return here.
                finish();
            }
        });

        // Without a connection, no request is made and no dialog is shown, so the list stays
        // empty.
        if(NetworkConnection.isConnectingtoInternet(Offers.this))
        {
            showProgressDialog("Loading Please Wait");
            getOffers();
        }
        else{
            Toast.makeText(getApplicationContext(), "Please Connect to Intenet", Toast.LENGTH_LONG).show();
        }

    }

    private void getOffers()
    {
        String url="http://smartphoneapi.shop.example/smartphoneAPI.svc/NivoAdvertisment";

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A missing key or non-array value throws here; the catch below
                                // hides the dialog and the list is left without an adapter.
                                JSONArray jsonArray = response.getJSONArray("NivoAdvertismentResult");
                                for (int i=0;i<jsonArray.length();i++) {
                                    // Every key read below uses getString, which throws if the key
                                    // is absent. One incomplete entry ends the loop: entries
                                    // parsed before it stay in arrlist, but the adapter is never
                                    // set.
                                    JSONObject offerJson = jsonArray.getJSONObject(i);
                                    String imgurl=offerJson.getString("Picture");

                                    OfferProperties op=new OfferProperties();
                                    String redirectUrl=offerJson.getString("RedirectUrl");
                                    // Values unused, but the fields must be present
                                    offerJson.getString("SliderID");
                                    offerJson.getString("WidgetZone");


                                    op.setImgUrl(imgurl);
                                    op.setRedirectUrl(redirectUrl);


                                    arrlist.add(op);
                                }
                                // The adapter is attached only after every entry has parsed, and
                                // then the dialog is dismissed.
                                offerAdapter=new OfferAdapter(Offers.this,arrlist);
                                lstOffer.setAdapter(offerAdapter);
                                hideProgressDialog();
                                }
                            catch (Exception e)
                            {
                                hideProgressDialog();
                                Log.e("TAG1",e.toString());
                            }
                        }
                    }, new Response.ErrorListener() {
                        // Each error increments retries; a new request is sent while the old value
                        // was below 3. That allows four attempts in all, with the dialog kept
                        // visible until the last one fails. Every error is logged.
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Retry the request
                            if (retries++ < 3)
                                getOffers();
                            else
                                hideProgressDialog();
                            Log.e("TAG",error.toString());
                        }
                    });
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this);
            requestQueue.add(jsonObjectRequest);
    }

    public void showProgressDialog(String progressString) {
        // Dismissing any earlier dialog first keeps repeated calls from stacking dialogs, so the
        // field always refers to the one on screen.
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(Offers.this, null, progressString);
    }


    /**
     * Method used to hide progress dialog
     */
    public void hideProgressDialog() {
        // Does nothing before any dialog was shown; after dismissing, the field still holds the
        // old dialog.
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(Offers.this, HomePage.class);
        // CLEAR_TOP reuses an existing HomePage in the task and removes the activities above it,
        // instead of stacking a new copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where getOffers never ran because there was no
        // connection; stopping the queue halts its dispatchers once the screen is destroyed.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
