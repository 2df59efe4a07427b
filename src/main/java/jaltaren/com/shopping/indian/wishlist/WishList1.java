/*
 * Shows the signed-in customer's wish list and lets them open an item, remove it, or move it to
 * the cart, all through JSON web-service calls. onCreate wires the bottom navigation and reads
 * login, currency and symbol from preferences. For a signed-in customer it calls getData, which
 * checks connectivity, shows a progress dialog and starts getWishlist. getWishlist inflates one
 * row per returned item and stores it in wisharrlist at the same index that is set as the tag on
 * that row's views; it also prebuilds an add-to-cart body for each row from the attribute fields.
 * Removing posts through RemoveWish and then reloads the list, while adding posts a body and opens
 * the cart screen on success, all through one lazily created Volley queue that onDestroy stops.
 */
package jaltaren.com.shopping.indian.wishlist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.squareup.picasso.Picasso;

import jaltaren.com.shopping.indian.AttributeProperties;
import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.ProductDetailPage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.more.MoreActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields carry state between the wish-list load, the per-row click handlers and the
 * add-to-cart requests, so the order in which getWishlist parses rows matters for what later
 * clicks send.
 */
public class WishList1 extends Activity {
    LinearLayout llhome,lloffer,llmore,lluser,llWishlist,llEmpty,llTop;
    RelativeLayout llcart;
    Button btnAddtoCart,btnHome;
    ImageView imgBack,imgHome,imageView2;
    /**
     * Request fields shared by getWishlist, SendData and getCartInfo(String); entries are only
     * ever put, so keys from earlier calls stay in the map and later puts overwrite same-named
     * keys.
     */
    HashMap<String, String> cart = new HashMap<String, String>();
    /**
     * Row data in display order; an item's index here equals the integer tag on its image and
     * buttons, which is how every click handler finds its item.
     */
    List<WishListProperties> wisharrlist = new ArrayList<WishListProperties>();
    ProgressDialog dialog;
    /**
     * Shared by the error listeners of getWishlist, RemoveWish and getCartInfo(String): each
     * failure increments it, and the request is re-sent only while the value before the increment
     * was below 3.
     */
    int retries;
    RequestQueue requestQueue;
    /**
     * The plain fields hold ids from the first attribute group of a row, the 1 and 2 suffixed
     * fields the second and third groups; each keeps the last value parsed and is read later by
     * addToCartJson.
     */
    String ProId,AttrValueId,CurrencyId="",ProAttrId,ProAttrMapId;
    String ProId1,AttrValueId1,ProAttrId1,ProAttrMapId1;
    String ProId2,AttrValueId2,ProAttrId2,ProAttrMapId2,Symbol="";
    TextView txttitle,txtempty;

