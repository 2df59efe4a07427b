/*
 * One screen class serves two modes, chosen by the manufacturerId extra. Without it,
 * getManufacturers fills a plain list of manufacturer names; with it, getProducts fills a grid of
 * that manufacturer's products, each with a computed discount. onCreate sets the cart badge, tab
 * bar, currency id and title, then getData checks connectivity, raises a progress dialog and calls
 * the method for the current mode. Both requests share the params map, the retry counter and a
 * Volley queue created on first use, and each success path rebuilds its list before setting a new
 * adapter. A tap on a manufacturer starts this class again in product mode; a tap on a product
 * starts ProductDetailPage.
 */
package jaltaren.com.shopping.indian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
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

import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.jaltaren.GuestActivity;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.wishlist.Offers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Opened with no extras it lists the manufacturers (WebServices.GetManufacturers). A tap opens this
 * screen again with the extras manufacturerId and title, which shows that manufacturer's products
 * (WebServices.ManufacturerProduct) in a grid; a product opens ProductDetailPage.
 */
public class ManufacturerList extends Activity {

    TextView txttitle, txtNoData;
    ImageView imgBack, imgHome, imageView1;
    LinearLayout llhome, lluser, lloffer, llmore, llNoData;
    RelativeLayout llcart;
    ListView listManufacturer;
    GridView gridView;
    ProgressDialog dialog;
    /**
     * Failed attempts for this instance, starting at zero. Since an instance runs only one mode,
     * the count belongs to that mode's request, which is re-sent at most three times after the
     * first failure.
     */
    int retries;
    RequestQueue requestQueue;
    /**
     * Request body shared by both modes; since getData picks one mode per instance, the map only
     * ever holds that mode's keys, and retries overwrite the same keys.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Parallel to namelist: index i of both lists is the same manufacturer, and list row i shows
     * namelist's entry i, so a tap reads both lists by that position.
     */
    List<String> idlist = new ArrayList<>();
    List<String> namelist = new ArrayList<>();
    /**
     * Products of the current manufacturer in server order; the grid adapter is built over this
     * list, and taps read it by grid position.
     */
    List<GridProperties> arrlist = new ArrayList<>();
    String manufacturerId, CurrencyId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.manufacturer_list);
        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        // Only a signed-in customer's badge is updated; a CartCount such as "(5)" is shown as "5",
        // and "(0)" hides the badge.
        if (!Utils.getPreferenceData(this, "CustId").equals("")) {
            if (!Utils.getPreferenceData(this, "CartCount").equals("(0)")) {
                badge_noti.setVisibility(View.VISIBLE);
                badge_noti.setText(Utils.getPreferenceData(this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
            } else {
                badge_noti.setVisibility(View.GONE);
            }
        }
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        imageView1.setImageResource(R.drawable.home_green);
        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent homeIntent = new Intent(ManufacturerList.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                // Home finishes this screen; the other tabs leave it on the back stack.
                finish();
            }
        });
        lluser = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent accountIntent = new Intent(ManufacturerList.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }
        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent offersIntent = new Intent(ManufacturerList.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent cartIntent = new Intent(ManufacturerList.this, Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0, 0);
            }
        });
        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent moreIntent = new Intent(ManufacturerList.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        // A stored currency preference wins; an empty one falls back to the fixed id "12", which
        // getProducts sends as currencyId.
        if (!Utils.getPreferenceData(this, "CurrencyId").equals("")) {
            CurrencyId = Utils.getPreferenceData(this, "CurrencyId");
        } else {
            CurrencyId = "12";
        }

        // Set only when a manufacturer was tapped: this screen then shows its products.
        manufacturerId = getIntent().getStringExtra("manufacturerId");

        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));
        // In list mode the title keeps the layout's text.
        if (manufacturerId != null) {
            txttitle.setText(getIntent().getStringExtra("title"));
        }
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        txtNoData.setTypeface(Utils.getRegularTypeface(this));
        llNoData = (LinearLayout) findViewById(R.id.llNoData);
        listManufacturer = (ListView) findViewById(R.id.listManufacturer);
        gridView = (GridView) findViewById(R.id.grid);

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
                Intent home = new Intent(ManufacturerList.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Loading starts from onCreate only, once per screen creation.
        getData();
    }

    public void getData() {
        if (NetworkConnection.isConnectingtoInternet(this)) {
            showProgressDialog("Loading Please Wait");
            // manufacturerId decides the mode; each retry repeats the same choice, since it calls
            // the same method again.
            if (manufacturerId == null) {
                getManufacturers();
            } else {
                getProducts();
            }
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts store and language ids to GetManufacturers and lists the names from
     * ManufacturerResult; on failure it calls itself again until the retries run out.
     */
    public void getManufacturers() {
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("languageId", "1");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetManufacturers, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Both lists are cleared together so their indexes stay aligned.
                            idlist.clear();
                            namelist.clear();
                            // A missing ManufacturerResult array, or an entry without Id or Name,
                            // throws; the catch only closes the dialog and logs, so no adapter is
                            // set for that response.
                            JSONArray array = response.getJSONArray("ManufacturerResult");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject generaljson = array.getJSONObject(i);
                                idlist.add(generaljson.getString("Id"));
                                namelist.add(generaljson.getString("Name"));
                            }
                            // With no manufacturers the no-data panel replaces the list, yet the
                            // empty adapter and click listener below are still set.
                            if (array.length() > 0) {
                                llNoData.setVisibility(View.GONE);
                                listManufacturer.setVisibility(View.VISIBLE);
                            } else {
                                llNoData.setVisibility(View.VISIBLE);
                                listManufacturer.setVisibility(View.GONE);
                            }
                            listManufacturer.setAdapter(new ArrayAdapter<>(ManufacturerList.this, android.R.layout.simple_list_item_1, namelist));
                            listManufacturer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent products = new Intent(ManufacturerList.this, ManufacturerList.class);
                                    // Opens a new instance of this same screen in product mode,
                                    // carrying the id and the name to use as its title.
                                    products.putExtra("manufacturerId", idlist.get(position));
                                    products.putExtra("title", namelist.get(position));
                                    startActivity(products);
                                    overridePendingTransition(0, 0);
                                }
                            });
                            hideProgressDialog();
                        } catch (Exception e) {
                            hideProgressDialog();
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The old count is compared before the increment: values 0, 1 and 2 trigger a
                // re-send, and value 3 closes the dialog. The dialog stays up while retrying, and
                // every failure is logged.
                if (retries++ < 3)
                    getManufacturers();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        // One queue per screen, created on first use and reused by retries.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Posts customer, currency and manufacturer ids to ManufacturerProduct and fills the grid from
     * ManufacturerProductResult.Products. A discount is worked out for each product from its price
     * and old price.
     */
    public void getProducts() {
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", Utils.getPreferenceData(this, "CustId"));
        params.put("languageId", "1");
        params.put("currencyId", CurrencyId);
        params.put("manufacturerId", manufacturerId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ManufacturerProduct, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            arrlist.clear();
                            JSONArray array = response.getJSONObject("ManufacturerProductResult").getJSONArray("Products");
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject generaljson = array.getJSONObject(i);
                                // getJSONObject throws if a product has no picture or price
                                // object, which ends parsing of the whole response in the catch
                                // below.
                                JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                GridProperties pp = new GridProperties();
                                pp.setId(generaljson.getString("Id"));
                                pp.setWeb(generaljson.getString("Name"));
                                pp.setImage(pic.getString("ImageUrl"));
                                // The old price is stored whole with spaces removed, while the
                                // price below is stored without its first character.
                                pp.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                pp.setPrice(jsonprice.getString("Price").substring(1));
                                // Numeric copies for the discount: dropping the first character
                                // and the commas turns "$1,200.00" into "1200.00".
                                String price = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                String oprice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                // A JSON null OldPrice reads as "null", so "ull" means no old price.
                                if (!oprice.equals("ull")) {
                                    // Price as a percentage of the old price: with price 1200.00
                                    // and old price 1500.00, round(1200.00 × 100) = 120000, and
                                    // dividing by 1500.00 gives 80.0.
                                    Double percentOfOldPrice = Math.round(Double.parseDouble(price) * 100) / Double.parseDouble(oprice);
                                    // Rounded to a whole percent and subtracted from 100, so the
                                    // example gives a discount of 20; a price above the old price
                                    // gives a negative value.
                                    int discount = 100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)));
                                    pp.setDiscount(String.valueOf(discount));
                                } else {
                                    // A missing old price is marked with the text "null" rather
                                    // than a number.
                                    pp.setDiscount("null");
                                }
                                arrlist.add(pp);
                            }
                            // An empty product array shows the no-data panel; the grid still gets
                            // an adapter over the empty list.
                            if (array.length() > 0) {
                                llNoData.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE);
                            } else {
                                llNoData.setVisibility(View.VISIBLE);
                                gridView.setVisibility(View.GONE);
                            }
                            // CustomGrid receives arrlist itself, the same list the tap handler
                            // reads by position.
                            gridView.setAdapter(new CustomGrid(ManufacturerList.this, arrlist));
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                    Intent detail = new Intent(ManufacturerList.this, ProductDetailPage.class);
                                    // The detail page receives a home flag of "1" plus the
                                    // product's id, name, price without its first character, and
                                    // image address.
                                    detail.putExtra("home", "1");
                                    detail.putExtra("Id", arrlist.get(position).getId());
                                    detail.putExtra("name", arrlist.get(position).getWeb());
                                    detail.putExtra("price", arrlist.get(position).getPrice());
                                    detail.putExtra("image", arrlist.get(position).getImage());
                                    startActivity(detail);
                                    overridePendingTransition(0, 0);
                                }
                            });
                            hideProgressDialog();
                        } catch (Exception e) {
                            // Any parse failure lands here, leaving the grid and the no-data panel
                            // as they were.
                            hideProgressDialog();
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Same retry rule as getManufacturers: three re-sends after the first failure,
                // then the dialog closes.
                if (retries++ < 3)
                    getProducts();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Dismisses any earlier dialog before showing a new one, so repeated calls leave only one
     * showing.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, msg);
    }

    /**
     * The reference is kept after dismissing; with no dialog yet this does nothing.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue exists only once a request has been queued, so a screen opened offline has
        // nothing to stop.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
