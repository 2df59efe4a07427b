/*
 * Holds app-wide settings as static fields: the shop's base address, account keys, the page size,
 * the field names and addresses of the card payment gateway, and the font asset file names that
 * Utils loads. Domain ends with a slash because WebServices appends each path directly after it
 * with no separator. WebServices reads Domain once, when that class loads, so Domain must hold its
 * final value before then.
 */
package jaltaren.com.shopping.indian.includes;

public class ConstantData {

    /**********************  Site URL *******************************************************/

    /*
     ******** Domain Url SetUp *********
    */
    public static String Domain = "https://www.shop.example/";

    /**
     * These key fields are not final, so any code can reassign them at runtime, and readers get
     * whatever value was last set.
     */
    public static String apiKey = "YOUR_API_KEY";

    /**
     * Number of items per page. It is declared as an Integer, so setting it to null makes any
     * unboxing into an int throw NullPointerException.
     */
    public static Integer Page_Size = 48;

    public static String MERCHANT_KEY = "YOUR_MERCHANT_KEY";

    public static String SALT_KEY = "YOUR_SALT_KEY";

    public static String Site_Mail = "support@shop.example";


    /********************** CCAvenue PArameter Setup *******************************************/

    public static final String CANCEL_URL = "cancel_url";

    /**
     * From here down, each constant is a gateway request field name, not a value; the caller pairs
     * it with the value to send.
     */
    public static final String DATA_ACCEPTED_AT = "data_accept";

    public static final String RSA_KEY_URL = "rsa_key_url";

    /**
     * Fields are joined as name, equals sign, value, with pairs separated by ampersands. For
     * example, AMOUNT with "100" and CURRENCY with "INR" give "amount=100&currency=INR".
     */
    public static final String PARAMETER_SEP = "&";

    public static final String PARAMETER_EQUALS = "=";

    /**
     * The two gateway addresses are complete URLs and do not use Domain, so changing Domain leaves
     * them unaffected.
     */
    public static final String TRANS_URL = "https://secure.ccavenue.com/transaction/initTrans";

    public static final String JSON_URL = "https://secure.ccavenue.com/transaction/transaction.do";

    /**
     * ACCESS_CODE, MERCHANT_ID, ORDER_ID and REDIRECT_URL name the merchant and order fields; the
     * billing and delivery groups below repeat the same address parts under separate prefixes.
     */
    public static final String ACCESS_CODE = "access_code";

    public static final String MERCHANT_ID = "merchant_id";

    public static final String ORDER_ID = "order_id";

    public static final String REDIRECT_URL = "redirect_url";


    public static final String CURRENCY = "currency";

    public static final String AMOUNT = "amount";

    public static final String LANGUAGE = "language";

    public static final String BILLING_NAME = "billing_name";

    public static final String BILLING_ADDRESS = "billing_address";

    public static final String BILLING_CITY = "billing_city";

    public static final String BILLING_STATE = "billing_state";

    public static final String BILLING_ZIP = "billing_zip";

    public static final String BILLING_COUNTRY = "billing_country";

    public static final String BILLING_TEL = "billing_tel";

    public static final String BILLING_EMAIL = "billing_email";


    public static final String DELIVERY_NAME = "delivery_name";

    public static final String DELIVERY_ADDRESS = "delivery_address";

    public static final String DELIVERY_CITY = "delivery_city";

    public static final String DELIVERY_STATE = "delivery_state";

    public static final String DELIVERY_ZIP = "delivery_zip";

    public static final String DELIVERY_COUNTRY = "delivery_country";

    public static final String DELIVERY_TEL = "delivery_tel";


    public static final String MERCHANT_PARAM1 = "merchant_param1";

    public static final String MERCHANT_PARAM2 = "merchant_param2";

    public static final String MERCHANT_PARAM3 = "merchant_param3";

    public static final String MERCHANT_PARAM4 = "merchant_param4";


    public static final String PAYMENT_OPTION = "payment_option";

    public static final String CARD_TYPE = "card_type";

    public static final String CARD_NAME = "card_name";

    public static final String ISSUING_BANK = "issuing_bank";

    public static final String EMI_PLAN_ID = "emi_plan_id";

    public static final String EMI_TENURE_ID = "emi_tenure_id";

    public static final String CUSTOMER_IDENTIFIER = "customer_identifier";


    public static final String ENC_VAL = "enc_val";

    public static final String COMMAND = "command";


    public static final String CARD_NUMBER = "card_number";

    public static final String EXPIRY_MONTH = "expiry_month";

    public static final String EXPIRY_YEAR = "expiry_year";

    /**
     * The constant name and the field name differ: CVV sends the field cvv_number.
     */
    public static final String CVV = "cvv_number";


    /**
     * Unlike the other field names, this one is camel case, so it must be sent exactly as
     * saveCard.
     */
    public static final String SAVE_CARD = "saveCard";


    /***************************** Font Name Definder **********************************/
    public static String Lato_Bold = "Lato_Bold.ttf";
    /**
     * Utils resolves these names against the app's assets folder, so each one must match an asset
     * file name exactly, letter case included.
     */
    public static String Lato_Regular = "Lato_Regular.ttf";
    public static String Roboto_Bold = "Roboto_Bold.ttf";
    public static String Roboto_Regular = "Roboto_Regular.ttf";

}
