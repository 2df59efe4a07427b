/*
 * Shows one product's detail screen, where the user can add the product to the cart or wishlist,
 * review it, send an enquiry and open related products. onCreate reads the product id and the
 * "home" flag from the launching intent, fills the shared request maps and starts Volley POSTs for
 * the detail, the reviews and the related products, plus the customer info when a customer id is
 * stored. All of these go through one lazily created RequestQueue. The detail response rebuilds
 * the image pager, attribute rows, price, tags, stars and description. An attribute row opens a
 * dialog that fetches the detail again and records the pick in shared fields and cartarr; its
 * Continue button fetches the detail once more to redraw the rows. Cart and wishlist requests take
 * their attribute control ids from cartarr or from those fields, and one retries counter and one
 * progress dialog field are shared across the requests.
 */
package jaltaren.com.shopping.indian;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.jaltaren.GuestActivity;
import jaltaren.com.shopping.indian.jaltaren.LoginActivity;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.wishlist.Offers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ViewPager.OnPageChangeListener itself, and onCreate registers it with the image pager
 * so that onPageSelected can move the highlighted dot under the pictures.
 */
public class ProductDetailPage extends Activity implements ViewPager.OnPageChangeListener{

  /**
   * reviewRating starts at "5", so a review sent without touching the rating buttons is rated 5. home
   * starts at "0", but onCreate replaces it with the "home" extra.
   */
  String CurrencyId = "", CustId = "", ProId1, AttrValueId1, ProAttrMapId1, ProAttrId1, ProAttrId2, AttrValueId2, ProAttrMapId2, ProId2, home = "0", Desc, ProId,
      Symbol = "", id = "", image = "", name, seName, oldprice = "", ProAttrId, ProAttrMapId, AttrValueId, price, imgUrl, reviewRating = "5";
  RelativeLayout llcart, rlsize, rlcolor, rlprint, rlAttribute, rldesc;
  LinearLayout llhome, lluser, lloffer, llmore, llText, llMainReview, llMain, llMain1, llMain2, llRelated, llMainRelated, llDisc, llTag, lltag, lldesc;
  WebView lbl_overview;
  Spinner spnSize, spnColor;
  /**
   * Holds only the ids of related products, in the same order as their rows, so the tag on a
   * related thumbnail indexes straight into this list.
   */
  List<GridProperties> relatedProducts = new ArrayList<GridProperties>();
  Button imgShare, btnSubmit, btnAddtoCart, btnAddtoWish, btnMinus, btnPlus, btnSubmitRev;
  ImageView imgBack, imgSelect;
  /**
   * Body of the cart count request. onCreate fills it once with the customer id stored at that
   * moment, and nothing here refreshes it, so a login made while this page is open is not
   * reflected in it.
   */
  HashMap<String, String> cartCountParams = new HashMap<>();
  ImageView rate1, rate2, rate3, rate4, rate5, imgrate1, imgrate2, imgrate3, imgrate4, imgrate5, imageView1, slide1, slide2, slide3, slide4, slide5, slide6, slide7;
  ViewPager viewPager;
  RadioGroup rgRate;
  EditText edtqty;
  TextView txtRevText, txtRevTitle, txtError, txtbad, txtexcellent, txtcompany, txtRelated, txtSize, txtColor, txtPrint, txtName, txtDate, txtoprice, rating, overview, txtdisc, txtTitle, txtstockval, txtSelect, txtSelectSize, txtSelectColor, txtSelectPrint, action_title, badge_noti, txttag, desc, txtprotags, txtdesc, txtprice, txttitle, txtstock;
  LinearLayout llLine, llReview, llExisting_Rev, llAttributes;
  EditText edtname, edtemail, edtsubject, edtenquiry, edttitle, edttext;

  /**
   * Every dialog open resets NAME and SELNAME to "". SELNAME then holds the name of the last
   * picked value, and Continue passes both to getDetailInfo. attrName collects the value names of
   * the current attribute joined by commas, and the spinner list is built from it.
   */
  String emailId = "", NAME = "", SELNAME = "", attrName = "", attrName1 = "";

  ArrayAdapter<String> adapter, adapter1;
  /**
   * POSITION is -1 until an attribute dialog opens. After that it holds a row index, and after a
   * pick it holds the chosen value's index. getDetailInfo branches on whether it is -1.
   */
  Integer POSITION = -1;

  int qty = 1;
  /**
   * attrList is never cleared, so each detail response appends a new set of rows. The row tag and
   * the index i in getDetailInfo both read the first set, which is the set the dialogs update with
   * setSelname.
   */
  List<AttributeList> attrList = new ArrayList<AttributeList>();
  List<AttributeList> attrList1 = new ArrayList<AttributeList>();
  /**
   * Value lists for the open dialog. Each index matches a spinner position or a thumbnail tag.
   * showAttributeDialog clears arrSize, and both dialogs clear arrPrint before they refill them.
   */
  List<AttributeProperties> arrSize = new ArrayList<AttributeProperties>();
  List<AttributeProperties> arrColor = new ArrayList<AttributeProperties>();
  List<AttributeProperties> arrPrint = new ArrayList<AttributeProperties>();
  /**
   * Tags from the last detail response, in display order. The tag on each tag view is its index
   * here, and the list is cleared at the start of every response so the two stay aligned.
   */
  List<ProductTagProperties> productTags = new ArrayList<>();
  /**
   * cartarr gets one entry per attribute dialog load once a value is picked (the spinner's
   * automatic first selection counts), and the "Custom Text" placeholder. Later picks in the same
   * dialog only change that entry's value id. It is cleared only after a successful add to cart,
   * never after a wishlist add.
   */
  List<AttributeProperties> cartarr = new ArrayList<>();
  /**
   * Body of every ProductDetail request: the page load, the redraw after Continue, and both
   * dialogs. onCreate puts customerId "1" into it. getInfo, when it runs, overwrites customerId
   * with the stored id, so detail requests sent after that carry the stored id.
   */
  Map<String, String> params = new HashMap<>();
  /**
   * Shared by getReviews and getRelatedProduct. Each puts its own customerId before building its
   * request. The languageId and currencyId keys added by getRelatedProduct stay in the map, so
   * they also go out with any later review request.
   */
  Map<String, String> params1 = new HashMap<>();
  int flag = 0;
  /**
   * Body for adding a product that has no attributes. SendData refills it before every send, so
   * quantity and type id always come from the latest tap.
   */
  Map<String, String> cart = new HashMap<>();
  /**
   * The one progress dialog this page tracks. showProgressDialog replaces it, and every success,
   * catch and final-error path calls hideProgressDialog.
   */
  ProgressDialog dialog;
  /**
   * Starts at 0 and is only ever incremented. getInfo, getReviews, getRelatedProduct,
   * getDetailInfo, SubmitReview and Submit all test retries++ < 3, so together they get three
   * retries in total for the life of this page, whichever request fails.
   */
  int retries;
  /**
   * Created by whichever request method runs first, and then shared by all of them. onDestroy
   * stops it.
   */
  RequestQueue requestQueue;
  /**
   * The ProductAttributes array from the last detail response. The dialogs read their own local
   * copy from the response they fetch.
   */
  JSONArray attrarr;
  /**
   * Spinner entries for the attribute dialog, rebuilt from attrName on every dialog load.
   */
  List<String> arrayList, arrayList1;


