/*
 * Shows the store's top-level categories in a plain list and the subcategories of one selected
 * category in an expandable list, where tapping an entry opens ProductList for that category id.
 * onCreate builds the request parameters and compares today's date with a cached date: the same
 * day renders only the cached JSON, a new day renders the cache and then refreshes quietly after
 * two seconds, and no cache means a fetch behind a progress dialog. getCategory posts to the
 * category service over HTTPS, using a socket factory built from a bundled certificate, and stores
 * the returned "Categories" array under the preference key "Category". Both getCategory and
 * getPreference rebuild the same shared lists and map and reinstall the same nested click
 * listeners. Those listeners also rewrite the shared fields (subid, subname, childCategories,
 * childCatList) that later clicks read.
 */
package jaltaren.com.shopping.indian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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
 * The list and map fields are filled by getPreference or the network response and then changed in
 * place by click listeners, so the content of each field depends on which category and group was
 * tapped last.
 */
public class AllCategory extends Activity {

    TextView txttitle;
    ListView listView1;
    /**
     * Replaced with a new adapter each time the expandable list is rebuilt; the click listeners
     * read this field at click time to turn positions into group and child ids.
     */
    ExpandableListAdapter expandableListAdapter;
    ExpandableListView listView;
    CategoryAdapter categoryAdapter;
    /**
     * Group titles in display order, with one entry per subcategory followed by a final "View All"
     * entry, so the "View All" group index equals the subcategory count.
     */
    List<String> expandableListTitle = new ArrayList<String>();
    /**
     * Maps each group title to the list shown as its children. Every subcategory title is first
     * mapped to the same subcat list instance, and a group's entry is replaced with childCatNames
     * when that group is clicked.
     */
    HashMap<String, List<String>> expandableListDetail =
            new HashMap<String, List<String>>();

