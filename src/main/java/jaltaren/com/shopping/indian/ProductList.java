/*
 * Shows a catalogue screen that loads products over HTTPS with Volley and displays them as a grid
 * or a list, picking the endpoint from the "flag" intent extra: a category id, a tag id, or one of
 * two fixed product sets. onCreate wires the navigation bar and view toggles, then SendGridData or
 * SendListData show a progress dialog and call getGridProducts or getListProducts, whose handlers
 * parse each product, compute a discount, rebuild the adapter and install a scroll listener that
 * asks for the next page. The fields pgno, dataoverflag, loadingflag and clicked coordinate paging
 * and the current view mode, so each fresh load resets pgno and clears the matching list first. A
 * filter popup fetches specification attributes for the category, and ApplyFilter reloads the grid
 * for one chosen option. All requests go through one RequestQueue whose HurlStack trusts a
 * certificate bundled as a raw resource.
 */
package jaltaren.com.shopping.indian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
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

import jaltaren.com.shopping.indian.cart.Cart;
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

/**
 * The activity holds two parallel data sets: arrlist with GridProperties for the GridView and
 * arrlist1 with ProductProperties for the ListView. Only one view is visible at a time, and the
 * clicked flag records which one is active, so any code that reloads data must clear and refill
 * the list that belongs to the visible view.
 */
public class ProductList extends Activity {

    ListView listProduct;
    ProgressDialog dialog;
    /**
     * Failure counter shared by every request in this activity. Each error handler tests retries++
     * < 3 before trying again, so the first three failures of any kind trigger a retry; later
     * failures only hide the dialog and log. Nothing here sets it back to zero.
     */
    int retries;
    /**
     * Created lazily by the first request and then reused by every later one. Because it is built
     * only once, only the HurlStack passed on that first call is used; the HurlStack objects built
     * by later calls are not attached to the queue.
     */
    RequestQueue requestQueue;
    /**
     * Grid adapter rebuilt from arrlist after every grid response; the list-mode "2" branch also
     * sets this adapter on the ListView.
     */
    CustomGridTrend productAdapter;
    /**
     * List adapter rebuilt from arrlist1 after each list response in the category, tag and default
     * branches.
     */
    ProductAdapter productAdapter1;
    LinearLayout llnoData;
    GridView gridView;
    TextView txttitle;
    ImageView imgBack, imgGrid, imgList;
    Button btnBack, btnHome;
    ImageView imgHome;
    TextView txtoprice, txtopriceval, txtNoData;
    /**
     * catId is read from the intent only when flag is "0" and tagId only when flag is "1"; both
     * stay empty otherwise, and productListJson sends whichever one the caller passes.
     */
    String catId = "", catTitle = "", tagId = "";
    /**
     * Items shown by the grid. Category and tag responses append to it page by page, while the "2"
     * and default responses clear it and rebuild it whole.
     */
    List<GridProperties> arrlist = new ArrayList<GridProperties>();
    /**
     * Items shown by the list view; filled the same way as arrlist but with ProductProperties,
     * which also carry a description.
     */
    List<ProductProperties> arrlist1 = new ArrayList<ProductProperties>();
    /**
     * Currency id sent in every request body; taken from preferences in onCreate, with a fixed
     * fallback when the stored value is empty.
     */
    String CurrencyId = "";
    LinearLayout llhome, lluser, lloffer, llmore;
    RelativeLayout llcart;
    ImageView imageView1;
    EditText searchView;
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView listView;
    /**
     * Maps each filter group title to the names shown as its children. LoadFilter fills it first
     * with attribute names, and a group click replaces that group's entry with its option names.
     */
    HashMap<String, List<String>> expandableListDetail;
    List<String> expandableListTitle = new ArrayList<String>();
    Spinner spinner;
    /**
     * Lookup table from spinner position to the index whose adapter id becomes orderBy. Position 0
     * maps to index 0, position 3 to index 10; the spinner's adapter therefore needs at least 16
     * entries for the last position.
     */
    String orderByIds[] = {"0", "5", "6", "10", "11", "15"};
    /**
     * flag picks the data source ("0" category, "1" tag, "2" and anything else use the
     * fixed-parameter endpoints), home decides whether the back arrow just finishes, and title is
     * shown in the action bar.
     */
    String flag = "0", home = "0", title = "";
    /**
     * pgno is the 1-based page being requested. dataoverflag becomes 1 once a response shows there
     * are no more items, and loadingflag is 1 while a paged request is in flight; the scroll
     * listeners load more only when both are 0.
     */
    int pgno = 1, dataoverflag = 0, loadingflag = 0;
    /**
     * Names and id/name pairs for the filter popup: attributes become groups, and options of the
     * clicked group become its children. The position in each list matches the group or child
     * position used by the click handlers.
     */
    List<String> specAttributeNames = new ArrayList<String>();
    List<String> specOptionNames = new ArrayList<String>();
    List<SubCategoryProperties> specAttributes = new ArrayList<SubCategoryProperties>();
    List<SubCategoryProperties> specOptions = new ArrayList<SubCategoryProperties>();
    /**
     * Position of the filter group that is currently expanded, or -1 when none has been expanded
     * yet.
     */
    int lastExpandedPosition = -1;
    private PopupWindow mpopup;
    String orderBy = "0";
    /**
     * load starts at 0 so the spinner's first onItemSelected call, which Android fires when the
     * spinner is first laid out, only arms it instead of reloading data onCreate has already
     * requested.
     */
    int load = 0, load1 = 0;
    /**
     * Body for the fixed-parameter endpoints; filled in onCreate only for flag "2" or unknown
     * flags and sent unchanged for every page.
     */
    Map<String, String> params = new HashMap<String, String>();
    /**
     * false means grid mode, true means list mode. The spinner and the grid/list buttons read it
     * to decide which loader to run and which list to reset.
     */
    private boolean clicked = false;

