/*
 * Runs a product search screen: the typed query is posted to a search web service and the results
 * appear as a paged grid or list that the user can re-sort. A search action, a sort choice or a
 * grid/list toggle goes through SendGridData or SendListData, which check connectivity, set
 * loadingflag and show a progress dialog, then through loadGridData or loadListData, which send a
 * Volley POST whose body comes from searchJson. Each response adds products to gridItems or
 * listItems, rebuilds the adapter and attaches a scroll listener that asks for the next page. The
 * fields pgno, dataoverflag, loadingflag, query, orderBy and listShown are shared by all these
 * paths, so a fresh search must reset pgno and dataoverflag and clear the list first. HTTPS
 * connections trust only a certificate stored as a raw resource, and tapped products are saved to
 * local search history before the detail page opens.
 */
package jaltaren.com.shopping.indian.search;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

import jaltaren.com.shopping.indian.CustomGridTrend;
import jaltaren.com.shopping.indian.GridProperties;
import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.ProductAdapter;
import jaltaren.com.shopping.indian.ProductDetailPage;
import jaltaren.com.shopping.indian.ProductProperties;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.SearchAdapter;
import jaltaren.com.shopping.indian.SuggestGetSet;
import jaltaren.com.shopping.indian.database.DBHelper;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;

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
import java.util.List;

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
 * Holds the paging and display state that the listeners, the two loaders and the scroll callbacks
 * read and change, all on the main thread because Volley delivers responses there.
 */
public class SearchActivity extends Activity {
    Button btnBack;
    EditText searchView;
    ProgressDialog dialog;
    /**
     * Counts failed requests for both loaders together; nothing in this class sets it back to
     * zero, so across the activity's life at most three retries are sent.
     */
    int retries;
    RequestQueue requestQueue;
    ListView listProduct, searchResult;
    GridView gridView;
    CustomGridTrend gridAdapter;
    ProductAdapter productAdapter;
    SearchAdapter searchAdapter;
    /**
     * Rows for the search history list; index 0 is always a header entry added by
     * getSearchHistory.
     */
    List<SuggestGetSet> list = new ArrayList<SuggestGetSet>();
    String CustId = "", CurrencyId = "", Symbol = "";
    LinearLayout llnoData;
    RelativeLayout rltop1;

    /**
     * pgno is the 1-based page sent to the server, dataoverflag becomes 1 once a page comes back
     * short or empty so no more pages are requested, and loadingflag is 1 while a request is in
     * flight so scrolling cannot start a second one.
     */
    int pgno = 1, dataoverflag = 0, loadingflag = 0;
    TextView txtNoData;
    /**
     * Both result lists grow page by page and are only cleared when a new search, sort or mode
     * change starts again from page 1.
     */
    List<GridProperties> gridItems = new ArrayList<>();
    List<ProductProperties> listItems = new ArrayList<ProductProperties>();
    DBHelper dbHelper;
    /**
     * False means grid mode, which is the starting mode; it decides which loader the search action
     * and the spinner call.
     */
    private boolean listShown = false;
    Spinner spinner;
    ImageView imgGrid, imgList,imgBack;

