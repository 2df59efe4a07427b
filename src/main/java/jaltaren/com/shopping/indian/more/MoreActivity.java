/*
 * Runs the app's More screen. It wires a bottom navigation bar to the other screens, keeps a
 * notification on/off flag and a currency choice in stored preferences, shows a cart-count badge,
 * and opens dialogs for terms, privacy policy, customer service, suggestions and currency. The
 * terms asset is read once in onCreate, while the policy asset is read again on each click. The
 * currency dialog assigns spnCurrency and then calls getCurrency, whose POST response fills the
 * spinner; a selection saves symbol, code and id to preferences and posts the id through
 * setCurrency. All requests share one lazily created Volley queue, which onDestroy stops.
 */
package jaltaren.com.shopping.indian.more;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.jaltaren.GuestActivity;
import jaltaren.com.shopping.indian.wishlist.Offers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreActivity extends Activity{

    ImageView imgBack;
    Button btnTerm,btnNoti,btnPrivacy,btnCustService,btnRate,btnSuggestion,btnCurrency,btnCache;
    /**
     * Request fields shared by getCurrency and setCurrency. Each request turns the whole map into
     * its JSON body, so the Content-Type entry is sent as a body field too. Once setCurrency has
     * added currencyId, later currency-list requests carry it as well.
     */
    Map<String,String> currency = new HashMap<>();
    /**
     * Currency ids and symbols, appended in response order; the spinner listener reads entry i for
     * spinner position i. This screen only ever appends to it, so each successful response adds
     * its entries after those of any earlier one.
     */
    ArrayList<CurrencyProperties> currList = new ArrayList<>();
    /**
     * Set by showCurrencyDialog before getCurrency runs. The currency-list response writes its
     * adapter and listener into whichever spinner this holds when the response arrives.
     */
    Spinner spnCurrency;
    /**
     * Progress dialog shown while a suggestion is being sent; showProgressDialog replaces it and
     * hideProgressDialog dismisses it.
     */
    ProgressDialog dialog;
    /**
     * Resend counter for the currency-list request. It starts at 0 and the post-increment test
     * passes for 0, 1 and 2, so the fourth error and any after it are only logged. It is never
     * reset, so every opening of the currency dialog shares the same three resends.
     */
    int retries;
    /**
     * Created on first use by whichever request method runs first, then reused; onDestroy stops
     * it.
     */
    RequestQueue requestQueue;
    TextView txtName,action_title;
    /**
     * Contents of the terms.html and policy.html assets, each held as one string without line
     * breaks and passed to setMessage as plain text.
     */
    String policy = "",terms = "";
    ImageView imgRate,imgPrivacy,imageView5;
    /**
     * emailId and versionName become path segments of the suggestion URL. Each stays empty when no
     * value is found for it.
     */
    String CustId = "",emailId = "",versionName = "";
    Switch switch_noti;
    LinearLayout llhome,llmore,lluser,lloffer;
    RelativeLayout llcart;

    /**
     * Binds every view and click handler, then loads the terms asset and the version name. The
     * currency list and the policy text are only fetched later, when their buttons are pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_activity);

        switch_noti = findViewById(R.id.noti_switch);
        // Only the exact stored value "false" turns the switch off; any other stored value shows
        // it on.
        if(Utils.getPreferenceData(this,"notification").equals("false"))
        {
            switch_noti.setChecked(false);
        }
        else
        {
            switch_noti.setChecked(true);
        }

        switch_noti.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Saves the new state as the string "true" or "false", the values the check above
                // compares against. The log line reads the value back after saving.
                if(compoundButton.isChecked() == true)
                {
                    Utils.savePreferenceData(MoreActivity.this,"notification","true");
                    Log.e("tag",Utils.getPreferenceData(MoreActivity.this,"notification"));
                }
                else
                {
                    Utils.savePreferenceData(MoreActivity.this,"notification","false");
                    Log.e("tag",Utils.getPreferenceData(MoreActivity.this,"notification"));
                }
            }
        });

        TextView badge_noti = (TextView)findViewById(R.id.badge_1);

        // The badge is only updated when a customer id is stored; without one it keeps the
        // visibility set in the layout.
        if(!Utils.getPreferenceData(MoreActivity.this,"CustId").equals(""))
        {
            if(!Utils.getPreferenceData(MoreActivity.this,"CartCount").equals("(0)"))
            {
                badge_noti.setVisibility(View.VISIBLE);
                // The stored count keeps its parentheses, so "(3)" is shown as "3", while "(0)"
                // hides the badge instead.
                badge_noti.setText(Utils.getPreferenceData(MoreActivity.this,"CartCount").replaceAll("\\(","").replaceAll("\\)",""));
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
            public void onClick(View view) {Intent homeIntent = new Intent(MoreActivity.this, HomePage.class);
                MoreActivity.this.startActivity(homeIntent);
                // Passing 0, 0 removes the screen-change animation, as every navigation item here
                // does. Going home finishes this screen, while the user, offers and cart items
                // below leave it on the back stack.
                overridePendingTransition(0, 0);
                finish();
            }
        });

        imageView5 = (ImageView)findViewById(R.id.imageView5);
        imageView5.setImageResource(R.drawable.more_green);

        lluser  = (LinearLayout) findViewById(R.id.lluser);
        lluser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent accountIntent = new Intent(MoreActivity.this, GuestActivity.class);
                MoreActivity.this.startActivity(accountIntent);
                overridePendingTransition(0, 0);
            }
        });

        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent = new Intent(MoreActivity.this, Offers.class);
                MoreActivity.this.startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });

        llcart = (RelativeLayout)findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cartIntent = new Intent(MoreActivity.this, Cart.class);
                MoreActivity.this.startActivity(cartIntent);
                overridePendingTransition(0, 0);
            }
        });

        llmore = (LinearLayout)findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a fresh copy of this screen on top of the current one, which is not
                // finished.
                Intent moreIntent = new Intent(MoreActivity.this, MoreActivity.class);
                MoreActivity.this.startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        BufferedReader reader = null;

        try {
            // Reads the terms asset once per creation of this screen. readLine strips line
            // endings, so lines are joined directly. An IOException keeps whatever text was read
            // before it, or the empty string.
            reader = new BufferedReader(
                    new InputStreamReader(getAssets().open("terms.html")));

            // do reading, usually loop until end of file reading
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                //process line
                terms = terms + mLine;
            }
        } catch (IOException e) {
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    //log the exception
                    e.printStackTrace();
                }
            }
        }

        try {
            // The installed version name is shown below and sent with suggestions; if the package
            // lookup fails it stays empty.
            versionName = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        action_title = (TextView)findViewById(R.id.action_title);
        action_title.setTypeface(Utils.getRegularTypeface(MoreActivity.this));

        txtName = (TextView)findViewById(R.id.txtname);
        txtName.setTypeface(Utils.getRegularTypeface(MoreActivity.this));

        TextView txtVersion = (TextView)findViewById(R.id.txtVersion);
        txtVersion.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        txtVersion.setText("Version "+versionName);

        btnCurrency = (Button) findViewById(R.id.btnCurrency);
        btnCurrency.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showCurrencyDialog builds a new dialog and starts the currency request on each
                // click, so every opening fetches the list again.
                showCurrencyDialog().show();
            }
        });

        btnSuggestion = (Button) findViewById(R.id.btnSuggestion);
        btnSuggestion.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnSuggestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A stored EmailId takes priority; the device accounts are only searched when it
                // is empty.
                if(!Utils.getPreferenceData(MoreActivity.this,"EmailId").equals(""))
                {
                    emailId = Utils.getPreferenceData(MoreActivity.this,"EmailId");
                }
                else
                {
                    Pattern emailPattern = Patterns.EMAIL_ADDRESS;
                    Account[] accounts = AccountManager.get(MoreActivity.this).getAccounts();
                    // Every account whose name matches the email pattern overwrites emailId, so
                    // the last match in the returned order wins. With no match, emailId keeps its
                    // previous value.
                    for (Account account : accounts) {
                        if (emailPattern.matcher(account.name).matches()) {
                            emailId = account.name;
                        }
                    }
                }
                // The dialog opens only after emailId is resolved, because SendSuggestion reads
                // emailId when it builds its URL.
                showSuggestionDialog().show();
            }
        });

        btnCache = (Button)findViewById(R.id.btnCache);
        btnCache.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears stored preferences through clearCache, not the cache directory.
                Utils.clearCache(MoreActivity.this); //Clear Cache
            }
        });

        btnCustService = (Button) findViewById(R.id.btnCustService);
        btnCustService.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnCustService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showCustServiceDialog().show();
            }
        });

        btnNoti = (Button) findViewById(R.id.btnNoti);
        btnNoti.setTypeface(Utils.getRegularTypeface(MoreActivity.this));

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent home = new Intent(MoreActivity.this,HomePage.class);
                startActivity(home);
                overridePendingTransition(0, 0);
                finish();
            }
        });

        btnRate = (Button) findViewById(R.id.btnRate);
        btnRate.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The market scheme is tried first so that a store app can open the listing.
                Uri uri = Uri.parse("market://details?id=" + getApplicationContext()
                        .getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // When no app handles the market scheme, the same listing is opened as an http
                    // link instead.
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id="
                                    + getApplicationContext().getPackageName())));
                }
            }
        });

        btnTerm = (Button) findViewById(R.id.btnTerms);
        btnTerm.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog cannot be cancelled with back or an outside touch, so Accept is the
                // only way out. Accept only dismisses it and records nothing.
                AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this)
                        .setTitle("TERMS & CONDITIONS")
                        .setMessage(terms)
                        .setCancelable(false)
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });

        btnPrivacy = (Button) findViewById(R.id.btnPrivacy);
        btnPrivacy.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BufferedReader reader = null;
                // Reset before each read so that opening the policy again replaces the text rather
                // than appending a second copy. An IOException keeps the text read so far.
                policy = "";

                try {
                    reader = new BufferedReader(
                            new InputStreamReader(getAssets().open("policy.html")));

                    // do reading, usually loop until end of file reading
                    String mLine;
                    while ((mLine = reader.readLine()) != null) {
                        //process line
                        policy = policy + mLine;
                    }
                } catch (IOException e) {
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            //log the exception
                            e.printStackTrace();
                        }
                    }
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(MoreActivity.this)
                        .setTitle("PRIVACY & POLICY")
                        .setMessage(policy)
                        .setCancelable(false)
                        .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });
    }

    /**
     * Builds an invite pointing to the store web listing and shows it only when the invite dialog
     * reports it can be shown; otherwise it does nothing.
     */
    private void InviteFbFriends() {
        String appLinkUrl = "http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();

        if (AppInviteDialog.canShow()) {
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appLinkUrl)
                    .build();
            AppInviteDialog.show(this, content);
        }
    }

    /**
     * Fills the shared request map with the content type, the API key from ConstantData, and the
     * store and language fields, then starts the currency-list request. showCurrencyDialog calls
     * it after setting spnCurrency.
     */
    public void getCurrency()
    {
        currency.put("Content-Type", "application/json; charset=utf-8");
        currency.put("apiSecretKey", ConstantData.apiKey);
        currency.put("storeId","1");
        currency.put("languageId","1");

        getCurrencyList();
    }

    /**
     * Deletes the app cache directory and everything under it through deleteDir. Any exception is
     * printed and swallowed, and the delete result is ignored, so callers get no outcome back.
     */
    public static void ClearCache(Context context){
        try{
            File dir = context.getCacheDir();
            deleteDir(dir);
        } catch (Exception e) { e.printStackTrace();}
    }

    /**
     * Deletes depth-first: each child, recursively, before the directory itself. It stops at the
     * first failure and returns false, leaving the remaining entries in place. For a directory
     * holding one file, the file is deleted, then the now empty directory, and that last delete's
     * result is returned. A null or nonexistent path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String child : children) {
                boolean success = deleteDir(new File(dir, child));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }

    /**
     * Posts the shared map to the currency-list service. On success it fills spnCurrency and
     * currList from the response; on error it resends itself through the retry counter.
     * spnCurrency must already be set, since the success path writes to it.
     */
    public void getCurrencyList()
    {
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetCurrency,new JSONObject(currency),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Currency names are joined with commas and split again, so a spinner
                        // position matches the same index in currList only while no name contains
                        // a comma. For example, names "Rupee" and "Dollar" give "Rupee,Dollar,",
                        // which splits to ["Rupee", "Dollar"] because split drops the trailing
                        // empty entry. An empty AvailableCurrencies array gives "", which is
                        // turned into no entries rather than a single empty one.
                        String currencies="";
                        Integer pos = 0;
                        try
                        {
                            JSONObject jsonObject = response.getJSONObject("GetCurrencyResult");

                            JSONArray items = jsonObject.getJSONArray("AvailableCurrencies");

                            for (int i = 0; i<items.length(); i++)
                            {
                                JSONObject currencyJson = items.getJSONObject(i);

                                String Id = currencyJson.getString("Id");

                                // If no Id equals the stored CurrencyId, pos stays 0 and the first
                                // entry is selected. If several match, the last one wins.
                                if(Utils.getPreferenceData(MoreActivity.this,"CurrencyId").equals(Id))
                                {
                                    pos = i; //Get the position of User Currency
                                }

                                String Symbol = currencyJson.getString("CurrencySymbol");
                                String Name = currencyJson.getString("Name");

                                currencies = currencies+Name+",";

                                CurrencyProperties cp = new CurrencyProperties();

                                cp.setCurrency_id(Id);
                                cp.setSymbol(Symbol);
                                // currList grows in the same order as the joined names, which
                                // keeps spinner position i and currList index i on the same
                                // currency within one response.
                                currList.add(cp);
                            }

                            List<String> currencyNames = new ArrayList<>(Arrays.asList(currencies.isEmpty() ? new String[0] : currencies.split(",")));
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(MoreActivity.this, android.R.layout.simple_spinner_dropdown_item  , currencyNames);

                            spnCurrency.setAdapter(adapter);
                            // The user's stored currency is selected before the listener is
                            // attached below.
                            spnCurrency.setSelection(pos);

                            spnCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                    // Positions 0 to 3 get fixed symbols and codes whatever the
                                    // server listed there; for example, position 1 stores "$ " and
                                    // "USD". A position of 4 or more leaves the earlier Symbol and
                                    // Code in place and only updates CurrencyId.
                                    if(i == 0)
                                    {
                                        Utils.savePreferenceData(MoreActivity.this,"Symbol","\u20B9 ");
                                        Utils.savePreferenceData(MoreActivity.this,"Code","INR");
                                    }
                                    else if(i == 1)
                                    {
                                        Utils.savePreferenceData(MoreActivity.this,"Symbol","$ ");
                                        Utils.savePreferenceData(MoreActivity.this,"Code","USD");
                                    }
                                    else if(i == 2)
                                    {
                                        Utils.savePreferenceData(MoreActivity.this,"Symbol","\u00A3 ");
                                        Utils.savePreferenceData(MoreActivity.this,"Code","GBP");
                                    }
                                    else if(i == 3)
                                    {
                                        Utils.savePreferenceData(MoreActivity.this,"Symbol","\u20ac ");
                                        Utils.savePreferenceData(MoreActivity.this,"Code","EUR");
                                    }
                                    // The id comes from currList rather than from the spinner
                                    // text, so it relies on the index match set up above.
                                    Utils.savePreferenceData(MoreActivity.this,"CurrencyId",currList.get(i).getCurrencyId()); //Store the Id of the selected Currency

                                    // Reads the id back from preferences and posts it, so the
                                    // server receives the same id that was just stored.
                                    setCurrency(Utils.getPreferenceData(MoreActivity.this,"CurrencyId"));
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> adapterView) {

                                }
                            });
                        } catch (Exception e) {
                            // A missing key or a type mismatch in the response lands here and
                            // leaves the spinner unchanged, possibly after some entries were
                            // already added to currList.
                            Log.e("TAG1", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // An error sends the same request again straight away, up to three times
                        // while this screen is open.
                        if (retries++ < 3)
                            getCurrencyList();
                        Log.e("TAG", error.toString());
                    }
                });
        // One request queue serves every call on this screen.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(MoreActivity.this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Adds currencyId to the shared map, where it stays for later requests, and posts the whole
     * map to the set-currency service.
     */
    public void setCurrency(String Id)
    {
        currency.put("Content-Type", "application/json; charset=utf-8");
        currency.put("apiSecretKey", ConstantData.apiKey);
        currency.put("storeId","1");
        currency.put("currencyId",Id);
        currency.put("languageId","1");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.SetCurrency,new JSONObject(currency),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try
                        {
                            // The result string is read only to check that the key exists; its
                            // value is discarded, and a missing key is only logged.
                            response.getString("SetCurrencyResult");
                        } catch (Exception e) {
                            Log.e("TAG1", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed update is only logged; the choice already saved in preferences
                        // is kept.
                        Log.e("TAG", error.toString());
                    }
                });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(MoreActivity.this);
        requestQueue.add(jsonObjectRequest);
    }

    public void showProgressDialog(String msg) {

        // The dialog shown before is dismissed, so hideProgressDialog leaves none behind.
        if (dialog != null) {
            dialog.dismiss();
        }

        dialog = ProgressDialog.show(MoreActivity.this, null, msg);

    }

    /**
     * Builds the currency dialog, assigns spnCurrency from its layout and only then calls
     * getCurrency, because the response handler writes into that spinner. The dialog is returned
     * unshown for the caller to show.
     */
    public Dialog showCurrencyDialog() {

        final Dialog currencyDialog = new Dialog(MoreActivity.this);
        currencyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.currency_dialog, null, false);
        currencyDialog.setContentView(view);
        currencyDialog.setCanceledOnTouchOutside(true);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        currencyDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView txtTitle = (TextView) currencyDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setTypeface(Utils.getRegularTypeface(MoreActivity.this));

        spnCurrency = (Spinner) view.findViewById(R.id.spnCurrency);

        getCurrency();

        txtTitle.setText("Select Currency");

        Button btnYes = (Button) currencyDialog.findViewById(R.id.btn_yes);
        btnYes.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the dialog sends nothing; the choice was already saved and posted when
                // the spinner selection changed.
                currencyDialog.dismiss();
            }
        });

        return currencyDialog;
    }

    /**
     * Builds and returns, unshown, a dialog with a text box. The send button checks the text and
     * hands it to SendSuggestion together with the dialog, so the response can close it.
     */
    public Dialog showSuggestionDialog() {

        final Dialog suggestionDialog = new Dialog(MoreActivity.this);
        suggestionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.suggestion_dialog, null, false);
        suggestionDialog.setContentView(view);
        suggestionDialog.setCanceledOnTouchOutside(true);
        suggestionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView txtTitle = (TextView) suggestionDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        txtTitle.setText("App Suggestion");

        final EditText edtSuggestion = (EditText) view.findViewById(R.id.edt_suggestion);
        edtSuggestion.setTypeface(Utils.getRegularTypeface(MoreActivity.this));

        Button btnYes = (Button) suggestionDialog.findViewById(R.id.btn_yes);
        btnYes.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a completely empty box is refused; text made only of spaces is sent.
                if(!edtSuggestion.getText().toString().equals(""))
                {
                    Boolean chkstatus = NetworkConnection.isConnectingtoInternet(MoreActivity.this); //To Check user is Connected to Internet
                    // With no connection nothing happens: no message is shown and the dialog stays
                    // open.
                    if(chkstatus)
                    {
                        // The progress dialog opens before the request so that the response
                        // handlers can hide it.
                        showProgressDialog("Please Wait");
                        SendSuggestion(edtSuggestion.getText().toString(),suggestionDialog); //Send Suggestion using WebService
                    }
                }
                else
                {
                    edtSuggestion.setError("Please Enter Suggestion here");
                }
            }
        });

        return suggestionDialog;
    }

    /**
     * Sends the suggestion as a GET whose path holds the email, the URL-encoded suggestion text,
     * the platform name and the version.
     */
    private void SendSuggestion(String suggestion,final Dialog suggestionDialog) {

        //Make a JsonObjectRequest to send the suggestion to the server
        String url = "http://api.example/smartphoneAPI.svc/AppSuggestion/"+emailId+"/"+Uri.encode(suggestion)+"/Android/"+versionName;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // On success the server's message is shown as a toast, and both the
                        // progress dialog and the suggestion dialog close. A response without
                        // AppSuggestionResult closes both without a toast.
                        try {
                            String msg = response.getString("AppSuggestionResult");
                            Toast.makeText(MoreActivity.this,msg, Toast.LENGTH_LONG).show();
                            hideProgressDialog();
                            suggestionDialog.dismiss();
                        } catch (Exception e) {
                            hideProgressDialog();
                            suggestionDialog.dismiss();
                            Log.e("TAG1", e.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error only the progress dialog closes, so the suggestion
                        // dialog stays open with its text for another try.
                        hideProgressDialog();
                        Log.e("TAG", error.toString());
                    }
                });
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(MoreActivity.this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Builds and returns, unshown, the customer-service dialog with email, call and cancel
     * buttons; each button dismisses it after acting.
     */
    public Dialog showCustServiceDialog() {

        final Dialog serviceDialog = new Dialog(MoreActivity.this);
        serviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.customer_service, null, false);
        serviceDialog.setContentView(view);
        serviceDialog.setCanceledOnTouchOutside(true);
        serviceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView txtTitle = (TextView) serviceDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        txtTitle.setText(getString(R.string.Subject));

        TextView txtemail = (TextView)serviceDialog.findViewById(R.id.txtemail);
        txtemail.setTypeface(Utils.getRegularTypeface(MoreActivity.this));

        TextView txtcall = (TextView)serviceDialog.findViewById(R.id.txtcall);
        txtcall.setTypeface(Utils.getRegularTypeface(MoreActivity.this));

        TextView txtOR = (TextView)serviceDialog.findViewById(R.id.txtOR);
        txtOR.setTypeface(Utils.getRegularTypeface(MoreActivity.this));

        Button btnEmail = (Button)view.findViewById(R.id.btnEmail);
        btnEmail.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A mailto URI with ACTION_SENDTO limits the chooser to email apps. The subject is
                // prefilled from the same string resource used as the dialog title.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto", ConstantData.Site_Mail, null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Subject));
                MoreActivity.this.startActivity(Intent.createChooser(intent, getString(R.string.Choose_Email)));
                serviceDialog.dismiss();
            }
        });

        Button btnCall = (Button) serviceDialog.findViewById(R.id.btnCall);
        btnCall.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String phoneNumber = "+910000000000";
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:"+phoneNumber));
                MoreActivity.this.startActivity(callIntent);
                serviceDialog.dismiss();
            }
        });

        Button btnCancel = (Button)serviceDialog.findViewById(R.id.btnCancel);
        btnCancel.setTypeface(Utils.getRegularTypeface(MoreActivity.this));
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                serviceDialog.dismiss();
            }
        });

        return serviceDialog;
    }

    /**
     * Dismisses the last progress dialog if one was created. The field keeps the dismissed dialog,
     * and dismissing it again has no effect.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Back always goes to the home screen and finishes this one, rather than returning to whatever
     * screen opened it.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(MoreActivity.this,HomePage.class);
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }

    /**
     * Stopping the shared queue stops its dispatchers, so requests still waiting in it are not
     * sent after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
