/*
 * Builds the shop's home screen. It binds the layout, sends bottom-bar and category taps to other
 * activities, and fills the offer pager, the image flipper and three product grids from JSON web
 * calls made through Volley. onCreate fills the request bodies held in the field maps, then
 * fetchHomeData starts five loaders; each loader's response listener parses its array, builds
 * adapter rows and sizes its grid with setDynamicHeight. Most loaders share the lazily created
 * requestQueue, whose HTTPS connections use getSSLSocketFactory and getHostnameVerifier, and all
 * five share one retries counter. Typing in the search box switches the screen between stored
 * search history and live search results.
 */
package jaltaren.com.shopping.indian;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.database.DBHelper;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.jaltaren.AnalyticsApplication;
import jaltaren.com.shopping.indian.jaltaren.GuestActivity;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.search.SearchActivity;
import jaltaren.com.shopping.indian.wishlist.OfferAdapter;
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

public class HomePage extends AppCompatActivity{
    /**
     * Text views that onCreate looks up and sets to the regular typeface; badge_noti shows the
     * cart count that getCartCount writes.
     */
    TextView action_title,badge_noti, text,txtprice,txt01,txt02,txt2,txt3,txt4,txt5,txtOffer,txtFeatured, txtRelated,txtBestSeller;
    TextView textview;
    Button btnShop,btn_more_seller,btn_more_feature,btn_more_related;
    GridView gridRelated,gridFeature;
    GridView gridBestSeller;
    /**
     * Created in onCreate before any text-watcher callback can run. getSearchHistory reads stored
     * searches from it, and the live-search click handler writes the chosen product into it.
     */
    DBHelper dbHelper;
    /**
     * Rows for the search result list. Both getSearchHistory and loadData's response clear and
     * refill it, so whichever ran last decides what a click at a given position opens.
     */
    List<SuggestGetSet> list = new ArrayList<SuggestGetSet>();
    SearchAdapter searchAdapter;
    OfferAdapter offerAdapter;
    ImageView topmenu,notification,back,featured;
    ImageView search,imgMens,imgWomens,imgComputer,imgAllCat, imgManufacturer,search1,slide1,slide2,slide3,imageView1;
    EditText searchView;
    ListView searchResult;
    ScrollView scrollView;
    /**
     * Sent as the JSON body of the cart-count request. It is filled only when a customer id is
     * stored, which is also the only case in which onCreate calls getCartCount.
     */
    HashMap<String, String> cartCountParams = new HashMap<String, String>();
    /**
     * Body shared by the best-seller and featured requests. Its currencyId comes from the stored
     * currency, and onCreate fills it before fetchHomeData reads it.
     */
    Map<String,String> params=new HashMap<String,String>();
    /**
     * Same keys as params plus a fixed productId; getRelatedProduct posts it.
     */
    Map<String,String> relatedParams=new HashMap<String,String>();
    /**
     * Body of the slider request: only the content type, key and store id.
     */
    Map<String,String> sliderParams=new HashMap<String,String>();
    /**
     * Rows behind the three product grids. Each response listener clears its own list first and
     * then adds at most four entries. The grid click handlers index into that same list by
     * position.
     */
    ArrayList<GridProperties> arrayBestSeller = new ArrayList<GridProperties>();
    ArrayList<GridProperties> arrayRelated = new ArrayList<GridProperties>();
    ArrayList<GridProperties> arrayFeature = new ArrayList<GridProperties>();
    /**
     * Offer banners for the view pager. getOffers appends to this list without clearing it, so a
     * repeated call adds the new entries after the old ones.
     */
    List<ImageProperties> arrayOffer = new ArrayList<ImageProperties>();
    LinearLayout llMens,llWomens,llElectronics,llAccessory,llhome,lluser,lloffer,llmore,llmainRelated,llManufacture;
    RelativeLayout llcart;
    Tracker mTracker;
    ProgressDialog dialog;
    /**
     * One failure counter for all five retrying loaders. Each error handler retries while the
     * post-incremented value is below 3. Errors seen at counts 0, 1 and 2 each retry, and the
     * fourth error in any loader does not, so at most three retries happen in total.
     */
    int retries;
    /**
     * Created on first use by whichever HTTPS loader runs first, with that loader's HurlStack;
     * later calls reuse it. This works because every such stack is built the same way. onDestroy
     * stops it.
     */
    RequestQueue requestQueue;
    Dialog exitDialog;
    /**
     * Fallbacks that onCreate applies when the stored preference is empty: CustId becomes "0" and
     * CurrencyId a fixed default.
     */
    String CustId = "", CurrencyId = "", Symbol = "";
    /**
     * Holds the slides that getSlider adds. onCreate sets 5000 ms between automatic flips, and
     * swipes move it through MyGestureDetector.
     */
    ViewFlipper vf;
    ViewPager viewPager;
    GestureDetector detector;
    /**
     * Minimum horizontal travel in pixels, and minimum horizontal speed in pixels per second, that
     * a fling needs to change the slide.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Time of the previous back press. It is static, so it outlives a recreated instance of this
     * activity within the same process.
     */
    private static long lastBackPress;
    /**
     * versionName is read from the package info in onCreate and appended to the version-check URL;
     * AppLoad holds the stored flag that gates that check.
     */
    String versionName = "",AppLoad="";