    /**
     * Attribute entries for groups 0, 1 and 2, appended for every row parsed; the code shown here
     * only ever adds to them.
     */
    List<AttributeProperties> arrSize = new ArrayList<AttributeProperties>();
    List<AttributeProperties> arrColor = new ArrayList<AttributeProperties>();
    List<AttributeProperties> arrPrint = new ArrayList<AttributeProperties>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wishlist);
        // The badge is only updated for a signed-in customer; otherwise it keeps whatever
        // visibility the layout gives it.
        TextView badge_noti= (TextView) findViewById(R.id.badge_1);
        if(!Utils.getPreferenceData(WishList1.this,"CustId").equals("")) {
            // show the cart count badge when the cart isn't empty
            if(!Utils.getPreferenceData(WishList1.this,"CartCount").equals("(0)"))
            {
                badge_noti.setVisibility(View.VISIBLE);
                // The count is stored in parentheses, so both are stripped before display, e.g.
                // "(3)" becomes "3".
                badge_noti.setText(Utils.getPreferenceData(WishList1.this,"CartCount").replaceAll("\\(","").replaceAll("\\)",""));
                Log.e("TAG","Badge");
            }
            else
            {
                badge_noti.setVisibility(View.GONE);
            }
        }
        llhome=(LinearLayout)findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going home finishes this screen, unlike the offers, cart and more buttons, so
                // back from home does not return here.
                Intent homeIntent=new Intent(WishList1.this,HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
                WishList1.this.finish();
            }
        });
        //User
        imageView2=(ImageView)findViewById(R.id.imageView2);
        imageView2.setImageResource(R.drawable.user_green);
        lloffer=(LinearLayout)findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent=new Intent(WishList1.this,Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });

        llcart=(RelativeLayout)findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cartIntent=new Intent(WishList1.this,Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0, 0);
            }
        });
        llmore=(LinearLayout)findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent=new Intent(WishList1.this,MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });

        // With no saved currency id the fixed default "12" is used; CurrencyId is then sent as
        // currencyId in every request this activity builds.
        if(Utils.getPreferenceData(WishList1.this,"CurrencyId").equals("")) {
            CurrencyId="12";
        }
        else{
            CurrencyId=Utils.getPreferenceData(WishList1.this,"CurrencyId");
        }
        // The default symbol carries a trailing space; a saved symbol is placed directly in front
        // of the price text exactly as stored.
        if(Utils.getPreferenceData(WishList1.this,"Symbol").equals("")) {
            Symbol="₹ ";
        }
        else{
            Symbol=Utils.getPreferenceData(WishList1.this,"Symbol");
        }
        llTop=(LinearLayout)findViewById(R.id.lltop);
        llEmpty=(LinearLayout)findViewById(R.id.llempty);
        txttitle=(TextView)findViewById(R.id.txttitle);
        txttitle.setTypeface(Utils.getRegularTypeface(this));

        txtempty=(TextView)findViewById(R.id.txtempty);
        txtempty.setTypeface(Utils.getRegularTypeface(this));

        btnAddtoCart=(Button)findViewById(R.id.btnAddtoCart);
        // An empty customer id means no one is signed in: the empty-state panel is shown and no
        // request is made.
        if(Utils.getPreferenceData(WishList1.this,"CustId").equals(""))
        {
            llEmpty.setVisibility(View.VISIBLE);
            llTop.setVisibility(View.GONE);
        }
        else {
            llEmpty.setVisibility(View.GONE);
            llTop.setVisibility(View.VISIBLE);
            // llWishlist is looked up only in this branch, so getWishlist and its response handler
            // depend on this branch having run first.
            llWishlist=(LinearLayout)findViewById(R.id.llwish);
            getData();
        }
        imgBack=(ImageView)findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /**
     * Entry point for loading: shows the progress dialog only when a connection is available, so
     * the later hideProgressDialog calls have something to close.
     */
    public void getData()
    {
        if(NetworkConnection.isConnectingtoInternet(WishList1.this))
        {
            showProgressDialog("Loading Please Wait");
            getWishlist();
        }
        else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Fetches the wish list and rebuilds every row; it is also called again after a removal and on
     * retries, so it must be safe to run repeatedly.
     */
    public void getWishlist()
    {

        // These fields go into the shared cart map; the GET built below carries only its URL, and
        // the map is what SendData later extends and getCartInfo(String) posts.
        cart.put("Content-Type", "application/json; charset=utf-8");
        cart.put("apiSecretKey",ConstantData.apiKey);
        cart.put("storeId","1");
        cart.put("shoppingCartTypeId","1");
        cart.put("customerId",Utils.getPreferenceData(WishList1.this,"CustId"));
        cart.put("languageId","1");
        cart.put("currencyId",CurrencyId);
        // The customer id is part of the path, so the server selects the list by customer without
        // any request body.
        String url="http://smartphoneapi.shop.example/smartphoneAPI.svc/GetWishList/"+Utils.getPreferenceData(WishList1.this,"CustId");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,url,new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String imgUrl="";
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                try {
                    // Both the list and the views are cleared before rebuilding, so a reload after
                    // removal neither duplicates rows nor misaligns indexes and tags.
                    wisharrlist.clear();
                    llWishlist.removeAllViews();
                    JSONArray result = response.getJSONArray("GetWishListResult");
                    // row counts rows actually added and becomes each row's tag, matching that
                    // row's index in wisharrlist.
                    int row = 0;
                    Log.e("TAG","Items = "+result.toString());
                    if(result.length() > 0) {
                        llTop.setVisibility(View.VISIBLE);
                        llEmpty.setVisibility(View.GONE);
                        for (int i = 0; i < result.length(); i++) {
                            // One row view is inflated per item and added to llWishlist only after
                            // all its fields are filled in.
                            final View view = inflater.inflate(R.layout.wishlist_items, null);
                            ImageView image = (ImageView)view. findViewById(R.id.productimg);
                            final ImageView  btnAdd = (ImageView)view. findViewById(R.id.btnAddtoCart);
                            final ImageView btnRemove = (ImageView)view. findViewById(R.id.btnRemove);
                            image.setTag(row);
                            btnAdd.setTag(row);
                            btnRemove.setTag(row);
                            image.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tag is the row index, so the product id comes from
                                    // wisharrlist at that index.
                                    int tag = (int) view.getTag();
                                    String ID = wisharrlist.get(tag).getProductId();
                                    DetailPage(ID);
                                    Log.e("TAG","Id = "+ID);
                                }
                            });
                            btnRemove.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Captured as final so the dialog's button listener can use it
                                    // after this click handler returns.
                                    final int tag = (int) view.getTag();
                                    String msg="Are you sure you want to Remove the item ?";
                                    AlertDialog.Builder builder = new AlertDialog.Builder(WishList1.this);
                                    builder.setTitle("REMOVE");
                                    builder.setMessage(msg);
                                    // Not cancelable, so the dialog only closes through Remove or
                                    // Cancel.
                                    builder.setCancelable(false);
                                    builder.setPositiveButton(
                                            "Remove",

                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog,
                                                                    int which) {
                                                    // The dialog is shown before the request is queued,
                                                    // so RemoveWish's success, failure or final retry
                                                    // can close it.
                                                    showProgressDialog("Loading Please Wait");
                                                    RemoveWish(wisharrlist.get(tag).getwishlistId());
                                                    dialog.dismiss();
                                                }
                                            });

                                    builder.setNegativeButton(
                                            "Cancel",

                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show(); }
                            });
                            TextView txttitle=(TextView)view.findViewById(R.id.txttitle);
                            txttitle.setTypeface(Utils.getRegularTypeface(WishList1.this));

                            TextView txtprice=(TextView)view.findViewById(R.id.txtprice);
                            txtprice.setTypeface(Utils.getBoldTypeface(WishList1.this));

                            TextView txtattr=(TextView)view.findViewById(R.id.txtAttribute);
                            txtattr.setTypeface(Utils.getRegularTypeface(WishList1.this));

                            JSONObject object = result.getJSONObject(i);
                            String Id=object.getString("Id");
                            Log.e("TAG","Wish Id = "+Id);

                            // Every picture is loaded into the same ImageView, so the last URL
                            // requested is the one normally shown, and imgUrl keeps that last URL
                            // for the row data and arrPrint.
                            JSONArray pic = object.getJSONArray("Pictures");
                            for (int k = 0; k < pic.length(); k++) {
                                JSONObject pictureJson = pic.getJSONObject(k);
                                imgUrl = pictureJson.getString("ImageUrl");
                                Picasso.with(WishList1.this).load(imgUrl).placeholder(R.drawable.no_image).into(image);
                            }
                            JSONArray jsonAttr=object.getJSONArray("ProductAttribute");
                            // Items with attributes send the prebuilt JSON body stored on the
                            // button; items without attributes go through SendData with just id
                            // and quantity.
                            if(jsonAttr.length() > 0) {
                                btnAdd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int tag = (int) view.getTag();
                                        String ID = wisharrlist.get(tag).getProductId();
                                        String QTY=wisharrlist.get(tag).getQty();
                                        Log.e("TAG","Id = "+ID);
                                        Log.e("TAG","Qty = "+QTY);
                                        // The body stored under the btnAddtoCart key was built by
                                        // addToCartJson when this row was parsed, so the click
                                        // does not depend on the attribute fields' values at click
                                        // time.
                                        getCartInfo((JSONObject) view.getTag(R.id.btnAddtoCart));
                                    }
                                });
                            }
                            else {
                                btnAdd.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        int tag = (int) view.getTag();
                                        String ID = wisharrlist.get(tag).getProductId();
                                        String QTY=wisharrlist.get(tag).getQty();
                                        Log.e("TAG","Id = "+ID);
                                        Log.e("TAG","Qty = "+QTY);
                                        // The plain product id and quantity are placed into the
                                        // shared cart map and posted from there.
                                        SendData(ID,QTY);
                                    }
                                });
                            }
                            // The first attribute group fills the unsuffixed fields and arrSize;
                            // after the loop AttrValueId holds the id of the group's last value.
                            if(jsonAttr.length() > 0) {
                                JSONObject jsonatt = jsonAttr.getJSONObject(0);
                                ProAttrMapId = jsonatt.getString("Id");
                                ProAttrId = jsonatt.getString("ProductAttributeId");
                                ProId = jsonatt.getString("ProductId");
                                JSONArray attrval = jsonatt.getJSONArray("Values");
                                if(attrval.length() > 0) {
                                    for (int k = 0; k < attrval.length(); k++) {
                                        JSONObject jsonattrval = attrval.getJSONObject(k);
                                        AttrValueId = jsonattrval.getString("Id");
                                        AttributeProperties ap = new AttributeProperties();
                                        ap.setAttrId(ProAttrId);
                                        ap.setMapId(ProAttrMapId);
                                        ap.setProId(ProId);
                                        ap.setAttvalId(AttrValueId);
                                        arrSize.add(ap);
                                    }
                                }
                            }
                            // The second group fills the 1 suffixed fields and arrColor in the
                            // same way.
                            if(jsonAttr.length() > 1) {
                                JSONObject jsonatt1 = jsonAttr.getJSONObject(1);
                                ProAttrMapId1 = jsonatt1.getString("Id");
                                ProAttrId1 = jsonatt1.getString("ProductAttributeId");
                                ProId1 = jsonatt1.getString("ProductId");
                                JSONArray attrval1=jsonatt1.getJSONArray("Values");
                                for(int k=0;k<attrval1.length();k++)
                                {
                                    JSONObject jsonattrval=attrval1.getJSONObject(k);
                                    AttrValueId1=jsonattrval.getString("Id");
                                    AttributeProperties ap=new AttributeProperties();
                                    ap.setAttrId(ProAttrId1);
                                    ap.setMapId(ProAttrMapId1);
                                    ap.setProId(ProId1);
                                    ap.setAttvalId(AttrValueId1);
                                    arrColor.add(ap);
                                }
                            }
                            // The third group fills the 2 suffixed fields and arrPrint, and each
                            // entry also records the row's last picture URL.
                            if(jsonAttr.length() > 2) {
                                JSONObject jsonatt2 = jsonAttr.getJSONObject(2);
                                ProAttrMapId2 = jsonatt2.getString("Id");
                                ProAttrId2 = jsonatt2.getString("ProductAttributeId");
                                ProId2 = jsonatt2.getString("ProductId");
                                JSONArray attrval2=jsonatt2.getJSONArray("Values");

                                for(int k=0;k<attrval2.length();k++)
                                {
                                    JSONObject jsonattrval=attrval2.getJSONObject(k);
                                    AttrValueId2=jsonattrval.getString("Id");
                                    AttributeProperties ap=new AttributeProperties();
                                    ap.setAttrId(ProAttrId2);
                                    ap.setMapId(ProAttrMapId2);
                                    ap.setProId(ProId2);
                                    ap.setAttvalId(AttrValueId2);
                                    ap.setImgUrl(imgUrl);
                                    arrPrint.add(ap);
                                }
                            }
                            String proID=object.getString("productId");
                            String proName=object.getString("ProductName");
                            String qty=object.getString("Quantity");
                            String price=object.getString("UnitPrice");
                            String total=object.getString("SubTotal");
                            // addToCartJson runs right after this row's attributes were parsed, so
                            // the body uses this row's last value in each group, or an earlier
                            // row's values for any group this row lacks.
                            btnAdd.setTag(R.id.btnAddtoCart, addToCartJson(proID, qty));
                            txttitle.setText(proName);
                            // Only the text before the first dot is shown, e.g. UnitPrice
                            // "1299.00" with the default symbol displays "₹ 1299".
                            txtprice.setText(Symbol+price.substring(0,price.indexOf(".")));
                            // Added at the current row position, keeping wisharrlist indexes equal
                            // to the tags set above.
                            WishListProperties wp=new WishListProperties(proID,Id,imgUrl,proName,price,qty,total);
                            wisharrlist.add(wp);
                            row=row+1;
                            llWishlist.addView(view);
                        }

                    }
                    else{
                        // An empty result switches to the empty-state panel, matching the
                        // not-signed-in case.
                        llTop.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                    }
                    hideProgressDialog();

                }catch (Exception e){
                    // Any parse error closes the dialog and leaves whatever rows were added before
                    // the failing item.
                    hideProgressDialog();
                    Log.e("TAG1",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Re-runs the whole GET while the shared retry count allows; once it is exhausted,
                // only the dialog is closed.
                if (retries++ < 3)
                    getWishlist();
                else
                    hideProgressDialog();
                Log.e("TAG",error.toString());
            }
        });
        // The queue is created on first use and reused by every request in this activity.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }
    /**
     * Opens the product page with the product id under the "Id" extra and "home" set to "1".
     */
    public void DetailPage(String productId)
    {
        Intent detail = new Intent(WishList1.this, ProductDetailPage.class);
        Log.e("TAG","id="+productId);
        detail.putExtra("home","1");
        detail.putExtra("Id",productId);
        startActivity(detail);
        overridePendingTransition(0, 0);
    }
    /**
     * Posts the row's wish-list item id as itemIds; on success it shows a toast and reloads the
     * list through getWishlist.
     */
    public void RemoveWish(final String wishlistId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId","1");
        params.put("customerId", Utils.getPreferenceData(WishList1.this, "CustId"));
        params.put("languageId","1");
        params.put("currencyId",CurrencyId);
        params.put("itemIds",wishlistId);
        // The map becomes a flat JSON object of string fields, which is the POST body.
        final JSONObject jsonObject = new JSONObject(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.RemoveWishListItems, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    JSONObject removeResult =response.getJSONObject("RemoveFromWishListResult");
                    Log.e("TAG1","Remove Result = "+removeResult.toString());
                    String Id=removeResult.getString("Id");
                    String msg=removeResult.getString("Message");
                    // The toast text is fixed; the returned Id and Message are read but not shown,
                    // though reading them throws if they are absent, which sends control to the
                    // catch.
                    Toast.makeText(WishList1.this, "Item Remove Successfully", Toast.LENGTH_LONG).show();
                    hideProgressDialog();
                    // The dialog is closed before reloading, so the reload runs without a progress
                    // dialog.
                    getWishlist();
                }catch (Exception e){
                    hideProgressDialog();
                    Log.e("TAG1",e.toString());
                }}
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Retries re-send the same item id and share the retry count with the other
                // requests.
                if (retries++ < 3)
                    RemoveWish(wishlistId);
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
     * Adds productId and quantity to the shared cart map and, when online, posts it through
     * getCartInfo(String); no progress dialog is shown on this path.
     */
    public void SendData(String id,String qty)
    {
        cart.put("Content-Type", "application/json; charset=utf-8");
        cart.put("apiSecretKey",ConstantData.apiKey);
        cart.put("storeId","1");
        cart.put("customerId",Utils.getPreferenceData(WishList1.this,"CustId"));
        cart.put("languageId","1");
        cart.put("currencyId",CurrencyId);

        cart.put("productId",id);
        cart.put("quantity",qty);

        if(NetworkConnection.isConnectingtoInternet(WishList1.this))
        {
            getCartInfo(id);
        }
        else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds the add-to-cart body with one control id per attribute group, e.g. product "42" with
     * ProAttrId "5", ProAttrMapId "7" and AttrValueId "9" gives "product_attribute_42_5_7_9"; the
     * values are whatever the fields hold when it is called.
     */
    public JSONObject addToCartJson(String id,String qty) {
        JSONObject main = new JSONObject();

        try {
            final String size, color, print;
            size = "product_attribute_" + id + "_" + ProAttrId + "_" + ProAttrMapId + "_" + AttrValueId;
            color = "product_attribute_" + id + "_" + ProAttrId1 + "_" + ProAttrMapId1 + "_" + AttrValueId1;
            print = "product_attribute_" + id + "_" + ProAttrId2 + "_" + ProAttrMapId2 + "_" + AttrValueId2;

            // All three control ids are always sent, in size, color, print order, even for items
            // with fewer groups.
            String[] controlIds = new String[]{size, color, print};
            main.put("Content-Type", "application/json; charset=utf-8");
            main.put("apiSecretKey", ConstantData.apiKey);
            main.put("storeId", "1");
            main.put("customerId", Utils.getPreferenceData(WishList1.this, "CustId"));
            main.put("shoppingCartTypeId", "1");
            main.put("languageId", "1");
            main.put("currencyId", CurrencyId);
            main.put("productId", id);
            main.put("quantity", qty);

            JSONArray info = new JSONArray();
            for (String value : controlIds)
                info.put(value);
            main.put("attributeControlIds", info);
            Log.e("TAG","Array = "+info.toString());
        } catch (JSONException e) {
            // On a JSON error the object is returned with whatever fields were put before the
            // failure.
            e.printStackTrace();
        }
        return main;
    }
    /**
     * Posts the shared cart map as the body, so it also carries any keys earlier calls left there,
     * such as shoppingCartTypeId from getWishlist.
     */
    public void getCartInfo(String id) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.DetailAddToCart, new JSONObject(cart), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    JSONObject addResult =response.getJSONObject("DetailAddProductToCartResult");
                    Log.e("TAG","generaljson -> "+addResult);
                    String Id=addResult.getString("Id");
                    String CustId=addResult.getString("CustomerId");
                    String msg="";
                    // org.json returns the text "null" for a JSON null, so a null Message falls
                    // back to the Messages field.
                    if(!addResult.getString("Message").equals("null"))
                    msg=addResult.getString("Message");
                    else
                        msg=addResult.getString("Messages");


                    Boolean success=addResult.getBoolean("Success");
                    // On success the cart screen opens; otherwise the server's message is shown as
                    // a toast.
                    if(success)
                    {
                        Intent intent=new Intent(WishList1.this,Cart.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                    else{
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Log.e("TAG1",e.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure re-runs getData while the retry count allows, which shows the dialog
                // and reloads the wish list.
                if (retries++ < 3)
                    getData();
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
     * Posts a prebuilt body from addToCartJson; errors are not retried, only logged after the
     * dialog is hidden.
     */
    public void getCartInfo(JSONObject body) {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.DetailAddToCart,body , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressDialog();
                try {
                    JSONObject addResult =response.getJSONObject("DetailAddProductToCartResult");
                    String ID=addResult.getString("Id");
                    String message1=addResult.getString("Message");
                    String message="";
                    // Message is used only when it is non-empty and not the text "null"; otherwise
                    // Messages is shown.
                    if(message1!=null && !message1.equals("null") && !message1.isEmpty())
                    {
                        message=addResult.getString("Message");
                    }
                    else
                    {
                        message=addResult.getString("Messages");
                    }
                    Boolean success=addResult.getBoolean("Success");
                    if(success)
                    {
                        Intent intent=new Intent(WishList1.this,Cart.class);
                        startActivity(intent);
                        overridePendingTransition(0, 0);
                    }
                    else{
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    hideProgressDialog();
                    Log.e("TAG1",e.toString());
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
     * Any open dialog is dismissed first so that repeated calls never stack dialogs, and the field
     * always refers to the visible one.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null)
            dialog.dismiss();
        dialog = ProgressDialog.show(WishList1.this, null, msg);
    }

    /**
     * Safe to call when nothing is showing; dismissing only happens if a dialog was ever created.
     */
    public void hideProgressDialog() {
        if(dialog!=null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Stopping the shared queue halts its dispatchers so queued requests are no longer
        // processed after the activity is destroyed.
        super.onDestroy();
        if (requestQueue != null)
            requestQueue.stop();
    }
}