    /**
     * Top-level categories, in the same order as the JSON array and the rows of listView1, so a
     * row position indexes both.
     */
    List<CategoryProperties> catlist = new ArrayList<>();
    /**
     * Subcategories of the category currently shown in the expandable list, indexed by the
     * adapter's group id when a group is clicked.
     */
    List<SubCategoryProperties> subcatlist = new ArrayList<>();
    /**
     * Child categories of the group clicked last, indexed by the adapter's child id when a child
     * is clicked.
     */
    List<SubCategoryProperties> childCatList = new ArrayList<>();
    /**
     * Icon for each top-level category by position: the i-th category in the JSON gets imageId[i].
     */
    int[] imageId = {R.drawable.womenstore, R.drawable.menstore, R.drawable.phones, R.drawable.consumer, R.drawable.jewelry, R.drawable.furniture, R.drawable.toys, R.drawable.sports, R.drawable.health, R.drawable.automobiles};
    String[] name = {"Women's Store", "Men's Store", "Phones, Computer & Accessories", "Consumer Electronics", "Jewellery & Watches", "Furniture, Home & Garden", "Toys & Kids", "Sports & Outdoors", "Health & Beauty", "Automobiles & Machinery"};
    ProgressDialog dialog;
    /**
     * Counts failed category requests for the life of the activity; the error handler compares it
     * with 3 to decide whether to retry.
     */
    int retries;
    /**
     * Created once, on the first getCategory call, with the custom HTTPS stack, and stopped in
     * onDestroy.
     */
    RequestQueue requestQueue;
    ImageView imgBack, imgHome;
    /**
     * Sent as the JSON body of the category POST, with every entry (the Content-Type entry
     * included) becoming a field of that body.
     */
    Map<String, String> params = new HashMap<>();
    /**
     * Taken from the "CurrencyId" preference when that is not empty, otherwise set to "12" in
     * onCreate.
     */
    String CurrencyId = "";
    /**
     * Names of all subcategories of the shown category, used as the placeholder child list for
     * every subcategory group until a group is clicked.
     */
    List<String> subcat = new ArrayList<>();
    /**
     * Child names of the clicked group plus a final "View All". The list is cleared and refilled
     * on each group click and then stored in the map for that group.
     */
    List<String> childCatNames = new ArrayList<>();
    /**
     * Position of the expanded group, or -1 when none has been expanded yet. The expand listeners
     * use it to keep only one group open.
     */
    int lastExpandedPosition = -1;
    private List<String> viewall = new ArrayList<>();
    /**
     * Child list for the trailing "View All" group, holding blank strings so that the group has a
     * row to expand into.
     */
    private List<String> empty = new ArrayList<>();
    /**
     * Id and name of the subcategory group clicked last, used when its "View All" child is tapped.
     */
    String subid, subname;
    /**
     * JSON array of the clicked group's children. Its length tells the child listener whether the
     * tapped position is the trailing "View All" row.
     */
    JSONArray childCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.all_category);

        // These values never change for this screen, except currencyId, which is added after the
        // preference is read.
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", "1");
        params.put("languageId", "1");

        txttitle = (TextView) findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(AllCategory.this));
        listView1 = (ListView) findViewById(R.id.listview1);
        listView = (ExpandableListView) findViewById(R.id.expCategory);

        // An empty stored value means no currency has been chosen, so the default id is used
        // instead.
        if (!Utils.getPreferenceData(AllCategory.this, "CurrencyId").equals("")) {
            CurrencyId = Utils.getPreferenceData(AllCategory.this, "CurrencyId");
        } else {
            CurrencyId = "12";
        }
        // Put into params only after CurrencyId is resolved, so the request body carries the
        // stored or default value.
        params.put("currencyId", CurrencyId);
        imgBack = (ImageView) findViewById(R.id.imgBack);
        // Back arrow opens HomePage without finishing this activity, unlike the home icon and the
        // system back key, which both call finish().
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(AllCategory.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
            }
        });
        imgHome = (ImageView) findViewById(R.id.imgHome);
        imgHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(AllCategory.this, HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // Day stamp such as "03-15-2024" in the default locale. It is compared as a plain string
        // with the stored "currentDate" to decide whether the cached categories are from today.
        String date = new SimpleDateFormat("MM-dd-yyyy", Locale.getDefault()).format(new Date());

        Log.e("TAG", "Date = " + date);
        // The cache is used only when both the date stamp and the category JSON have been stored
        // before.
        if (!Utils.getPreferenceData(AllCategory.this, "currentDate").equals("") && !Utils.getPreferenceData(AllCategory.this, "Category").equals("")) {
            // Same day: render from the cache and make no network call.
            if (date.equals(Utils.getPreferenceData(AllCategory.this, "currentDate"))) {
                getPreference();
            } else {
                // A new day: show the stale cache at once, then refresh it in the background.
                getPreference();
                // TimerTask.run executes on the Timer's own thread, so the refresh is posted back
                // to the UI thread because SendData touches views and may show a Toast.
                final Timer timer = new Timer(); //At this line a new Thread will be created
                TimerTask refreshTask = new TimerTask() {
                    @Override
                    public void run() {
                        AllCategory.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Passing 0 skips the progress dialog, so the refresh over the
                                // cached list stays silent.
                                SendData(0);
                            }
                        });
                        Log.e("TAG", "Timer Call");
                    }
                };
                // Fires once, 2000 ms from now; the timer is not cancelled elsewhere in this
                // class.
                timer.schedule(refreshTask, 2000);
                // The new date is saved as soon as the refresh is scheduled, so a later launch on
                // the same day reads the cache even if this refresh fails.
                Utils.savePreferenceData(AllCategory.this, "currentDate", date);
            }
        } else {
            // First run or cleared cache: save the date and fetch with a progress dialog, because
            // nothing can be shown yet.
            Utils.savePreferenceData(AllCategory.this, "currentDate", date);
            Log.e("TAG", "Date1 = " + Utils.getPreferenceData(AllCategory.this, "currentDate"));
            SendData(1);
        }
    }

    /**
     * Any nonzero showProgress shows the loading dialog before the request. When there is no
     * connection, only a Toast is shown and no request is made.
     */
    public void SendData(int showProgress) {
        if (NetworkConnection.isConnectingtoInternet(AllCategory.this)) {
            if (showProgress != 0) {
                showProgressDialog("Loading Please Wait");
            }
            getCategory();
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }

    // function for reading the cached categories from preferences and setting them to the lists
    public void getPreference() {
        // Resets the model lists before refilling them from the cached JSON.
        catlist.clear();
        subcatlist.clear();
        childCatList.clear();

        try {
            Log.e("TAG->", "preference array -> " + Utils.getPreferenceData(AllCategory.this, "Category"));
            // Parses the cached "Category" string. Malformed JSON or a missing key jumps to the
            // outer catch, which only logs, so the lists may be left partly filled.
            final JSONArray array = new JSONArray(Utils.getPreferenceData(AllCategory.this, "Category"));
            for (int i = 0; i < array.length(); i++) {
                final JSONObject generaljson = array.getJSONObject(i);
                Log.e("TAG->", "general json -> " + generaljson);
                String id = generaljson.getString("Id");
                String name = generaljson.getString("Name");
                // The icon comes from imageId by the same position i as in the JSON array.
                CategoryProperties cp = new CategoryProperties(id, imageId[i], name);
                catlist.add(cp);
            }
            categoryAdapter = new CategoryAdapter(AllCategory.this, catlist);
            // Setting a new adapter on every load replaces any earlier rows in the top-level list.
            listView1.setAdapter(categoryAdapter);

            // The expandable list first shows the subcategories of the first top-level category.
            final JSONArray sub = array.getJSONObject(0).getJSONArray("SubCategories");
            for (int i = 0; i < sub.length(); i++) {
                final JSONObject object = sub.getJSONObject(i);
                String id = object.getString("Id");
                String name = object.getString("Name");
                SubCategoryProperties scp = new SubCategoryProperties(id, name);
                subcatlist.add(scp);
                expandableListTitle.add(name);
                subcat.add(name);
                // Each subcategory title is mapped to the shared subcat list, so before any group
                // click every group shows all subcategory names as children.
                expandableListDetail.put(expandableListTitle.get(i), subcat);
            }
            // A trailing "View All" group whose index is sub.length(); the group click listener
            // recognises it by that index.
            expandableListTitle.add("View All");
            empty.add("");
            expandableListDetail.put(expandableListTitle.get(expandableListTitle.size() - 1), empty);

            expandableListAdapter = new CustomExpandableListAdapter(AllCategory.this, expandableListTitle, expandableListDetail);
            listView.setAdapter(expandableListAdapter);
            // Keeps at most one group open: expanding a new group collapses the one recorded
            // before.
            listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    // Example: with group 2 open, expanding group 4 collapses 2 and records 4.
                    // Expanding group 2 again leaves the record at 2 without collapsing anything.
                    if (lastExpandedPosition != -1
                            && groupPosition != lastExpandedPosition) {
                        listView.collapseGroup(lastExpandedPosition);
                    }
                    lastExpandedPosition = groupPosition;
                }
            });

            // Group clicks either open the first category's products from "View All" or load the
            // clicked group's children into the map before the list expands it.
            listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                    try {
                        // Example: with 5 subcategories, groups 0 to 4 are real and group 5 is
                        // "View All", and 5 + 1 > 5 selects this branch.
                        if ((groupPosition + 1) > sub.length()) {

                            // This listener belongs to the first category's view, so "View All"
                            // opens catlist.get(0) with home "1" and flag "0".
                            Intent list = new Intent(AllCategory.this, ProductList.class);
                            list.putExtra("home", "1");
                            list.putExtra("catId", catlist.get(0).getId());
                            Log.e("TAG->", "Sub_Cat_Id = " + catlist.get(0).getId());
                            list.putExtra("flag", "0");
                            list.putExtra("title", catlist.get(0).getName());
                            startActivity(list);
                            overridePendingTransition(0, 0);
                        } else {
                            // The adapter's group id is parsed back into an index into subcatlist;
                            // it is read before the lists below are cleared.
                            Long parent = expandableListAdapter.getGroupId(groupPosition);
                            // The shared child state is cleared so that the children of this group
                            // replace those of any group clicked before.
                            childCatNames.clear();
                            viewall.clear();
                            childCatList.clear();
                            JSONObject generaljson = sub.getJSONObject(groupPosition);
                            childCategories = generaljson.getJSONArray("SubCategories");
                            for (int j = 0; j < childCategories.length(); j++) {
                                final JSONObject object = childCategories.getJSONObject(j);
                                String id = object.getString("Id");
                                String name = object.getString("Name");
                                SubCategoryProperties scp = new SubCategoryProperties(id, name);
                                childCatList.add(scp);
                                childCatNames.add(name);
                                // The map entry is set again after the loop, so a group with no
                                // children still gets a list holding only "View All".
                                expandableListDetail.put(expandableListTitle.get(groupPosition), childCatNames);
                            }
                            // Appended after the real children, so "View All" sits at child index
                            // childCategories.length().
                            childCatNames.add("View All");
                            expandableListDetail.put(expandableListTitle.get(groupPosition), childCatNames);

                            // Saves this subcategory's id and name for the child "View All" row.
                            subid = subcatlist.get(Integer.parseInt(parent.toString())).getId();
                            subname = subcatlist.get(Integer.parseInt(parent.toString())).getName();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Installed again on every group click, replacing the previous child listener.
                    // It reads childCategories, subid, subname and childCatList when a child is
                    // tapped, so it always acts on the group clicked last.
                    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                        @Override
                        public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                            // Example: with 3 children, positions 0 to 2 are real and position 3
                            // is "View All", since 3 + 1 > 3, which opens the whole subcategory
                            // via subid.
                            if ((childPosition + 1) > childCategories.length()) {
                                Intent list = new Intent(AllCategory.this, ProductList.class);
                                list.putExtra("home", "1");
                                list.putExtra("catId", subid);
                                Log.e("TAG->", "Sub_Cat_Id = " + subid);
                                list.putExtra("flag", "0");
                                list.putExtra("title", subname);
                                startActivity(list);
                                overridePendingTransition(0, 0);
                            } else {
                                // The child id is parsed into an index into childCatList, which
                                // holds the children of the group clicked last.
                                Long child = expandableListAdapter.getChildId(groupPosition, childPosition);
                                Intent list = new Intent(AllCategory.this, ProductList.class);
                                list.putExtra("catId", childCatList.get(Integer.parseInt(child.toString())).getId());
                                Log.e("TAG->", "Sub_Cat_Id = " + childCatList.get(Integer.parseInt(child.toString())).getId());
                                list.putExtra("flag", "0");
                                list.putExtra("home", "1");
                                list.putExtra("title", childCatList.get(Integer.parseInt(child.toString())).getName());
                                startActivity(list);
                                overridePendingTransition(0, 0);
                            }
                            // Returning false leaves the click unconsumed, so the list's default
                            // handling still runs.
                            return false;
                        }
                    });
                    // Returning false lets the ExpandableListView expand or collapse the group as
                    // usual after its children have been replaced.
                    return false;
                }
            });
            // Tapping a top-level category rebuilds the expandable list from that category's
            // subcategories and installs listeners bound to it.
            listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                    // Id and Name are captured for this category's "View All" group.
                    final String Id = catlist.get(position).getId();
                    final String Name = catlist.get(position).getName();
                    // catlist is kept because the top-level list stays the same; only the
                    // subcategory structures are rebuilt.
                    expandableListTitle.clear();
                    expandableListDetail.clear();
                    subcat.clear();
                    // The "View All" child list is cleared here before one blank entry is added
                    // back.
                    empty.clear();
                    subcatlist.clear();
                    try {
                        // Read from the array captured when the cache was parsed; this local sub
                        // is the one the listeners below compare against.
                        final JSONArray sub = array.getJSONObject(position).getJSONArray("SubCategories");
                        for (int i = 0; i < sub.length(); i++) {
                            final JSONObject object = sub.getJSONObject(i);
                            String id = object.getString("Id");
                            String name = object.getString("Name");
                            SubCategoryProperties scp = new SubCategoryProperties(id, name);
                            subcatlist.add(scp);
                            expandableListTitle.add(name);
                            subcat.add(name);
                            expandableListDetail.put(expandableListTitle.get(i), subcat);
                        }

                        expandableListTitle.add("View All");
                        empty.add("");
                        expandableListDetail.put(expandableListTitle.get(expandableListTitle.size()-1), empty);

                        // A new adapter over the rebuilt lists. The field is overwritten so that
                        // later id lookups use this adapter.
                        expandableListAdapter = new CustomExpandableListAdapter(AllCategory.this, expandableListTitle, expandableListDetail);
                        listView.setAdapter(expandableListAdapter);
                        // The same one-open-group rule as the first view, sharing the
                        // lastExpandedPosition field with it.
                        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                            @Override
                            public void onGroupExpand(int groupPosition) {
                                if (AllCategory.this.lastExpandedPosition != -1
                                        && groupPosition != AllCategory.this.lastExpandedPosition) {
                                    listView.collapseGroup(AllCategory.this.lastExpandedPosition);
                                }
                                AllCategory.this.lastExpandedPosition = groupPosition;
                            }
                        });

                        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                            @Override
                            public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                                try {
                                    // Here "View All" opens the tapped top-level category using
                                    // the captured Id and Name, not category 0.
                                    if ((groupPosition + 1) > sub.length()) {

                                        Intent list = new Intent(AllCategory.this, ProductList.class);
                                        list.putExtra("catId", Id);
                                        Log.e("TAG->", "Sub_Cat_Id = " + Id);
                                        list.putExtra("home", "1");
                                        list.putExtra("flag", "0");
                                        list.putExtra("title", Name);
                                        startActivity(list);
                                        overridePendingTransition(0, 0);
                                    } else {
                                        // The same child loading as in the first view, but reading
                                        // from this category's sub array.
                                        Long parent = expandableListAdapter.getGroupId(groupPosition);
                                        childCatNames.clear();
                                        viewall.clear();
                                        childCatList.clear();
                                        JSONObject generaljson = sub.getJSONObject(groupPosition);
                                        childCategories = generaljson.getJSONArray("SubCategories");
                                        for (int j = 0; j < childCategories.length(); j++) {
                                            final JSONObject object = childCategories.getJSONObject(j);
                                            String id = object.getString("Id");
                                            String name = object.getString("Name");
                                            SubCategoryProperties scp = new SubCategoryProperties(id, name);
                                            childCatList.add(scp);
                                            childCatNames.add(name);
                                            expandableListDetail.put(expandableListTitle.get(groupPosition), childCatNames);
                                        }
                                        childCatNames.add("View All");
                                        expandableListDetail.put(expandableListTitle.get(groupPosition), childCatNames);

                                        subid = subcatlist.get(Integer.parseInt(parent.toString())).getId();
                                        subname = subcatlist.get(Integer.parseInt(parent.toString())).getName();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // The same child rule as before: a position past the real children
                                // opens the whole subcategory, any other position opens that
                                // child.
                                listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                    @Override
                                    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                                        if ((childPosition + 1) > childCategories.length()) {

                                            Intent list = new Intent(AllCategory.this, ProductList.class);
                                            list.putExtra("catId", subid);
                                            Log.e("TAG->", "Sub_Cat_Id = " + subid);
                                            list.putExtra("home", "1");
                                            list.putExtra("flag", "0");
                                            list.putExtra("title", subname);
                                            startActivity(list);
                                            overridePendingTransition(0, 0);
                                        } else {
                                            Long child = expandableListAdapter.getChildId(groupPosition, childPosition);
                                            Intent list = new Intent(AllCategory.this, ProductList.class);
                                            list.putExtra("catId", childCatList.get(Integer.parseInt(child.toString())).getId());
                                            Log.e("TAG->", "Sub_Cat_Id = " + childCatList.get(Integer.parseInt(child.toString())).getId());
                                            list.putExtra("flag", "0");
                                            list.putExtra("home", "1");
                                            list.putExtra("title", childCatList.get(Integer.parseInt(child.toString())).getName());
                                            startActivity(list);
                                            overridePendingTransition(0, 0);
                                        }
                                        return false;
                                    }
                                });

                                // Not consumed, so the group still expands to show the children
                                // just loaded.
                                return false;
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            });
        } catch (Exception e1) {
            Log.e("TAG1", e1.toString());
        }
    }

