package jaltaren.com.shopping.indian.cart;

import jaltaren.com.shopping.indian.includes.ConstantData;

/**
 * Small helpers for the payment (CCAvenue) parameters.
 */
public class ServiceUtility {

    /**
     * Gives "" for null and the value itself otherwise.
     */
    public static Object chkNull(Object pData) {
        return (pData == null ? "" : pData);
    }

    /**
     * Gives "key=value&" (ConstantData's separators), or "" when the value is null.
     */
    public static String addToPostParams(String paramKey, String paramValue) {
        if (paramValue != null) {
            return paramKey.concat(ConstantData.PARAMETER_EQUALS).concat(paramValue).concat(ConstantData.PARAMETER_SEP);
        }
        return "";
    }
}