  /**
   * Declares GET_ACCOUNTS because a guest's email field is filled from the device accounts.
   * getData, getReviews and getRelatedProduct are queued in that order, but their responses may
   * arrive in any order, and each one updates only its own views.
   */
  @Override
  @RequiresPermission(value = Manifest.permission.GET_ACCOUNTS)
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.detail_page);

    // The cart count body needs the stored customer id, so it is built before the badge check
    // below might call getCartCount.
    cartCountParams.put("Content-Type", "application/json; charset=utf-8");
    cartCountParams.put("apiSecretKey", ConstantData.apiKey);
    cartCountParams.put("storeId", "1");
    cartCountParams.put("customerId", Utils.getPreferenceData(this, "CustId"));


    badge_noti = (TextView) findViewById(R.id.badge_1);
    // The badge is only touched when a customer id is stored. A cached count of "(0)" hides the
    // badge without a request, and any other cached value fetches a fresh count.
    if (!Utils.getPreferenceData(this, "CustId").equals("")) {
      if (!Utils.getPreferenceData(this, "CartCount").equals("(0)")) {
        getCartCount();
      } else {
        badge_noti.setVisibility(View.GONE);
      }
    }
    overview = (TextView) findViewById(R.id.overview);
    overview.setTypeface(Utils.getRegularTypeface(this));
    rating = (TextView) findViewById(R.id.rating);
    rating.setTypeface(Utils.getRegularTypeface(this));
    txtbad = (TextView) findViewById(R.id.txtbad);
    txtbad.setTypeface(Utils.getRegularTypeface(this));
    txtexcellent = (TextView) findViewById(R.id.txtexcellent);
    txtexcellent.setTypeface(Utils.getRegularTypeface(this));
    txttag = (TextView) findViewById(R.id.txttag);
    txttag.setTypeface(Utils.getRegularTypeface(this));
    txtRelated = (TextView) findViewById(R.id.txtRelated);
    txtRelated.setTypeface(Utils.getRegularTypeface(this));


    llhome = (LinearLayout) findViewById(R.id.llhome);
    imageView1 = (ImageView) findViewById(R.id.imageView1);
    imageView1.setImageResource(R.drawable.home_green);
    lluser = (LinearLayout) findViewById(R.id.lluser);
    // Each bottom bar entry starts its screen with no transition and does not finish this page, so
    // the back button returns here.
    lluser.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent accountIntent = new Intent(ProductDetailPage.this, GuestActivity.class);
        startActivity(accountIntent);
        overridePendingTransition(0, 0);
      }
    });

    lloffer = (LinearLayout) findViewById(R.id.lloffer);
    lloffer.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent offersIntent = new Intent(ProductDetailPage.this, Offers.class);
        startActivity(offersIntent);
        overridePendingTransition(0, 0);
      }
    });

    llcart = (RelativeLayout) findViewById(R.id.llcart);
    llcart.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent cartIntent = new Intent(ProductDetailPage.this, Cart.class);
        startActivity(cartIntent);
        overridePendingTransition(0, 0);
      }
    });

    llmore = (LinearLayout) findViewById(R.id.llmore);
    llmore.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        Intent moreIntent = new Intent(ProductDetailPage.this, MoreActivity.class);
        startActivity(moreIntent);
        overridePendingTransition(0, 0);
      }
    });


    // home decides where back goes and must be supplied: getStringExtra returns null for a missing
    // extra, and both imgBack and onBackPressed call home.equals on it. The detail response later
    // replaces name and price.
    Intent intent = getIntent();
    id = intent.getStringExtra("Id");
    name = intent.getStringExtra("name");
    price = intent.getStringExtra("price");
    image = intent.getStringExtra("image");
    home = intent.getStringExtra("home");

    llMain = (LinearLayout) findViewById(R.id.llMain);
    llMain1 = (LinearLayout) findViewById(R.id.llMain1);
    llMain2 = (LinearLayout) findViewById(R.id.llMain2);
    lbl_overview = (WebView) findViewById(R.id.lbl_overview);
    action_title = (TextView) findViewById(R.id.action_title);
    action_title.setTypeface(Utils.getRegularTypeface(this));

    txtTitle = (TextView) findViewById(R.id.txtRevTitle);
    txtTitle.setTypeface(Utils.getRegularTypeface(this));
    rgRate = (RadioGroup) findViewById(R.id.radio);
    rgRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Radio buttons map to rating strings in order, first "1" through fifth "5". indexOfChild
        // returns -1 for a view that is not a direct child of the group. In that case no case
        // matches and reviewRating keeps its previous value.
        int checkedIndex = rgRate.indexOfChild(findViewById(checkedId));
        switch (checkedIndex) {
          case 0:
            reviewRating = "1";
            break;
          case 1:
            reviewRating = "2";
            break;
          case 2:
            reviewRating = "3";
            break;
          case 3:
            reviewRating = "4";
            break;
          case 4:
            reviewRating = "5";
            break;
        }

      }
    });
    // txtError is shown instead of submitting when a guest taps the review button.
    txtError = (TextView) findViewById(R.id.txterror);
    rlAttribute = (RelativeLayout) findViewById(R.id.rlAttribute);
    rlsize = (RelativeLayout) findViewById(R.id.rlsize);
    rlcolor = (RelativeLayout) findViewById(R.id.rlcolor);
    rlprint = (RelativeLayout) findViewById(R.id.rlprint);
    spnSize = (Spinner) findViewById(R.id.spnSize);
    llRelated = (LinearLayout) findViewById(R.id.llRelated);
    llMainRelated = (LinearLayout) findViewById(R.id.mainRelated);

    txtdisc = (TextView) findViewById(R.id.txtdisc);
    txtSelect = (TextView) findViewById(R.id.txtSelect);
    txtSelectSize = (TextView) findViewById(R.id.txtSelectSize);
    txtSelectSize.setTypeface(Utils.getRegularTypeface(this));
    txtSelectColor = (TextView) findViewById(R.id.txtSelectColor);
    txtSelectColor.setTypeface(Utils.getRegularTypeface(this));
    txtSelectPrint = (TextView) findViewById(R.id.txtSelectPrint);
    txtSelectPrint.setTypeface(Utils.getRegularTypeface(this));

    slide1 = (ImageView) findViewById(R.id.slide1);
    slide2 = (ImageView) findViewById(R.id.slide2);
    slide3 = (ImageView) findViewById(R.id.slide3);
    slide4 = (ImageView) findViewById(R.id.slide4);
    slide5 = (ImageView) findViewById(R.id.slide5);
    slide6 = (ImageView) findViewById(R.id.slide6);
    slide7 = (ImageView) findViewById(R.id.slide7);

    llTag = (LinearLayout) findViewById(R.id.llTag);
    lltag = (LinearLayout) findViewById(R.id.lltag);
    rlsize = (RelativeLayout) findViewById(R.id.rlsize);
    rlcolor = (RelativeLayout) findViewById(R.id.rlcolor);
    rlprint = (RelativeLayout) findViewById(R.id.rlprint);
    viewPager = (ViewPager) findViewById(R.id.view_pager);
    viewPager.setOnPageChangeListener(this);

    txtSize = (TextView) findViewById(R.id.txtsize);
    txtSize.setTypeface(Utils.getRegularTypeface(this));
    txtColor = (TextView) findViewById(R.id.txtcolor);
    txtColor.setTypeface(Utils.getRegularTypeface(this));
    txtPrint = (TextView) findViewById(R.id.txtprint);
    txtPrint.setTypeface(Utils.getRegularTypeface(this));
    txtstock = (TextView) findViewById(R.id.txtstock);
    txtstock.setTypeface(Utils.getRegularTypeface(this));
    txtstockval = (TextView) findViewById(R.id.txtstockval);
    txtstockval.setTypeface(Utils.getRegularTypeface(this));

    edtname = (EditText) findViewById(R.id.edtname);
    edtname.setTypeface(Utils.getRegularTypeface(this));
    edtemail = (EditText) findViewById(R.id.edtemail);
    edtemail.setTypeface(Utils.getRegularTypeface(this));
    edtsubject = (EditText) findViewById(R.id.edtsubject);
    edtsubject.setTypeface(Utils.getRegularTypeface(this));
    edtenquiry = (EditText) findViewById(R.id.edtenquiry);
    edtenquiry.setTypeface(Utils.getRegularTypeface(this));

    btnSubmit = (Button) findViewById(R.id.btnSubmit);
    btnSubmit.setTypeface(Utils.getRegularTypeface(this));

    edttitle = (EditText) findViewById(R.id.edttitle);
    edttitle.setTypeface(Utils.getRegularTypeface(this));
    edttext = (EditText) findViewById(R.id.edttext);
    edttext.setTypeface(Utils.getRegularTypeface(this));

    btnSubmitRev = (Button) findViewById(R.id.btnSubmitReview);
    btnSubmitRev.setTypeface(Utils.getRegularTypeface(this));
    btnSubmitRev.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // CustId is "0" for a guest (set further down in onCreate). The cart responses replace it
        // with the server's CustomerId, and from then on this check reads the new value.
        if (!CustId.equals("0")) {
          ReviewValidate();
        } else {
          txtError.setTypeface(Utils.getRegularTypeface(ProductDetailPage.this));
          txtError.setVisibility(View.VISIBLE);
        }
      }
    });

    imgShare = (Button) findViewById(R.id.imgShare);
    imgShare.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        // The shared text is a fixed prefix followed by seName. seName stays null until the detail
        // response sets it, so a tap before that produces text ending in "null".
        String shareText = "https://www.shop.example/" + seName;
        share.putExtra(Intent.EXTRA_TEXT, shareText);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share Via"));
      }
    });

    btnSubmit.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Validate();
      }
    });

    Log.e("TAG","Product Id = "+id);

    // An empty preference falls back to a fixed default for Symbol, CurrencyId and CustId. These
    // lines must run before params is filled below, because params copies CurrencyId, and the
    // review and cart bodies read CustId and CurrencyId.
    if (Utils.getPreferenceData(this, "Symbol").equals("")) {
      Symbol = "₹ ";
    } else {
      Symbol = Utils.getPreferenceData(this, "Symbol");
    }
    if (Utils.getPreferenceData(this, "CurrencyId").equals("")) {
      CurrencyId = "12";
    } else {
      CurrencyId = Utils.getPreferenceData(this, "CurrencyId");
    }

    if (Utils.getPreferenceData(this, "CustId").equals("")) {
      CustId = "0";
    } else {
      CustId = Utils.getPreferenceData(this, "CustId");
    }

    txttitle = (TextView) findViewById(R.id.txttitle);
    txttitle.setTypeface(Utils.getBoldTypeface(this));
    txtcompany = (TextView) findViewById(R.id.txtcompany);
    txtcompany.setTypeface(Utils.getRegularTypeface(this));
    desc = (TextView) findViewById(R.id.desc);
    desc.setTypeface(Utils.getRegularTypeface(this));
    txtdesc = (TextView) findViewById(R.id.txtdesc);
    txtdesc.setTypeface(Utils.getRegularTypeface(this));
    txtprice = (TextView) findViewById(R.id.txtprice);
    txtprice.setTypeface(Utils.getBoldTypeface(this));
    txtoprice = (TextView) findViewById(R.id.txtoprice);
    txtoprice.setTypeface(Utils.getRegularTypeface(this));

    imgSelect = (ImageView) findViewById(R.id.imgSelect);
    imgrate1 = (ImageView) findViewById(R.id.imgrate1);
    imgrate2 = (ImageView) findViewById(R.id.imgrate2);
    imgrate3 = (ImageView) findViewById(R.id.imgrate3);
    imgrate4 = (ImageView) findViewById(R.id.imgrate4);
    imgrate5 = (ImageView) findViewById(R.id.imgrate5);

    llExisting_Rev = (LinearLayout) findViewById(R.id.llExisting_Rev);
    llLine = (LinearLayout) findViewById(R.id.llLine);
    llReview = (LinearLayout) findViewById(R.id.llReview);
    llMainReview = (LinearLayout) findViewById(R.id.llmainreview);

    llDisc = (LinearLayout) findViewById(R.id.llDiscount);
    lldesc = (LinearLayout) findViewById(R.id.lldesc);

    imgBack = (ImageView) findViewById(R.id.imgBack);
    imgBack.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View arg0) {
        // ProductList tag taps pass home "1", so the page simply finishes and returns there.
        // DetailPage passes "0", so HomePage is started before this page finishes.
        if (home.equals("1")) {
          finish();
        } else {
          Intent homeIntent = new Intent(ProductDetailPage.this, HomePage.class);
          startActivity(homeIntent);
          overridePendingTransition(0, 0);
          finish();
        }
      }
    });

    edtqty = (EditText) findViewById(R.id.edtQty);
    edtqty.setTypeface(Utils.getRegularTypeface(this));
    btnMinus = (Button) findViewById(R.id.btnMinus);
    // qty changes only through these two buttons and never drops below 1. Text typed into edtqty
    // is not read back into qty, while the cart bodies read edtqty directly.
    btnMinus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (qty > 1) {
          qty = qty - 1;
          edtqty.setText("" + qty);
        }
      }
    });
    btnPlus = (Button) findViewById(R.id.btnPlus);
    btnPlus.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        qty = qty + 1;
        edtqty.setText("" + qty);
      }
    });
    btnAddtoCart = (Button) findViewById(R.id.btnAddtoCart);
    btnAddtoCart.setTypeface(Utils.getRegularTypeface(this));
    btnAddtoWish = (Button) findViewById(R.id.btnAddtoWish);
    btnAddtoWish.setTypeface(Utils.getRegularTypeface(this));

    llAttributes = (LinearLayout) findViewById(R.id.llAttributes);

    // customerId "1" is a fixed value here. getInfo may overwrite it, and productId comes from the
    // "Id" extra read above.
    params.put("Content-Type", "application/json; charset=utf-8");
    params.put("apiSecretKey", ConstantData.apiKey);
    params.put("storeId", "1");
    params.put("customerId", "1");
    params.put("languageId", "1");
    params.put("currencyId", CurrencyId);
    params.put("productId", id);

    // The detail request shows the progress dialog; the review and related requests do not.
    // Customer info is requested only when a customer id is stored.
    getData();
    getReviews();
    getRelatedProduct();
    if (!CustId.equals("0")) {
      getInfo();
    } else {
      // For a guest, the email field is filled from the device accounts. The loop does not stop at
      // the first match, so the last account whose name is a valid address wins. With no matching
      // account the field is set to "".
      Pattern emailPattern = Patterns.EMAIL_ADDRESS;

      Account[] accounts = AccountManager.get(this).getAccounts();

      for (Account account : accounts) {
        if (emailPattern.matcher(account.name).matches()) {
          emailId = account.name;

        }
      }
      edtemail.setText(emailId);
    }
  }

  /**
   * Puts the stored customer id into the shared params map, so every later ProductDetail request
   * also sends it. The response's first and last names are saved as FullName and read back into
   * edtname. The email shown comes from the EmailId preference, not from this response.
   */
  public void getInfo() {
    params.put("Content-Type", "application/json; charset=utf-8");
    params.put("apiSecretKey", ConstantData.apiKey);
    params.put("storeId", "1");
    params.put("customerId", Utils.getPreferenceData(this, "CustId"));
    // When offline, only a toast is shown, and the name and email fields keep whatever they had.
    if (NetworkConnection.isConnectingtoInternet(ProductDetailPage.this)) {
      JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetInfo, new JSONObject(params), new Response.Listener<JSONObject>() {
        public void onResponse(JSONObject response) {
          try {
            JSONObject generaljson = response.getJSONObject("InfoResult");
            String fName = generaljson.getString("FirstName");
            String lName = generaljson.getString("LastName");
            Utils.savePreferenceData(ProductDetailPage.this, "FullName", fName + " " + lName);
            edtname.setText(Utils.getPreferenceData(ProductDetailPage.this, "FullName"));
            edtemail.setText(Utils.getPreferenceData(ProductDetailPage.this, "EmailId"));
          } catch (Exception e) {
            Log.e("TAG1", e.toString());
          }
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          // Any Volley error reissues the request at once, up to three times while this page is open.
          if (retries++ < 3)
            getInfo();
          Log.e("TAG", error.toString());
        }
      });
      // Every request method creates the queue if it is still null, so the first request to run
      // creates it and all later ones reuse it.
      if (requestQueue == null)
        requestQueue = Volley.newRequestQueue(this);
      requestQueue.add(jsonObjectRequest);
    } else {
      Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Both fields are checked before the result is used, so an empty title and empty text show their
   * errors together.
   */
  public void ReviewValidate() {
    int validflg = 0;
    if (edttitle.getText().toString().equals("")) {
      edttitle.setError("Please Enter Title");
      validflg = 1;
    }

    if (edttext.getText().toString().equals("")) {
      edttext.setError("Please Enter Text");
      validflg = 1;
    }

    if (validflg == 0) {
      if (NetworkConnection.isConnectingtoInternet(this)) {
        // The dialog shown here is hidden on every way SubmitReview can finish: success, a parse
        // failure, or the final error.
        showProgressDialog("Please Wait !");
        SubmitReview();
      } else {
        // The offline branch shows no dialog, and this call only dismisses one that may still be
        // up from an earlier request.
        hideProgressDialog();
        Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_SHORT).show();
      }
    }
  }

  public void Validate() {
    // String.matches needs the whole text to fit the EMAIL_ADDRESS pattern, so an address with
    // leading or trailing spaces is rejected.
    String emailPattern = Patterns.EMAIL_ADDRESS.pattern();
    int validflg = 0;
    if (edtname.getText().toString().equals("")) {
      edtname.setError("Please Enter Name");
      validflg = 1;
    }
    if (edtemail.getText().toString().equals("")) {
      edtemail.setError("Please Enter Email");
      validflg = 1;
    } else {
      if (!edtemail.getText().toString().matches(emailPattern)) {
        edtemail.setError("Please Enter Valid Email");
        validflg = 1;
      }
    }
    if (edtsubject.getText().toString().equals("")) {
      edtsubject.setError("Please Enter Subject");
      validflg = 1;
    }
    if (edtenquiry.getText().toString().equals("")) {
      edtenquiry.setError("Please Enter Enquiry");
      validflg = 1;
    }
    // All four fields are checked first, so every empty or invalid field shows its error in one
    // pass.
    if (validflg == 0) {
      if (NetworkConnection.isConnectingtoInternet(this)) {
        showProgressDialog("Please Wait !");
        Submit();
      } else {
        hideProgressDialog();
        Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_SHORT).show();
      }
    }
  }

  public void SubmitReview() {
    // review() is evaluated when the request is built, so each retry sends the title, text and
    // rating as they are at that moment.
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.SendProductReviews, review(), new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {
        try {
          JSONObject reviewResult = response.getJSONObject("AddProductReviewResult");

          final String message = reviewResult.getString("Message");
          // On success the form is cleared and the whole review section is hidden, so the user
          // cannot post twice from this page.
          edttitle.setText("");
          edttext.setText("");
          llMainReview.setVisibility(View.GONE);
          Toast.makeText(ProductDetailPage.this, message, Toast.LENGTH_LONG).show();
          hideProgressDialog();
        } catch (JSONException e) {
          Log.e("TAG1", e.toString());
          hideProgressDialog();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("TAG", error.toString());
        // A failed review post is sent again immediately with the same fields, up to three times,
        // unless it timed out (it may have reached the server); then the progress dialog is hidden.
        if (!(error instanceof TimeoutError) && retries++ < 3)
          SubmitReview();
        else
          hideProgressDialog();
      }
    });
    if (requestQueue == null)
      requestQueue = Volley.newRequestQueue(this);
    requestQueue.add(jsonObjectRequest);
  }

  public void Submit() {
    // contactUsJson() is evaluated on every attempt, so a retry sends the current contents of the
    // fields.
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ContactUs, contactUsJson(), new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {
        try {
          JSONObject contactResult = response.getJSONObject("ContactUsSendResult");
          final String result = contactResult.getString("Result");
          // Every field is cleared only after the server returns ContactUsSendResult; a response
          // without it goes to the catch and keeps the text.
          edtname.setText("");
          edtemail.setText("");
          edtsubject.setText("");
          edtenquiry.setText("");
          Toast.makeText(ProductDetailPage.this, result, Toast.LENGTH_SHORT).show();
          hideProgressDialog();
        } catch (JSONException e) {
          Log.e("TAG1", e.toString());
          hideProgressDialog();
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("TAG", error.toString());
        // A failed enquiry is resent immediately, up to three times, unless it timed out (it may
        // have reached the server); then the progress dialog is hidden.
        if (!(error instanceof TimeoutError) && retries++ < 3)
          Submit();
        else
          hideProgressDialog();
      }
    });
    if (requestQueue == null)
      requestQueue = Volley.newRequestQueue(this);
    requestQueue.add(jsonObjectRequest);
  }

  /**
   * Builds the review body. The content type and secret key are keys inside the JSON body itself.
   * Rating is reviewRating, "1" to "5". The flag fields are constant strings. A JSONException is
   * only printed, and the object is returned with whatever was put before the failure.
   */
  public JSONObject review() {
    JSONObject main = new JSONObject();
    try {
      main.put("Content-Type", "application/json; charset=utf-8");
      main.put("apiSecretKey", ConstantData.apiKey);
      main.put("storeId", "1");
      main.put("customerId", CustId);
      main.put("productId", id);
      main.put("captchaValid", "true");
      JSONObject info = new JSONObject();
      info.put("Title", edttitle.getText().toString());
      info.put("ReviewText", edttext.getText().toString());
      info.put("Rating", reviewRating);
      Log.e("TAG", "Rating = " + reviewRating);
      info.put("DisplayCaptcha", "true");
      info.put("CanCurrentCustomerLeaveReview", "true");
      info.put("SuccessfullyAdded", "false");
      info.put("Result", "");

      main.put("review", info);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return main;

  }

  /**
   * Builds the enquiry body. Email, enquiry and full name go into contactModel; the subject text
   * is not part of this body.
   */
  public JSONObject contactUsJson() {
    JSONObject main = new JSONObject();
    try {
      main.put("Content-Type", "application/json; charset=utf-8");
      main.put("apiSecretKey", ConstantData.apiKey);
      main.put("storeId", "1");
      JSONObject info = new JSONObject();
      info.put("Email", edtemail.getText().toString());
      info.put("Enquiry", edtenquiry.getText().toString());
      info.put("FullName", edtname.getText().toString());
      main.put("contactModel", info);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return main;
  }

  /**
   * Builds the add-to-cart or add-to-wishlist body for a product that has attributes. Each
   * attribute becomes a control id of the form product_attribute_, then product id, attribute id,
   * map id and value id joined by underscores. For example, id "42" with attribute "7", map "15"
   * and value "33" gives product_attribute_42_7_15_33.
   */
  public JSONObject addToCartJson(String typeId) {


    JSONObject main = new JSONObject();

    try {
      String sizeControlId;
      String colorControlId = "";
      String printControlId = "";
      String[] controlIds = null;
      int length = cartarr.size();
      Log.e("TAG", "Length" + " = " + length);
      // When cartarr holds picks, the ids come from it in the order the picks were added.
      // Otherwise (no dialog opened yet, or the picks were cleared by a successful add) they come
      // from the ProAttr and AttrValueId fields the dialogs last wrote.
      if (length > 0) {
        // Only the first three entries of cartarr are used. A fourth pick or more is ignored, and
        // the order is the order in which the picks entered cartarr, not the order of the rows.
        if (length >= 3) {
          sizeControlId = "product_attribute_" + id + "_" + cartarr.get(0).getAttrId() + "_" + cartarr.get(0).getMapId() + "_" + cartarr.get(0).getAttvalId();
          colorControlId = "product_attribute_" + id + "_" + cartarr.get(1).getAttrId() + "_" + cartarr.get(1).getMapId() + "_" + cartarr.get(1).getAttvalId();
          printControlId = "product_attribute_" + id + "_" + cartarr.get(2).getAttrId() + "_" + cartarr.get(2).getMapId() + "_" + cartarr.get(2).getAttvalId();
        } else if (length > 1) {
          sizeControlId = "product_attribute_" + id + "_" + cartarr.get(0).getAttrId() + "_" + cartarr.get(0).getMapId() + "_" + cartarr.get(0).getAttvalId();
          colorControlId = "product_attribute_" + id + "_" + cartarr.get(1).getAttrId() + "_" + cartarr.get(1).getMapId() + "_" + cartarr.get(1).getAttvalId();
        } else {
          // With one pick only the first control id is built. A Custom Text placeholder gives a
          // value id of "null", for example product_attribute_42_7_15_null.
          sizeControlId = "product_attribute_" + id + "_" + cartarr.get(0).getAttrId() + "_" + cartarr.get(0).getMapId() + "_" + cartarr.get(0).getAttvalId();
        }

        if (length >= 3) {
          controlIds = new String[]{sizeControlId, colorControlId, printControlId};
        } else if (length > 1) {
          controlIds = new String[]{sizeControlId, colorControlId};
        } else {
          controlIds = new String[]{sizeControlId};
        }
      } else {
        // Here length is 0, so the branches below always take the last case and send only the
        // control id built from ProAttrId, ProAttrMapId and AttrValueId. If no dialog has ever
        // run, those fields are null and appear as "null" in the id.
        sizeControlId = "product_attribute_" + id + "_" + ProAttrId + "_" + ProAttrMapId + "_" + AttrValueId;
        colorControlId = "product_attribute_" + id + "_" + ProAttrId1 + "_" + ProAttrMapId1 + "_" + AttrValueId1;
        printControlId = "product_attribute_" + id + "_" + ProAttrId2 + "_" + ProAttrMapId2 + "_" + AttrValueId2;
        if (length >= 3) {
          controlIds = new String[]{sizeControlId, colorControlId, printControlId};
        } else if (length > 2) {
          controlIds = new String[]{sizeControlId, colorControlId};
        } else {
          controlIds = new String[]{sizeControlId};
        }
      }

      // These keys are the same as the ones SendData puts in cart, with attributeControlIds added.
      // quantity is the raw text of edtqty, sent as a string.
      main.put("Content-Type", "application/json; charset=utf-8");
      main.put("apiSecretKey", ConstantData.apiKey);
      main.put("storeId", "1");
      main.put("customerId", Utils.getPreferenceData(this, "CustId"));
      main.put("shoppingCartTypeId", typeId);
      main.put("languageId", "1");
      main.put("currencyId", CurrencyId);
      main.put("productId", id);
      main.put("quantity", edtqty.getText().toString());
      JSONArray controlIdArray = new JSONArray();
      // controlIds is always assigned by one of the branches above before this loop runs, so the
      // array has one to three entries.
      for (String value : controlIds) {
        controlIdArray.put(value);
      }
      main.put("attributeControlIds", controlIdArray);
      Log.e("TAG", "s = " + Arrays.toString(controlIds));
      Log.e("TAG", "Array = " + controlIdArray);
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return main;
  }

  /**
   * Fills params1 with the signed-in id or "0" before building the request. Because
   * getRelatedProduct overwrites customerId in the same map, this method has to set it again on
   * every call, including retries.
   */
  public void getReviews() {

    params1.put("Content-Type", "application/json; charset=utf-8");
    params1.put("apiSecretKey", ConstantData.apiKey);
    params1.put("storeId", "1");
    params1.put("customerId", CustId);
    params1.put("productId", id);
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetProductReviews, new JSONObject(params1), new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {
        try {

          // Existing review rows are removed first, so a later response replaces the list instead
          // of adding to it.
          llReview.removeAllViews();
          JSONObject jsonObject = response.getJSONObject("ProductReviewsResult");
          JSONArray reviews = jsonObject.getJSONArray("Items");

          LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // An empty Items array hides the review header and the page-level divider. That divider
          // is the llLine field, not the per-row llLine inside the loop.
          if (reviews.length() > 0) {

            llExisting_Rev.setVisibility(View.VISIBLE);
            txtTitle.setVisibility(View.VISIBLE);
            for (int i = 0; i < reviews.length(); i++) {
              View view = layoutInflater.inflate(R.layout.review_items, null);
              Log.e("TAG", "Length = " + reviews.length());
              LinearLayout llLine = (LinearLayout) view.findViewById(R.id.llLine);
              // The divider in each row shows only when there are at least two reviews, so a
              // single review is drawn without one.
              if (reviews.length() > 1) {
                llLine.setVisibility(View.VISIBLE);
              } else {
                llLine.setVisibility(View.GONE);
              }

              rate1 = (ImageView) view.findViewById(R.id.rate1);
              rate2 = (ImageView) view.findViewById(R.id.rate2);
              rate3 = (ImageView) view.findViewById(R.id.rate3);
              rate4 = (ImageView) view.findViewById(R.id.rate4);
              rate5 = (ImageView) view.findViewById(R.id.rate5);
              txtRevText = (TextView) view.findViewById(R.id.txtrevText);
              txtRevText.setTypeface(Utils.getRegularTypeface(ProductDetailPage.this));
              txtRevTitle = (TextView) view.findViewById(R.id.txtrevTitle);
              txtRevTitle.setTypeface(Utils.getRegularTypeface(ProductDetailPage.this));
              txtName = (TextView) view.findViewById(R.id.txtName);
              txtName.setTypeface(Utils.getRegularTypeface(ProductDetailPage.this));

              // Id, Helpfulness, Title and WrittenOnStr are read but not shown. If any of them is
              // missing, JSONException stops the loop: rows already added stay, and the rest are
              // skipped.
              JSONObject generaljson = reviews.getJSONObject(i);
              generaljson.getString("Id");
              String name = generaljson.getString("CustomerName");
              generaljson.getJSONObject("Helpfulness");
              String rating = generaljson.getString("Rating");
              Log.e("TAG", "Rating = " + rating);

              // Ratings "1" to "4" fill that many stars starting from the left, and "5" through
              // "10" fill all five. Any other string, "0" included, sets all five empty. The
              // branches that fill stars leave the remaining stars with the drawable from the
              // layout.
              if (rating.equals("1")) {
                rate1.setImageResource(R.drawable.full_star);
              } else if (rating.equals("2")) {
                rate1.setImageResource(R.drawable.full_star);
                rate2.setImageResource(R.drawable.full_star);
              } else if (rating.equals("3")) {
                rate1.setImageResource(R.drawable.full_star);
                rate2.setImageResource(R.drawable.full_star);
                rate3.setImageResource(R.drawable.full_star);
              } else if (rating.equals("4")) {
                rate1.setImageResource(R.drawable.full_star);
                rate2.setImageResource(R.drawable.full_star);
                rate3.setImageResource(R.drawable.full_star);
                rate4.setImageResource(R.drawable.full_star);
              } else if (rating.equals("5") || rating.equals("6") || rating.equals("7") || rating.equals("8") || rating.equals("9") || rating.equals("10")) {
                rate1.setImageResource(R.drawable.full_star);
                rate2.setImageResource(R.drawable.full_star);
                rate3.setImageResource(R.drawable.full_star);
                rate4.setImageResource(R.drawable.full_star);
                rate5.setImageResource(R.drawable.full_star);
              } else {
                rate1.setImageResource(R.drawable.empty_star);
                rate2.setImageResource(R.drawable.empty_star);
                rate3.setImageResource(R.drawable.empty_star);
                rate4.setImageResource(R.drawable.empty_star);
                rate5.setImageResource(R.drawable.empty_star);
              }

              String reviewText = generaljson.getString("ReviewText");
              generaljson.getString("Title");
              generaljson.getString("WrittenOnStr");
              txtRevText.setText(reviewText);
              txtName.setText(name);
              llReview.addView(view);
            }
          } else {
            llLine.setVisibility(View.GONE);
            txtTitle.setVisibility(View.GONE);
            llExisting_Rev.setVisibility(View.GONE);
          }

        } catch (Exception e) {
          Log.e("TAG1", e.toString());
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A failed review list request is reissued immediately, up to three times.
        if (retries++ < 3)
          getReviews();
        Log.e("TAG", error.toString());
      }
    });
    if (requestQueue == null)
      requestQueue = Volley.newRequestQueue(this);
    requestQueue.add(jsonObjectRequest);
  }

  /**
   * The -1 and empty strings are only carried through for getDetailInfo's retry. It is the
   * POSITION field being -1 that makes the first draw use the default labels.
   */
  public void getData() {
    if (NetworkConnection.isConnectingtoInternet(ProductDetailPage.this)) {
      showProgressDialog("Loading Please Wait");
      getDetailInfo(-1, "", "");
    } else {
      Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
    }
  }

  /**
   * This is the add path for products with no attributes, chosen in getDetailInfo. It refills the
   * cart map on every tap so the quantity and type are current, and it shows the progress dialog
   * only when online.
   */
  public void SendData(final String typeId) {
    cart.put("Content-Type", "application/json; charset=utf-8");
    cart.put("apiSecretKey", ConstantData.apiKey);
    cart.put("storeId", "1");
    cart.put("customerId", Utils.getPreferenceData(this, "CustId"));
    cart.put("shoppingCartTypeId", typeId);
    cart.put("languageId", "1");
    cart.put("currencyId", CurrencyId);
    cart.put("productId", id);
    cart.put("quantity", edtqty.getText().toString());

    if (NetworkConnection.isConnectingtoInternet(this)) {
      showProgressDialog("Loading Please Wait");
      getDetailCartInfo(typeId);
    } else {
      Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
    }

  }

  /**
   * Sends the cart map, which has no attribute ids, to the same endpoint as getCartInfo. typeId
   * "1" is the cart and any other value the wishlist; the tap handlers in getDetailInfo pass "2"
   * for the wishlist.
   */
  public void getDetailCartInfo(final String typeId) {
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.DetailAddToCart, new JSONObject(cart), new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {

        try {
          JSONObject generaljson = response.getJSONObject("DetailAddProductToCartResult");
          generaljson.getString("Id");
          // The server's CustomerId replaces CustId, which the review button and the review body
          // read afterwards.
          CustId = generaljson.getString("CustomerId");
          String messages;
          String msg = generaljson.getString("Message");
          // A non-empty Message that is not the string "null" is shown; otherwise the Messages
          // field is used. For example, Message "" with Messages "Out of stock" shows "Out of
          // stock".
          if (msg != null && !msg.equals("null") && !msg.isEmpty()) {
            messages = generaljson.getString("Message");
          } else {
            messages = generaljson.getString("Messages");
          }
          Boolean success = generaljson.getBoolean("Success");

          if (typeId.equals("1")) {
            if (success) {
              AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailPage.this);
              builder.setTitle("Item Added to Cart");
              builder.setMessage("Item Successfully Added To Cart");
              builder.setCancelable(false);
              builder.setPositiveButton("Go To Cart", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                  Intent intent = new Intent(ProductDetailPage.this, Cart.class);
                  startActivity(intent);
                  overridePendingTransition(0, 0);
                  dialoginterface.dismiss();
                }
              });

              // Continue Shopping refreshes the badge count. Go To Cart opens the cart, and the
              // dialog cannot be dismissed any other way because it is not cancelable.
              builder.setNegativeButton("Continue Shopping", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                  getCartCount();
                  dialoginterface.dismiss();
                }
              });

              AlertDialog alert = builder.create();
              alert.show();

              // AlertDialog.getButton returns null until the dialog has been shown, so the buttons
              // are recoloured only after alert.show().
              Button continueShoppingButton = alert.getButton(DialogInterface.BUTTON_NEGATIVE);
              continueShoppingButton.setTextColor(Color.BLUE);
              Button goToCartButton = alert.getButton(DialogInterface.BUTTON_POSITIVE);
              goToCartButton.setTextColor(Color.BLUE);

            } else {
              Toast.makeText(ProductDetailPage.this.getApplicationContext(), messages, Toast.LENGTH_SHORT).show();
            }
          } else {
            // For the wishlist, a success shows a fixed toast and a failure shows the server
            // message, as in the cart branch.
            if (success) {
              Toast.makeText(ProductDetailPage.this.getApplicationContext(), "Item Successfully Added To WishList", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(ProductDetailPage.this.getApplicationContext(), messages, Toast.LENGTH_SHORT).show();
            }
          }

          hideProgressDialog();
        } catch (Exception e) {
          hideProgressDialog();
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
      requestQueue = Volley.newRequestQueue(this);
    requestQueue.add(jsonObjectRequest);
  }


  /**
   * Sends cartCountParams as built in onCreate and caches the result under CartCount, which
   * onCreate checks on the next visit. A network error is only logged, and the badge keeps its
   * state.
   */
  private void getCartCount() {
    JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, WebServices.CartCount, new JSONObject(cartCountParams), new Response.Listener<JSONObject>() {

      @Override
      public void onResponse(JSONObject response) {
        try {
          String count = response.getString("CartCountResult");
          Log.e("TAG", "Cart Count Result = " + count);
          Utils.savePreferenceData(ProductDetailPage.this, "CartCount", count);

          // Reads the cached value back instead of using count directly, so the badge and the
          // preference always agree.
          if (!Utils.getPreferenceData(ProductDetailPage.this, "CustId").equals("")) {
            if (!Utils.getPreferenceData(ProductDetailPage.this, "CartCount").equals("(0)")) {
              badge_noti.setVisibility(View.VISIBLE);
              // The count arrives wrapped in parentheses. Both are stripped for the badge, so
              // "(3)" shows as "3", and "(0)" hides the badge.
              String Count = Utils.getPreferenceData(ProductDetailPage.this, "CartCount").replaceAll("\\(", "");
              badge_noti.setText(Count.replaceAll("\\)", ""));
              Log.e("TAG", "Badge");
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
      requestQueue = Volley.newRequestQueue(ProductDetailPage.this);
    requestQueue.add(jsObjRequest);
  }

  /**
   * Used for products that have attributes. The body comes from addToCartJson at the moment the
   * request is built, so the picks in cartarr at tap time are what get sent.
   */
  public void getCartInfo(final String typeId) {
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.DetailAddToCart, addToCartJson(typeId), new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {
        // Hides the dialog before parsing, so the catch below only repeats the dismissal. The
        // wishlist tap shows no dialog, so this just dismisses whatever dialog the field holds.
        hideProgressDialog();
        try {
          JSONObject generaljson = response.getJSONObject("DetailAddProductToCartResult");
          generaljson.getString("Id");
          CustId = generaljson.getString("CustomerId");
          String messages;
          String msg = generaljson.getString("Message");
          if (msg != null && !msg.equals("null") && !msg.isEmpty()) {
            messages = generaljson.getString("Message");
          } else {
            messages = generaljson.getString("Messages");
          }
          Boolean success = generaljson.getBoolean("Success");
          if (typeId.equals("1")) {
            if (success) {
              // Picks are cleared only after a successful cart add, so the next add falls back to
              // the ProAttr and AttrValueId fields until a dialog adds new picks. Here the
              // positive button is Continue Shopping and the negative is Go To Cart, and neither
              // refreshes the badge.
              cartarr.clear();
              AlertDialog.Builder builder = new AlertDialog.Builder(ProductDetailPage.this);
              builder.setTitle("Item Added to Cart");
              builder.setMessage("Item Successfully Added To Cart");
              builder.setCancelable(false);
              builder.setPositiveButton("Continue Shopping", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                  dialoginterface.dismiss();
                }
              });

              builder.setNegativeButton("Go To Cart", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {
                  Intent intent = new Intent(ProductDetailPage.this, Cart.class);
                  startActivity(intent);
                  overridePendingTransition(0, 0);
                  dialoginterface.dismiss();
                }
              });

              AlertDialog alert = builder.create();
              alert.show();


            } else {
              Toast.makeText(ProductDetailPage.this.getApplicationContext(), messages, Toast.LENGTH_SHORT).show();
            }
          } else {
            // A wishlist add leaves cartarr untouched, so the same picks are sent again by the
            // next cart or wishlist tap.
            if (success) {
              Toast.makeText(ProductDetailPage.this.getApplicationContext(), "Item Successfully Added To WishList", Toast.LENGTH_SHORT).show();
            } else {
              Toast.makeText(ProductDetailPage.this.getApplicationContext(), messages, Toast.LENGTH_SHORT).show();
            }
          }
        } catch (Exception e) {
          hideProgressDialog();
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
      requestQueue = Volley.newRequestQueue(this);
    requestQueue.add(jsonObjectRequest);
  }

  List<ImageProperties> imagePropertiesList = new ArrayList<>();

  /**
   * Pos, Name and selName are used only to repeat this call on error; the branches below read the
   * POSITION field instead. Each response rebuilds the pictures, attribute rows, buttons, price,
   * tags, stars, stock and description, and it is also the redraw step after a dialog's Continue.
   */
  public void getDetailInfo(final int Pos, final String Name, final String selName) {
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ProductDetail, new JSONObject(params), new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {
        try {
          // The tag and picture lists are cleared first, so a redraw does not duplicate tags or
          // pager pages.
          productTags.clear();
          imagePropertiesList.clear();
          JSONObject generaljson = response.getJSONObject("ProductDetailResult");
          generaljson.getJSONObject("DefaultPictureModel");
          name = generaljson.getString("Name");
          seName = generaljson.getString("SeName");

          JSONArray picarr = generaljson.getJSONArray("PictureModels");
          for (int j = 0; j < picarr.length(); j++) {
            JSONObject jsonpic = picarr.getJSONObject(j);
            String imgUrl = jsonpic.getString("FullSizeImageUrl");
            ImageProperties ip = new ImageProperties();
            ip.setId(id);
            ip.setImgUrl(imgUrl);
            imagePropertiesList.add(ip);
          }

          // A new adapter is set on every response, so after a redraw the pager goes back to its
          // first page.
          CustomPagerAdapter pagerAdapter = new CustomPagerAdapter(ProductDetailPage.this, imagePropertiesList);
          viewPager.setAdapter(pagerAdapter);
          pagerAdapter.notifyDataSetChanged();

          // Only counts from 1 to 7 match a branch. With 0 pictures or more than 7, the dots keep
          // the visibility they had before.
          if (picarr.length() == 1) {
            slide1.setVisibility(View.VISIBLE);
            slide2.setVisibility(View.GONE);
            slide3.setVisibility(View.GONE);
            slide4.setVisibility(View.GONE);
            slide5.setVisibility(View.GONE);
            slide6.setVisibility(View.GONE);
            slide7.setVisibility(View.GONE);
          }
          if (picarr.length() == 2) {
            slide1.setVisibility(View.VISIBLE);
            slide2.setVisibility(View.VISIBLE);
            slide3.setVisibility(View.GONE);
            slide4.setVisibility(View.GONE);
            slide5.setVisibility(View.GONE);
            slide6.setVisibility(View.GONE);
            slide7.setVisibility(View.GONE);
          }
          if (picarr.length() == 3) {
            slide1.setVisibility(View.VISIBLE);
            slide2.setVisibility(View.VISIBLE);
            slide3.setVisibility(View.VISIBLE);
            slide4.setVisibility(View.GONE);
            slide5.setVisibility(View.GONE);
            slide6.setVisibility(View.GONE);
            slide7.setVisibility(View.GONE);
          }
          if (picarr.length() == 4) {
            slide1.setVisibility(View.VISIBLE);
            slide2.setVisibility(View.VISIBLE);
            slide3.setVisibility(View.VISIBLE);
            slide4.setVisibility(View.VISIBLE);
            slide5.setVisibility(View.GONE);
            slide6.setVisibility(View.GONE);
            slide7.setVisibility(View.GONE);
          }
          if (picarr.length() == 5) {
            slide1.setVisibility(View.VISIBLE);
            slide2.setVisibility(View.VISIBLE);
            slide3.setVisibility(View.VISIBLE);
            slide4.setVisibility(View.VISIBLE);
            slide5.setVisibility(View.VISIBLE);
            slide6.setVisibility(View.GONE);
            slide7.setVisibility(View.GONE);
          }
          if (picarr.length() == 6) {
            slide1.setVisibility(View.VISIBLE);
            slide2.setVisibility(View.VISIBLE);
            slide3.setVisibility(View.VISIBLE);
            slide4.setVisibility(View.VISIBLE);
            slide5.setVisibility(View.VISIBLE);
            slide6.setVisibility(View.VISIBLE);
            slide7.setVisibility(View.GONE);
          }
          if (picarr.length() == 7) {
            slide1.setVisibility(View.VISIBLE);
            slide2.setVisibility(View.VISIBLE);
            slide3.setVisibility(View.VISIBLE);
            slide4.setVisibility(View.VISIBLE);
            slide5.setVisibility(View.VISIBLE);
            slide6.setVisibility(View.VISIBLE);
            slide7.setVisibility(View.VISIBLE);
          }


          attrarr = generaljson.getJSONArray("ProductAttributes");
          if (attrarr.length() > 0) {
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int rowIndex = 0;
            // Rows are removed and rebuilt on every response. rowIndex counts them from 0, so it
            // always equals i.
            llAttributes.removeAllViews();
            for (int i = 0; i < attrarr.length(); i++) {
              View view = inflater.inflate(R.layout.attribute_layout, null);
              RelativeLayout rlattr = (RelativeLayout) view.findViewById(R.id.rlattr);
              // The tag is the row index rowIndex. Click handlers read it back to choose the attrList
              // entry. The dialog then uses it both as the attribute index and as the picture
              // index.
              rlattr.setTag(rowIndex);
              TextView txtname = (TextView) view.findViewById(R.id.txtname);
              TextView txtselname = (TextView) view.findViewById(R.id.txtselname);

              JSONObject jsonatt = attrarr.getJSONObject(i);
              String Name = jsonatt.getString("Name");
              AttributeList attribute = new AttributeList();
              attribute.setPos(rowIndex);
              attribute.setName(Name);
              // On the first load every row shows "Select " plus its name. After a dialog has run,
              // POSITION is no longer -1, and each row shows the name stored at attrList index i,
              // which the dialog's pick updated.
              if (POSITION == -1) {
                attribute.setSelname("Select " + Name);
              } else {
                attribute.setSelname(attrList.get(i).getSelname());
                Log.e("TAG1", "Sel Name = " + SELNAME);
              }
              attrList.add(attribute);
              Log.e("TAG1", "POS = " + POSITION);
              Log.e("TAG1", "Sel Name = " + attrList.get(i).getSelname());
              switch (Name) {
                case "Custom Text":

                  // On the first load the Custom Text row shows the server's TextPrompt; on every
                  // redraw it is blank.
                  if (POSITION == -1) {
                    txtselname.setText(jsonatt.getString("TextPrompt"));
                  } else {
                    txtselname.setText("");
                  }

                  txtname.setText("Custom Text");
                  rlattr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      int pos = (int) v.getTag();
                      showAttributeDialog(attrList.get(pos).getPos(), attrList.get(pos).getName(), attrList.get(pos).getSelname()).show();
                    }
                  });
                  break;
                // A Print row opens showPrintDialog, which always lists the values of the third
                // attribute in the response (index 2), whichever row was tapped.
                case "Print":
                  if (POSITION == -1) {
                    txtselname.setText("Select " + Name);
                  } else {
                    txtselname.setText(attrList.get(i).getSelname());
                  }
                  txtname.setText(Name);
                  rlattr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      int pos = (int) v.getTag();
                      showPrintDialog(attrList.get(pos).getPos(), attrList.get(pos).getName(), attrList.get(pos).getSelname()).show();
                    }
                  });
                  break;
                // Any other attribute opens showAttributeDialog with the tapped row's index. That
                // dialog reads the attribute at the same index, so the server must return
                // attributes in the same order on every fetch.
                default:
                  if (POSITION == -1) {
                    txtselname.setText("Select " + Name);
                  } else {
                    txtselname.setText(attrList.get(i).getSelname());
                  }
                  txtname.setText(Name);
                  rlattr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      int pos = (int) v.getTag();
                      showAttributeDialog(attrList.get(pos).getPos(), attrList.get(pos).getName(), attrList.get(pos).getSelname()).show();
                    }
                  });
                  break;
              }
              rowIndex++;

              llAttributes.addView(view);
            }


            // With attributes, the cart tap sends a login-less user to LoginActivity with the
            // product id and flag "0". Otherwise it checks the connection, shows the dialog and
            // posts addToCartJson through getCartInfo.
            btnAddtoCart.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (Utils.getPreferenceData(ProductDetailPage.this, "CustId").equals("")) {
                  Intent login = new Intent(ProductDetailPage.this, LoginActivity.class);
                  login.putExtra("Id", id);
                  login.putExtra("flag", "0");
                  startActivity(login);
                  overridePendingTransition(0, 0);
                } else {
                  if (NetworkConnection.isConnectingtoInternet(ProductDetailPage.this)) {
                    showProgressDialog("Loading Please Wait");
                    getCartInfo("1");
                  } else {
                    Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
                  }

                }
              }
            });

            // The wishlist tap with attributes skips the connection check and the progress dialog,
            // and calls getCartInfo("2") directly.
            btnAddtoWish.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (Utils.getPreferenceData(ProductDetailPage.this, "CustId").equals("")) {
                  Intent login = new Intent(ProductDetailPage.this, LoginActivity.class);
                  login.putExtra("Id", id);
                  login.putExtra("flag", "0");
                  startActivity(login);
                  overridePendingTransition(0, 0);
                } else {
                  getCartInfo("2");
                }
              }
            });
          } else {
            // A product without attributes hides the attribute area and wires both buttons to
            // SendData, which posts the plain cart map with no control ids.
            llAttributes.setVisibility(View.GONE);
            rlAttribute.setVisibility(View.GONE);

            btnAddtoCart.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (Utils.getPreferenceData(ProductDetailPage.this, "CustId").equals("")) {
                  Intent login = new Intent(ProductDetailPage.this, LoginActivity.class);
                  login.putExtra("Id", id);
                  login.putExtra("flag", "0");
                  startActivity(login);
                  overridePendingTransition(0, 0);
                } else {
                  SendData("1");
                }
              }
            });

            btnAddtoWish.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                if (Utils.getPreferenceData(ProductDetailPage.this, "CustId").equals("")) {
                  Intent login = new Intent(ProductDetailPage.this, LoginActivity.class);
                  login.putExtra("Id", id);
                  login.putExtra("flag", "0");
                  startActivity(login);
                  overridePendingTransition(0, 0);
                } else {
                  SendData("2");
                }
              }
            });
          }


          // txtcompany is set on every pass, so with several manufacturers the last one's name is
          // the one shown.
          JSONArray jsoncompany = generaljson.getJSONArray("ProductManufacturers");
          Log.e("TAG", "Cmpny Length = " + jsoncompany.length());
          if (jsoncompany.length() > 0) {
            for (int i = 0; i < jsoncompany.length(); i++) {
              JSONObject manufacturer = jsoncompany.getJSONObject(i);
              String company = manufacturer.getString("Name");
              txtcompany.setVisibility(View.VISIBLE);
              txtcompany.setText(company);
            }
          } else {
            txtcompany.setVisibility(View.GONE);
          }

          JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
          // substring(1) drops the first character, the currency sign, so "₹1,200.00" is stored as
          // "1,200.00". The commas stay here for display and are removed below for arithmetic.
          price = jsonprice.getString("Price").substring(1);

          oldprice = jsonprice.getString("OldPrice").substring(1);

          String plainPrice = jsonprice.getString("Price").substring(1).replaceAll(",", "");
          String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");

          Desc = generaljson.getString("ShortDescription");

          // "ull" is what remains of a "null" old price after dropping the first character
          if (!plainOldPrice.equals("ull")) {
            // The discount is the new price as a rounded percentage of the old one, subtracted
            // from 100. For example, plainPrice "1200.00" and plainOldPrice "1500.00" give 120000 / 1500 =
            // 80.0, so discount = 100 - 80 = 20 and the label reads "20%". Both strings must parse
            // as doubles after the comma strip. Otherwise NumberFormatException goes to the outer
            // catch and the rest of this response is not applied.
            Double percentOfOldPrice = Math.round(Double.parseDouble(plainPrice) * 100) / Double.parseDouble(plainOldPrice);
            // The ratio from the existing example is rounded again to a whole number before
            // subtracting. So a ratio of 79.6 rounds to 80 and the label reads 20%.
            int discount = 100 - Integer.parseInt(String.format("%d", Math.round(percentOfOldPrice)));
            txtoprice.setVisibility(View.VISIBLE);
            llDisc.setVisibility(View.VISIBLE);
            txtdisc.setText(discount + "%");
            txtoprice.setPaintFlags(txtoprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
          } else {
            llDisc.setVisibility(View.GONE);
            txtoprice.setVisibility(View.GONE);
          }

          // RatingSum fills the page-level stars below, using the same string mapping as the
          // review rows.
          JSONObject review = generaljson.getJSONObject("ProductReviewOverview");
          String rating = review.getString("RatingSum");
          Log.e("TAG", "Rating Sum = " + rating);

          JSONArray jsontag = generaljson.getJSONArray("ProductTags");
          LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          // llTag is cleared only when tags exist. With none, both tag containers are hidden, and
          // on a redraw they are never shown again.
          if (jsontag.length() > 0) {
            llTag.removeAllViews();
            for (int i = 0; i < jsontag.length(); i++) {
              View view = layoutInflater.inflate(R.layout.producttag_list, null);
              txtprotags = (TextView) view.findViewById(R.id.txtproductstag);
              txtprotags.setTypeface(Utils.getRegularTypeface(ProductDetailPage.this));
              JSONObject jsonobj = jsontag.getJSONObject(i);
              String Id = jsonobj.getString("Id");
              String Name = jsonobj.getString("Name");
              String Count = jsonobj.getString("ProductCount");

              ProductTagProperties ptp = new ProductTagProperties();
              ptp.setId(Id);
              ptp.setName(Name);
              ptp.setCount(Count);
              productTags.add(ptp);
              txtprotags.setText(" " + productTags.get(i).getName() + " (" + productTags.get(i).getCount() + ")");
              // The tag is the index i, which equals the tag's position in productTags because the
              // list was cleared at the start of this response.
              txtprotags.setTag(i);
              txtprotags.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                  int pos = (int) view.getTag();
                  String tagId = productTags.get(pos).getId();
                  Intent intent = new Intent(ProductDetailPage.this, ProductList.class);
                  intent.putExtra("home", "1");
                  intent.putExtra("flag", "1");
                  intent.putExtra("TagId", tagId);
                  intent.putExtra("title", productTags.get(pos).getName());
                  startActivity(intent);
                  overridePendingTransition(0, 0);
                }
              });
              llTag.addView(view);
            }
          } else {
            llTag.setVisibility(View.GONE);
            lltag.setVisibility(View.GONE);
          }

          // "1" to "4" fill that many stars, "5" to "10" fill all five, and anything else sets all
          // empty. Stars that a branch does not set keep their earlier drawable, so after a redraw
          // stars filled by the previous response stay filled.
          if (rating.equals("1")) {
            imgrate1.setImageResource(R.drawable.full_star);
          } else if (rating.equals("2")) {
            imgrate1.setImageResource(R.drawable.full_star);
            imgrate2.setImageResource(R.drawable.full_star);
          } else if (rating.equals("3")) {
            imgrate1.setImageResource(R.drawable.full_star);
            imgrate2.setImageResource(R.drawable.full_star);
            imgrate3.setImageResource(R.drawable.full_star);
          } else if (rating.equals("4")) {
            imgrate1.setImageResource(R.drawable.full_star);
            imgrate2.setImageResource(R.drawable.full_star);
            imgrate3.setImageResource(R.drawable.full_star);
            imgrate4.setImageResource(R.drawable.full_star);
          } else if (rating.equals("5") || rating.equals("6") || rating.equals("7") || rating.equals("8") || rating.equals("9") || rating.equals("10")) {
            imgrate1.setImageResource(R.drawable.full_star);
            imgrate2.setImageResource(R.drawable.full_star);
            imgrate3.setImageResource(R.drawable.full_star);
            imgrate4.setImageResource(R.drawable.full_star);
            imgrate5.setImageResource(R.drawable.full_star);
          } else {
            imgrate1.setImageResource(R.drawable.empty_star);
            imgrate2.setImageResource(R.drawable.empty_star);
            imgrate3.setImageResource(R.drawable.empty_star);
            imgrate4.setImageResource(R.drawable.empty_star);
            imgrate5.setImageResource(R.drawable.empty_star);
          }

          String fullDesc = generaljson.getString("FullDescription");
          // An empty StockAvailability hides both the label and the value; any other string,
          // "null" included, is shown as it is.
          String stock = generaljson.getString("StockAvailability");
          if (!stock.equals("")) {
            txtstockval.setText(stock);
          } else {
            txtstock.setVisibility(View.GONE);
            txtstockval.setVisibility(View.GONE);
          }
          WebSettings webSettings = lbl_overview.getSettings();

          // isTablet is a boolean resource, so the text size depends on the device's resource
          // qualifiers: SMALLER on phones and LARGER on tablets.
          boolean isTablet = getResources().getBoolean(R.bool.isTablet);
          if (isTablet == false) {
            webSettings.setTextSize(WebSettings.TextSize.SMALLER);
          } else {
            webSettings.setTextSize(WebSettings.TextSize.LARGER);
          }

          webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
          webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
          webSettings.setAppCacheEnabled(false);
          // Network images are blocked in this WebView, so remote images inside the HTML
          // description are not fetched even though automatic image loading is on.
          webSettings.setBlockNetworkImage(true);
          webSettings.setLoadsImagesAutomatically(true);
          webSettings.setGeolocationEnabled(false);
          webSettings.setNeedInitialFocus(false);
          webSettings.setSaveFormData(false);

          // The literal string "null" hides the description view; any other value is loaded as
          // HTML.
          if (!fullDesc.equals("null")) {
            lbl_overview.loadData(fullDesc, "text/html", "utf-8");
          } else {
            lbl_overview.setVisibility(View.GONE);
          }

          txttitle.setText(name);
          // The price is cut at the first ".", so "1,200.00" shows as Symbol plus "1,200". A price
          // without "." makes indexOf return -1 and substring throw. The catch then hides the
          // dialog, and everything below this line is skipped.
          txtprice.setText(Symbol + price.substring(0, price.indexOf(".")));
          // This repeats the old-price visibility set above and also sets the old price text, cut
          // at "." in the same way as the current price.
          if (!oldprice.equals("ull")) {
            txtoprice.setVisibility(View.VISIBLE);
            txtoprice.setText(Symbol + oldprice.substring(0, oldprice.indexOf(".")));
            txtoprice.setPaintFlags(txtoprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
          } else {
            txtoprice.setVisibility(View.GONE);
          }

          // A missing or "null" short description hides its block and clears the text, so the text
          // from an earlier response is not left visible.
          if (Desc == null || Desc.equals("null")) {
            lldesc.setVisibility(View.GONE);
            txtdesc.setText("");
          } else {
            lldesc.setVisibility(View.VISIBLE);

            txtdesc.setText(Desc);

          }

          // If VendorModel is JSON null, getJSONObject throws. Everything above has already been
          // applied, and the catch still hides the dialog. The vendor name is only logged.
          JSONObject jsonvendor = generaljson.getJSONObject("VendorModel");
          if (!jsonvendor.toString().equals("null")) {
            jsonvendor.getString("Id");
            String venName = jsonvendor.getString("Name");
            Log.e("TAG", "Vendor Name = " + venName);
          }

          hideProgressDialog();
        } catch (Exception e) {
          hideProgressDialog();
          Log.e("TAG1", e.toString());
        }
      }

    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // The retry does not show the progress dialog again. The dialog from getData stays up
        // until a response is handled or the retries run out.
        if (retries++ < 3)
          getDetailInfo(Pos, Name, selName);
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
   * Unlike getReviews, this request always sends customerId "1", plus the language and currency.
   * Both methods write into the shared params1 map, so each one puts every key it needs before
   * building its request.
   */
  public void getRelatedProduct() {

    params1.put("Content-Type", "application/json; charset=utf-8");
    params1.put("apiSecretKey", ConstantData.apiKey);
    params1.put("storeId", "1");
    params1.put("customerId", "1");
    Log.e("TAG", "Cust ID = " + CustId);
    params1.put("languageId", "1");
    params1.put("currencyId", CurrencyId);
    params1.put("productId", id);
    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetRelatedProducts, new JSONObject(params1), new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {
        try {
          // relatedProducts is cleared first so its indexes match the rows added below; the rows
          // already in llRelated are not removed.
          relatedProducts.clear();
          JSONArray products = response.getJSONArray("RelatedProductsResult");
          if (!products.toString().equals("null")) {
            llMainRelated.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int pos = 0;
            for (int i = 0; i < products.length(); i++) {
              View view = inflater.inflate(R.layout.related_items, null);
              ImageView image = (ImageView) view.findViewById(R.id.productimg);
              TextView txttitle = (TextView) view.findViewById(R.id.txttitle);
              txttitle.setTypeface(Utils.getRegularTypeface(ProductDetailPage.this));
              TextView txtprice = (TextView) view.findViewById(R.id.txtprice);
              txtprice.setTypeface(Utils.getBoldTypeface(ProductDetailPage.this));
              TextView txtdesc = (TextView) view.findViewById(R.id.txtdesc);
              txtdesc.setTypeface(Utils.getRegularTypeface(ProductDetailPage.this));
              JSONObject generaljson = products.getJSONObject(i);
              String Id = generaljson.getString("Id");
              GridProperties gp = new GridProperties();
              gp.setId(Id);
              relatedProducts.add(gp);
              JSONObject pic = generaljson.getJSONObject("DefaultPictureModel");
              String imgUrl = pic.getString("ImageUrl");
              String name = generaljson.getString("Name");
              JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
              // The price keeps its sign but loses its commas, and the rupee sign is then replaced
              // with Symbol. With Symbol "₹ ", "₹1,499.00" becomes "₹ 1499.00" and then displays
              // as "₹ 1499". The price needs a "." or the substring below throws and the loop
              // stops.
              String priceNoCommas = jsonprice.getString("Price").replaceAll(",", "");
              Log.e("TAG", "price = " + priceNoCommas);
              String shownPrice = priceNoCommas.replaceAll("₹", Symbol);
              Log.e("TAG", "price1 = " + shownPrice);
              String plainOldPrice = jsonprice.getString("OldPrice").substring(1).replaceAll(",", "");
              if (!plainOldPrice.equals("ull")) {
              }
              // RatingSum is read but not shown. A product missing ReviewOverviewModel throws,
              // which stops the loop and leaves the rows added so far.
              JSONObject review = generaljson.getJSONObject("ReviewOverviewModel");
              review.getString("RatingSum");
              String desc = generaljson.getString("ShortDescription");
              // Picasso shows the no_image placeholder while the thumbnail loads, or if loading
              // fails.
              Picasso.with(ProductDetailPage.this).load(imgUrl).placeholder(R.drawable.no_image).into(image);

              // The tag is the index into relatedProducts, which is cleared above and grows in step with
              // this loop.
              image.setTag(pos);
              image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  int pos = (int) v.getTag();
                  DetailPage(relatedProducts.get(pos).getId());
                }
              });
              txttitle.setText(name);
              txtprice.setText(shownPrice.substring(0, shownPrice.indexOf(".")));
              // A "null" short description leaves the row's layout text in place instead of
              // writing "null".
              if (!desc.equals("null")) {
                txtdesc.setText(desc);
              }
              pos++;
              llRelated.addView(view);
            }

          } else {
            llMainRelated.setVisibility(View.GONE);
          }
        } catch (Exception e) {
          Log.e("TAG1", e.toString());
        }
      }

    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // A failed related-products request is reissued immediately, up to three times.
        if (retries++ < 3)
          getRelatedProduct();
        Log.e("TAG", error.toString());
      }
    });
    if (requestQueue == null)
      requestQueue = Volley.newRequestQueue(this);
    requestQueue.add(jsonObjectRequest);
  }

  /**
   * Starts a new instance of this page with home "0" and finishes this one, so back from the
   * related product goes to HomePage, not here.
   */
  public void DetailPage(String Id) {
    Intent detail = new Intent(this, ProductDetailPage.class);
    detail.putExtra("Id", Id);
    detail.putExtra("home", "0");
    startActivity(detail);
    overridePendingTransition(0, 0);
    finish();
  }


  /**
   * Opens a picker for the third attribute in the response. It fetches the product detail again
   * and adds one thumbnail per value; a tap records the value. Continue calls getDetailInfo to
   * redraw the rows, while txtRemove only closes, keeping any pick already made and not redrawing.
   */
  public Dialog showPrintDialog(final Integer Pos, final String Name, final String selName) {

    // POSITION is set to the row index at once, so getDetailInfo stops treating the page as a
    // first load from now on, even if the user picks nothing.
    POSITION = Pos;
    NAME = "";
    SELNAME = "";
    final Dialog printDialog = new Dialog(this);
    printDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflate.inflate(R.layout.attribute_dialog, null, false);
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    printDialog.setContentView(view);
    printDialog.setCanceledOnTouchOutside(false);
    printDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    TextView txtsize = (TextView) printDialog.findViewById(R.id.txtsize);
    txtsize.setVisibility(View.GONE);
    TextView txtcolor = (TextView) printDialog.findViewById(R.id.txtcolor);
    txtcolor.setVisibility(View.GONE);
    final TextView txtprint = (TextView) printDialog.findViewById(R.id.txtprint);
    txtprint.setVisibility(View.GONE);
    final LinearLayout llPrint = (LinearLayout) printDialog.findViewById(R.id.llPrint);
    final ImageView productImage = (ImageView) printDialog.findViewById(R.id.productimg);
    final TextView txtRemove = (TextView) printDialog.findViewById(R.id.txtRemove);
    final TextView txtName = (TextView) printDialog.findViewById(R.id.txttitle);
    txtName.setTypeface(Utils.getRegularTypeface(this));
    final TextView txtPrice = (TextView) printDialog.findViewById(R.id.txtprice);
    txtPrice.setTypeface(Utils.getBoldTypeface(this));
    Button btnContinue = (Button) printDialog.findViewById(R.id.btnContinue);
    btnContinue.setTypeface(Utils.getRegularTypeface(this));
    // Continue passes whatever POSITION, NAME and SELNAME hold when tapped: the row index if
    // nothing was picked, otherwise the index of the last tapped value.
    btnContinue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getDetailInfo(POSITION, NAME, SELNAME);
        printDialog.dismiss();
      }
    });

    // arrPrint is cleared before the request so the thumbnail tags, which start at 0, index only
    // this load's values.
    arrPrint.clear();
    spnSize = (Spinner) view.findViewById(R.id.spnSize);
    spnSize.setVisibility(View.GONE);
    spnColor = (Spinner) view.findViewById(R.id.spnColor);
    spnColor.setVisibility(View.GONE);

    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ProductDetail, new JSONObject(params), new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {
        try {
          JSONObject generaljson = response.getJSONObject("ProductDetailResult");
          Log.e("TAG->", "general json -> " + generaljson);
          JSONArray picarr = generaljson.getJSONArray("PictureModels");
          // Only the first picture is stored, in the imgUrl field. A response with no pictures
          // throws here, and the catch leaves the dialog without thumbnails.
          JSONObject jsonpic = picarr.getJSONObject(0);
          imgUrl = jsonpic.getString("FullSizeImageUrl");


          JSONArray attrarr = generaljson.getJSONArray("ProductAttributes");

          // Needs at least three attributes. With fewer, no thumbnails are added, and Continue
          // simply redraws the rows.
          if (attrarr.length() > 2) {
            txtprint.setVisibility(View.VISIBLE);
            JSONObject jsonatt2 = attrarr.getJSONObject(2);
            ProAttrMapId2 = jsonatt2.getString("Id");
            ProAttrId2 = jsonatt2.getString("ProductAttributeId");
            ProId2 = jsonatt2.getString("ProductId");
            NAME = jsonatt2.getString("Name");

            // One pick object per dialog load carries the third attribute's ids. Its value id is
            // set only by a tap.
            final AttributeProperties pick = new AttributeProperties();
            pick.setProId(id);
            pick.setAttrId(ProAttrId2);
            pick.setMapId(ProAttrMapId2);

            JSONArray attrval2 = jsonatt2.getJSONArray("Values");
            int pos = 0;
            // Because the loop assigns AttrValueId2 on each value, it ends holding the last
            // value's id until the user taps a thumbnail.
            for (int j = 0; j < attrval2.length(); j++) {
              JSONObject jsonattrval = attrval2.getJSONObject(j);
              AttrValueId2 = jsonattrval.getString("Id");
              String name = jsonattrval.getString("Name");
              String imgUrl = jsonattrval.getString("PictureUrl");
              AttributeProperties value = new AttributeProperties();
              value.setAttrId(ProAttrId2);
              value.setMapId(ProAttrMapId2);
              value.setProId(id);
              value.setAttvalId(AttrValueId2);
              value.setName(name);
              value.setImgUrl(imgUrl);
              arrPrint.add(value);
              LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
              View view = inflater.inflate(R.layout.element_print, null);
              ImageView imageView = (ImageView) view.findViewById(R.id.imgmain);
              imageView.setTag(pos);
              Picasso.with(ProductDetailPage.this).load(imgUrl).placeholder(R.drawable.no_image).into(imageView);
              imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // The tag is the value's index in arrPrint, and it also becomes POSITION. The
                  // picked name is stored on row Pos in attrList, so the next redraw shows it on
                  // that row.
                  int tag = (int) v.getTag();
                  POSITION = tag;
                  AttrValueId2 = arrPrint.get(tag).getAttvalId();
                  SELNAME = arrPrint.get(tag).getName();
                  attrList.get(Pos).setSelname(SELNAME);
                  Log.e("TAG", "Value Id 2 = " + AttrValueId2);
                  Log.e("TAG", "Name 2 = " + SELNAME);
                  Picasso.with(ProductDetailPage.this).load(arrPrint.get(tag).getImgUrl()).into(productImage);
                  pick.setAttvalId(AttrValueId2);
                  // pick is the one object created for this dialog load: it is added once, and a
                  // later tap only changes its value id.
                  if (!cartarr.contains(pick)) {
                    cartarr.add(pick);
                  }
                }
              });
              pos++;
              llPrint.addView(view);
            }
          }

          // CurrencyCode is read but not used. ShortDescription replaces Desc, which the detail
          // response also sets.
          JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
          jsonprice.getString("CurrencyCode");
          Desc = generaljson.getString("ShortDescription");

          // This method never shows a progress dialog, so this call only dismisses one left up by
          // another request.
          hideProgressDialog();
        } catch (Exception e) {
          hideProgressDialog();
          Log.e("TAG1", e.toString());
        }
      }

    }, new Response.ErrorListener() {
      // A failed dialog fetch is only logged: no retry, and the dialog stays open without
      // thumbnails.
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("TAG", error.toString());
      }
    });
    if (requestQueue == null)
      requestQueue = Volley.newRequestQueue(this);
    requestQueue.add(jsonObjectRequest);

    // The header is set before the response arrives. price is the value without its sign and with
    // decimals, so "₹ " plus "1,200.00" shows as "₹ 1,200.00". imgUrl is what an earlier dialog
    // response stored, or null before any; this response updates the field but not this image.
    txtName.setText(name);
    txtPrice.setText(Symbol + price);
    Picasso.with(this).load(imgUrl).placeholder(R.drawable.no_image).into(productImage);

    TextView txtTitle = (TextView) printDialog.findViewById(R.id.txt_dialog_title);
    txtTitle.setTypeface(Utils.getRegularTypeface(this));
    txtTitle.setText("Select Attribute(s)");
    txtRemove.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        printDialog.dismiss();
      }
    });
    return printDialog;

  }

  /**
   * Opens a picker for the attribute at index pos of a fresh detail fetch. Values go into a
   * spinner, and a Custom Text attribute also reveals llText. The flow is the same as
   * showPrintDialog: a selection records the pick, Continue redraws the rows through
   * getDetailInfo, and txtRemove only closes.
   */
  public Dialog showAttributeDialog(final Integer pos, final String Name, final String selName) {

    // As in the print dialog, POSITION leaves -1 as soon as the dialog opens, so later redraws
    // show the stored labels.
    POSITION = pos;
    NAME = "";
    SELNAME = "";
    final Dialog attributeDialog = new Dialog(this);
    attributeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LayoutInflater inflate = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View view = inflate.inflate(R.layout.attribute_dialog, null, false);
    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    attributeDialog.setContentView(view);
    attributeDialog.setCanceledOnTouchOutside(false);
    attributeDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // llText is kept in a field, but it is looked up in this dialog's own view, so each open
    // points it at the new dialog.
    llText = (LinearLayout) attributeDialog.findViewById(R.id.llText);

    final TextView txtsize = (TextView) attributeDialog.findViewById(R.id.txtsize);
    txtsize.setVisibility(View.GONE);
    TextView txtcolor = (TextView) attributeDialog.findViewById(R.id.txtcolor);
    txtcolor.setVisibility(View.GONE);
    TextView txtprint = (TextView) attributeDialog.findViewById(R.id.txtprint);
    txtprint.setVisibility(View.GONE);
    LinearLayout llPrint = (LinearLayout) attributeDialog.findViewById(R.id.llPrint);
    final ImageView productImage = (ImageView) attributeDialog.findViewById(R.id.productimg);
    final TextView txtRemove = (TextView) attributeDialog.findViewById(R.id.txtRemove);
    final TextView txtName = (TextView) attributeDialog.findViewById(R.id.txttitle);
    final TextView txtPrice = (TextView) attributeDialog.findViewById(R.id.txtprice);
    Button btnContinue = (Button) attributeDialog.findViewById(R.id.btnContinue);
    btnContinue.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        getDetailInfo(POSITION, NAME, SELNAME);
        attributeDialog.dismiss();
      }
    });

    // All value lists and name buffers are reset, so the spinner and arrSize are built only from
    // this load.
    arrSize.clear();
    arrColor.clear();
    arrPrint.clear();
    attrName = "";
    attrName1 = "";
    spnSize = (Spinner) view.findViewById(R.id.spnSize);
    spnSize.setVisibility(View.GONE);
    spnColor = (Spinner) view.findViewById(R.id.spnColor);
    spnColor.setVisibility(View.GONE);


    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ProductDetail, new JSONObject(params), new Response.Listener<JSONObject>() {
      public void onResponse(JSONObject response) {
        try {
          JSONObject generaljson = response.getJSONObject("ProductDetailResult");
          Log.e("TAG->", "general json -> " + generaljson);
          JSONArray picarr = generaljson.getJSONArray("PictureModels");
          // The first picture, as in the print dialog, whichever row opened this dialog.
          JSONObject jsonpic = picarr.getJSONObject(0);
          imgUrl = jsonpic.getString("FullSizeImageUrl");

          JSONArray attrarr = generaljson.getJSONArray("ProductAttributes");

          if (attrarr.length() > 0) {

            // pos is the tapped row index. An index past the end of the new response throws, and
            // the catch leaves the dialog empty.
            JSONObject jsonatt = attrarr.getJSONObject(pos);
            ProAttrMapId = jsonatt.getString("Id");
            ProAttrId = jsonatt.getString("ProductAttributeId");

            // One pick object per load; the spinner listener sets its value id and adds it to
            // cartarr once.
            final AttributeProperties pick = new AttributeProperties();
            pick.setProId(id);
            pick.setAttrId(ProAttrId);
            pick.setMapId(ProAttrMapId);

            ProId = jsonatt.getString("ProductId");
            String Name = jsonatt.getString("Name");
            // Every load of a Custom Text attribute adds a new placeholder with value id "null" to
            // cartarr, with no contains check, so opening that dialog twice adds two entries.
            if (Name.equals("Custom Text")) {
              llText.setVisibility(View.VISIBLE);
              NAME = Name;
              AttributeProperties customText = new AttributeProperties();
              customText.setProId(id);
              customText.setAttrId(ProAttrId);
              customText.setMapId(ProAttrMapId);
              customText.setAttvalId("null");
              cartarr.add(customText);
            } else {
              llText.setVisibility(View.GONE);
            }

            JSONArray attrval = jsonatt.getJSONArray("Values");

            // The spinner is shown only when the attribute has values. Without values, llText is
            // shown instead, so the user gets a text area in either case.
            if (attrval.length() > 0) {
              spnSize.setVisibility(View.VISIBLE);
              txtsize.setVisibility(View.VISIBLE);
              txtsize.setText(Name);
              for (int j = 0; j < attrval.length(); j++) {
                JSONObject jsonattrval = attrval.getJSONObject(j);
                AttrValueId = jsonattrval.getString("Id");
                String name = jsonattrval.getString("Name");
                // Names are joined with a trailing comma and split again below. A value name must
                // not contain a comma, or the spinner would have more entries than arrSize and
                // positions would stop matching.
                attrName = attrName + jsonattrval.getString("Name") + ",";
                AttributeProperties attributeProperties = new AttributeProperties();
                attributeProperties.setAttrId(ProAttrId);
                attributeProperties.setMapId(ProAttrMapId);
                attributeProperties.setName(name);
                attributeProperties.setProId(id);
                attributeProperties.setAttvalId(AttrValueId);
                arrSize.add(attributeProperties);
              }
              // split drops the trailing empty string, so "S,M,L," gives exactly ["S", "M", "L"],
              // one entry per arrSize element.
              arrayList = new ArrayList<String>(Arrays.asList(attrName.split(",")));
              adapter = new ArrayAdapter<String>(ProductDetailPage.this, android.R.layout.simple_spinner_dropdown_item, arrayList);
              spnSize.setAdapter(adapter);
              spnSize.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                  // The spinner calls this for position 0 as soon as the adapter is set, so the
                  // first value is recorded as a pick even if the user does not touch the spinner.
                  POSITION = position;
                  AttrValueId = arrSize.get(position).getAttvalId();
                  SELNAME = arrSize.get(position).getName();
                  AttributeList selection = new AttributeList();
                  selection.setSelname(SELNAME);
                  attrList1.add(selection);
                  // The row's stored label changes at once, but the row text on the page changes
                  // only when Continue triggers getDetailInfo.
                  attrList.get(pos).setSelname(SELNAME);
                  Log.e("Tag", "pos = " + POSITION);
                  Log.e("Tag", "Value Id = " + AttrValueId);
                  Log.e("Tag", "Name = " + SELNAME);
                  pick.setAttvalId(AttrValueId);
                  // As in the print dialog, pick is added once per dialog load and a later
                  // selection only changes its value id.
                  if (!cartarr.contains(pick)) {
                    cartarr.add(pick);
                  }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
              });
            } else {
              // An attribute with no values gets only the text area, and nothing is added to
              // cartarr for it unless it is Custom Text.
              llText.setVisibility(View.VISIBLE);
            }
          }
          JSONObject jsonprice = generaljson.getJSONObject("ProductPrice");
          jsonprice.getString("CurrencyCode");
          Desc = generaljson.getString("ShortDescription");

          hideProgressDialog();
        } catch (Exception e) {
          hideProgressDialog();
          Log.e("TAG1", e.toString());
        }
      }

    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Errors are only logged: no retry and no dismissal, so the dialog stays open with an
        // empty spinner.
        Log.e("TAG", error.toString());
      }
    });
    if (requestQueue == null)
      requestQueue = Volley.newRequestQueue(this);
    requestQueue.add(jsonObjectRequest);

    // The header shows the page's current name and price, and imgUrl as left by the last dialog
    // response. The fetch above does not update these views.
    txtName.setText(name);
    txtPrice.setText(Symbol + price);
    Picasso.with(this).load(imgUrl).placeholder(R.drawable.no_image).into(productImage);

    TextView txtTitle = (TextView) attributeDialog.findViewById(R.id.txt_dialog_title);
    txtTitle.setText("Select Attribute(s)");
    txtRemove.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        attributeDialog.dismiss();
      }
    });
    return attributeDialog;

  }

  /**
   * The previous dialog is dismissed before a new one is shown, so the single dialog field always
   * points to the only dialog this page has up.
   */
  public void showProgressDialog(String msg) {
    if (dialog != null) {
      dialog.dismiss();
    }
    dialog = ProgressDialog.show(this, null, msg);
  }

  /**
   * The field keeps pointing at the dismissed dialog. Dismissing a dialog that is already
   * dismissed has no effect, so the repeated calls from success and catch paths change nothing.
   */
  public void hideProgressDialog() {
    if (dialog != null) {
      dialog.dismiss();
    }
  }


  /**
   * Mirrors the imgBack handler: home "1" just finishes, and any other value starts HomePage
   * first.
   */
  @Override
  public void onBackPressed() {
    if (home.equals("1")) {
      finish();
    } else {
      Intent homeIntent = new Intent(ProductDetailPage.this, HomePage.class);
      startActivity(homeIntent);
      overridePendingTransition(0, 0);
      finish();
    }


  }

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

  }

  /**
   * Reads the pager's current item rather than position. For items 0 to 6, exactly one dot gets
   * sel_slider and the other six get un_slider.
   */
  @Override
  public void onPageSelected(int position) {
    if (viewPager.getCurrentItem() == 0) {
      slide1.setImageResource(R.drawable.sel_slider);
      slide2.setImageResource(R.drawable.un_slider);
      slide3.setImageResource(R.drawable.un_slider);
      slide4.setImageResource(R.drawable.un_slider);
      slide5.setImageResource(R.drawable.un_slider);
      slide6.setImageResource(R.drawable.un_slider);
      slide7.setImageResource(R.drawable.un_slider);
    }
    if (viewPager.getCurrentItem() == 1) {
      slide1.setImageResource(R.drawable.un_slider);
      slide2.setImageResource(R.drawable.sel_slider);
      slide3.setImageResource(R.drawable.un_slider);
      slide4.setImageResource(R.drawable.un_slider);
      slide5.setImageResource(R.drawable.un_slider);
      slide6.setImageResource(R.drawable.un_slider);
      slide7.setImageResource(R.drawable.un_slider);
    }
    if (viewPager.getCurrentItem() == 2) {
      slide1.setImageResource(R.drawable.un_slider);
      slide2.setImageResource(R.drawable.un_slider);
      slide3.setImageResource(R.drawable.sel_slider);
      slide4.setImageResource(R.drawable.un_slider);
      slide5.setImageResource(R.drawable.un_slider);
      slide6.setImageResource(R.drawable.un_slider);
      slide7.setImageResource(R.drawable.un_slider);
    }
    if (viewPager.getCurrentItem() == 3) {
      slide1.setImageResource(R.drawable.un_slider);
      slide2.setImageResource(R.drawable.un_slider);
      slide3.setImageResource(R.drawable.un_slider);
      slide4.setImageResource(R.drawable.sel_slider);
      slide5.setImageResource(R.drawable.un_slider);
      slide6.setImageResource(R.drawable.un_slider);
      slide7.setImageResource(R.drawable.un_slider);
    }
    if (viewPager.getCurrentItem() == 4) {
      slide1.setImageResource(R.drawable.un_slider);
      slide2.setImageResource(R.drawable.un_slider);
      slide3.setImageResource(R.drawable.un_slider);
      slide4.setImageResource(R.drawable.un_slider);
      slide5.setImageResource(R.drawable.sel_slider);
      slide6.setImageResource(R.drawable.un_slider);
      slide7.setImageResource(R.drawable.un_slider);
    }
    if (viewPager.getCurrentItem() == 5) {
      slide1.setImageResource(R.drawable.un_slider);
      slide2.setImageResource(R.drawable.un_slider);
      slide3.setImageResource(R.drawable.un_slider);
      slide4.setImageResource(R.drawable.un_slider);
      slide5.setImageResource(R.drawable.un_slider);
      slide6.setImageResource(R.drawable.sel_slider);
      slide7.setImageResource(R.drawable.un_slider);
    }
    // There are only seven dots, so an item past 6 matches no branch and leaves the dots as they
    // were.
    if (viewPager.getCurrentItem() == 6) {
      slide1.setImageResource(R.drawable.un_slider);
      slide2.setImageResource(R.drawable.un_slider);
      slide3.setImageResource(R.drawable.un_slider);
      slide4.setImageResource(R.drawable.un_slider);
      slide5.setImageResource(R.drawable.un_slider);
      slide6.setImageResource(R.drawable.un_slider);
      slide7.setImageResource(R.drawable.sel_slider);
    }

  }

  @Override
  public void onPageScrollStateChanged(int state) {

  }

  /**
   * Stopping the queue halts its dispatchers, so requests still queued or being retried are not
   * processed after the page is gone.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (requestQueue != null)
      requestQueue.stop();
  }
}