// function for fetch whole category from server
    public void getCategory() {
        // Every connection is cast to HttpsURLConnection, so the service URL must use https for
        // the cast to succeed.
        HurlStack hurlStack = new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) super.createConnection(url);
                try {
                    // A new socket factory is built for each connection. If building it fails, the
                    // error is printed and the connection keeps the platform's default TLS
                    // settings.
                    httpsURLConnection.setSSLSocketFactory(getSSLSocketFactory());
                    httpsURLConnection.setHostnameVerifier(getHostnameVerifier());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return httpsURLConnection;
            }
        };

        // POSTs params as a JSON object. The body is built from the map at this point, so entries
        // added later do not reach this request.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.AllCategory, new JSONObject(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Clears the same structures that getPreference builds, so a background refresh
                // replaces the cached view rather than adding to it.
                catlist.clear();
                expandableListTitle.clear();
                expandableListDetail.clear();
                subcatlist.clear();
                childCatList.clear();
                subcat.clear();
                try {
                    // The categories sit under TopMenuResult.Categories. The raw array is saved to
                    // the cache before parsing, so it is stored even if a later step throws.
                    final JSONArray array = response.getJSONObject("TopMenuResult").getJSONArray("Categories");
                    Utils.savePreferenceData(AllCategory.this, "Category", array.toString());
                    Log.e("TAG->", "preference array -> " + Utils.getPreferenceData(AllCategory.this, "Category"));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject generaljson = array.getJSONObject(i);
                        Log.e("TAG->", "general json -> " + generaljson);
                        String id = generaljson.getString("Id");
                        String name = generaljson.getString("Name");
                        // Same position-based icon lookup as for the cached data.
                        CategoryProperties cp = new CategoryProperties(id, imageId[i], name);
                        catlist.add(cp);
                    }
                    categoryAdapter = new CategoryAdapter(AllCategory.this, catlist);
                    listView1.setAdapter(categoryAdapter);

                    // As with the cache, the first category's subcategories are shown first.
                    final JSONArray sub = array.getJSONObject(0).getJSONArray("SubCategories");
                    for (int i = 0; i < sub.length(); i++) {
                        final JSONObject object = sub.getJSONObject(i);
                        String id = object.getString("Id");
                        String name = object.getString("Name");
                        SubCategoryProperties scp = new SubCategoryProperties(id, name);
                        subcatlist.add(scp);
                        expandableListTitle.add(name);
                        subcat.add(name);
                        expandableListDetail.put(expandableListTitle.get(i), subcat);
                    }
                    // Adds the "View All" group, which the group listener recognises by position
                    // sub.length().
                    expandableListTitle.add("View All");
                    empty.add("");
                    expandableListDetail.put(expandableListTitle.get(expandableListTitle.size() - 1), empty);

                    expandableListAdapter = new CustomExpandableListAdapter(AllCategory.this, expandableListTitle, expandableListDetail);
                    listView.setAdapter(expandableListAdapter);
                    listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                        @Override
                        public void onGroupExpand(int groupPosition) {
                            if (lastExpandedPosition != -1
                                    && groupPosition != lastExpandedPosition) {
                                listView.collapseGroup(lastExpandedPosition);
                            }
                            lastExpandedPosition = groupPosition;
                        }
                    });

                    // The same group handling as for the cached view, but closing over the fresh
                    // sub array from this response.
                    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                            try {
                                if ((groupPosition + 1) > sub.length()) {

                                    Intent list = new Intent(AllCategory.this, ProductList.class);
                                    list.putExtra("home", "1");
                                    list.putExtra("catId", catlist.get(0).getId());
                                    Log.e("TAG->", "Sub_Cat_Id = " + catlist.get(0).getId());
                                    list.putExtra("flag", "0");
                                    list.putExtra("title", catlist.get(0).getName());
                                    startActivity(list);
                                    overridePendingTransition(0, 0);
                                } else {
                                    // Reads the group id as an index into subcatlist before the
                                    // shared child state is reset.
                                    Long parent = expandableListAdapter.getGroupId(groupPosition);
                                    childCatNames.clear();
                                    viewall.clear();
                                    childCatList.clear();
                                    JSONObject generaljson = sub.getJSONObject(groupPosition);
                                    childCategories = generaljson.getJSONArray("SubCategories");
                                    for (int j = 0; j < childCategories.length(); j++) {
                                        final JSONObject object = childCategories.getJSONObject(j);
                                        String id = object.getString("Id");
                                        String name = object.getString("Name");
                                        SubCategoryProperties scp = new SubCategoryProperties(id, name);
                                        childCatList.add(scp);
                                        childCatNames.add(name);
                                        expandableListDetail.put(expandableListTitle.get(groupPosition), childCatNames);
                                    }
                                    childCatNames.add("View All");
                                    expandableListDetail.put(expandableListTitle.get(groupPosition), childCatNames);

                                    subid = subcatlist.get(Integer.parseInt(parent.toString())).getId();
                                    subname = subcatlist.get(Integer.parseInt(parent.toString())).getName();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The child listener is replaced on every group click, so taps always
                            // use the children loaded last.
                            listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                @Override
                                public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                                    // Example: 4 children put "View All" at position 4, and 4 + 1
                                    // > 4 opens the subcategory by subid.
                                    if ((childPosition + 1) > childCategories.length()) {

                                        Intent list = new Intent(AllCategory.this, ProductList.class);
                                        list.putExtra("home", "1");
                                        list.putExtra("catId", subid);
                                        Log.e("TAG->", "Sub_Cat_Id = " + subid);
                                        list.putExtra("flag", "0");
                                        list.putExtra("title", subname);
                                        startActivity(list);
                                        overridePendingTransition(0, 0);
                                    } else {
                                        Long child = expandableListAdapter.getChildId(groupPosition, childPosition);
                                        Intent list = new Intent(AllCategory.this, ProductList.class);
                                        list.putExtra("catId", childCatList.get(Integer.parseInt(child.toString())).getId());
                                        Log.e("TAG->", "Sub_Cat_Id = " + childCatList.get(Integer.parseInt(child.toString())).getId());
                                        list.putExtra("flag", "0");
                                        list.putExtra("home", "1");
                                        list.putExtra("title", childCatList.get(Integer.parseInt(child.toString())).getName());
                                        startActivity(list);
                                        overridePendingTransition(0, 0);
                                    }
                                    return false;
                                }
                            });
                            return false;
                        }
                    });
                    // Category taps rebuild the expandable list from the response array captured
                    // here.
                    listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            final String Id = catlist.get(position).getId();
                            final String Name = catlist.get(position).getName();
                            expandableListTitle.clear();
                            expandableListDetail.clear();
                            subcat.clear();
                            empty.clear();
                            subcatlist.clear();
                            try {
                                // This category's subcategories from the fresh response, captured
                                // by the listeners below.
                                final JSONArray sub = array.getJSONObject(position).getJSONArray("SubCategories");
                                for (int i = 0; i < sub.length(); i++) {
                                    final JSONObject object = sub.getJSONObject(i);
                                    String id = object.getString("Id");
                                    String name = object.getString("Name");
                                    SubCategoryProperties scp = new SubCategoryProperties(id, name);
                                    subcatlist.add(scp);
                                    expandableListTitle.add(name);
                                    subcat.add(name);
                                    expandableListDetail.put(expandableListTitle.get(i), subcat);
                                }

                                expandableListTitle.add("View All");
                                empty.add("");
                                expandableListDetail.put(expandableListTitle.get(expandableListTitle.size()-1), empty);

                                expandableListAdapter = new CustomExpandableListAdapter(AllCategory.this, expandableListTitle, expandableListDetail);
                                listView.setAdapter(expandableListAdapter);
                                listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                                    @Override
                                    public void onGroupExpand(int groupPosition) {
                                        if (AllCategory.this.lastExpandedPosition != -1
                                                && groupPosition != AllCategory.this.lastExpandedPosition) {
                                            listView.collapseGroup(AllCategory.this.lastExpandedPosition);
                                        }
                                        AllCategory.this.lastExpandedPosition = groupPosition;
                                    }
                                });

                                // Group clicks here follow the same rules, with "View All" opening
                                // the tapped category by the captured Id.
                                listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                                    @Override
                                    public boolean onGroupClick(ExpandableListView expandableListView, View view, int groupPosition, long l) {
                                        try {
                                            if ((groupPosition + 1) > sub.length()) {

                                                Intent list = new Intent(AllCategory.this, ProductList.class);
                                                list.putExtra("catId", Id);
                                                Log.e("TAG->", "Sub_Cat_Id = " + Id);
                                                list.putExtra("home", "1");
                                                list.putExtra("flag", "0");
                                                list.putExtra("title", Name);
                                                startActivity(list);
                                                overridePendingTransition(0, 0);
                                            } else {
                                                Long parent = expandableListAdapter.getGroupId(groupPosition);
                                                childCatNames.clear();
                                                viewall.clear();
                                                childCatList.clear();
                                                JSONObject generaljson = sub.getJSONObject(groupPosition);
                                                childCategories = generaljson.getJSONArray("SubCategories");
                                                for (int j = 0; j < childCategories.length(); j++) {
                                                    final JSONObject object = childCategories.getJSONObject(j);
                                                    String id = object.getString("Id");
                                                    String name = object.getString("Name");
                                                    SubCategoryProperties scp = new SubCategoryProperties(id, name);
                                                    childCatList.add(scp);
                                                    childCatNames.add(name);
                                                    expandableListDetail.put(expandableListTitle.get(groupPosition), childCatNames);
                                                }
                                                childCatNames.add("View All");
                                                expandableListDetail.put(expandableListTitle.get(groupPosition), childCatNames);

                                                subid = subcatlist.get(Integer.parseInt(parent.toString())).getId();
                                                subname = subcatlist.get(Integer.parseInt(parent.toString())).getName();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                                            @Override
                                            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {
                                                // Past the last real child means "View All" for the
                                                // saved subcategory; otherwise the child id indexes
                                                // childCatList.
                                                if ((childPosition + 1) > childCategories.length()) {

                                                    Intent list = new Intent(AllCategory.this, ProductList.class);
                                                    list.putExtra("catId", subid);
                                                    Log.e("TAG->", "Sub_Cat_Id = " + subid);
                                                    list.putExtra("home", "1");
                                                    list.putExtra("flag", "0");
                                                    list.putExtra("title", subname);
                                                    startActivity(list);
                                                    overridePendingTransition(0, 0);
                                                } else {
                                                    Long child = expandableListAdapter.getChildId(groupPosition, childPosition);
                                                    Intent list = new Intent(AllCategory.this, ProductList.class);
                                                    list.putExtra("catId", childCatList.get(Integer.parseInt(child.toString())).getId());
                                                    Log.e("TAG->", "Sub_Cat_Id = " + childCatList.get(Integer.parseInt(child.toString())).getId());
                                                    list.putExtra("flag", "0");
                                                    list.putExtra("home", "1");
                                                    list.putExtra("title", childCatList.get(Integer.parseInt(child.toString())).getName());
                                                    startActivity(list);
                                                    overridePendingTransition(0, 0);
                                                }
                                                return false;
                                            }
                                        });

                                        return false;
                                    }
                                });

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                    // Dismissed on success and in the catch below, so a parse error does not leave
                    // the dialog on screen.
                    hideProgressDialog();
                } catch (Exception e1) {
                    hideProgressDialog();
                    Log.e("TAG1", e1.toString());
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Post-increment: errors seen with retries at 0, 1 and 2 resend the request. The
                // fourth error sees 3, stops retrying and hides the dialog. The count is kept
                // across all calls, including the daily refresh.
                if (retries++ < 3)
                    getCategory();
                else
                    hideProgressDialog();
                Log.e("TAG", error.toString());
            }
        });
        // The queue is built once with the first HTTPS stack, and later calls reuse it.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(AllCategory.this, hurlStack);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Dismisses any dialog already showing so that two loading dialogs are never stacked, then
     * shows one with no title.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null)
            dialog.dismiss();

        dialog = ProgressDialog.show(this, null, msg);
    }

    /**
     * The reference is kept after dismiss; dismissing an already dismissed dialog does nothing.
     */
    public void hideProgressDialog() {
        if (dialog != null)
            dialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(AllCategory.this, HomePage.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Delegates each check to HttpsURLConnection's default hostname verifier, so host names are
     * checked exactly as by default.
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
     * Only the first element is used and it must be an X509TrustManager, or the cast throws. Each
     * of the three methods forwards to it, so the result matches the factory's own manager.
     */
    public TrustManager[] getWrappedTrustManagers(TrustManager[] trustManagers) {
        final X509TrustManager originalTrustManager = (X509TrustManager) trustManagers[0];
        return new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return originalTrustManager.getAcceptedIssuers();
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        originalTrustManager.checkClientTrusted(certs, authType);
                    }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
                        // validate the chain against the bundled CA and reject on failure
                        originalTrustManager.checkServerTrusted(certs, authType);
                    }
                }};
    }

    /**
     * The trust material is the single X.509 certificate in res/raw/certification, so server
     * chains are accepted only if they lead to that certificate.
     */
    public SSLSocketFactory getSSLSocketFactory() throws CertificateException, KeyStoreException, IOException, NoSuchAlgorithmException, KeyManagementException {
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        InputStream caInput = getResources().openRawResource(R.raw.certification);
        Certificate ca;
        // The stream is closed right after the certificate is parsed.
        ca = cf.generateCertificate(caInput);
        caInput.close();
        // An empty BKS keystore created in memory (load with null) that holds only the bundled
        // certificate under the alias "ca".
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        // Initialising with this keystore means the trust managers check chains only against that
        // one entry, not the system store.
        tmf.init(keyStore);
        TrustManager[] wrappedTrustManagers = getWrappedTrustManagers(tmf.getTrustManagers());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered, and a null random source
        // makes the context use its default.
        sslContext.init(null, wrappedTrustManagers, null);
        return sslContext.getSocketFactory();
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatch threads, so pending category requests are not
        // processed after the activity is destroyed.
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
