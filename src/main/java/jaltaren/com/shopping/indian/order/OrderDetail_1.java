/*
 * Shows one customer order. The order number, date and total come from intent extras and are
 * displayed at once. getOrderData then posts the order id to the order-detail service and fills
 * the billing block, one inflated row per item, the money summary and the payment section. Values
 * parsed from that response stay in fields that later actions read: the last item's productId and
 * seName feed the rating requests and the share link, and the Bill_ fields and OrderTotal feed
 * navigateToBaseActivity. Every request goes through one lazily created Volley queue, which
 * onDestroy stops, and a single shared ProgressDialog covers each request.
 */
package jaltaren.com.shopping.indian.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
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

import jaltaren.com.shopping.indian.HomePage;
import jaltaren.com.shopping.indian.R;
import jaltaren.com.shopping.indian.cart.Cart;
import jaltaren.com.shopping.indian.cart.ServiceUtility;
import jaltaren.com.shopping.indian.cart.WebViewActivity;
import jaltaren.com.shopping.indian.includes.ConstantData;
import jaltaren.com.shopping.indian.includes.NetworkConnection;
import jaltaren.com.shopping.indian.includes.Utils;
import jaltaren.com.shopping.indian.includes.WebServices;
import jaltaren.com.shopping.indian.more.MoreActivity;
import jaltaren.com.shopping.indian.wishlist.Offers;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most views are looked up once in onCreate and kept in fields so the response handlers can fill
 * them. String fields start at "" and stay empty until a detail response parses far enough to set
 * them.
 */