    /**
     * Builds the screen in order: cart badge, navigation bar, spinner and view toggles, filter
     * button, currency, views, back and home buttons, and finally the first grid load for the
     * source chosen by the "flag" extra. The views used by response handlers (gridView, llnoData)
     * are looked up before the request is sent, so callbacks never see them unset.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.product_list);
        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        // The badge is touched only for a signed-in customer; with no CustId the badge keeps
        // whatever visibility the layout gives it.
        if (!Utils.getPreferenceData(this, "CustId").equals("")) {
            if (!Utils.getPreferenceData(this, "CartCount").equals("(0)")) {
                badge_noti.setVisibility(View.VISIBLE);
                // CartCount is stored with parentheses, so "(3)" becomes "3" for the badge; "(0)"
                // is handled above by hiding the badge.
                badge_noti.setText(Utils.getPreferenceData(this, "CartCount").replaceAll("\\(", "").replaceAll("\\)", ""));
                Log.e("TAG", "Badge");
            } else {
                badge_noti.setVisibility(View.GONE);
            }
        }
        llhome = (LinearLayout) findViewById(R.id.llhome);
        imageView1 = (ImageView) findViewById(R.id.imageView1);
        // This screen marks the home tab as current by swapping in the highlighted icon.
        imageView1.setImageResource(R.drawable.home_green);
        lluser = (LinearLayout) findViewById(R.id.lluser);
        // Each bottom-bar tab opens its screen with overridePendingTransition(0, 0), so the switch
        // has no animation; this activity stays on the back stack.
        lluser.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent accountIntent = new Intent(ProductList.this, GuestActivity.class);
                startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }
        });
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent offersIntent = new Intent(ProductList.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });
        llcart = (RelativeLayout) findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent cartIntent = new Intent(ProductList.this, Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0, 0);
            }
        });
        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent moreIntent = new Intent(ProductList.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });
        // flag, home and title come from the launching intent; flag is used by a switch and by
        // equals calls below, so the launcher must supply it.
        Intent intent = getIntent();
        flag = intent.getStringExtra("flag");
        home = intent.getStringExtra("home");
        title = intent.getStringExtra("title");
        Log.e("TAG", "Flag = " + flag);
        searchView = (EditText) findViewById(R.id.autosearch);
        spinner = (Spinner) findViewById(R.id.spnmanufacturer);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Turns the selected position into an index through orderByIds and asks the
                // adapter for that index's id. With an adapter whose ids equal positions,
                // selecting position 2 gives index 6 and orderBy "6"; the value goes into the
                // command's OrderBy field.
                orderBy = String.valueOf(parent.getItemIdAtPosition(Integer.parseInt(orderByIds[position])));
                Log.e("TAG->", "Id = " + orderBy);
                // In grid mode the sort change restarts paging on page 1 with an emptied arrlist;
                // in list mode it does the same for arrlist1. Resetting dataoverflag lets the
                // scroll listener load again after an earlier end-of-data.
                if (!clicked){
                    if (load == 1) {
                        dataoverflag = 0;
                        pgno = 1;
                        arrlist.clear();
                        SendGridData(orderBy);
                    } else {
                        // First call after creation: the initial grid request is already pending
                        // from onCreate, so only the flag is set and later selections trigger
                        // reloads.
                        load = 1;
                    }
                } else {
                    dataoverflag = 0;
                    pgno = 1;
                    arrlist1.clear();
                    SendListData(orderBy);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        imgGrid = (ImageView) findViewById(R.id.imgGrid);
        // Shows the grid and highlights its icon. Data is reloaded only when coming from list
        // mode; tapping grid while already in grid mode changes icons only.
        imgGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listProduct.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
                imgList.setImageResource(R.drawable.list);
                imgGrid.setImageResource(R.drawable.grid_green);
                if (clicked) {
                    dataoverflag = 0;
                    pgno = 1;
                    arrlist.clear();
                    clicked = false;
                    SendGridData(orderBy);
                }
            }
        });
        imgList = (ImageView) findViewById(R.id.imgList);
        // Mirror of the grid button: switching from grid to list restarts paging for arrlist1 and
        // flips clicked to true before SendListData, so the next spinner change reloads the list.
        imgList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listProduct.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.GONE);
                if (!clicked) {
                    dataoverflag = 0;
                    pgno = 1;
                    arrlist1.clear();
                    clicked = true;
                    SendListData(orderBy);
                }
                imgList.setImageResource(R.drawable.list_green);
                imgGrid.setImageResource(R.drawable.grid);
            }
        });
        findViewById(R.id.txtFilter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupwithExpndLst();
            }
        });
        // The filter button is shown only for category listings, matching applyFilterJson and
        // LoadFilter, which both send catId.
        findViewById(R.id.txtFilter).setVisibility(flag.equals("0") ? View.VISIBLE : View.GONE);
        expandableListDetail = new HashMap<String, List<String>>();
        // Returning false lets the EditText still handle the touch normally after it becomes
        // focusable.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                return false;
            }
        });

        // An empty stored currency falls back to a fixed id so the request bodies always carry a
        // currencyId.
        if (!Utils.getPreferenceData(this, "CurrencyId").equals("")) {
            CurrencyId = Utils.getPreferenceData(this, "CurrencyId");
        } else {
            CurrencyId = "12";
        }

        listProduct = (ListView) findViewById(R.id.listproducts);
        gridView = (GridView) findViewById(R.id.grid);
        llnoData = (LinearLayout) findViewById(R.id.llNoData);
        txttitle = (TextView) findViewById(R.id.action_title);
        txttitle.setTypeface(Utils.getRegularTypeface(ProductList.this));
        txtNoData = (TextView) findViewById(R.id.txtNoData);
        txtNoData.setTypeface(Utils.getRegularTypeface(ProductList.this));
        txttitle.setText(title);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        // When the screen was opened with home "1" the back arrow just finishes, returning to the
        // caller; otherwise it opens HomePage and finishes this screen.
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (home.equals("1")) {
                    finish();
                } else {
                    Intent homeIntent = new Intent(ProductList.this, HomePage.class);
                    startActivity(homeIntent);
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(ProductList.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Only the source id differs for "0" and "1"; "2" and the default fill params instead,
        // since productListJson is not used for those endpoints. Every case clears arrlist and
        // starts the grid on page 1 with orderBy "0".
        switch (flag) {
            case "0":
                catId = intent.getStringExtra("catId");
                Log.e("TAG", "Cat Id = " + catId);
                arrlist.clear();
                SendGridData(orderBy);
                break;
            case "1":
                tagId = intent.getStringExtra("TagId");
                Log.e("TAG", "Tag Id = " + tagId);
                arrlist.clear();
                SendGridData(orderBy);
                break;
            case "2":
                // params goes straight into the body, so the Content-Type and API key travel as
                // JSON fields here; these bodies use storeId "1" while productListJson sends "2".
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("apiSecretKey", ConstantData.apiKey);
                params.put("storeId", "1");
                params.put("customerId", "1");
                params.put("languageId", "1");
                params.put("currencyId", CurrencyId);
                arrlist.clear();
                SendGridData(orderBy);
                break;
            default:
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("apiSecretKey", ConstantData.apiKey);
                params.put("storeId", "1");
                params.put("customerId", "1");
                params.put("languageId", "1");
                params.put("currencyId", CurrencyId);
                arrlist.clear();
                SendGridData(orderBy);
                break;
        }
    }

    /**
     * Inflates the filter layout into a focusable PopupWindow, finds its ExpandableListView and
     * then calls LoadFilter, which fills that list view when the response arrives. listView must
     * be assigned before LoadFilter because the response handler sets its adapter. Any exception
     * is logged and the popup step is skipped.
     */
    public void PopupwithExpndLst() {
        try {
            //inflate the expandable listview within xml and open it in a popup window.
            View popUpView = getLayoutInflater().inflate(R.layout.expandable_list, null);
            // Passing true as the focusable flag makes the popup take key and touch focus while it
            // is shown.
            mpopup = new PopupWindow(popUpView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

            mpopup.setContentView(popUpView);
            mpopup.showAsDropDown(popUpView);

            mpopup.setOutsideTouchable(true);
            mpopup.setFocusable(true);

            mpopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#E9E9E9")));
            listView = (ExpandableListView) mpopup.getContentView().findViewById(R.id.list_filter);
            listView.setVisibility(listView.isShown() ? View.GONE : View.VISIBLE);
            LoadFilter();
        } catch (Exception ex) {
            Log.e("Test", "Error is " + ex.getMessage());
        }
    }

    /**
     * Requests the category's specification filters (page 1, order "0") and builds the popup's
     * groups from the SpecificationFilter array. The array is captured by the group click
     * listener, which later reads the options of the clicked group from it without a second
     * request. On error it retries up to the shared retries limit.
     */
    public void LoadFilter() {
        // Replaces Volley's connection factory so each connection uses the socket factory built
        // from the bundled certificate and the default hostname check. The cast requires an https
        // URL. If building the socket factory throws, the stack trace is printed and the
        // connection keeps its default settings.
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.LoadFilters, productListJson(catId, 1, "0"),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Attributes and titles are rebuilt from scratch so reopening the
                            // filter does not duplicate groups; expandableListDetail is
                            // overwritten per title.
                            specAttributes.clear();
                            expandableListTitle.clear();
                            JSONObject jsondata = response.getJSONObject("LoadFilter2Result");
                            Log.e("TAG->", "json data -> " + jsondata);
                            final JSONArray array = jsondata.getJSONArray("SpecificationFilter");
                            String Id = "", Name = "";
                            // Each filter entry becomes one group in array order, so group
                            // position i, specAttributes index i and array index i all refer to
                            // the same attribute.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject generaljson = array.getJSONObject(i);
                                Id = generaljson.getString("SpecificationAttributeId");
                                Name = generaljson.getString("SpecificationAttributeName");
                                SubCategoryProperties scp = new SubCategoryProperties(Id, Name);
                                specAttributes.add(scp);
                                expandableListTitle.add(Name);
                                specAttributeNames.add(Name);
                                // Every group is first mapped to the one specAttributeNames list,
                                // which holds all attribute names; a group's entry is replaced
                                // with its own option names when that group is clicked.
                                expandableListDetail.put(expandableListTitle.get(i), specAttributeNames);
                            }
                            expandableListAdapter = new CustomExpandableListAdapter(ProductList.this, expandableListTitle, expandableListDetail);
                            listView.setAdapter(expandableListAdapter);
                            // Keeps only one group expanded at a time
                            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                                // Collapsing the previous group before recording the new one keeps
                                // a single group open; the first expansion finds -1 and collapses
                                // nothing.
                                @Override
                                public void onGroupExpand(int groupPosition) {
                                    if (lastExpandedPosition != -1
                                            && groupPosition != lastExpandedPosition) {
                                        listView.collapseGroup(lastExpandedPosition);
                                    }
                                    lastExpandedPosition = groupPosition;
                                }
                            });
                            // A group click reloads specOptions and specOptionNames with the
                            // options stored in the response for that group, points the group's
                            // entry in expandableListDetail at those names, and installs the child
                            // click listener. Clearing both lists first keeps specOptions indexes
                            // aligned with child positions.
                            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                @Override
                                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                                    try {
                                        Long parent_Id = expandableListAdapter.getGroupId(groupPosition);
                                        Log.e("TAG", "Parent_Id = " + parent_Id);

                                        specOptionNames.clear();
                                        specOptions.clear();
                                        // groupPosition indexes the captured response array
                                        // directly, which relies on groups having been added in
                                        // array order above.
                                        final JSONArray jsonArray = array.getJSONObject(groupPosition).getJSONArray("SpecificationAttributeOptions");
                                        String Id = "", Name = "";
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject object = jsonArray.getJSONObject(i);
                                            Id = object.getString("SpecificationAttributeOptionId");
                                            Name = object.getString("SpecificationAttributeOptionName");
                                            SubCategoryProperties scp = new SubCategoryProperties(Id, Name);
                                            specOptions.add(scp);
                                            specOptionNames.add(Name);
                                            expandableListDetail.put(expandableListTitle.get(groupPosition), specOptionNames);
                                        }
                                        // Log only: the adapter's group id is parsed as an index
                                        // into specAttributes, so it assumes the adapter reports
                                        // group ids equal to positions.
                                        Log.e("TAG", "Cat_Id = " + specAttributes.get(Integer.parseInt(parent_Id.toString())).getId());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Replaced on every group click. At the time of a child click
                                    // specOptions holds the options of the group most recently
                                    // clicked.
                                    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                                        @Override
                                        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                                            Long child_Id = expandableListAdapter.getChildId(groupPosition, childPosition);
                                            String parent_Id = specAttributes.get(groupPosition).getId();
                                            // The adapter's child id is used as an index into
                                            // specOptions; with child ids equal to positions,
                                            // child 2 gives the third option's id.
                                            String optionId = specOptions.get(Integer.parseInt(child_Id.toString())).getId();
                                            Log.e("TAG->", "Parent_Id = " + parent_Id);
                                            Log.e("TAG->", "Child_Id = " + optionId);
                                            // Sends the attribute id and option id as the pair of
                                            // spec ids, for example attribute "4" and option "17"
                                            // become specIds [4, 17].
                                            ApplyFilter(parent_Id, optionId);
                                            return false;
                                        }
                                    });
                                    // Returning false lets the ExpandableListView expand or
                                    // collapse the group itself, which in turn fires onGroupExpand
                                    // above.
                                    return false;
                                }
                            });
                        } catch (Exception e) {
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Counts against the same retries field as the product loaders, so earlier
                // failures elsewhere shorten this retry budget.
                if (retries++ < 3)
                    LoadFilter();
                Log.e("TAG", error.toString());
            }
        });
        // Builds the shared queue only on first use; if a product request ran first, that earlier
        // HurlStack is the one in use.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Empties the grid data and asks the filter endpoint for products of catId matching one
     * attribute/option pair, then rebuilds the grid from the response. It does not switch the
     * view, so in list mode the grid is refilled while the list stays on screen. The error handler
     * hides the dialog without retrying.
     */
    public void ApplyFilter(String parentId, String childId) {
        arrlist.clear();
        showProgressDialog("Loading Please Wait");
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
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ApplyFilters, applyFilterJson(catId, parentId, childId),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            JSONObject jsondata = response.getJSONObject("ApplyFilterResult");
                            JSONArray array = jsondata.getJSONArray("Products");
                            int tmploopcnt = 0;
                            // A non-empty result hides the no-data panel; an empty one marks the
                            // data as finished and shows the panel, which stops the grid's scroll
                            // listener from requesting more pages.
                            if (array.length() > 0) {
                                llnoData.setVisibility(View.GONE);
                                gridView.setVisibility(View.VISIBLE);
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject generaljson = array.getJSONObject(i);
                                    Log.e("TAG->", "general json -> " + generaljson);
                                    JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                    JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                    GridProperties product = new GridProperties();
                                    product.setId(generaljson.getString("Id"));
                                    product.setWeb(generaljson.getString("Name"));
                                    product.setImage(pic.getString("ImageUrl"));
                                    // The stored old price keeps its leading character and only
                                    // loses spaces, while the shown price drops its first
                                    // character.
                                    product.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                    Log.e("TAG", "Old Price = " + jsonprice.getString("OldPrice"));
                                    product.setPrice(jsonprice.getString("Price").substring(1));
                                    String Desc = generaljson.getString("ShortDescription");
                                    // For a JSON null, getString returns "null", and dropping the
                                    // first character leaves "ull"; that is why the test below
                                    // compares with "ull" to detect a missing old price.
                                    String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                    String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                    if (!plainOldPrice.equals("ull")) {
                                        // Rounds price times 100, divides by old price, rounds
                                        // again and subtracts from 100. For price 900 and old
                                        // price 1200: 90000 / 1200 = 75.0, rounded to 75, giving a
                                        // discount of 25.
                                        Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
                                        Log.e("TAG", "Discount Price = " + percentOfOldPrice);
                                        // Math.round of a Double returns a long, which %d formats
                                        // and parseInt turns back into an int before the
                                        // subtraction.
                                        int discount = 100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)));
                                        Log.e("TAG", "Discount = " + discount);
                                        product.setDiscount(String.valueOf(discount));
                                    } else {
                                        product.setDiscount("null");
                                    }
                                    JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
                                    product.setRating(review.getString("RatingSum"));
                                    arrlist.add(product);
                                    tmploopcnt++;
                                    // Stops after Page_Size × pgno items in total for this
                                    // response; with a page size of 10 on page 1 at most 10
                                    // products are added.
                                    if (tmploopcnt >= ConstantData.Page_Size * pgno){
                                        break;
                                    }
                                }
                            } else {
                                Log.e("TAG", "Data Over");
                                dataoverflag = 1;
                                llnoData.setVisibility(View.VISIBLE);
                                gridView.setVisibility(View.GONE);
                            }
                            // A new adapter is built on every response, so the grid redraws from
                            // position 0.
                            productAdapter = new CustomGridTrend(ProductList.this, arrlist);
                            gridView.setAdapter(productAdapter);
                            Log.e("TAG", "PG NO. = " + pgno);
                            // Detail screens are opened with home "1" and the id, name, price and
                            // image of the tapped item, read from arrlist at the tapped position.
                            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                    Intent detail = new Intent(ProductList.this, ProductDetailPage.class);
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
                            // Reset here and on failure so a later scroll is not blocked by a
                            // leftover loading state.
                            loadingflag = 0;
                        } catch (Exception e) {
                            hideProgressDialog();
                            loadingflag = 0;
                            Log.e("TAG1", e.toString());
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Entry point for grid loads: marks a load in progress, shows the long message only for page 1
     * and an empty dialog for later pages, then sends the request. Without a connection it only
     * shows a toast, leaving loadingflag and pgno untouched.
     */
    public void SendGridData(String orderBy) {
        if (NetworkConnection.isConnectingtoInternet(ProductList.this)) {
            loadingflag = 1;
            if (pgno == 1) {
                showProgressDialog("Loading Please Wait");
            } else {
                showProgressDialog("");
            }
            getGridProducts(orderBy);
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same as SendGridData but for the list view; both are called after the caller has already set
     * pgno and cleared the right list.
     */
    public void SendListData(String orderBy) {
        if (NetworkConnection.isConnectingtoInternet(ProductList.this)) {
            loadingflag = 1;
            if (pgno == 1) {
                showProgressDialog("Loading Please Wait");
            } else {
                showProgressDialog("");
            }
            getListProducts(orderBy);
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Posts a grid request for the current flag and fills arrlist from the response. Category and
     * tag sources ask the server for page pgno and append; the "2" and default sources send the
     * same fixed params each time and rebuild arrlist from the full response. Each success
     * rebuilds the adapter, scrolls to the start of the newest page and installs the load-more
     * listener; each failure retries via the shared retries counter.
     */
    public void getGridProducts(final String orderBy) {
        // Webservice for Grid View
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
        // flag selects endpoint and body: "0" category with productListJson(catId), "1" tag with
        // productListJson(tagId), "2" and any other value with the fixed params map.
        switch (flag) {
            case "0": {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetProductByCategory, productListJson(catId, pgno, orderBy),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Cleared first so a full page can re-enable paging; only a
                                    // short page sets it again below.
                                    dataoverflag = 0;
                                    Log.e("TAG_DATA", "dataoverflag" + dataoverflag);
                                    JSONObject jsondata = response.getJSONObject("GetProductByCategoryResult");
                                    JSONArray array = jsondata.getJSONArray("Products");
                                    Log.e("TAG_DATA->", "Length -> " + array.length());
                                    Log.e("TAG_DATA->", "Size -> " + pgno * ConstantData.Page_Size);
                                    // A page with fewer than Page_Size products is taken as the
                                    // last one. With a page size of 10, a response of 7 marks the
                                    // end while one of 10 allows another request.
                                    if (array.length() < ConstantData.Page_Size) {
                                        Log.e("TAG->", "data over");
                                        dataoverflag = 1;
                                    }
                                    int tmploopcnt = 0;
                                    // An empty later page keeps the items already shown; only an
                                    // empty first page switches to the no-data panel.
                                    if (array.length() > 0) {
                                        llnoData.setVisibility(View.GONE);
                                        gridView.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject generaljson = array.getJSONObject(i);
                                            Log.e("TAG->", "general json -> " + generaljson);
                                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                            GridProperties product = new GridProperties();
                                            product.setId(generaljson.getString("Id"));
                                            product.setWeb(generaljson.getString("Name"));
                                            product.setImage(pic.getString("ImageUrl"));
                                            product.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                            Log.e("TAG", "Old Price = " + jsonprice.getString("OldPrice"));
                                            product.setPrice(jsonprice.getString("Price").substring(1));
                                            String Desc = generaljson.getString("ShortDescription");
                                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                            String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                            if (!plainOldPrice.equals("ull")) {
                                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
                                                Log.e("TAG", "Discount Price = " + percentOfOldPrice);
                                                int discount = 100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)));
                                                Log.e("TAG", "Discount = " + discount);
                                                product.setDiscount(String.valueOf(discount));
                                            } else {
                                                product.setDiscount("null");
                                            }
                                            JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
                                            product.setRating(review.getString("RatingSum"));
                                            arrlist.add(product);
                                            tmploopcnt++;
                                            if (tmploopcnt >= ConstantData.Page_Size * pgno) {
                                                break;
                                            }
                                        }
                                    } else if (pgno == 1) {
                                        Log.e("TAG", "Data Over");
                                        llnoData.setVisibility(View.VISIBLE);
                                        gridView.setVisibility(View.GONE);
                                        dataoverflag = 1;
                                    }
                                    productAdapter = new CustomGridTrend(ProductList.this, arrlist);
                                    gridView.setAdapter(productAdapter);
                                    Log.e("TAG", "PG NO. = " + pgno);
                                    // Index of the first item of the newest page: (pgno − 1) ×
                                    // Page_Size. On page 3 with a page size of 10 this is 20, so
                                    // after the adapter rebuild the grid jumps back to where the
                                    // new items start.
                                    final int posscroll = pgno * ConstantData.Page_Size - ConstantData.Page_Size;
                                    gridView.smoothScrollToPosition(posscroll);
                                    gridView.setSelection(posscroll);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                                            Intent detail = new Intent(ProductList.this, ProductDetailPage.class);
                                            detail.putExtra("home", "1");
                                            detail.putExtra("Id", arrlist.get(position).getId());
                                            detail.putExtra("name", arrlist.get(position).getWeb());
                                            detail.putExtra("price", arrlist.get(position).getPrice());
                                            detail.putExtra("image", arrlist.get(position).getImage());
                                            startActivity(detail);
                                            overridePendingTransition(0, 0);

                                        }
                                    });
                                    // Installed after the adapter and selection are set; the
                                    // listener fires as soon as the last item is on screen, and
                                    // loadingflag stays 1 until the reset below.
                                    gridView.setOnScrollListener(onLoadMoreGridData());
                                    hideProgressDialog();
                                    loadingflag = 0;
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    loadingflag = 0;
                                    Log.e("TAG1", e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Retries the same branch with the same orderBy and current pgno; once the
                        // shared limit is used up the dialog is hidden and loadingflag stays 1,
                        // blocking further scroll loads.
                        if (retries++ < 3)
                            getGridProducts(orderBy);
                        else
                            hideProgressDialog();
                        Log.e("TAG", error.toString());
                    }
                });
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
                requestQueue.add(jsonObjectRequest);
            }
            break;
            case "1": {
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetProductByTag, productListJson(tagId, pgno, orderBy),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // Tag results arrive under their own wrapper key; dataoverflag
                                    // is not reset here, so callers that restart paging set it to
                                    // 0 before sending.
                                    JSONObject jsondata = response.getJSONObject("ProductByTagResult");
                                    JSONArray array = jsondata.getJSONArray("Products");
                                    if (array.length() < ConstantData.Page_Size) {
                                        dataoverflag = 1;
                                    }
                                    int tmploopcnt = 0;
                                    if (array.length() > 0) {
                                        llnoData.setVisibility(View.GONE);
                                        gridView.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject generaljson = array.getJSONObject(i);
                                            Log.e("TAG->", "general json -> " + generaljson);
                                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                            GridProperties product = new GridProperties();
                                            product.setId(generaljson.getString("Id"));
                                            product.setWeb(generaljson.getString("Name"));
                                            product.setImage(pic.getString("ImageUrl"));
                                            product.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                            Log.e("TAG", "Old Price = " + jsonprice.getString("OldPrice"));
                                            product.setPrice(jsonprice.getString("Price").substring(1));
                                            String Desc = generaljson.getString("ShortDescription");
                                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                            String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                            if (!plainOldPrice.equals("ull")) {
                                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
                                                Log.e("TAG", "Discount Price = " + percentOfOldPrice);
                                                int discount = 100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)));
                                                Log.e("TAG", "Discount = " + discount);
                                                product.setDiscount(String.valueOf(discount));
                                            } else {
                                                product.setDiscount("null");
                                            }
                                            JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
                                            product.setRating(review.getString("RatingSum"));
                                            arrlist.add(product);
                                            tmploopcnt++;
                                            if (tmploopcnt >= ConstantData.Page_Size * pgno) {
                                                break;
                                            }
                                        }
                                    } else if (pgno == 1) {
                                        dataoverflag = 1;
                                        llnoData.setVisibility(View.VISIBLE);
                                        gridView.setVisibility(View.GONE);
                                    }
                                    productAdapter = new CustomGridTrend(ProductList.this, arrlist);
                                    gridView.setAdapter(productAdapter);

                                    // The scroll listener is installed before the scroll position
                                    // is restored, unlike the category branch; the loading guard
                                    // still prevents duplicate requests until loadingflag is
                                    // cleared.
                                    gridView.setOnScrollListener(onLoadMoreGridData());
                                    final int posscroll = pgno * ConstantData.Page_Size - ConstantData.Page_Size;
                                    gridView.smoothScrollToPosition(posscroll);
                                    gridView.setSelection(posscroll);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent detail = new Intent(ProductList.this, ProductDetailPage.class);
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
                                    loadingflag = 0;
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    loadingflag = 0;
                                    Log.e("TAG1", e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retries++ < 3)
                            getGridProducts(orderBy);
                        else
                            hideProgressDialog();
                        Log.e("TAG", error.toString());
                    }
                });
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
                requestQueue.add(jsonObjectRequest);
            }
            break;
            case "2": {
                // The same params are sent for every page, so the response is treated as the full
                // set and arrlist is cleared before parsing.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.BestSeller, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray array = response.getJSONArray("BestSellersResult");
                                    arrlist.clear();
                                    Log.e("TAG->", "json data -> " + array);
                                    Log.e("TAG->", "Length -> " + array.length());
                                    Log.e("TAG->", "Size -> " + pgno * ConstantData.Page_Size);
                                    // End of data here compares against everything shown so far:
                                    // with a page size of 10 on page 2, a response of 15 items
                                    // sets dataoverflag because 15 < 20.
                                    if (array.length() < ConstantData.Page_Size * pgno) {
                                        Log.e("TAG->", "data over");
                                        dataoverflag = 1;
                                    }
                                    int tmploopcnt = 0;
                                    if (array.length() > 0) {
                                        llnoData.setVisibility(View.GONE);
                                        gridView.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject generaljson = array.getJSONObject(i);
                                            String Id = generaljson.getString("Id");
                                            Log.e("TAG->", "general json -> " + generaljson);
                                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                            String imgUrl = pic.getString("ImageUrl");
                                            String name = generaljson.getString("Name");
                                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                            String price = jsonprice.getString("Price").substring(1);
                                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                            String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                            JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
                                            String rating = review.getString("RatingSum");
                                            GridProperties product = new GridProperties();
                                            product.setId(Id);
                                            product.setWeb(name);
                                            product.setPrice(price);
                                            product.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                            product.setImage(imgUrl);
                                            product.setRating(rating);
                                            String Desc = generaljson.getString("ShortDescription");
                                            if (!plainOldPrice.equals("ull")) {
                                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
                                                product.setDiscount(String.valueOf(100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)))));
                                            } else {
                                                product.setDiscount("null");
                                            }
                                            arrlist.add(product);
                                            tmploopcnt++;
                                            // Caps the rebuilt list at Page_Size × pgno items, so
                                            // each scroll-triggered request reveals one more page
                                            // of the same response.
                                            if (tmploopcnt >= ConstantData.Page_Size * pgno) {
                                                break;
                                            }
                                        }
                                    } else {
                                        Log.e("TAG", "Data Over");
                                        llnoData.setVisibility(View.VISIBLE);
                                        gridView.setVisibility(View.GONE);
                                        dataoverflag = 1;
                                    }
                                    productAdapter = new CustomGridTrend(ProductList.this, arrlist);
                                    gridView.setAdapter(productAdapter);
                                    gridView.setOnScrollListener(onLoadMoreGridData());
                                    final int posscroll = pgno * ConstantData.Page_Size - ConstantData.Page_Size;
                                    gridView.smoothScrollToPosition(posscroll);
                                    gridView.setSelection(posscroll);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent detail = new Intent(ProductList.this, ProductDetailPage.class);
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
                                    loadingflag = 0;
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    loadingflag = 0;
                                    Log.e("TAG1", e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retries++ < 3)
                            getGridProducts(orderBy);
                        else
                            hideProgressDialog();
                        Log.e("TAG", error.toString());
                    }
                });
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
                requestQueue.add(jsonObjectRequest);
            }
            break;
            default: {
                // Uses the params map like "2" but a different endpoint and response key; the rest
                // of the handling matches the "2" branch.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.FeaturedProducts, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray array = response.getJSONArray("HomePageProductsResult");
                                    arrlist.clear();
                                    Log.e("TAG->", "json data -> " + array);
                                    Log.e("TAG->", "Length -> " + array.length());
                                    Log.e("TAG->", "Size -> " + pgno * ConstantData.Page_Size);
                                    if (array.length() < ConstantData.Page_Size * pgno) {
                                        Log.e("TAG->", "data over");
                                        dataoverflag = 1;
                                    }
                                    int tmploopcnt = 0;
                                    if (array.length() > 0) {
                                        llnoData.setVisibility(View.GONE);
                                        gridView.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject generaljson = array.getJSONObject(i);
                                            String Id = generaljson.getString("Id");
                                            Log.e("TAG->", "general json -> " + generaljson);
                                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                            String imgUrl = pic.getString("ImageUrl");
                                            String name = generaljson.getString("Name");
                                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                            String price = jsonprice.getString("Price").substring(1);
                                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                            String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                            JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
                                            String rating = review.getString("RatingSum");
                                            GridProperties product = new GridProperties();
                                            product.setId(Id);
                                            product.setWeb(name);
                                            product.setPrice(price);
                                            product.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                            product.setImage(imgUrl);
                                            product.setRating(rating);
                                            String Desc = generaljson.getString("ShortDescription");
                                            if (!plainOldPrice.equals("ull")) {
                                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
                                                product.setDiscount(String.valueOf(100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)))));
                                            } else {
                                                product.setDiscount("null");
                                            }
                                            arrlist.add(product);
                                            tmploopcnt++;
                                            if (tmploopcnt >= ConstantData.Page_Size * pgno) {
                                                break;
                                            }
                                        }
                                    } else {
                                        Log.e("TAG", "Data Over");
                                        llnoData.setVisibility(View.VISIBLE);
                                        gridView.setVisibility(View.GONE);
                                        dataoverflag = 1;
                                    }
                                    productAdapter = new CustomGridTrend(ProductList.this, arrlist);
                                    gridView.setAdapter(productAdapter);
                                    gridView.setOnScrollListener(onLoadMoreGridData());
                                    final int posscroll = pgno * ConstantData.Page_Size - ConstantData.Page_Size;
                                    gridView.smoothScrollToPosition(posscroll);
                                    gridView.setSelection(posscroll);
                                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent detail = new Intent(ProductList.this, ProductDetailPage.class);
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
                                    loadingflag = 0;
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    loadingflag = 0;
                                    Log.e("TAG1", e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retries++ < 3)
                            getGridProducts(orderBy);
                        else
                            hideProgressDialog();
                        Log.e("TAG", error.toString());
                    }
                });
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
                requestQueue.add(jsonObjectRequest);
            }
            break;
        }
    }

    /**
     * List-view counterpart of getGridProducts with the same flag branches and paging rules. The
     * category, tag and default branches fill arrlist1 with ProductProperties and use
     * ProductAdapter, keeping a description, while the "2" branch fills arrlist with
     * GridProperties and sets the grid adapter on the list view. Failures retry through the shared
     * retries counter.
     */
    public void getListProducts(String orderBy) {
        //Webservice for List View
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
        switch (flag) {
            case "0": {
                Log.d("TAG_DATA", "My Data" + WebServices.GetProductByCategory);
                // A separate body is built just for this log line with the key removed; the
                // request below builds its own body, so the key is still sent.
                JSONObject loggedParams = productListJson(catId, pgno, orderBy);
                loggedParams.remove("apiSecretKey");
                Log.d("TAG_DATA", "My Data param " + loggedParams);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetProductByCategory, productListJson(catId, pgno, orderBy),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    dataoverflag = 0;
                                    Log.e("TAG_DATA", "dataoverflag" + dataoverflag);
                                    JSONObject jsondata = response.getJSONObject("GetProductByCategoryResult");
                                    Log.e("TAG_DATA->", "json data -> " + jsondata);
                                    JSONArray array = jsondata.getJSONArray("Products");
                                    // Same short-page rule as the grid: fewer than Page_Size
                                    // products ends paging for this category.
                                    if (array.length() < ConstantData.Page_Size) {
                                        dataoverflag = 1;
                                    }
                                    int tmploopcnt = 0;
                                    if (array.length() > 0) {
                                        llnoData.setVisibility(View.GONE);
                                        listProduct.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject generaljson = array.getJSONObject(i);
                                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                            ProductProperties product = new ProductProperties();
                                            product.setProductId(generaljson.getString("Id"));
                                            product.setName(generaljson.getString("Name"));
                                            product.setImgUrl(pic.getString("ImageUrl"));
                                            product.setOldprice(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                            Log.e("TAG", "Old Price = " + jsonprice.getString("OldPrice"));
                                            product.setPrice(jsonprice.getString("Price").substring(1));
                                            String Desc = generaljson.getString("ShortDescription");
                                            // A JSON null description arrives from getString as
                                            // the text "null" and is stored as an empty string.
                                            if (Desc != null && !Desc.equals("null")) {
                                                product.setDesc(Desc);
                                            } else {
                                                product.setDesc("");
                                            }

                                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                            String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                            if (!plainOldPrice.equals("ull")) {
                                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
                                                Log.e("TAG", "Discount Price = " + percentOfOldPrice);
                                                int discount = 100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)));
                                                Log.e("TAG", "Discount = " + discount);
                                                product.setDiscount(String.valueOf(discount));
                                            } else {
                                                product.setDiscount("null");
                                            }
                                            JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
                                            product.setRating(review.getString("RatingSum"));
                                            arrlist1.add(product);
                                            tmploopcnt++;
                                            if (tmploopcnt >= ConstantData.Page_Size * pgno) {
                                                break;
                                            }
                                        }
                                    } else if (pgno == 1) {
                                        Log.e("TAG", "Data Over");
                                        dataoverflag = 1;
                                        llnoData.setVisibility(View.VISIBLE);
                                        listProduct.setVisibility(View.GONE);
                                    }
                                    // Rebuilt from the whole arrlist1 on each page; the scroll
                                    // position restored below keeps the user near the newly added
                                    // rows.
                                    productAdapter1 = new ProductAdapter(ProductList.this, arrlist1);
                                    listProduct.setAdapter(productAdapter1);
                                    Log.e("TAG", "PG NO. = " + pgno);
                                    final int posscroll = pgno * ConstantData.Page_Size - ConstantData.Page_Size;
                                    listProduct.smoothScrollToPosition(posscroll);
                                    listProduct.setSelection(posscroll);
                                    listProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent detail = new Intent(ProductList.this, ProductDetailPage.class);
                                            detail.putExtra("home", "1");
                                            detail.putExtra("Id", arrlist1.get(position).getProductId());
                                            detail.putExtra("name", arrlist1.get(position).getName());
                                            detail.putExtra("price", arrlist1.get(position).getPrice());
                                            detail.putExtra("image", arrlist1.get(position).getImgUrl());
                                            startActivity(detail);
                                            overridePendingTransition(0, 0);
                                        }
                                    });
                                    // The list uses its own load-more listener, which calls
                                    // SendListData instead of SendGridData.
                                    listProduct.setOnScrollListener(onLoadMoreListData());
                                    hideProgressDialog();
                                    loadingflag = 0;
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    loadingflag = 0;
                                    Log.e("TAG1", e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retries++ < 3)
                            getListProducts(orderBy);
                        else
                            hideProgressDialog();
                        Log.e("TAG", error.toString());
                    }
                });
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
                requestQueue.add(jsonObjectRequest);
            }
            break;
            case "1": {
                // Tag source for the list view; appends to arrlist1 page by page like the category
                // branch.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetProductByTag, productListJson(tagId, pgno, orderBy),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONObject jsondata = response.getJSONObject("ProductByTagResult");
                                    JSONArray array = jsondata.getJSONArray("Products");
                                    if (array.length() < ConstantData.Page_Size) {
                                        dataoverflag = 1;
                                    }
                                    int tmploopcnt = 0;
                                    if (array.length() > 0) {
                                        llnoData.setVisibility(View.GONE);
                                        listProduct.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject generaljson = array.getJSONObject(i);
                                            Log.e("TAG->", "general json -> " + generaljson);
                                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                            ProductProperties product = new ProductProperties();
                                            product.setProductId(generaljson.getString("Id"));
                                            product.setName(generaljson.getString("Name"));
                                            product.setImgUrl(pic.getString("ImageUrl"));
                                            product.setOldprice(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                            Log.e("TAG", "Old Price = " + jsonprice.getString("OldPrice"));
                                            product.setPrice(jsonprice.getString("Price").substring(1));
                                            String Desc = generaljson.getString("ShortDescription");
                                            if (Desc != null && !Desc.equals("null")) {
                                                product.setDesc(Desc);
                                            } else {
                                                product.setDesc("");
                                            }
                                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                            String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                            if (!plainOldPrice.equals("ull")) {
                                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
                                                Log.e("TAG", "Discount Price = " + percentOfOldPrice);
                                                int discount = 100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)));
                                                Log.e("TAG", "Discount = " + discount);
                                                product.setDiscount(String.valueOf(discount));
                                            } else {
                                                product.setDiscount("null");
                                            }
                                            JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
                                            product.setRating(review.getString("RatingSum"));
                                            arrlist1.add(product);
                                            tmploopcnt++;
                                            if (tmploopcnt >= ConstantData.Page_Size * pgno) {
                                                break;
                                            }
                                        }
                                    } else if (pgno == 1) {
                                        dataoverflag = 1;
                                        llnoData.setVisibility(View.VISIBLE);
                                        listProduct.setVisibility(View.GONE);
                                    }
                                    productAdapter1 = new ProductAdapter(ProductList.this, arrlist1);
                                    listProduct.setAdapter(productAdapter1);
                                    listProduct.setOnScrollListener(onLoadMoreListData());
                                    final int posscroll = pgno * ConstantData.Page_Size - ConstantData.Page_Size;
                                    listProduct.smoothScrollToPosition(posscroll);
                                    listProduct.setSelection(posscroll);
                                    listProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent detail = new Intent(ProductList.this, ProductDetailPage.class);
                                            detail.putExtra("home", "1");
                                            detail.putExtra("Id", arrlist1.get(position).getProductId());
                                            detail.putExtra("name", arrlist1.get(position).getName());
                                            detail.putExtra("price", arrlist1.get(position).getPrice());
                                            detail.putExtra("image", arrlist1.get(position).getImgUrl());
                                            startActivity(detail);
                                            overridePendingTransition(0, 0);
                                        }
                                    });

                                    hideProgressDialog();
                                    loadingflag = 0;
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    loadingflag = 0;
                                    Log.e("TAG1", e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retries++ < 3)
                            getListProducts(orderBy);
                        else
                            hideProgressDialog();
                        Log.e("TAG", error.toString());
                    }
                });
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
                requestQueue.add(jsonObjectRequest);
            }
            break;
            case "2": {
                // This branch fills arrlist and sets the grid item adapter on the list view, so
                // its click listener reads from arrlist rather than arrlist1.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.BestSeller, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray array = response.getJSONArray("BestSellersResult");
                                    // The list is rebuilt from the whole response, so clearing
                                    // arrlist here replaces what was shown rather than appending a
                                    // page.
                                    arrlist.clear();
                                    Log.e("TAG->", "json data -> " + array);
                                    Log.e("TAG->", "Length -> " + array.length());
                                    Log.e("TAG->", "Size -> " + pgno * ConstantData.Page_Size);
                                    if (array.length() < ConstantData.Page_Size * pgno) {
                                        Log.e("TAG->", "data over");
                                        dataoverflag = 1;
                                    }
                                    int tmploopcnt = 0;
                                    if (array.length() > 0) {
                                        llnoData.setVisibility(View.GONE);
                                        listProduct.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject generaljson = array.getJSONObject(i);
                                            String Id = generaljson.getString("Id");
                                            Log.e("TAG->", "general json -> " + generaljson);
                                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                            String imgUrl = pic.getString("ImageUrl");
                                            String name = generaljson.getString("Name");
                                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                            String price = jsonprice.getString("Price").substring(1);
                                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                            String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                            JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
                                            String rating = review.getString("RatingSum");
                                            GridProperties product = new GridProperties();
                                            product.setId(Id);
                                            product.setWeb(name);
                                            product.setPrice(price);
                                            product.setOld_price(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                            product.setImage(imgUrl);
                                            product.setRating(rating);
                                            String Desc = generaljson.getString("ShortDescription");
                                            if (!plainOldPrice.equals("ull")) {
                                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
                                                product.setDiscount(String.valueOf(100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)))));
                                            } else {
                                                product.setDiscount("null");
                                            }
                                            arrlist.add(product);
                                            tmploopcnt++;
                                            if (tmploopcnt >= ConstantData.Page_Size * pgno) {
                                                break;
                                            }
                                        }
                                    } else {
                                        Log.e("TAG", "Data Over");
                                        llnoData.setVisibility(View.VISIBLE);
                                        listProduct.setVisibility(View.GONE);
                                        dataoverflag = 1;
                                    }
                                    // CustomGridTrend is set on the ListView here, so the list
                                    // shows grid-style item views for this source.
                                    productAdapter = new CustomGridTrend(ProductList.this, arrlist);
                                    listProduct.setAdapter(productAdapter);
                                    listProduct.setOnScrollListener(onLoadMoreListData());
                                    final int posscroll = pgno * ConstantData.Page_Size - ConstantData.Page_Size;
                                    listProduct.smoothScrollToPosition(posscroll);
                                    listProduct.setSelection(posscroll);
                                    listProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent detail = new Intent(ProductList.this, ProductDetailPage.class);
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
                                    loadingflag = 0;
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    loadingflag = 0;
                                    Log.e("TAG1", e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retries++ < 3)
                            getListProducts(orderBy);
                        else
                            hideProgressDialog();
                        Log.e("TAG", error.toString());
                    }
                });
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
                requestQueue.add(jsonObjectRequest);
            }
            break;
            default: {
                // Default source for the list view; like the grid default it resends params and
                // rebuilds, but into arrlist1 with ProductAdapter.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.FeaturedProducts, new JSONObject(params),
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    JSONArray array = response.getJSONArray("HomePageProductsResult");
                                    // Cleared on each response because the whole result comes back
                                    // every time; pgno only controls how many items are kept.
                                    arrlist1.clear();
                                    Log.e("TAG->", "json data -> " + array);
                                    Log.e("TAG->", "Length -> " + array.length());
                                    Log.e("TAG->", "Size -> " + pgno * ConstantData.Page_Size);
                                    if (array.length() < ConstantData.Page_Size * pgno) {
                                        Log.e("TAG->", "data over");
                                        dataoverflag = 1;
                                    }
                                    int tmploopcnt = 0;
                                    if (array.length() > 0) {
                                        llnoData.setVisibility(View.GONE);
                                        listProduct.setVisibility(View.VISIBLE);
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject generaljson = array.getJSONObject(i);
                                            String Id = generaljson.getString("Id");
                                            Log.e("TAG->", "general json -> " + generaljson);
                                            JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
                                            String imgUrl = pic.getString("ImageUrl");
                                            String name = generaljson.getString("Name");
                                            JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
                                            String price = jsonprice.getString("Price").substring(1);
                                            String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
                                            String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
                                            JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
                                            String rating = review.getString("RatingSum");
                                            ProductProperties product = new ProductProperties();
                                            product.setProductId(Id);
                                            product.setName(name);
                                            product.setPrice(price);
                                            product.setOldprice(jsonprice.getString("OldPrice").replaceAll(" ", ""));
                                            product.setImgUrl(imgUrl);
                                            product.setRating(rating);
                                            String Desc = generaljson.getString("ShortDescription");
                                            if (Desc != null && !Desc.equals("null")) {
                                                product.setDesc(Desc);
                                            } else {
                                                product.setDesc("");
                                            }
                                            // Same "ull" test as elsewhere: a null old price gives
                                            // discount "null", otherwise the rounded percentage
                                            // off.
                                            if (!plainOldPrice.equals("ull")) {
                                                Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
                                                product.setDiscount(String.valueOf(100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)))));
                                            } else {
                                                product.setDiscount("null");
                                            }
                                            arrlist1.add(product);
                                            tmploopcnt++;
                                            if (tmploopcnt >= ConstantData.Page_Size * pgno) {
                                                break;
                                            }
                                        }
                                    } else {
                                        Log.e("TAG", "Data Over");
                                        llnoData.setVisibility(View.VISIBLE);
                                        listProduct.setVisibility(View.GONE);
                                        dataoverflag = 1;
                                    }
                                    productAdapter1 = new ProductAdapter(ProductList.this, arrlist1);
                                    listProduct.setAdapter(productAdapter1);
                                    listProduct.setOnScrollListener(onLoadMoreListData());
                                    final int posscroll = pgno * ConstantData.Page_Size - ConstantData.Page_Size;
                                    listProduct.smoothScrollToPosition(posscroll);
                                    listProduct.setSelection(posscroll);
                                    listProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                            Intent detail = new Intent(ProductList.this, ProductDetailPage.class);
                                            detail.putExtra("home", "1");
                                            detail.putExtra("Id", arrlist1.get(position).getProductId());
                                            detail.putExtra("name", arrlist1.get(position).getName());
                                            detail.putExtra("price", arrlist1.get(position).getPrice());
                                            detail.putExtra("image", arrlist1.get(position).getImgUrl());
                                            startActivity(detail);
                                            overridePendingTransition(0, 0);
                                        }
                                    });
                                    hideProgressDialog();
                                    loadingflag = 0;
                                } catch (Exception e) {
                                    hideProgressDialog();
                                    loadingflag = 0;
                                    Log.e("TAG1", e.toString());
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (retries++ < 3)
                            getListProducts(orderBy);
                        else
                            hideProgressDialog();
                        Log.e("TAG", error.toString());
                    }
                });
                if (requestQueue == null)
                    requestQueue = Volley.newRequestQueue(ProductList.this, hurlStack);
                requestQueue.add(jsonObjectRequest);
            }
            break;
        }
    }

    /**
     * Returns a listener that loads the next list page when the last row becomes visible, provided
     * data is not finished and no load is running. It increments pgno before calling SendListData,
     * which sets loadingflag to 1 so further scroll events are ignored until the response resets
     * it.
     */
    private AbsListView.OnScrollListener onLoadMoreListData() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Count of rows up to the bottom of the screen: first visible 12 plus 8 visible
                // gives 20, which equals a total of 20 when the last row is showing.
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // An empty list gives 0 == 0, so this would fire at once; dataoverflag being 1
                // after an empty or short page is what stops it.
                if ((lastInScreen == totalItemCount) && dataoverflag == 0 && loadingflag == 0) {
                    // It is last visible view
                    pgno = pgno + 1;
                    SendListData(orderBy);
                }


            }
        };
    }

    /**
     * Grid version of the load-more listener; identical test, but it calls SendGridData with the
     * current orderBy.
     */
    private AbsListView.OnScrollListener onLoadMoreGridData() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastInScreen = firstVisibleItem + visibleItemCount;
                // Both guards must be 0: dataoverflag stops requests after the last page and
                // loadingflag stops duplicates while a request is pending.
                if ((lastInScreen == totalItemCount) && dataoverflag == 0 && loadingflag == 0) {
                    // It is last visible view
                    pgno = pgno + 1;
                    SendGridData(orderBy);
                }
            }
        };
    }

    /**
     * Builds the body for the category and tag endpoints. The id goes under categoryId when flag
     * is "0" and under productTagId otherwise, and the command object carries page size, page
     * number and order. A JSONException is printed and the partly filled object is still returned.
     */
    public JSONObject productListJson(String categoryOrTagId, Integer pgno, String orderBy) {
        JSONObject main = new JSONObject();
        try {
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            // This body uses storeId "2", whereas the params map and applyFilterJson send "1".
            main.put("storeId", "2");
            main.put("customerId", "1");
            main.put("languageId", "1");
            main.put("currencyId", CurrencyId);
            if (flag.equals("0")) {
                main.put("categoryId", categoryOrTagId);
            } else {
                main.put("productTagId", categoryOrTagId);
            }
            JSONObject command = new JSONObject();
            // PageSize and PageNumber are what let the server return one page at a time; pgno here
            // is the parameter, not the field, though callers pass the field.
            command.put("PageSize", ConstantData.Page_Size);
            command.put("PageNumber", pgno);
            command.put("OrderBy", orderBy);
            main.put("command", command);
            // Log the request without the API key
            JSONObject logged = new JSONObject(main.toString());
            // logged is parsed from main's text, so removing the key from it leaves the returned
            // body unchanged.
            logged.remove("apiSecretKey");
            Log.e("TAG", "Main = " + logged);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    /**
     * Back always opens HomePage and finishes, unlike the back arrow, which only finishes when
     * home is "1".
     */
    @Override
    public void onBackPressed() {
        Intent homeIntent = new Intent(ProductList.this, HomePage.class);
        startActivity(homeIntent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Builds the filter request for one category and one attribute/option pair, with page 1 and
     * order "0" fixed, so a filtered result ignores the spinner and the current page.
     */
    public JSONObject applyFilterJson(String categoryId, String parentId, String childId) {
        JSONObject main = new JSONObject();
        try {
            // Integer.valueOf throws NumberFormatException for a non-numeric id; that exception is
            // not caught by the JSONException handler below and reaches the caller.
            int[] specIds = {Integer.valueOf(parentId), Integer.valueOf(childId)};
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId", "1");
            main.put("customerId", "1");
            main.put("languageId", "1");
            main.put("currencyId", CurrencyId);
            main.put("categoryId", categoryId);
            JSONArray array = new JSONArray();
            // Each int is boxed and appended in order, so the array is always [parentId, childId].
            for (Integer i : specIds) {
                array.put(i);
            }
            main.put("specIds", array);
            JSONObject command = new JSONObject();
            command.put("PageSize", ConstantData.Page_Size);
            command.put("PageNumber", "1");
            command.put("OrderBy", "0");
            main.put("command", command);

            // Log the request without the API key
            JSONObject logged = new JSONObject(main.toString());
            // Removing the key from the reparsed copy keeps it in main, which is what gets sent.
            logged.remove("apiSecretKey");
            Log.e("TAG", "Main = " + logged);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return main;
    }

    /**
     * Returns a verifier that delegates each check to the platform default, so host names are
     * checked the same way as for an unmodified HttpsURLConnection.
     */
    public HostnameVerifier getHostnameVerifier() {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                return hv.verify(hostname, session);
            }
        };
    }

    /**
     * Wraps the first trust manager so every check still runs in the wrapped manager and any
     * failure is logged as a warning and rethrown. The input array must not be empty, and its
     * first element must be an X509TrustManager or the cast throws ClassCastException.
     */
    public TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    // Rethrowing after the log means a rejected client chain is still rejected;
                    // the wrapper only adds the warning.
                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        try {
                            originalTrustManager.checkClientTrusted(certs, authType);
                        } catch (CertificateException e) {
                            Log.w("checkClientTrusted", e.toString());
                            throw e;
                        }
                    }

                    // Server chains pass only if the wrapped manager accepts them, which, given
                    // the key store built in getSSLSocketFactory, means chaining to the bundled
                    // certificate.
                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        try {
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
     * Builds a TLS socket factory whose trust comes only from the certificate stored as the raw
     * resource: the certificate is parsed, placed alone in an in-memory key store, turned into
     * trust managers, wrapped for logging and used to initialise the SSLContext. It runs once per
     * new connection through the HurlStack overrides, and any failure propagates to those callers.
     */
    public SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        // The resource must hold one X.509 certificate; generateCertificate reads just the first
        // one from the stream.
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca = cf.generateCertificate(caInput);
        caInput.close();

// Create a KeyStore containing our trusted CAs
        String keyStoreType = "BKS";
        // BKS is the key store type Android provides; load(null, null) creates it empty before the
        // single entry is added.
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
// Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Initialising with this store makes the resulting trust managers accept only chains that
        // lead to the "ca" entry.
        tmf.init(keyStore);
// Create an SSLContext that uses our TrustManager
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());

        // A null key manager array means no client certificate is offered, and a null SecureRandom
        // lets the platform choose one.
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, wrappedTrustManagers, null);
// Tell the URLConnection to use a SocketFactory from our SSLContext
        return sslContext.getSocketFactory();
    }

    /**
     * Dismisses any dialog still showing before creating a new one, so overlapping loads leave
     * only the latest dialog on screen.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(ProductList.this, null, msg);
    }

    /**
     * Safe to call before any dialog exists; the reference is kept, so a later showProgressDialog
     * dismisses it again.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stopping the queue halts its dispatchers so queued requests are not processed after the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