    /**
     * The order of steps matters. The request bodies in sliderParams, params and relatedParams are
     * filled before fetchHomeData runs. The views the response listeners touch (vf and the
     * view-more buttons) are assigned after it. That works because Volley delivers responses on
     * the main thread, which cannot happen until onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Reports one screen view to the analytics tracker each time the activity is created.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        badge_noti = (TextView) findViewById(R.id.badge_1);

        // The cart badge is refreshed only for a stored customer; a guest never sends the
        // cart-count request from here.
        if (!Utils.getPreferenceData(HomePage.this, "CustId").equals("")) {
            cartCountParams.put("Content-Type", "application/json; charset=utf-8");
            cartCountParams.put("apiSecretKey", ConstantData.apiKey);
            cartCountParams.put("storeId", "1");
            cartCountParams.put("customerId", Utils.getPreferenceData(HomePage.this, "CustId"));
            getCartCount();
        }

        try {
            // If the package lookup fails, versionName stays empty and the version-check URL ends
            // without a version.
            versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // the version check runs only on the first load
        AppLoad = Utils.getPreferenceData(this,"AppLoad");
        // The check runs only when the stored flag is exactly "0". It then sets the flag to "1",
        // so later creations skip the check, and an empty preference skips it as well.
        if (AppLoad.equals("0")){
            CheckAppVersion();
            Utils.savePreferenceData(this,"AppLoad","1");
        }

        notification = (ImageView) findViewById(R.id.notification);
        Log.e("TAG", "Cust Id = " + Utils.getPreferenceData(this, "CustId"));
        notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps this activity's layout for the notification layout in place instead of
                // starting a new screen.
                OpenNotification();
            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // With focus offered to the scroll view before its descendants, the scroll view itself can
        // hold focus instead of a child inside it.
        scrollView.setFocusableInTouchMode(true);
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);

        action_title = (TextView) findViewById(R.id.action_title);
        action_title.setTypeface(Utils.getRegularTypeface(this));

        txt2 = (TextView) findViewById(R.id.txt2);
        txt2.setTypeface(Utils.getRegularTypeface(this));
        txt3 = (TextView) findViewById(R.id.txt3);
        txt3.setTypeface(Utils.getRegularTypeface(this));
        txt4 = (TextView) findViewById(R.id.txt4);
        txt4.setTypeface(Utils.getRegularTypeface(this));
        txt5 = (TextView) findViewById(R.id.txt5);
        txt5.setTypeface(Utils.getRegularTypeface(this));

        txtOffer = (TextView) findViewById(R.id.txtOffer);
        txtOffer.setTypeface(Utils.getRegularTypeface(this));

        txtFeatured = (TextView) findViewById(R.id.txtFeatured);
        txtFeatured.setTypeface(Utils.getRegularTypeface(this));

        txtRelated = (TextView) findViewById(R.id.txtRelated);
        txtRelated.setTypeface(Utils.getRegularTypeface(this));
        llmainRelated = (LinearLayout) findViewById(R.id.llmainRelated);

        txtBestSeller = (TextView) findViewById(R.id.txtBestSeller);
        txtBestSeller.setTypeface(Utils.getRegularTypeface(this));

        llhome = (LinearLayout) findViewById(R.id.llhome);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setImageResource(R.drawable.home_green);


        lluser = (LinearLayout) findViewById(R.id.lluser);
        // Each bottom-bar tap opens its screen with overridePendingTransition(0, 0), so no
        // transition animation plays; OpenNotification wires the same targets again on its own
        // layout.
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent accountIntent = new Intent(HomePage.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);

            }
        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent offersIntent = new Intent(HomePage.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);

            }
        });
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cartIntent = new Intent(HomePage.this, Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0, 0);

            }
        });

        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreIntent = new Intent(HomePage.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);

            }
        });
        topmenu = (ImageView) findViewById(R.id.topmenu);
        topmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePage.this, AllCategory.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        search1 = (ImageView) findViewById(R.id.search1);
        search1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent search = new Intent(HomePage.this, SearchActivity.class);
                startActivity(search);
                overridePendingTransition(0, 0);
            }
        });

        back = (ImageView) findViewById(R.id.back);

        searchView = (EditText) findViewById(R.id.autosearch);
        searchResult = (ListView) findViewById(R.id.searchproduct);


        // Shows stored history when the finger lifts from the search box. Returning false leaves
        // the event to the EditText, so it still places the cursor and opens the keyboard.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    getSearchHistory();

                }
                return false;
            }
        });

        // A stored symbol wins; otherwise a fixed default symbol followed by a space is used.
        if (Utils.getPreferenceData(this, "Symbol").equals("")){
            Symbol = "\u20b9 ";
        } else{
            Symbol = Utils.getPreferenceData(this, "Symbol");
        }

        if (!Utils.getPreferenceData(this, "CurrencyId").equals("")){
            CurrencyId = Utils.getPreferenceData(this, "CurrencyId");
        } else {
            CurrencyId = "12";
        }

        if (Utils.getPreferenceData(this, "CustId").equals("")) {
            CustId = "0";
        } else {
            CustId = Utils.getPreferenceData(this, "CustId");
        }

        // The search box decides which panel is visible. An empty box shows the home scroll view,
        // three or more characters show live results, and one or two characters show stored
        // history.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                // beforeTextChanged still sees the old text, so this hides the results when typing
                // starts in an empty box.
                if (searchView.getText().toString().equals("")){
                    searchResult.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {


                // Every change that leaves at least three characters sends a new search request.
                // Typing "shoe" sends one request for "sho" and another for "shoe". Each response
                // clears list and refills it, so whichever response arrives last is what the list
                // shows.
                if (charSequence.toString().length() >= 3) {
                    searchResult.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.GONE);
                    loadData(charSequence.toString());
                } else {
                    getSearchHistory();
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after the change. Clearing the box, including loadData's setText(""),
                // therefore ends with the results hidden, even though onTextChanged has just
                // called getSearchHistory for the short text.
                if (searchView.getText().toString().equals("")){
                    searchResult.setVisibility(View.GONE);
                    scrollView.setVisibility(View.VISIBLE);
                }
            }
        });

        // Each of the four category tiles opens ProductList with its own fixed catId and title,
        // and with flag and home both set to "0".
        llElectronics = (LinearLayout) findViewById(R.id.llElectronics);
        llElectronics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cat = new Intent(HomePage.this, ProductList.class);
                cat.putExtra("catId", "27");
                cat.putExtra("flag", "0");
                cat.putExtra("home", "0");
                cat.putExtra("title", "Electronics");
                startActivity(cat);
                overridePendingTransition(0, 0);
            }
        });

        llWomens = (LinearLayout) findViewById(R.id.llWomens);
        llWomens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cat = new Intent(HomePage.this, ProductList.class);
                cat.putExtra("catId", "25");
                cat.putExtra("flag", "0");
                cat.putExtra("home", "0");
                cat.putExtra("title", "Fashion");
                startActivity(cat);
                overridePendingTransition(0, 0);
            }
        });

        llMens = (LinearLayout) findViewById(R.id.llMens);
        llMens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cat = new Intent(HomePage.this, ProductList.class);
                cat.putExtra("catId", "28");
                cat.putExtra("flag", "0");
                cat.putExtra("home", "0");
                cat.putExtra("title", "Home & Living");
                startActivity(cat);
                overridePendingTransition(0, 0);
            }
        });

        llAccessory = (LinearLayout) findViewById(R.id.llAccessory);
        llAccessory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cat = new Intent(HomePage.this, ProductList.class);
                cat.putExtra("catId", "29");
                cat.putExtra("flag", "0");
                cat.putExtra("home", "0");
                cat.putExtra("title", "Kids");
                startActivity(cat);
                overridePendingTransition(0, 0);
            }
        });

        // Opens the manufacturer list, which carries no extras.
        llManufacture = (LinearLayout) findViewById(R.id.llManufacture);
        llManufacture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomePage.this, ManufacturerList.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        slide1 = (ImageView) findViewById(R.id.slide1);
        slide2 = (ImageView) findViewById(R.id.slide2);
        slide3 = (ImageView) findViewById(R.id.slide3);


        // Slider body: no customer, language or currency keys, unlike params and relatedParams.
        sliderParams.put("Content-Type", "application/json; charset=utf-8");
        sliderParams.put("apiSecretKey", ConstantData.apiKey);
        sliderParams.put("storeId", "1");


        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", "1");
        Log.e("TAG","Cust ID = "+CustId);
        params.put("languageId", "1");
        params.put("currencyId", CurrencyId);

        relatedParams.put("Content-Type", "application/json; charset=utf-8");
        relatedParams.put("apiSecretKey", ConstantData.apiKey);
        relatedParams.put("storeId", "1");
        relatedParams.put("customerId", "1");
        relatedParams.put("languageId", "1");
        relatedParams.put("currencyId", CurrencyId);
        relatedParams.put("productId", "3");



        // grid holds related products, grid1 best sellers and gridFeature featured products; each
        // loader's listener fills one of them.
        gridRelated = (GridView) findViewById(R.id.grid);
        gridBestSeller = (GridView) findViewById(R.id.grid1);
        gridFeature = (GridView) findViewById(R.id.gridFeature);
        viewPager = (ViewPager) findViewById(R.id.view_pager);

        dbHelper = new DBHelper(this);

        fetchHomeData();


        // Flings on the flipper reach this detector through the touch listener set below.
        detector = new GestureDetector(new MyGestureDetector());
        vf = (ViewFlipper) findViewById(R.id.flipper1);
        vf.setFlipInterval(5000);
        // Returning true consumes every touch on the flipper, so its slides get no touch events
        // and only the detector's flings act on it.
        vf.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Provide the touch event to the gestureDetector
                detector.onTouchEvent(event);
                return true;
            }
        });

        // The three view-more buttons are made visible and given click targets only by the
        // loaders, and only when their results hold more than four items.
        btn_more_seller = (Button)findViewById(R.id.view_more_Seller);
        btn_more_seller.setTypeface(Utils.getRegularTypeface(this));
        btn_more_related = (Button)findViewById(R.id.view_more_Related);
        btn_more_related.setTypeface(Utils.getRegularTypeface(this));
        btn_more_feature = (Button)findViewById(R.id.view_more_Feature);
        btn_more_feature.setTypeface(Utils.getRegularTypeface(this));

    }

    /**
     * Shows the progress dialog, then queues all five home requests from a worker thread. The
     * dialog is dismissed on the UI thread as soon as the five calls return, that is, once the
     * requests are queued; the grids fill in later as responses arrive. When offline, it dismisses
     * the dialog and shows a toast instead.
     */
    private void fetchHomeData() {
        showProgressDialog("Loading Please Wait");
        try {
            if (NetworkConnection.isConnectingtoInternet(HomePage.this)){
                new Thread(new Runnable() {
                    public void run() {
                        getOffers();
                        getSlider();
                        getFeaturedData();
                        getBestSellers();
                        getRelatedProduct();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Stuff that updates the UI
                                hideProgressDialog();
                            }
                        });
                    }
                }).start();
            } else {
                hideProgressDialog();
                Toast.makeText(getBaseContext(), "Please Connect to Internet !", Toast.LENGTH_LONG).show();
            }
        }catch (Exception e){
            // Any exception while checking connectivity or starting the thread only dismisses the
            // dialog.
            hideProgressDialog();
        }
    }

    /**
     * Asks the validation endpoint about this versionName with a GET on a new default queue,
     * separate from requestQueue. Only two answers act. "Discontinue App" shows a dialog that
     * cannot be cancelled, whose button opens the store listing. "Invalid App" shows one whose
     * button ends the process. Any other answer, and any network error, does nothing.
     */
    private void CheckAppVersion() {

        String url = "http://api.shop.example/smartphoneAPI.svc/AppValidation/Android/"+versionName;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                    try {
                        String msg = response.getString("AppValidationResult");
                        switch (msg){
                            case "Discontinue App" :
                                AlertDialog.Builder builder = new AlertDialog.Builder(HomePage.this);
                                builder.setTitle(msg);
                                builder.setMessage("{"+versionName+"} App is no longer continue please update application.");
                                builder.setCancelable(false);
                                builder.setPositiveButton("Update App", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Opens the store app through a market URI. If no activity
                                        // handles that URI, the same package page opens as a web
                                        // page instead.
                                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                                        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                        try {
                                            startActivity(goToMarket);
                                        } catch (ActivityNotFoundException rune) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                                        }

                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                break;
                            case "Invalid App" :
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(HomePage.this);
                                builder1.setTitle(msg);
                                builder1.setMessage("There is no application register on server");
                                builder1.setCancelable(false);
                                builder1.setPositiveButton("Quit", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // System.exit(0) ends the whole process, not just this
                                        // activity.
                                        System.exit(0);
                                    }
                                });
                                AlertDialog alert1 = builder1.create();
                                alert1.show();
                                break;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts cartCountParams over the custom HTTPS stack and stores the raw result under CartCount
     * before updating the badge, so other screens can read the same value. Parse and view errors
     * are logged, and a network error leaves the badge as it was.
     */
    public void getCartCount() {
        // Every connection this stack opens gets the socket factory built from the bundled
        // certificate and the hostname verifier; if building them throws, the error is printed and
        // the connection keeps its defaults. The cast requires an https URL.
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.CartCount, new JSONObject(cartCountParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String count = response.getString("CartCountResult");
                    Log.e("TAG","Count = "+count);
                    Utils.savePreferenceData(HomePage.this,"CartCount",count);
                    // Checks the stored customer again; if it has been cleared by the time the
                    // response arrives, the badge is left untouched.
                    if (!Utils.getPreferenceData(HomePage.this,"CustId").equals("")) {

                        // the count arrives wrapped in parentheses, e.g. "(3)"
                        if (!Utils.getPreferenceData(HomePage.this,"CartCount").equals("(0)")){
                            badge_noti.setVisibility(View.VISIBLE);

                            // Strips both parentheses, so "(12)" becomes "12". "(0)" never reaches
                            // this line, because it hides the badge instead.
                            String Count = Utils.getPreferenceData(HomePage.this,"CartCount").replaceAll("\\(","");
                            badge_noti.setText(Count.replaceAll("\\)", ""));
                            Log.e("TAG","Badge");
                        } else {
                            badge_noti.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.toString());
            }
        });

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Replaces the whole content view within this same activity, so the views found in onCreate
     * are no longer on screen. The bottom-bar fields are rebound to the notification layout and
     * wired again. The back icon, the home icon and the home tab each start the intent that
     * launched this activity, to bring the home screen back.
     */
    private void OpenNotification() {
        setContentView(R.layout.notification_activity);

        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(getIntent());
            }
        });

        ImageView imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(getIntent());
            }
        });

        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(getIntent());
            }
        });

        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent accountIntent = new Intent(HomePage.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);

            }
        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent offersIntent = new Intent(HomePage.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);

            }
        });
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cartIntent = new Intent(HomePage.this, Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0, 0);

            }
        });

        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent moreIntent = new Intent(HomePage.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);

            }
        });

    }

    /**
     * Sizes a grid so that all its rows show without the grid scrolling, taking the first item's
     * measured height as the row height. The adapter must hold at least one item, because
     * getView(0) is called; every caller runs it only after adding at least one row.
     */
    private void setDynamicHeight(GridView mGridView) {
        ListAdapter gridViewAdapter = mGridView.getAdapter();
        if (gridViewAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        int items = gridViewAdapter.getCount();
        int rows = 0;

        View listItem = gridViewAdapter.getView(0, null, mGridView);
        listItem.measure(0, 0);
        totalHeight = listItem.getMeasuredHeight();

        // Up to two items keep a single row. Above that, integer division gives rows = items / 4 +
        // 1: 3 items give 1 row, 4 items give 2 rows and 9 items give 3 rows.
        if (items > 2) {
            float x = items / 4;
            rows = (int) (x + 1);
            totalHeight *= rows;
        }

        ViewGroup.LayoutParams layoutParams = mGridView.getLayoutParams();
        layoutParams.height = totalHeight;
        mGridView.setLayoutParams(layoutParams);
    }

    /**
     * Widens a grid to the first item's measured width times the item count; four 150-pixel items
     * give 600. Like setDynamicHeight, it needs at least one item.
     */
    private void setDynamicWidth(GridView mGridView) {
        ListAdapter gridViewAdapter = mGridView.getAdapter();
        if (gridViewAdapter == null) {
            // pre-condition
            return;
        }
        int totalWidth = 0;
        int items = gridViewAdapter.getCount();

        View listItem = gridViewAdapter.getView(0, null, mGridView);
        listItem.measure(0, 0);
        totalWidth = listItem.getMeasuredWidth() * items;

        ViewGroup.LayoutParams layoutParams = mGridView.getLayoutParams();
        layoutParams.width = totalWidth;
        mGridView.setLayoutParams(layoutParams);
    }

    /**
     * Rebuilds list from the stored search history, always starting with a header row at position
     * 0. Only when the cursor has rows does it show the result list and bind a new adapter and
     * click handler. With no rows, the home scroll view is shown and the header-only list is not
     * bound.
     */
    public void getSearchHistory(){
        list.clear();
        Cursor cursor = dbHelper.getSearchList();
        // first row is the "Search History" header
        list.add(new SuggestGetSet("0", "Search History", "0", ""));
        if (cursor.getCount() > 0) {
            searchResult.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            if (cursor.moveToFirst()) {
                do {
                    // Cursor columns 0 to 3 are read as id, name, price and image URL, matching
                    // the SuggestGetSet constructor order.
                    list.add(new SuggestGetSet(
                            cursor.getString(0),
                            cursor.getString(1),
                            cursor.getString(2),
                            cursor.getString(3)));
                } while (cursor.moveToNext());

                searchAdapter = new SearchAdapter(HomePage.this, list);
                searchAdapter.notifyDataSetChanged();
                searchResult.setAdapter(searchAdapter);

                searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                        // Position 0 is the header, so a click there opens nothing. A picked
                        // history item opens the detail page and switches the screen back to the
                        // home scroll view.
                        if (position > 0) {
                            String Id = list.get(position).getId();
                            String name = list.get(position).getName();
                            String price = list.get(position).getPrice();
                            String image = list.get(position).getImgUrl();
                            Intent intent = new Intent(HomePage.this, ProductDetailPage.class);
                            intent.putExtra("home", "0");
                            intent.putExtra("Id", Id);
                            intent.putExtra("name", name);
                            intent.putExtra("price", price);
                            intent.putExtra("image", image);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            searchView.clearFocus();
                            searchView.setFocusable(false);
                            searchResult.setVisibility(View.GONE);
                            scrollView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }

        } else {
            Log.e("TAG", "No Record Found");
            searchResult.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts searchJson(query) on the shared HTTPS queue. The response replaces list with up to one
     * page of products and binds a new adapter. Any failure while building or queuing the request
     * is logged and ignored.
     */
    public void loadData(String query) {
    try {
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

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.Search, searchJson(query), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                list.clear();
                try {
                    JSONArray jsondata = response.getJSONObject("SearchProductResult").getJSONArray("Products");
                    for (int i = 0; i < jsondata.length(); i++) {

                        JSONObject generaljson = jsondata.getJSONObject(i);
                        String Id = generaljson.getString("Id");
                        String name = generaljson.getString("Name");
                        String imgUrl = generaljson.getJSONObject("DefaultPictureModel").getString("ImageUrl");
                        // substring(1) drops the price's first character, so "$1,250.00" becomes
                        // "1,250.00". An empty price throws and ends the loop, leaving the rows
                        // parsed so far in list with no adapter bound.
                        String Price = generaljson.getJSONObject("ProductPrice").getString("Price").substring(1);

                        list.add(new SuggestGetSet(Id, name, Price, imgUrl));
                    }

                    searchAdapter = new SearchAdapter(HomePage.this, list);
                    Log.e("TAG", "Search -> " + searchAdapter.getCount());
                    searchResult.setAdapter(searchAdapter);
                    searchAdapter.notifyDataSetChanged();
                    searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                            // Unlike history clicks, every row here is a product, so position 0
                            // opens too. The pick is saved to history before the detail page
                            // opens. Clearing the box afterwards brings back the home view through
                            // the text watcher.
                            String Id = list.get(position).getId();
                            String name = list.get(position).getName();
                            String price = list.get(position).getPrice();
                            String image = list.get(position).getImgUrl();
                            dbHelper.saveSearchList(Id, name, price, image);
                            Intent intent = new Intent(HomePage.this, ProductDetailPage.class);
                            intent.putExtra("home", "0");
                            intent.putExtra("Id", Id);
                            intent.putExtra("name", name);
                            intent.putExtra("price", price);
                            intent.putExtra("image", image);
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                            searchView.clearFocus();
                            searchView.setText("");
                        }
                    });
                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.toString());

            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    } catch (Exception e){
        Log.e("TAG2", e.toString());
        e.printStackTrace();
    }
    }

    /**
     * Builds the search body: the same header-style keys as the other requests, the query under
     * model.Q, and paging under command that asks for page 1 of 16 results with order 0. A
     * JSONException is printed and the partly built object is still returned.
     */
    public JSONObject searchJson(String query) {
        JSONObject main = new JSONObject();
        try {
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId", "1");
            main.put("customerId", "1");
            main.put("languageId", "1");
            main.put("currencyId", CurrencyId);

            JSONObject model  = new JSONObject();
            model.put("Q",query);
            main.put("model", model);

            JSONObject command = new JSONObject();
            command.put("PageSize","16");
            command.put("PageNumber","1");
            command.put("OrderBy","0");
            main.put("command", command);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        return main;
    }

    /**
     * Fetches five picture URLs and adds one inflated slide per URL to the flipper, loading each
     * image with Picasso behind a placeholder. All five keys are read before any slide is added,
     * so a missing key means no slides at all. Slides are added without removing earlier ones, so
     * another successful call appends five more.
     */
    public void getSlider(){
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetSlider, new JSONObject(sliderParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject generaljson = response.getJSONObject("NivoSliderResult");
                    String picture1Url = generaljson.getString("Picture1Url");
                    String picture2Url = generaljson.getString("Picture2Url");
                    String picture3Url = generaljson.getString("Picture3Url");
                    String picture4Url = generaljson.getString("Picture4Url");
                    String picture5Url = generaljson.getString("Picture5Url");

                    String[] images = {
                            picture1Url,picture2Url,picture3Url,picture4Url,picture5Url
                    };



                    for (String image : images) {
                        View view;
                        LayoutInflater inflater = (LayoutInflater) getSystemService(
                                Context.LAYOUT_INFLATER_SERVICE);
                        view = inflater.inflate(R.layout.element_sliderimg, null);
                        ImageView imageView = (ImageView) view.findViewById(R.id.imgmain);
                        Picasso.with(HomePage.this)
                                .load(image)
                                .placeholder(R.drawable.no_image)
                                .into(imageView);
                        vf.addView(view);
                    }

                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retries through the shared retries counter, so failures in other loaders use up
                // the same allowance.
                if (retries++ < 3)
                    getSlider();
                Log.e("TAG", error.toString());
            }
        });

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Shows the progress dialog and queues the same five loaders on the calling thread, without
     * the worker thread that fetchHomeData uses; when offline it only shows a toast.
     */
    public void SendData() {
        if (NetworkConnection.isConnectingtoInternet(HomePage.this)) {
            showProgressDialog("Loading Please Wait");
            getOffers();
            getRelatedProduct();
            getBestSellers();
            getSlider();
            getFeaturedData();
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * GETs the offer list on its own new default queue rather than requestQueue, so the custom
     * HTTPS stack is not involved. Each entry must carry Picture, RedirectUrl, SliderID and
     * WidgetZone, because all four are read with getString, which throws on a missing key; the
     * last two values are not kept.
     */
    private void getOffers() {
        String url = "http://api.shop.example/smartphoneAPI.svc/NivoAdvertisment";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    JSONArray jsonArray = response.getJSONArray("NivoAdvertismentResult");
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject generaljson = jsonArray.getJSONObject(i);
                        String imgurl = generaljson.getString("Picture");
                        ImageProperties ip = new ImageProperties();
                        String redirectUrl = generaljson.getString("RedirectUrl");
                        generaljson.getString("SliderID");
                        generaljson.getString("WidgetZone");
                        ip.setImgUrl(imgurl);
                        ip.setRedirectUrl(redirectUrl);
                        arrayOffer.add(ip);

                    }

                    // A new pager adapter is built over the whole of arrayOffer each time,
                    // including entries left from earlier calls.
                    CustomPagerAdapter1 customPagerAdapter1 = new CustomPagerAdapter1(HomePage.this, arrayOffer);
                    viewPager.setAdapter(customPagerAdapter1);
                    customPagerAdapter1.notifyDataSetChanged();
                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (retries++ < 3)
                    getOffers();
                Log.e("TAG", error.toString());
            }
        });

        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts relatedParams and shows up to four related products; the view-more button appears only
     * when more than four come back. An empty array hides the whole section, heading container
     * included.
     */
    public void getRelatedProduct() {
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetRelatedProducts, new JSONObject(relatedParams), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                arrayRelated.clear();
                try {
                    JSONArray jsondata = response.getJSONArray("RelatedProductsResult");
                    if (jsondata.length() > 0) {
                        llmainRelated.setVisibility(View.VISIBLE);
                        gridRelated.setVisibility(View.VISIBLE);

                        if (jsondata.length() > 4) {
                            btn_more_related.setVisibility(View.VISIBLE);
                            btn_more_related.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent cat = new Intent(HomePage.this, ProductList.class);
                                    cat.putExtra("home", "0");
                                    cat.putExtra("flag", "2");
                                    cat.putExtra("title", "Related Products");
                                    startActivity(cat);
                                    overridePendingTransition(0, 0);

                                }
                            });
                        } else {
                            btn_more_related.setVisibility(View.GONE);
                        }

                        // at most four products are shown on the home page
                        for (int i = 0; i < Math.min(4, jsondata.length()); i++) {
                            JSONObject generaljson = jsondata.getJSONObject(i);
                            String Id = generaljson.getString("Id");
                            Log.e("TAG->", "general json -> " + generaljson);
                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                            Log.e("TAG->", "Picture -> " + pic);
                            String imgUrl = pic.getString("ImageUrl");
                            String name = generaljson.getString("Name");
                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                            // price keeps the display form without its first character, and
                            // plainPrice also drops commas so it can be parsed: "$1,250.00" gives
                            // "1,250.00" and "1250.00". The old price is stored with spaces
                            // removed but its first character kept.
                            String price = jsonprice.getString("Price").substring(1);
                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                            String oprice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");

                            GridProperties gp = new GridProperties();
                            gp.setImage(imgUrl);
                            gp.setId(Id);
                            gp.setWeb(name);
                            gp.setPrice(price);
                            gp.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));

                            String rating = generaljson.getJSONObject("ReviewOverviewModel").getString("RatingSum");
                            gp.setRating(rating);
                            // "ull" is what remains of a "null" old price after dropping the first character
                            if (!oprice.equals("ull")){
                                // The discount is 100 minus the new price expressed as a rounded
                                // percent of the old price. With price 450 and old price 500:
                                // round(45000) / 500 = 90.0, which rounds to 90, so the discount
                                // is "10". Math.round is applied to price times 100 before the
                                // division.
                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100)
                                        / (Double.parseDouble(oprice));
                                gp.setDiscount(String.valueOf(100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)))));
                            } else {
                                gp.setDiscount("null");
                            }
                            arrayRelated.add(gp);
                        }

                        // setDynamicHeight runs after the adapter is set, because it measures item
                        // 0 through the adapter.
                        CustomGrid adapter = new CustomGrid(HomePage.this, arrayRelated);
                        gridRelated.setAdapter(adapter);
                        setDynamicHeight(gridRelated);


                        // Click positions index arrayRelated, which lines up with the grid because
                        // the adapter was built from that same list.
                        gridRelated.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                Intent detail = new Intent(HomePage.this, ProductDetailPage.class);
                                detail.putExtra("home", "0");

                                detail.putExtra("Id", arrayRelated.get(position).getId());
                                detail.putExtra("name", arrayRelated.get(position).getWeb());
                                detail.putExtra("price", arrayRelated.get(position).getPrice());
                                detail.putExtra("image", arrayRelated.get(position).getImage());

                                startActivity(detail);
                                overridePendingTransition(0, 0);
                            }
                        });
                    } else {
                        llmainRelated.setVisibility(View.GONE);
                        gridRelated.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (retries++ < 3)
                    getRelatedProduct();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Follows the same steps as getRelatedProduct, using params and the BestSellersResult array
     * and also keeping each rating sum. An empty array hides both the grid and its heading. The
     * view-more button opens ProductList with flag "2", as the related one does.
     */
    public void getBestSellers() {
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.BestSeller, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                arrayBestSeller.clear();
                try {
                    JSONArray jsondata = response.getJSONArray("BestSellersResult");
                    if (jsondata.length() > 0) {

                        gridBestSeller.setVisibility(View.VISIBLE);

                        if (jsondata.length() > 4) {
                            btn_more_seller.setVisibility(View.VISIBLE);
                            btn_more_seller.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent cat = new Intent(HomePage.this, ProductList.class);
                                    cat.putExtra("home", "0");
                                    cat.putExtra("flag", "2");
                                    cat.putExtra("title", "Best Sellers");
                                    startActivity(cat);
                                    overridePendingTransition(0, 0);

                                }
                            });
                        } else {
                            btn_more_seller.setVisibility(View.GONE);
                        }

                        // at most four products are shown on the home page
                        for (int i = 0; i < Math.min(4, jsondata.length()); i++) {

                            JSONObject generaljson = jsondata.getJSONObject(i);
                            String Id = generaljson.getString("Id");
                            Log.e("TAG->", "general json -> " + generaljson);
                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                            String imgUrl = pic.getString("ImageUrl");
                            String name = generaljson.getString("Name");
                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                            String price = jsonprice.getString("Price").substring(1);
                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                            String oprice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");

                            // Read before the row is built; a product without ReviewOverviewModel
                            // throws and ends parsing, leaving the earlier rows in arrayBestSeller
                            // unbound.
                            String rating = generaljson.getJSONObject("ReviewOverviewModel").getString("RatingSum");

                            GridProperties gp = new GridProperties();
                            gp.setId(Id);
                            gp.setWeb(name);
                            gp.setPrice(price);
                            gp.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                            gp.setImage(imgUrl);
                            gp.setRating(rating);
                            if (!oprice.equals("ull")){
                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100)
                                        / (Double.parseDouble(oprice));
                                gp.setDiscount(String.valueOf(100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)))));
                            } else {
                                gp.setDiscount("null");
                            }
                            arrayBestSeller.add(gp);
                        }

                        CustomGridTrend adapter = new CustomGridTrend(HomePage.this, arrayBestSeller);
                        gridBestSeller.setAdapter(adapter);
                        setDynamicHeight(gridBestSeller);

                        gridBestSeller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                Intent detail = new Intent(HomePage.this, ProductDetailPage.class);
                                detail.putExtra("home", "0");

                                detail.putExtra("Id", arrayBestSeller.get(position).getId());
                                detail.putExtra("name", arrayBestSeller.get(position).getWeb());
                                detail.putExtra("price", arrayBestSeller.get(position).getPrice());
                                detail.putExtra("image", arrayBestSeller.get(position).getImage());

                                startActivity(detail);
                                overridePendingTransition(0, 0);
                            }
                        });

                    } else {
                        gridBestSeller.setVisibility(View.GONE);
                        txtBestSeller.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (retries++ < 3)
                    getBestSellers();
                Log.e("TAG", error.toString());
            }
        });

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts params and keeps the first four entries of HomePageProductsResult, or all of them when
     * there are fewer. The two loops below differ only in that bound, and both set an empty
     * rating. An empty array hides the heading and the grid, and view more opens ProductList with
     * flag "3".
     */
    public void getFeaturedData() {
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.FeaturedProducts, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                arrayFeature.clear();
                try {
                    JSONArray jsondata = response.getJSONArray("HomePageProductsResult");
                    if (jsondata.length() > 0) {

                        gridFeature.setVisibility(View.VISIBLE);

                        if (jsondata.length() > 4) {
                            btn_more_feature.setVisibility(View.VISIBLE);
                            btn_more_feature.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent cat = new Intent(HomePage.this, ProductList.class);
                                    cat.putExtra("home", "0");
                                    cat.putExtra("flag", "3");
                                    cat.putExtra("title", "Featured Products");
                                    startActivity(cat);
                                    overridePendingTransition(0, 0);

                                }
                            });
                        } else {
                            btn_more_feature.setVisibility(View.GONE);
                        }


                        if (jsondata.length() >= 4){
                            for (int i = 0; i < 4; i++) {
                                JSONObject generaljson = jsondata.getJSONObject(i);
                                String Id = generaljson.getString("Id");
                                Log.e("TAG->", "general json -> " + generaljson);
                                JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                String imgUrl = pic.getString("ImageUrl");
                                String name = generaljson.getString("Name");
                                JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                String price = jsonprice.getString("Price").substring(1);
                                String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                String oprice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");

                                GridProperties gp = new GridProperties();
                                gp.setId(Id);
                                gp.setWeb(name);
                                gp.setPrice(price);
                                gp.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                gp.setImage(imgUrl);
                                gp.setRating("");
                                if (!oprice.equals("ull")){
                                    Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100)
                                            / (Double.parseDouble(oprice));
                                    gp.setDiscount(String.valueOf(100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)))));
                                } else {
                                    gp.setDiscount("null");
                                }
                                arrayFeature.add(gp);
                            }
                        } else {
                            for (int i = 0; i < jsondata.length(); i++) {
                                JSONObject generaljson = jsondata.getJSONObject(i);
                                String Id = generaljson.getString("Id");
                                Log.e("TAG->", "general json -> " + generaljson);
                                JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                String imgUrl = pic.getString("ImageUrl");
                                String name = generaljson.getString("Name");
                                JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                String price = jsonprice.getString("Price").substring(1);
                                String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                String oprice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");

                                GridProperties gp = new GridProperties();
                                gp.setId(Id);
                                gp.setWeb(name);
                                gp.setPrice(price);
                                gp.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                gp.setImage(imgUrl);
                                gp.setRating("");
                                if (!oprice.equals("ull")){
                                    Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100)
                                            / (Double.parseDouble(oprice));
                                    gp.setDiscount(String.valueOf(100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)))));
                                } else {
                                    gp.setDiscount("null");
                                }
                                arrayFeature.add(gp);
                            }
                        }

                        // Uses the same adapter class as the best-seller grid, so both grids
                        // render rows the same way.
                        CustomGridTrend adapter = new CustomGridTrend(HomePage.this, arrayFeature);
                        gridFeature.setAdapter(adapter);
                        setDynamicHeight(gridFeature);

                        gridFeature.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                Intent detail = new Intent(HomePage.this, ProductDetailPage.class);
                                detail.putExtra("home", "0");

                                detail.putExtra("Id", arrayFeature.get(position).getId());
                                detail.putExtra("name", arrayFeature.get(position).getWeb());
                                detail.putExtra("price", arrayFeature.get(position).getPrice());
                                detail.putExtra("image", arrayFeature.get(position).getImage());

                                startActivity(detail);
                                overridePendingTransition(0, 0);
                            }
                        });

                    } else {
                        txtFeatured.setVisibility(View.GONE);
                        gridFeature.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    Log.e("TAG1", e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (retries++ < 3)
                    getFeaturedData();
                Log.e("TAG", error.toString());
            }
        });

        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Returns a verifier that passes every check to HttpsURLConnection's default verifier, so
     * hostname matching follows the platform rules.
     */
    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Wraps only the first manager from the factory, which must be an X509TrustManager or the cast
     * throws. Accepted issuers and server checks go straight to it.
     */
    public TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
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
                        // the server chain must lead to the bundled certificate
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }
        };
    }

    /**
     * Builds a TLS socket factory whose trust store holds a single certificate, read from the raw
     * resource and stored under alias "ca". Loading the keystore with null creates it empty. The
     * HurlStack overrides call this method for every new connection, so the resource is parsed
     * each time.
     */
    public SSLSocketFactory getSSLSocketFactory()
            throws CertificateException, KeyStoreException, IOException,
            NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }

    /**
     * Turns horizontal flings on the flipper into slide changes. Moving left by more than 120 px
     * at over 200 px/s shows the next slide; moving right shows the previous one, each with its
     * matching animations. From x=500 to x=300 at 800 px/s the travel is 200 > 120, so the next
     * slide shows.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            try {
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    vf.setInAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.left_in));
                    vf.setOutAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.left_out));
                    vf.showNext();
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    vf.setInAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.right_in));
                    vf.setOutAnimation(AnimationUtils.loadAnimation(
                            getApplicationContext(), R.anim.right_out));
                    vf.showPrevious();
                    return true;
                }
            } catch (Exception e) {
                // Any exception is printed and the fling is reported as not handled.
                e.printStackTrace();
            }
            return false;
        }


    }

    /**
     * Never calls super, so back never closes the activity directly, and the first press only
     * records the time. With presses at 10.0 s and 11.5 s, 10.0 + 2 > 11.5, so the second press
     * opens the dialog. Every press updates the time, so a third quick press builds another
     * dialog.
     */
    @Override
    public void onBackPressed() {
        // a second back press within two seconds opens the exit dialog
        if(lastBackPress + 2000 > System.currentTimeMillis()){
            if(exitDialog!=null){
                exitDialog = null;
            }
            exitDialog = new Dialog(this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = mInflater.inflate(R.layout.dialog_layout, null, false);
            // Touching outside the dialog does not close it; its buttons or the back key do.
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.setContentView(v);
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            TextView txtTitle = (TextView) exitDialog.findViewById(R.id.txt_dialog_title);
            txtTitle.setTypeface(Utils.getRegularTypeface(this));
            txtTitle.setText(getString(R.string.Exit_Title));
            TextView txtMessage = (TextView) exitDialog.findViewById(R.id.txt_dialog_message);
            txtMessage.setTypeface(Utils.getRegularTypeface(this));
            txtMessage.setText(getString(R.string.Exit_Message));
            Button btnCancel = (Button) exitDialog.findViewById(R.id.btn_cancel);
            btnCancel.setTypeface(Utils.getRegularTypeface(this));
            Button btnYes = (Button) exitDialog.findViewById(R.id.btn_yes);
            btnYes.setTypeface(Utils.getRegularTypeface(this));
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                }
            });
            btnYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Yes sends the user to the launcher home screen, finishes this activity and
                    // then ends the process with System.exit(0).
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    finish();
                    System.exit(0);
                }
            });
            exitDialog.show();
        }

        lastBackPress = System.currentTimeMillis();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the main menu; onOptionsItemSelected below only defers to the superclass.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dismisses any dialog still held in the field first, so at most one progress dialog from this
     * field is on screen.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, msg);
    }

    /**
     * The field stays set after dismissing, so a later call here or in showProgressDialog
     * dismisses the same dialog again.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stops only the shared requestQueue; the queues created locally in CheckAppVersion and
     * getOffers are not stopped here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