public class OrderDetail_1 extends Activity {
    Button btnContinue, btnReOrder, btnCancelOrder;
    ImageView imgBack;
    TextView txtgift, txtgiftval, txtno, txtsubtot, txtstatus, txtshipping, txtdate, txttotal, txtitemval, txttot;
    TextView txt1, txt2, txt3, txt4, txt5, txt6, txt7, txt8, txt9;
    ProgressDialog dialog;
    /**
     * Counts failed detail requests for the whole life of the activity. It is only ever
     * incremented, so the retry budget in getOrderData's error path is shared by every call.
     */
    int retries;
    /**
     * Created by whichever request method runs first and reused by all later ones, so each
     * activity has at most one queue.
     */
    RequestQueue requestQueue;
    String email = "", firstname = "", productinfo = "", phone = "", seName = "";
    LinearLayout llOrder;
    String userCredentials;
    /**
     * Body of the detail request, filled in onCreate. It is sent as a JSON object, so the
     * Content-Type and apiSecretKey entries travel as body fields rather than as HTTP headers.
     */
    HashMap<String, String> params = new HashMap<>();
    /**
     * Body of the re-order request. ReOrder refills it with the same keys on every call, so
     * repeated taps overwrite entries rather than add new ones.
     */
    HashMap<String, String> reorder = new HashMap<>();
    LinearLayout llBillingAdd, llRateProduct, llContactUs, llRateVendor, llShareProduct, llInvoice;
    /**
     * OrderTotal keeps the response total without its first character but with its commas. The
     * Bill_ fields are copied from the billing address in getOrderData. Code and CurrencyId come
     * from preferences, with fallbacks set in onCreate.
     */
    String OrderTotal = "", orderId = "", status = "", date = "", total = "", Code = "",
            Bill_Name = "", Bill_Add = "", Bill_City = "", Bill_State = "", Bill_Zip = "", Bill_Country = "", Bill_Tel = "", Bill_Mail = "", CurrencyId = "";
    LinearLayout llmore, llhome, lluser;
    ImageView imageView2;
    TextView action_title, dot9;
    TextView txtId;
    TextView txtmethodval, txtIdval, txtamountval, txtchargeval;
    WebView webView;
    /**
     * Both ratings start at "3". The dialogs write into these fields and never reset them, so each
     * one keeps the last radio choice across later openings of the dialog.
     */
    String productRating = "3";
    String vendorRating = "3";
    /**
     * Overwritten for each order item in getOrderData, so after a load it holds the last item's
     * id. It stays "" until a response is parsed, and both rating URLs embed it.
     */
    String productId = "";
    LinearLayout lloffer;
    RelativeLayout llcart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_detail);
        // The cart count is stored as text wrapped in parentheses, for example "(3)". The two
        // replaceAll calls strip them so the badge shows "3". A stored "(0)" hides the badge, and
        // with no CustId the badge keeps whatever visibility the layout gives it.
        TextView badge_noti = (TextView) findViewById(R.id.badge_1);
        if (!Utils.getPreferenceData(OrderDetail_1.this, "CustId").equals("")) {
            if (!Utils.getPreferenceData(OrderDetail_1.this, "CartCount").equals("(0)")) {
                badge_noti.setVisibility(View.VISIBLE);
                String Count = Utils.getPreferenceData(OrderDetail_1.this, "CartCount").replaceAll("\\(", "");
                badge_noti.setText(Count.replaceAll("\\)", ""));
                Log.e("TAG", "Badge");
            } else {
                badge_noti.setVisibility(View.GONE);
            }
        }
        // Each bottom-bar row starts its target screen with the transition animation turned off.
        // This screen is not finished, so Back returns to it.
        llhome = (LinearLayout) findViewById(R.id.llhome);
        llhome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(OrderDetail_1.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
            }
        });

        imageView2 = (ImageView) findViewById(R.id.imageView2);
        imageView2.setImageResource(R.drawable.user_green);

        lluser = (LinearLayout) findViewById(R.id.lluser);
        lloffer = (LinearLayout) findViewById(R.id.lloffer);
        lloffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent offersIntent = new Intent(OrderDetail_1.this, Offers.class);
                startActivity(offersIntent);
                overridePendingTransition(0, 0);
            }
        });

        llcart = (RelativeLayout) findViewById(R.id.llcart);
        llcart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent cartIntent = new Intent(OrderDetail_1.this, Cart.class);
                startActivity(cartIntent);
                overridePendingTransition(0, 0);
            }
        });

        llmore = (LinearLayout) findViewById(R.id.llmore);
        llmore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent moreIntent = new Intent(OrderDetail_1.this, MoreActivity.class);
                startActivity(moreIntent);
                overridePendingTransition(0, 0);
            }
        });


        // With no stored preference, CurrencyId falls back to a fixed id and Code falls back to
        // "INR". Code later becomes the currency passed to the payment screen.
        if (!Utils.getPreferenceData(OrderDetail_1.this, "CurrencyId").equals("")) {
            CurrencyId = Utils.getPreferenceData(OrderDetail_1.this, "CurrencyId");
        } else {
            CurrencyId = "12";
        }
        if (Utils.getPreferenceData(OrderDetail_1.this, "Code").equals("")) {
            Code = "INR";
        } else {
            Code = Utils.getPreferenceData(OrderDetail_1.this, "Code");
        }
        // Each tap on a rating row builds a fresh dialog. The product and vendor dialogs share one
        // layout and differ only in their title, the rating field they write and the service they
        // call.
        llRateProduct = (LinearLayout) findViewById(R.id.llRateProduct);
        llRateProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateProductDialog().show();

            }
        });

        llRateVendor = (LinearLayout) findViewById(R.id.llRateVendor);
        llRateVendor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RateVendorDialog().show();

            }
        });

        llContactUs = (LinearLayout) findViewById(R.id.llContactUs);
        llContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustServiceDialog().show();
            }
        });

        llShareProduct = (LinearLayout) findViewById(R.id.llShare);
        llShareProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                // seName is set from the last order item in getOrderData. If no detail response
                // has parsed yet, it is still "" and the link points at the site's root path.
                String productUrl = "https://www.shop.example/" + seName;
                shareIntent.putExtra(Intent.EXTRA_TEXT, productUrl);
                shareIntent.setType("text/plain");
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(shareIntent, "Share Via"));
            }
        });

        llInvoice = (LinearLayout) findViewById(R.id.llInvoice);
        llInvoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openFilePDF();
            }
        });


        // orderId is embedded in every request. total is cut at its first '.' a few lines below,
        // outside any try, so this extra must be present and must contain a '.'.
        Intent detail = getIntent();
        orderId = detail.getStringExtra("OId");
        status = detail.getStringExtra("OStatus");
        date = detail.getStringExtra("ODate");
        total = detail.getStringExtra("OTotal");


        Log.e("TAG", "Total = " + total);

        // Every label and value view gets the same regular typeface. The value views are also
        // stored in fields because the detail response handler writes into them later.
        action_title = (TextView) findViewById(R.id.action_title);
        action_title.setTypeface(Utils.getRegularTypeface(this));
        TextView txtnumber = (TextView) findViewById(R.id.txtnumber);
        txtnumber.setTypeface(Utils.getRegularTypeface(this));
        TextView txtototal = (TextView) findViewById(R.id.txtototal);
        txtototal.setTypeface(Utils.getRegularTypeface(this));
        TextView txtitem = (TextView) findViewById(R.id.txtitem);
        txtitem.setTypeface(Utils.getRegularTypeface(this));
        TextView txtdatelabel = (TextView) findViewById(R.id.txtdate);
        txtdatelabel.setTypeface(Utils.getRegularTypeface(this));
        TextView txtstatuslabel = (TextView) findViewById(R.id.txtstatus);
        txtstatuslabel.setTypeface(Utils.getRegularTypeface(this));
        TextView txtsummary = (TextView) findViewById(R.id.txtsummary);
        txtsummary.setTypeface(Utils.getRegularTypeface(this));
        TextView txtsubtotlabel = (TextView) findViewById(R.id.txtsubtot);
        txtsubtotlabel.setTypeface(Utils.getRegularTypeface(this));
        TextView txtshiplabel = (TextView) findViewById(R.id.txtship);
        txtshiplabel.setTypeface(Utils.getRegularTypeface(this));
        TextView txttotallabel = (TextView) findViewById(R.id.txttotal);
        txttotallabel.setTypeface(Utils.getRegularTypeface(this));
        TextView txtdelAdd = (TextView) findViewById(R.id.txtdelAdd);
        txtdelAdd.setTypeface(Utils.getRegularTypeface(this));
        TextView txtpayment = (TextView) findViewById(R.id.txtpayment);
        txtpayment.setTypeface(Utils.getRegularTypeface(this));
        TextView txtmethod = (TextView) findViewById(R.id.txtmethod);
        txtmethod.setTypeface(Utils.getRegularTypeface(this));
        txtId = (TextView) findViewById(R.id.txtId);
        dot9 = (TextView) findViewById(R.id.dot9);
        txtId.setTypeface(Utils.getRegularTypeface(this));
        TextView txtamount = (TextView) findViewById(R.id.txtamount);
        txtamount.setTypeface(Utils.getRegularTypeface(this));
        TextView txtcharge = (TextView) findViewById(R.id.txtcharge);
        txtcharge.setTypeface(Utils.getRegularTypeface(this));
        TextView txtInvoice = (TextView) findViewById(R.id.txtInvoice);
        txtInvoice.setTypeface(Utils.getRegularTypeface(this));
        TextView txtRateProduct = (TextView) findViewById(R.id.txtRateProduct);
        txtRateProduct.setTypeface(Utils.getRegularTypeface(this));
        TextView txtRateVendor = (TextView) findViewById(R.id.txtRateVendor);
        txtRateVendor.setTypeface(Utils.getRegularTypeface(this));
        TextView txtShare = (TextView) findViewById(R.id.txtShare);
        txtShare.setTypeface(Utils.getRegularTypeface(this));
        TextView txtcontactus = (TextView) findViewById(R.id.txtcontactus);
        txtcontactus.setTypeface(Utils.getRegularTypeface(this));
        txtno = (TextView) findViewById(R.id.txtorderno);
        txtno.setTypeface(Utils.getRegularTypeface(this));
        txtstatus = (TextView) findViewById(R.id.txtstatusval);
        txtstatus.setTypeface(Utils.getRegularTypeface(this));
        txtdate = (TextView) findViewById(R.id.txtdateval);
        txtdate.setTypeface(Utils.getRegularTypeface(this));
        txttotal = (TextView) findViewById(R.id.txtototalval);
        txttotal.setTypeface(Utils.getRegularTypeface(this));
        txtitemval = (TextView) findViewById(R.id.txtitemval);
        txtitemval.setTypeface(Utils.getRegularTypeface(this));
        txtmethodval = (TextView) findViewById(R.id.txtmethodval);
        txtmethodval.setTypeface(Utils.getRegularTypeface(this));
        txtIdval = (TextView) findViewById(R.id.txtIdval);
        txtIdval.setTypeface(Utils.getRegularTypeface(this));
        txtamountval = (TextView) findViewById(R.id.txtamountval);
        txtamountval.setTypeface(Utils.getRegularTypeface(this));
        txtchargeval = (TextView) findViewById(R.id.txtchargeval);
        txtchargeval.setTypeface(Utils.getRegularTypeface(this));


        txtno.setText(orderId);
        txtdate.setText(date);
        // Keeps everything before the first '.', so "1,250.00" becomes "1,250". The value is
        // truncated, not rounded, and any leading currency character is kept.
        txttotal.setText(total.substring(0, total.indexOf(".")));
        txtgift = (TextView) findViewById(R.id.txtgift);
        txtgift.setTypeface(Utils.getRegularTypeface(this));
        txtgiftval = (TextView) findViewById(R.id.txtgiftval);
        txtgiftval.setTypeface(Utils.getRegularTypeface(this));

        txtsubtot = (TextView) findViewById(R.id.txtsubtotval);
        txtsubtot.setTypeface(Utils.getRegularTypeface(this));
        txtshipping = (TextView) findViewById(R.id.txtshipval);
        txtshipping.setTypeface(Utils.getRegularTypeface(this));
        txttot = (TextView) findViewById(R.id.txttotalval);
        txttot.setTypeface(Utils.getRegularTypeface(this));

        llBillingAdd = (LinearLayout) findViewById(R.id.llBillingAdd);
        llOrder = (LinearLayout) findViewById(R.id.llOrder);

        btnReOrder = (Button) findViewById(R.id.btnRetryOrder);
        btnReOrder.setTypeface(Utils.getRegularTypeface(this));
        // Whether this button is visible is decided later, by the payment method in the detail
        // response.
        btnReOrder.setOnClickListener(v -> ReOrder());
        btnCancelOrder = (Button) findViewById(R.id.btnCancel);
        btnCancelOrder.setTypeface(Utils.getRegularTypeface(this));
        btnContinue = (Button) findViewById(R.id.btnContinue);
        btnContinue.setTypeface(Utils.getRegularTypeface(this));

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent homeIntent = new Intent(OrderDetail_1.this, HomePage.class);
                startActivity(homeIntent);
                overridePendingTransition(0, 0);
            }
        });
        // The map must be complete before getOrderData runs. That method serializes the map each
        // time it builds a request, retries included.
        params.put("Content-Type", "application/json; charset=utf-8");
        params.put("apiSecretKey", ConstantData.apiKey);
        params.put("storeId", "1");
        params.put("customerId", Utils.getPreferenceData(OrderDetail_1.this, "CustId"));
        params.put("language", "1");
        params.put("orderId", orderId);
        // When offline, no request is sent and the screen shows only the intent values. Nothing
        // reloads the order when the connection comes back.
        if (NetworkConnection.isConnectingtoInternet(OrderDetail_1.this)) {
            // The dialog opened here is closed by getOrderData's success or catch path, or by its
            // error path once the retries are used up.
            showProgressDialog("Loading Please Wait");
            getOrderData();
        } else {
            Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_LONG).show();
        }

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Renders the printable order page for orderId in a new WebView shown inside an AlertDialog.
     * Nothing is downloaded or saved, and with caching off the page is fetched again on every
     * open.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void openFilePDF() {
        WebView webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCacheEnabled(false);
        webSettings.setBlockNetworkImage(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setGeolocationEnabled(false);
        webSettings.setNeedInitialFocus(false);
        webSettings.setSaveFormData(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://www.shop.example/en/orderdetails/print/" + orderId);
        new AlertDialog.Builder(this).setView(webView).show();

    }

    /**
     * Builds a new untitled dialog on each call. Tapping outside does not close it. It closes
     * through Cancel, the Back key, or any parsed or unparsable server reply. A network error
     * leaves it open so the user can submit again.
     */
    private Dialog RateProductDialog() {
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.rateproduct_dialog, null, false);
        rateDialog.setContentView(view);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txttitle = (TextView) view.findViewById(R.id.txt_dialog_title);
        txttitle.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        txttitle.setText("Rate Product");
        final EditText edtTitle = (EditText) view.findViewById(R.id.edtTitle);
        edtTitle.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        final EditText edtText = (EditText) view.findViewById(R.id.edtText);
        edtText.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        final RadioGroup rgRate = (RadioGroup) view.findViewById(R.id.radio);
        rgRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the position of the checked button among the group's children to a rating,
                // from position 0 giving "1" to position 4 giving "5". Any other position, such as
                // -1 when the selection is cleared, leaves the previous value in place.
                int pos = rgRate.indexOfChild(group.findViewById(checkedId));
                switch (pos) {
                    case 0:
                        productRating = "1";
                        break;
                    case 1:
                        productRating = "2";
                        break;
                    case 2:
                        productRating = "3";
                        break;
                    case 3:
                        productRating = "4";
                        break;
                    case 4:
                        productRating = "5";
                        break;
                    default:
                        break;
                }
            }
        });

        final Button btnYes = (Button) rateDialog.findViewById(R.id.btn_yes);
        btnYes.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Reads the field when the button is tapped. The rating sent is therefore the last
                // radio choice made in any product dialog, or "3" if none was ever made.
                ReviewValidate(edtTitle, edtText, productRating, rateDialog, 0);

            }
        });
        final Button btnNo = (Button) rateDialog.findViewById(R.id.btn_cancel);
        btnNo.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
            }
        });
        return rateDialog;
    }


    /**
     * Works like RateProductDialog but writes vendorRating and passes flag 1, so submitting goes
     * to SendVendorRating.
     */
    private Dialog RateVendorDialog() {
        final Dialog rateDialog = new Dialog(this);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.rateproduct_dialog, null, false);
        rateDialog.setContentView(view);
        rateDialog.setCanceledOnTouchOutside(false);
        rateDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView txttitle = (TextView) view.findViewById(R.id.txt_dialog_title);
        txttitle.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        txttitle.setText("Rate Vendor");
        final EditText edtTitle = (EditText) view.findViewById(R.id.edtTitle);
        edtTitle.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        final EditText edtText = (EditText) view.findViewById(R.id.edtText);
        edtText.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        final RadioGroup rgRate = (RadioGroup) view.findViewById(R.id.radio);
        rgRate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int pos = rgRate.indexOfChild(group.findViewById(checkedId));
                switch (pos) {
                    case 0:
                        vendorRating = "1";
                        break;
                    case 1:
                        vendorRating = "2";
                        break;
                    case 2:
                        vendorRating = "3";
                        break;
                    case 3:
                        vendorRating = "4";
                        break;
                    case 4:
                        vendorRating = "5";
                        break;
                    default:
                        break;
                }
            }
        });

        final Button btnYes = (Button) rateDialog.findViewById(R.id.btn_yes);
        btnYes.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReviewValidate(edtTitle, edtText, vendorRating, rateDialog, 1);

            }
        });
        final Button btnNo = (Button) rateDialog.findViewById(R.id.btn_cancel);
        btnNo.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
            }
        });
        return rateDialog;
    }

    /**
     * Checks both fields before deciding, so both error messages can appear at once. Only when
     * both are non-empty does it open the progress dialog and send. Flag 0 sends a product rating
     * and any other value a vendor rating. When offline, it closes any progress dialog and shows a
     * toast, leaving the rating dialog open.
     */
    public void ReviewValidate(EditText edttitle, EditText edttext, String rate, final Dialog rateDialog, int flag) {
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
            if (NetworkConnection.isConnectingtoInternet(OrderDetail_1.this)) {
                showProgressDialog("Please Wait !");
                if (flag == 0) {
                    SendProductRating(edttitle.getText().toString(), edttext.getText().toString(), rate, rateDialog);
                } else {
                    SendVendorRating(edttitle.getText().toString(), edttext.getText().toString(), rate, rateDialog);
                }
            } else {
                hideProgressDialog();
                Toast.makeText(getBaseContext(), "Please Connect to Internet!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the rating as a GET request whose path carries the customer id, productId, a constant
     * 1, the title, the text and the rating. The server's message under ProductRatingResult is
     * shown as a toast. A reply without that key still closes both dialogs. A network error closes
     * only the progress dialog.
     */
    private void SendProductRating(String title, String text, String rate, final Dialog rateDialog) {
        // user text is encoded so it stays a single path segment
        String url = "http://smartphoneapi.shop.example/smartphoneAPI.svc/ProductRating/" + Utils.getPreferenceData(OrderDetail_1.this, "CustId") + "/" + productId + "/1/"
                + Uri.encode(title) + "/" + Uri.encode(text) + "/" + rate;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg = response.getString("ProductRatingResult");
                    Toast.makeText(OrderDetail_1.this, msg, Toast.LENGTH_LONG).show();
                    hideProgressDialog();
                    rateDialog.dismiss();
                } catch (Exception e) {
                    hideProgressDialog();
                    rateDialog.dismiss();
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
        // Each request method repeats this lazy creation so that any of them can be the first to
        // run.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(jsonObjectRequest);
    }

    /**
     * Mirrors SendProductRating but targets the VendorRating path. The URL again contains
     * productId, and the message is read from VendorRatingResult.
     */
    private void SendVendorRating(String title, String text, String rate, final Dialog rateDialog) {
        // user text is encoded so it stays a single path segment
        String url = "http://smartphoneapi.shop.example/smartphoneAPI.svc/VendorRating/" + Utils.getPreferenceData(OrderDetail_1.this, "CustId") + "/" + productId + "/1/"
                + Uri.encode(title) + "/" + Uri.encode(text) + "/" + rate;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    String msg = response.getString("VendorRatingResult");
                    Toast.makeText(OrderDetail_1.this, msg, Toast.LENGTH_LONG).show();
                    hideProgressDialog();
                    rateDialog.dismiss();
                } catch (Exception e) {
                    hideProgressDialog();
                    rateDialog.dismiss();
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

    /*
    Support Dialog
     */
    public Dialog showCustServiceDialog() {
        // Unlike the rating dialogs, this one closes when the user taps outside it. Each button
        // also closes it after launching its intent.
        final Dialog serviceDialog = new Dialog(this);
        serviceDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.customer_service, null, false);
        serviceDialog.setContentView(view);
        serviceDialog.setCanceledOnTouchOutside(true);
        serviceDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtTitle = (TextView) serviceDialog.findViewById(R.id.txt_dialog_title);
        txtTitle.setText(getString(R.string.Subject));

        Button btnEmail = (Button) view.findViewById(R.id.btnEmail);
        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto URI limits the chooser to mail apps. The message
                // goes to ConstantData.Site_Mail with the subject prefilled from R.string.Subject.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", ConstantData.Site_Mail, null));

                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.Subject));
                startActivity(Intent.createChooser(intent, getString(R.string.Choose_Email)));
                serviceDialog.dismiss();
            }
        });

        Button btnCall = (Button) serviceDialog.findViewById(R.id.btnCall);
        btnCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNumber = "+910000000000";
                // ACTION_DIAL only opens the dialer with the number filled in. The user still has
                // to place the call, so no call permission is needed.
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + phoneNumber));
                startActivity(callIntent);
                serviceDialog.dismiss();
            }
        });


        Button btnCancel = (Button) serviceDialog.findViewById(R.id.btnCancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceDialog.dismiss();
            }
        });
        return serviceDialog;
    }

    /**
     * Starts WebViewActivity for this order only when the access code, merchant id, currency and
     * amount are all non-empty after ServiceUtility.chkNull and trim. Otherwise it shows a toast.
     * OrderTotal is reset to "" when a detail response starts parsing and is set only near its
     * end, so this method refuses until a response parses that far.
     */
    public void navigateToBaseActivity(View view) {
        String accesscode = "YOUR_ACCESS_CODE";
        String merchantid = "YOUR_MERCHANT_ID";

        String vAccessCode = ServiceUtility.chkNull(accesscode).toString().trim();
        String vMerchantId = ServiceUtility.chkNull(merchantid).toString().trim();
        String vCurrency = ServiceUtility.chkNull(Code).toString().trim();
        String vAmount = ServiceUtility.chkNull(OrderTotal).toString().trim();
        if (!vAccessCode.equals("") && !vMerchantId.equals("") && !vCurrency.equals("") && !vAmount.equals("")) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("access_code", ServiceUtility.chkNull(accesscode).toString().trim());
            intent.putExtra("merchant_id", ServiceUtility.chkNull(merchantid).toString().trim());
            intent.putExtra("order_id", ServiceUtility.chkNull(orderId).toString().trim());
            intent.putExtra("currency", ServiceUtility.chkNull(Code).toString().trim());
            // Commas are removed only from the amount. For example, OrderTotal "1,250.00" is sent
            // as "1250.00", while the billing values are passed as stored.
            intent.putExtra("amount", ServiceUtility.chkNull(OrderTotal.replaceAll(",", "")).toString().trim());
            intent.putExtra("billing_name", ServiceUtility.chkNull(Bill_Name).toString().trim());
            intent.putExtra("billing_address", ServiceUtility.chkNull(Bill_Add).toString().trim());
            intent.putExtra("billing_country", ServiceUtility.chkNull(Bill_Country).toString().trim());
            intent.putExtra("billing_state", ServiceUtility.chkNull(Bill_State).toString().trim());
            intent.putExtra("billing_city", ServiceUtility.chkNull(Bill_City).toString().trim());
            intent.putExtra("billing_zip", ServiceUtility.chkNull(Bill_Zip).toString().trim());
            intent.putExtra("billing_tel", ServiceUtility.chkNull(Bill_Tel).toString().trim());
            intent.putExtra("billing_email", ServiceUtility.chkNull(Bill_Mail).toString().trim());
            intent.putExtra("redirect_url", ServiceUtility.chkNull("http://smartphoneapi.shop.example/CCA/ccavResponseHandler.aspx").toString().trim());
            intent.putExtra("cancel_url", ServiceUtility.chkNull("http://smartphoneapi.shop.example/CCA/ccavResponseHandler.aspx").toString().trim());
            intent.putExtra("rsa_key_url", ServiceUtility.chkNull("http://smartphoneapi.shop.example/CCA/getrsa.aspx").toString().trim());
            startActivity(intent);
        } else {
            showToast("All parameters are mandatory.");
        }
    }


    /**
     * Every message shown through this method starts with "Toast: ".
     */
    public void showToast(String msg) {
        Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Posts the customer id and orderId to the re-order service. On a reply carrying
     * ReOrderResult.Message, it shows the message, closes the progress dialog at once, and 500 ms
     * later opens Cart and finishes this screen. A reply without that message, or a network error,
     * only closes the progress dialog and logs.
     */
    public void ReOrder() {
        showProgressDialog("Loading Please Wait");
        reorder.put("Content-Type", "application/json; charset=utf-8");
        reorder.put("apiSecretKey", ConstantData.apiKey);
        reorder.put("storeId", "1");
        reorder.put("customerId", Utils.getPreferenceData(OrderDetail_1.this, "CustId"));
        reorder.put("orderId", orderId);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.ReOrder, new JSONObject(reorder),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String msg = response.getJSONObject("ReOrderResult").getString("Message");
                            Toast.makeText(OrderDetail_1.this, msg, Toast.LENGTH_LONG).show();
                            // new Handler() binds to the current thread's looper. Volley delivers
                            // responses on the main thread, so the delayed Runnable runs there and
                            // can start the Cart activity.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent cartIntent = new Intent(OrderDetail_1.this, Cart.class);
                                    startActivity(cartIntent);
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                            }, 500);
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
     * Posts params to the order-detail service. On success the handler rebuilds the billing block
     * and item rows and fills the summary. A parse exception stops the filling midway, closes the
     * progress dialog and is logged, and anything already set stays on screen. On a network error
     * the request is resent while retries allows.
     */
    public void getOrderData() {

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, WebServices.GetOrderDetail, new JSONObject(params),
                new Response.Listener<JSONObject>() {
                    @SuppressLint({"InflateParams", "SetTextI18n"})
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            // Clearing both containers first stops a repeated response from
                            // stacking duplicate billing blocks or item rows.
                            llOrder.removeAllViews();
                            llBillingAdd.removeAllViews();
                            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                            // Reset so that a response which fails before OrderTotal is parsed
                            // leaves it empty. An empty OrderTotal makes navigateToBaseActivity
                            // refuse to start payment.
                            OrderTotal = "";
                            JSONObject jsonObject = response.getJSONObject("GetOrderDetailResult");
                            //BillingAddress
                            View bill = layoutInflater.inflate(R.layout.new_billing_list, null);
                            txt1 = (TextView) bill.findViewById(R.id.txt1);
                            txt1.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
                            txt2 = (TextView) bill.findViewById(R.id.txt2);
                            txt2.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
                            txt3 = (TextView) bill.findViewById(R.id.txt3);
                            txt3.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
                            txt4 = (TextView) bill.findViewById(R.id.txt4);
                            txt4.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));

                            // org.json's getString turns a JSON null into the text "null". That is
                            // why the name, state and fee checks below compare against "null".
                            JSONObject BillingAdd = jsonObject.getJSONObject("BillingAddress");

                            String Add1 = BillingAdd.getString("Address1");
                            String Add2 = BillingAdd.getString("Address2");
                            String City = BillingAdd.getString("City");
                            String Country = BillingAdd.getString("CountryId");
                            email = BillingAdd.getString("Email");
                            firstname = BillingAdd.getString("FirstName");
                            String Fname = BillingAdd.getString("FirstName");
                            String Lname = BillingAdd.getString("LastName");
                            String Phone = BillingAdd.getString("PhoneNumber");
                            phone = BillingAdd.getString("PhoneNumber");
                            String State = BillingAdd.getString("StateProvinceId");
                            String Zip = BillingAdd.getString("ZipPostalCode");

                            // With a null LastName, the label gets the first name plus a trailing
                            // space, while Bill_Name gets the first name alone.
                            if (!Lname.equals("null")) {
                                txt1.setText(Fname + " " + Lname);
                                Bill_Name = Fname + " " + Lname;
                            } else {
                                txt1.setText(Fname + " ");
                                Bill_Name = Fname;
                            }

                            // The region text after the zip is constant, as are Bill_State and
                            // Bill_Country below. StateProvinceId appears only on screen and is
                            // not stored.
                            if (!State.equals("null")) {
                                txt4.setText(State + " - " + Zip + ", Gujarat");
                            } else {
                                txt4.setText(Zip + ", Gujarat");
                            }
                            txt2.setText(Add1 + ",");
                            txt3.setText(City + ",");
                            // Address2 is used only in Bill_Add for payment. The on-screen block
                            // shows Address1 and City.
                            Bill_Add = Add1 + " " + Add2;
                            Bill_City = City;
                            Bill_Country = "India";
                            Bill_Mail = email;
                            Bill_State = "Gujarat";
                            Bill_Tel = Phone;
                            Bill_Zip = Zip;
                            llBillingAdd.addView(bill);

                            String Giftval = jsonObject.getString("CheckoutAttributeInfo");
                            // The gift row always shows "0" here.
                            txtgiftval.setText("0");

                            String ODate = jsonObject.getString("OrderDate");

                            //OrderItems
                            JSONArray items = jsonObject.getJSONArray("OrderItems");
                            // The item label counts entries in OrderItems, not the sum of their
                            // quantities. For example, two items with quantity 3 each show "2".
                            txtitemval.setText("" + items.length());
                            for (int i = 0; i < items.length(); i++) {
                                // subtotal restarts at 0.0 for every item, so it only ever holds
                                // that item's unit price.
                                Double subtotal = 0.0;
                                View view = layoutInflater.inflate(R.layout.order_summary_items, null);
                                TextView txttitle = (TextView) view.findViewById(R.id.txttitle);
                                txttitle.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
                                TextView txtprice = (TextView) view.findViewById(R.id.txtpriceval);
                                txtprice.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
                                TextView txtqty = (TextView) view.findViewById(R.id.txtqtyval);
                                txtqty.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
                                TextView txtorderstatus = (TextView) view.findViewById(R.id.statusval);
                                txtorderstatus.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
                                TextView txtdateval = (TextView) view.findViewById(R.id.dateval);
                                txtdateval.setTypeface(Utils.getRegularTypeface(OrderDetail_1.this));
                                ImageView image = (ImageView) view.findViewById(R.id.productimg);

                                TextView txtAttribute = (TextView) view.findViewById(R.id.txtAttribute);
                                JSONObject itemJson = items.getJSONObject(i);
                                String Attr = itemJson.getString("AttributeInfo");
                                String AttrId = itemJson.getString("Id");

                                JSONObject Pic = itemJson.getJSONObject("Picture");
                                String url = Pic.getString("ImageUrl");
                                // Picasso loads the image asynchronously and shows the no_image
                                // drawable until the download completes.
                                Picasso.with(OrderDetail_1.this).load(url).placeholder(R.drawable.no_image).into(image);
                                // These fields are overwritten for each item. After the loop they
                                // hold the last item's values, which the rating requests and the
                                // share link use.
                                productId = itemJson.getString("ProductId");
                                productinfo = itemJson.getString("ProductName");
                                seName = itemJson.getString("ProductSeName");
                                String ProName = itemJson.getString("ProductName");
                                String qty = itemJson.getString("Quantity");
                                String UnitPrice = itemJson.getString("UnitPrice");
                                // UnitPrice is expected to start with one non-digit character,
                                // such as a currency sign, which substring(1) drops. Traced:
                                // "x1,250.00" gives Price "1,250.00" and tot "1250.00", so
                                // subtotal is 1250.0; with Quantity "2", calsubtotal is 2500.0.
                                String Price = itemJson.getString("UnitPrice").substring(1);


                                txttitle.setText(ProName);
                                txtqty.setText(qty);
                                // The displayed price keeps the leading character and is cut at
                                // '.', so "x1,250.00" shows "x1,250". A price without '.' throws
                                // and ends the whole update through the catch below.
                                txtprice.setText(UnitPrice.substring(0, UnitPrice.indexOf(".")));
                                String tot = Price.replaceAll(",", "");
                                subtotal = subtotal + Double.valueOf(tot);
                                // parseInt needs Quantity to be a plain integer string. A value
                                // like "2.0" throws and stops the filling at this item.
                                int quantity = Integer.parseInt(qty);
                                Double calsubtotal = subtotal * quantity;

                                // Every row shows the order-level status and date, not per-item
                                // values.
                                String OStatus = jsonObject.getString("OrderStatus");
                                txtorderstatus.setText(OStatus);
                                txtdateval.setText(ODate);
                                llOrder.addView(view);
                            }

                            String Shipping = jsonObject.getString("OrderShipping");
                            String OStatus = jsonObject.getString("OrderStatus");
                            String OSubTot = jsonObject.getString("OrderSubtotal");
                            // Drops the first character, so "x1,250.00" is stored as "1,250.00".
                            // Commas are removed later, only when the value is passed as the
                            // payment amount.
                            OrderTotal = jsonObject.getString("OrderTotal").substring(1);
                            String OTot = jsonObject.getString("OrderTotal");
                            String AdditionalFee = jsonObject.getString("PaymentMethodAdditionalFee");
                            String PayMethod = jsonObject.getString("PaymentMethods");

                            // Only this exact payment method text hides the transaction id row and
                            // the re-order button. Any other text, including a different spelling,
                            // shows them.
                            if (PayMethod.equals("Cash On Delivery (COD)")) {
                                txtId.setVisibility(View.GONE);
                                dot9.setVisibility(View.GONE);
                                txtIdval.setVisibility(View.GONE);
                                btnReOrder.setVisibility(View.GONE);
                            } else {
                                txtId.setVisibility(View.VISIBLE);
                                dot9.setVisibility(View.VISIBLE);
                                txtIdval.setVisibility(View.VISIBLE);
                                btnReOrder.setVisibility(View.VISIBLE);
                            }
                            String PayStatus = jsonObject.getString("PaymentStatus");
                            // The status row on screen shows the payment status from the response,
                            // not the order status.
                            txtstatus.setText(PayStatus);
                            JSONObject ShippingAddress = jsonObject.getJSONObject("ShippingAddress");

                            // Each summary value is cut at its first '.', like the header total.
                            // OSubTot, Shipping and OTot each need a '.', or the catch ends the
                            // update with the payment fields unfilled.
                            txtsubtot.setText(OSubTot.substring(0, OSubTot.indexOf(".")));
                            txtshipping.setText(Shipping.substring(0, Shipping.indexOf(".")));
                            txttot.setText(OTot.substring(0, OTot.indexOf(".")));
                            txtmethodval.setText(PayMethod);
                            txtamountval.setText(OTot.substring(0, OTot.indexOf(".")));

                            // A JSON null fee arrives as "null" and is shown as "0". Any other fee
                            // is truncated at '.' like the other amounts.
                            if (AdditionalFee.equals("null")) {
                                txtchargeval.setText("0");
                            } else {
                                txtchargeval.setText(AdditionalFee.substring(0, AdditionalFee.indexOf(".")));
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
                // The post-increment compares the old value. Errors seen with retries at 0, 1 and
                // 2 resend the request. The fourth error finds 3 and closes the progress dialog,
                // so there are at most four attempts in the activity's life.
                if (retries++ < 3)
                    getOrderData();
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
     * Dismisses any dialog still showing first, so only one progress dialog exists and the field
     * always points at the one on screen.
     */
    public void showProgressDialog(String msg) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = ProgressDialog.show(this, null, msg);
    }

    /**
     * Calling this again after the dialog is gone dismisses an already dismissed dialog, which has
     * no visible effect.
     */
    public void hideProgressDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatchers, so queued requests are not processed after the
        // activity is destroyed. The queue exists only if some request created it.
        if (requestQueue != null)
            requestQueue.stop();
    }
}