    /**
     * Indexed by the spinner position; onItemSelected parses the entry at that position and passes
     * it on to the adapter.
     */
    String[] orderByIds = {"0", "5", "6", "10", "11","15"};
    String orderBy = "0";
    /**
     * Stays 0 until the spinner has fired once in grid mode, so the selection made during layout
     * does not send a request before the user has searched.
     */
    int load = 0;
    /**
     * The last submitted search text; the spinner, the toggles and the scroll listeners all reuse
     * it, so they repeat the current search rather than reading the edit box.
     */
    String query = "";
    TextView txttitle;
    ImageView imgHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search);
        dbHelper = new DBHelper(SearchActivity.this);
        // Each preference falls back to a fixed default when the stored value is the empty string;
        // only CurrencyId is used later, in searchJson.
        if (Utils.getPreferenceData(SearchActivity.this, "Symbol").equals("")) {
            Symbol = "\u20B9 ";
        } else {
            Symbol = Utils.getPreferenceData(SearchActivity.this, "Symbol");
        }
        if (!Utils.getPreferenceData(SearchActivity.this, "CurrencyId").equals("")) {
            CurrencyId = Utils.getPreferenceData(SearchActivity.this, "CurrencyId");
        } else {
            CurrencyId = "12";
        }
        if (Utils.getPreferenceData(SearchActivity.this, "CustId").equals("")) {
            CustId = "0";
        } else {
            CustId = Utils.getPreferenceData(SearchActivity.this, "CustId");
        }

        searchView = (EditText) findViewById(R.id.autosearch);
        llnoData = (LinearLayout) findViewById(R.id.llNoData);
        rltop1 = (RelativeLayout) findViewById(R.id.rltop1);
        listProduct = (ListView) findViewById(R.id.listproducts);
        searchResult = (ListView) findViewById(R.id.searchproduct);
        gridView = (GridView) findViewById(R.id.grid);
        spinner = (Spinner) findViewById(R.id.spnmanufacturer);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The selected position picks an entry from orderByIds, which is parsed to an int
                // and passed to getItemIdAtPosition; that id, as a string, becomes the OrderBy
                // sent with the request. For example, position 2 gives "6" and then the adapter's
                // item id at index 6.
                orderBy = String.valueOf(adapterView.getItemIdAtPosition(Integer.parseInt(orderByIds[position])));
                Log.e("TAG->", "Id = " + orderBy);
                if (!listShown) {
                    // the first selection fires on layout and is skipped
                    if (load == 1) {
                        dataoverflag = 0;
                        pgno = 1;
                        gridItems.clear();
                        SendGridData(query, orderBy);
                    } else {
                        load = 1;
                    }
                } else {
                    dataoverflag = 0;
                    pgno = 1;
                    listItems.clear();
                    SendListData(query, orderBy);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the soft keyboard open as soon as the screen appears so the user can start
        // typing.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Hides the rltop1 bar on every edit; the search action and a non-empty response
                // make it visible again.
                rltop1.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action is handled, and it is consumed even when the
                // text is too short, so a query under three characters does nothing and leaves the
                // previous query cleared.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    query = "";
                    if (v.getText().toString().length() >= 3) {
                        pgno = 1;
                        // Shows the grid only in grid mode; in list mode the list view is made
                        // visible by the response handler once data arrives.
                        gridView.setVisibility(listShown ? View.GONE : View.VISIBLE);
                        rltop1.setVisibility(View.VISIBLE);
                        searchResult.setVisibility(View.GONE);
                        // Clears both lists so that switching mode after this search does not show
                        // results from an older query.
                        gridItems.clear();
                        listItems.clear();
                        query = v.getText().toString();
                        if (listShown) {
                            SendListData(query, orderBy);
                        } else {
                            SendGridData(query, orderBy);
                        }
                        // Clears focus and hides the keyboard so the results are not covered while
                        // the first page loads.
                        searchView.clearFocus();
                        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchView.getWindowToken(),0);
                    }
                    handled = true;
                }
                return handled;
            }
        });
        imgGrid = (ImageView) findViewById(R.id.imgGrid);
        imgGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listProduct.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);

                imgList.setImageResource(R.drawable.list);
                imgGrid.setImageResource(R.drawable.grid_green);
                // Reloads only when actually switching from list to grid; tapping grid while
                // already in grid mode just refreshes the icons.
                if (listShown) {
                    dataoverflag = 0;
                    pgno = 1;
                    gridItems.clear();
                    listShown = false;
                    SendGridData(query, orderBy);
                }
            }
        });
        imgList = (ImageView) findViewById(R.id.imgList);
        imgList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listProduct.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);

                // Same rule as the grid toggle: page 1 of the list is fetched only on a real
                // switch from grid to list.
                if (!listShown) {
                    dataoverflag = 0;
                    pgno = 1;
                    listItems.clear();
                    listShown = true;
                    SendListData(query, orderBy);
                }
                imgList.setImageResource(R.drawable.list_green);
                imgGrid.setImageResource(R.drawable.grid);
            }
        });
        imgBack=(ImageView)findViewById(R.id.back);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens HomePage explicitly and finishes, so this screen is not left on the back
                // stack.
                Intent home=new Intent(SearchActivity.this,HomePage.class);
                startActivity(home);
                finish();
            }
        });
    }


    /**
     * Fills the history list from the local database, adding a header row at index 0 followed by
     * one row per saved product (cursor columns 0 to 3: id, name, price, image URL). The history
     * view is shown and the result views are hidden only when the cursor has rows; otherwise it
     * just logs.
     */
    public void getSearchHistory() {
        list.clear();
        Cursor cursor = dbHelper.getSearchList();
        list.add(new SuggestGetSet("0", "Search History", "0", ""));
        if (cursor.getCount() > 0) {
            searchResult.setVisibility(View.VISIBLE);
            listProduct.setVisibility(View.GONE);
            gridView.setVisibility(View.GONE);
            llnoData.setVisibility(View.GONE);
            if (cursor.moveToFirst()) {
                do {
                    list.add(new SuggestGetSet(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
                } while (cursor.moveToNext());
                // A new adapter is built on every call from the freshly filled list, so no old
                // rows remain.
                searchAdapter = new SearchAdapter(SearchActivity.this, list);
                searchAdapter.notifyDataSetChanged();
                searchResult.setAdapter(searchAdapter);
                searchResult.requestLayout();
                searchResult.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // position 0 is the "Search History" header row
                        if (position > 0) {
                            String Id = list.get(position).getId();
                            String name = list.get(position).getName();
                            String price = list.get(position).getPrice();
                            String image = list.get(position).getImgUrl();

                            Intent intent = new Intent(SearchActivity.this, ProductDetailPage.class);
                            intent.putExtra("home", "1");
                            intent.putExtra("Id", Id);
                            intent.putExtra("name", name);
                            intent.putExtra("price", price);
                            intent.putExtra("image", image);
                            startActivity(intent);
                            searchView.clearFocus();
                            // Makes the search box non-focusable after a history item is opened,
                            // so returning to this screen does not bring the keyboard back up.
                            searchView.setFocusable(false);
                            searchResult.setVisibility(View.GONE);


                        }
                    }
                });
            }
        } else {
            Log.e("TAG", "No Record Found");
        }
    }


    /**
     * Sends one POST for the current pgno and adds the returned products to listItems; it is
     * normally called through SendListData, which has already set loadingflag and shown the
     * dialog.
     */
    public void loadListData(final String query, final String orderBy) {

        try {
            // The stack changes only how connections are created: each one gets the
            // certificate-based socket factory and hostname verifier built by the methods below.
            HurlStack hurlStack = new HurlStack() {

                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    // The cast assumes WebServices.Search is an https URL. If building the factory
                    // throws, the exception is printed and the connection is returned with the
                    // socket factory and verifier it already had.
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
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.Search,
                    searchJson(query.replace(" ", "%20"), pgno, orderBy),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // Reset on every response, then set to 1 when the page holds fewer
                                // than Page_Size products, which marks it as the last page.
                                dataoverflag = 0;
                                Log.e("TAG_DATA", "dataoverflag" + dataoverflag);
                                JSONObject jsondata = response.getJSONObject("SearchProductResult");
                                Log.e("TAG_DATA->", "json data -> " + jsondata);
                                JSONArray array = jsondata.getJSONArray("Products");
                                if(array.length()<ConstantData.Page_Size)
                                {
                                    dataoverflag = 1;
                                }

                                if (array.length() > 0) {
                                    llnoData.setVisibility(View.GONE);
                                    listProduct.setVisibility(View.VISIBLE);
                                    rltop1.setVisibility(View.VISIBLE);

                                    // Each product must have DefaultPictureModel, ProductPrice and
                                    // ReviewOverviewModel objects; a missing key throws
                                    // JSONException, which the catch below logs, and the products
                                    // parsed before it are kept.
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject generaljson = array.getJSONObject(i);
                                        JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                        JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                        ProductProperties pp = new ProductProperties();

                                        pp.setProductId(generaljson.getString("Id"));
                                        pp.setName(generaljson.getString("Name"));
                                        pp.setImgUrl(pic.getString("ImageUrl"));

                                        pp.setOldprice(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                        Log.e("TAG", "Old Price = " + jsonprice.getString("OldPrice"));
                                        // substring(1) drops the first character of the price
                                        // text; the displayed price keeps its thousands commas,
                                        // while the copies used for the discount below have them
                                        // removed.
                                        pp.setPrice(jsonprice.getString("Price").substring(1));

                                        String Desc=generaljson.getString("ShortDescription");
                                        // The service can send JSON null, which getString returns
                                        // as the text "null", so that case becomes an empty
                                        // description.
                                        if (Desc!=null && !Desc.equals("null")) {
                                            pp.setDesc(Desc);
                                        }else{
                                            pp.setDesc("");
                                        }
                                        String price = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                        String oprice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                        // a missing old price arrives as "null", which loses its first character above
                                        if (!oprice.equals("ull")) {
                                            // The new price is taken as a rounded percentage of
                                            // the old price, and the discount is what is left up
                                            // to 100. For example, price 450 and old price 600
                                            // give round(45000) / 600 = 75.0, which rounds to 75,
                                            // so the discount is 25.
                                            Double percentOfOldPrice = Math.round((Double.parseDouble(price) * 100)) / Double.parseDouble(oprice);
                                            Log.e("TAG", "Discount Price = " + percentOfOldPrice);
                                            int discount = 100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)));
                                            Log.e("TAG", "Discount = " + discount);
                                            pp.setDiscount(String.valueOf(discount));
                                        } else {
                                            // The literal "null" is stored as the discount when no
                                            // old price was sent.
                                            pp.setDiscount("null");
                                        }
                                        JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");

                                        pp.setRating(review.getString("RatingSum"));
                                        listItems.add(pp);

                                        // Stops reading once i+1 reaches Page_Size times pgno.
                                        // With a Page_Size of 10, page 1 stops after 10 items; on
                                        // later pages the limit is higher than any single page of
                                        // 10, so every item is read.
                                        if(i+1>=ConstantData.Page_Size*pgno)
                                        {
                                            break;
                                        }
                                    }
                                } else {
                                    Log.e("TAG", "Data Over");
                                    // An empty page also ends paging; the no-data panel then
                                    // replaces the list, even when earlier pages are still held in
                                    // listItems.
                                    dataoverflag = 1;
                                    llnoData.setVisibility(View.VISIBLE);
                                    listProduct.setVisibility(View.GONE);
                                    rltop1.setVisibility(View.GONE);
                                }
                                // A new adapter is built over the whole accumulated list on every
                                // page, so the view is reset and has to be scrolled back to the
                                // new rows.
                                productAdapter = new ProductAdapter(SearchActivity.this, listItems);
                                productAdapter.notifyDataSetChanged();
                                listProduct.setAdapter(productAdapter);
                                listProduct.requestLayout();
                                Log.e("TAG","PG NO. = "+pgno);
                                // Index of the first row of the page that just arrived: (pgno - 1)
                                // * Page_Size. With a Page_Size of 10 and pgno 3 this is 20.
                                int posscroll=(pgno*ConstantData.Page_Size)-ConstantData.Page_Size;
                                listProduct.smoothScrollToPosition(posscroll);
                                listProduct.setSelection(posscroll);
                                listProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        String Id = listItems.get(position).getProductId();
                                        String name = listItems.get(position).getName();
                                        String price = listItems.get(position).getPrice();
                                        String image = listItems.get(position).getImgUrl();
                                        // Saves the tapped product to local search history before
                                        // the detail page opens; getSearchHistory reads those rows
                                        // back.
                                        dbHelper.saveSearchList(Id, name, price, image);
                                        Intent in = new Intent(SearchActivity.this, ProductDetailPage.class);
                                        in.putExtra("home", "1");
                                        in.putExtra("Id", Id);
                                        in.putExtra("name", name);
                                        in.putExtra("price", price);
                                        in.putExtra("image", image);
                                        startActivity(in);
                                        overridePendingTransition(0, 0);
                                    }
                                });
                                // A new scroll listener is attached after each page, and
                                // loadingflag is cleared last so the listener can ask for the next
                                // page only once this one is shown.
                                listProduct.setOnScrollListener(onLoadMoreListData());
                                hideProgressDialog();
                                loadingflag = 0;

                            } catch (Exception e) {
                                hideProgressDialog();
                                loadingflag = 0;
                                Log.e("TAG1", e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Resends the same request with the same page; after the shared retry
                            // count passes three, the dialog is only hidden.
                            if (retries++ < 3)
                                loadListData(query, orderBy);
                            else
                                hideProgressDialog();
                            Log.e("TAG", error.toString());
                        }
                    });

            // The queue is created once, with the stack from the first call, and reused afterward,
            // so the stacks built on later calls are not used.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this, hurlStack);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            Log.e("TAG2", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The grid version of loadListData: it sends the same request and follows the same paging,
     * discount and history rules, but fills gridItems, CustomGridTrend and gridView instead.
     */
    public void loadGridData(final String query, final String orderBy) {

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
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.Search,
                    searchJson(query.replace(" ", "%20"), pgno, orderBy),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                dataoverflag = 0;
                                Log.e("TAG_DATA", "dataoverflag" + dataoverflag);
                                JSONObject jsondata = response.getJSONObject("SearchProductResult");
                                Log.e("TAG_DATA->", "json data -> " + jsondata);
                                JSONArray array = jsondata.getJSONArray("Products");
                                if(array.length()<ConstantData.Page_Size)
                                {
                                    dataoverflag = 1;
                                }
                                if (array.length() > 0) {
                                    llnoData.setVisibility(View.GONE);
                                    gridView.setVisibility(View.VISIBLE);
                                    rltop1.setVisibility(View.VISIBLE);
                                    for (int i = 0; i < array.length(); i++) {
                                        JSONObject generaljson = array.getJSONObject(i);
                                        JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                        JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                        GridProperties pp = new GridProperties();

                                        pp.setId(generaljson.getString("Id"));
                                        pp.setWeb(generaljson.getString("Name"));
                                        pp.setImage(pic.getString("ImageUrl"));


                                        // The old price is stored with spaces removed but still
                                        // has its first character, unlike the price below.
                                        pp.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                        Log.e("TAG", "Old Price = " + jsonprice.getString("OldPrice"));
                                        pp.setPrice(jsonprice.getString("Price").substring(1));
                                        // The description is read so that a missing
                                        // ShortDescription key still fails this product, but it is
                                        // not stored on the grid item.
                                        String desc = generaljson.getString("ShortDescription");
                                        String price = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                        String oprice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                        // a missing old price arrives as "null", which loses its first character above
                                        if (!oprice.equals("ull")) {
                                            // Same discount arithmetic as the list loader: price
                                            // 450 against old price 600 gives 75.0, which rounds
                                            // to 75, so 25 is stored.
                                            Double percentOfOldPrice = Math.round((Double.parseDouble(price) * 100)) / Double.parseDouble(oprice);
                                            Log.e("TAG", "Discount Price = " + percentOfOldPrice);
                                            int discount = 100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)));
                                            Log.e("TAG", "Discount = " + discount);

                                            pp.setDiscount(String.valueOf(discount));
                                        } else {
                                            pp.setDiscount("null");
                                        }
                                        JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");

                                        pp.setRating(review.getString("RatingSum"));
                                        gridItems.add(pp);
                                        // Same stopping rule as the list loader: at most Page_Size
                                        // items on page 1, and no limit in practice on later
                                        // pages.
                                        if(i+1>=ConstantData.Page_Size*pgno)
                                        {
                                            break;
                                        }
                                    }
                                } else {
                                    Log.e("TAG", "Data Over");
                                    dataoverflag = 1;
                                    llnoData.setVisibility(View.VISIBLE);
                                    gridView.setVisibility(View.GONE);
                                    rltop1.setVisibility(View.GONE);
                                }
                                gridAdapter = new CustomGridTrend(SearchActivity.this, gridItems);
                                gridAdapter.notifyDataSetChanged();
                                gridView.setAdapter(gridAdapter);
                                gridView.requestLayout();
                                Log.e("TAG","PG NO. = "+pgno);
                                // Scrolls the grid to the first cell of the newest page, (pgno -
                                // 1) * Page_Size, because the adapter was just replaced.
                                int posscroll=(pgno*ConstantData.Page_Size)-ConstantData.Page_Size;
                                gridView.smoothScrollToPosition(posscroll);
                                gridView.setSelection(posscroll);
                                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                        String Id = gridItems.get(position).getId();
                                        String name = gridItems.get(position).getWeb();
                                        String price = gridItems.get(position).getPrice();
                                        String image = gridItems.get(position).getImage();
                                        dbHelper.saveSearchList(Id, name, price, image);
                                        Intent in = new Intent(SearchActivity.this, ProductDetailPage.class);
                                        in.putExtra("home", "1");
                                        in.putExtra("Id", Id);
                                        in.putExtra("name", name);
                                        in.putExtra("price", price);
                                        in.putExtra("image", image);
                                        startActivity(in);
                                        overridePendingTransition(0, 0);
                                    }
                                });
                                // Attached again with each new adapter; loadingflag is cleared
                                // right after, so the next page can only be requested once this
                                // one is shown.
                                gridView.setOnScrollListener(onLoadMoreGridData());
                                hideProgressDialog();
                                loadingflag = 0;

                            } catch (Exception e) {
                                hideProgressDialog();
                                loadingflag = 0;
                                Log.e("TAG1", e.toString());
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Uses the same retries counter as the list loader, so failures in
                            // either mode count toward one shared limit of three.
                            if (retries++ < 3)
                                loadGridData(query, orderBy);
                            else
                                hideProgressDialog();
                            Log.e("TAG", error.toString());
                        }
                    });

            // Reuses the queue if either loader has already made it; the stack from this call is
            // used only when no queue exists yet.
            if (requestQueue == null)
                requestQueue = Volley.newRequestQueue(this, hurlStack);
            requestQueue.add(jsonObjectRequest);
        } catch (Exception e) {
            Log.e("TAG2", e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Dismisses any dialog still open before showing a new one, so a page request never stacks a
     * second dialog on top of the first.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(SearchActivity.this, null, msg);
    }

    /**
     * Safe to call when no dialog was ever shown; a dismissed dialog stays referenced and is
     * dismissed again on the next call.
     */
    public void hideProgressDialog() {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private AbsListView.OnScrollListener onLoadMoreListData() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The end of the list is reached when the first visible index plus the visible
                // count equals the total. For example, first 12 + visible 8 = 20 items means the
                // last row is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if (lastInScreen == totalItemCount) {
                    // Both flags must be 0: no request in flight and the last page not yet
                    // reached. pgno is raised before the call so the request asks for the next
                    // page.
                    if (dataoverflag == 0 && loadingflag == 0) {
                        pgno += 1;
                        SendListData(query, orderBy);
                    }
                }
            }
        };
    }

    private AbsListView.OnScrollListener onLoadMoreGridData() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Same end-of-grid test as the list listener, counting cells instead of rows.
                if (lastInScreen == totalItemCount) {
                    if (dataoverflag == 0 && loadingflag == 0) {
                        pgno += 1;
                        SendGridData(query, orderBy);
                    }
                }
            }
        };
    }


    /**
     * Sets loadingflag before the request goes out so that scroll events during the wait cannot
     * start another page. Page 1 shows a message in the dialog; later pages show an empty one.
     * When offline only a toast appears, and pgno keeps any increment the scroll listener already
     * made.
     */
    public void SendListData(String query, String orderBy) {
        if (NetworkConnection.isConnectingtoInternet(SearchActivity.this)) {
            loadingflag = 1;
            if (pgno == 1) {
                showProgressDialog("Loading Please Wait");
            } else {
                showProgressDialog("");
            }
            loadListData(query, orderBy);

        } else {

            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Grid counterpart of SendListData, with the same connectivity check, loading flag and dialog
     * rule before calling loadGridData.
     */
    public void SendGridData(String query, String orderBy) {
        if (NetworkConnection.isConnectingtoInternet(SearchActivity.this)) {
            loadingflag = 1;
            if (pgno == 1) {
                showProgressDialog("Loading Please Wait");
            } else {
                showProgressDialog("");
            }
            loadGridData(query, orderBy);
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the POST body: store, language and currency settings at the top level, the query
     * under model.Q and the paging and sort under command. If a put throws JSONException, the
     * object built so far is returned.
     */
    public JSONObject searchJson(String query, Integer pgno, String orderBy) {
        JSONObject main = new JSONObject();
        try {
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            // storeId, customerId and languageId are fixed values here; only currencyId comes from
            // the preferences read in onCreate.
            main.put("storeId", "1");
            main.put("customerId", "1");
            main.put("languageId", "2");
            main.put("currencyId", CurrencyId);

            JSONObject model = new JSONObject();
            model.put("Q", query);

            main.put("model", model);

            JSONObject command = new JSONObject();
            // The server is asked for Page_Size items per page, the same constant the response
            // handlers use to detect a short last page and to work out scroll positions.
            command.put("PageSize", ConstantData.Page_Size);
            command.put("PageNumber", pgno);
            command.put("OrderBy", orderBy);

            main.put("command", command);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;

    }
    /**
     * Back goes to a new HomePage and finishes this screen, just as the back icon does, instead of
     * returning to whatever screen came before.
     */
    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent(SearchActivity.this,
                HomePage.class);
        startActivity(intent);
        finish();
    }


    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                // the bundled server certificate is checked against the requested host
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * Wraps the first trust manager, which must be an X509TrustManager built from the bundled
     * certificate, so issuer lookups and server checks are passed on to it.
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

                    // Checks the leaf certificate's validity dates first, then asks the wrapped
                    // manager to validate the chain against the bundled certificate; any
                    // CertificateException is logged and rethrown, so the TLS handshake fails.
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            if (certs != null && certs.length > 0) {
                                certs[0].checkValidity();
                            }
                            originalTrustManager.checkServerTrusted(certs, authType);
                        } catch (CertificateException e) {
                            Log.w("checkServerTrusted", e.toString());
                            throw e;
                        }
                    }
                }
        };
    }

    /**
     * Loads the X.509 certificate from the raw resource into an empty BKS key store under the
     * alias "ca", builds trust managers from that store alone, wraps them, and returns a TLS
     * socket factory that uses them. It runs again, rereading the resource, for every connection
     * the stacks create.
     */
    public SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with a null stream creates an empty store, so the bundled certificate is the
        // only trust anchor.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are passed, so the client presents no certificate of its own, and a null
        // random source lets the platform choose its default.
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the queue's dispatchers when the activity is destroyed, so queued requests are not
        // sent after the screen has gone.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
