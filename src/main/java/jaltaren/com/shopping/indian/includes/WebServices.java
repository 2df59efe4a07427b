/*
 * Builds the full address of each remote shop operation by joining ConstantData.Domain, one shared
 * service path and an operation name. The strings are computed once, when this class first loads,
 * so reassigning Domain afterwards changes none of them. Every field is a public, non-final static
 * String that callers read directly. The calling code decides what request each operation receives
 * and how its reply is parsed.
 */
package jaltaren.com.shopping.indian.includes;

public class WebServices {

    /**
     * Field names often differ from the operation name at the end of the path, so match these to
     * the server by the path's last segment. For example, FeaturedProducts calls HomePageProducts
     * and AllCategory calls TopMenu.
     */
    public static String Login = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/Login";
    public static String Register = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/Register";
    public static String FeaturedProducts = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/HomePageProducts";
    public static String AllCategory = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/TopMenu";
    public static String BestSeller = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/BestSellers";
    public static String Search = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/SearchProduct";
    public static String GetProductByCategory = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/GetProductByCategory";
    public static String ProductDetail = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ProductDetail";
    public static String ManufacturerProduct = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ManufacturerProduct";
    /**
     * GetManufacturers calls Manufacturer, while ManufacturerProduct above keeps its own name.
     */
    public static String GetManufacturers = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/Manufacturer";
    /**
     * GetPopularProductTag calls PopularProductTags, with a plural ending, and GetProductByTag
     * calls ProductByTag.
     */
    public static String GetPopularProductTag = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/PopularProductTags";
    public static String GetProductByTag = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ProductByTag";
    /**
     * LoadFilters points at LoadFilter2, the only operation here whose name carries a number.
     * ApplyFilters calls ApplyFilter in the singular.
     */
    public static String LoadFilters = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/LoadFilter2";
    public static String ApplyFilters = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ApplyFilter";
    public static String GetSlider = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/NivoSlider";
    /**
     * There are two separate add-to-cart operations. AddToCart uses CatalogAddProductToCart, and
     * DetailAddToCart uses DetailAddProductToCart.
     */
    public static String AddToCart = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/CatalogAddProductToCart";
    public static String DetailAddToCart = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/DetailAddProductToCart";
    public static String SetCheckoutAttribute = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/SetCheckOutAttribute";
    public static String CartCount = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/CartCount";
    /**
     * RemoveCartItems calls RemoveFromCart and RemoveWishListItems calls RemoveFromWishList. This
     * remote wish list is reached over the network and is separate from the local fav_list table
     * in DBHelper.
     */
    public static String RemoveCartItems = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/RemoveFromCart";
    public static String RemoveWishListItems = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/RemoveFromWishList";
    /**
     * GetCartDetail calls Cart, and UpdateCart calls UpdateCartWithMultipleItems.
     */
    public static String GetCartDetail  = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/Cart";
    public static String UpdateCart = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/UpdateCartWithMultipleItems";
    /**
     * GetInfo and InfoEdit read and change the account details behind the same service path.
     */
    public static String GetInfo = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/Info";
    public static String InfoEdit = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/InfoEdit";
    /**
     * The address operations fall into three groups: general ones (AddAddress, GetAddress,
     * UpdateAddress, DeleteAddress), billing and shipping. Each billing and shipping group has a
     * select call and an add-new call.
     */
    public static String AddNewAddress = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/AddAddress";
    public static String GetAddress = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/GetAddress";
    public static String GetBillingAddress = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/GetBillingAddress";
    public static String SelectBillingAddress = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/SelectBillingAddress";
    public static String AddNewBillingAddress = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/AddNewBillingAddress";
    public static String SelectShippingAddress = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/SelectShippingAddress";
    /**
     * SelectShippingMethod, SelectPaymentMethod, OrderSummary, OrderTotal and ConfirmOrder are
     * checkout steps. The calling screens set the order in which they run, not this class.
     */
    public static String SelectShippingMethod = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/SelectShippingMethod";
    public static String SelectPaymentMethod = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/SelectPaymentMethod";
    public static String AddNewShippingAddress = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/AddNewShippingAddress";
    public static String OrderSummary = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/OrderSummary";
    public static String OrderTotal = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/OrderTotal";
    public static String ConfirmOrder = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ConfirmOrder";
    public static String UpdateAddress = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/UpdateAddress";
    public static String DeleteAddress = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/DeleteAddress";
    /**
     * GetOrder, ReOrder and GetOrderDetail cover past orders; GetEstimateShipping below calls
     * EstimateShipping.
     */
    public static String GetOrder = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/GetOrder";
    public static String ReOrder = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ReOrder";
    public static String GetOrderDetail = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/GetOrderDetail";
    public static String GetEstimateShipping = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/EstimateShipping";
    public static String GetRelatedProducts = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/RelatedProducts";
    /**
     * ChangePassword calls ChangePwd, and ForgotPassword calls PasswordRecovery.
     */
    public static String ChangePassword = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ChangePwd";
    public static String ForgotPassword = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/PasswordRecovery";
    /**
     * Discount codes and gift cards go to separate operations, ApplyDiscount and ApplyGiftCard.
     */
    public static String ApplyDiscount = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ApplyDiscount";
    public static String ApplyGiftCard = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ApplyGiftCard";
    public static String GetCurrency = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/GetCurrency";
    public static String SetCurrency = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/SetCurrency";
    /**
     * ContactUs calls ContactUsSend. SendProductReviews calls AddProductReview, while
     * GetProductReviews calls ProductReviews.
     */
    public static String ContactUs = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ContactUsSend";
    public static String GetProductReviews = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/ProductReviews";
    public static String SendProductReviews = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/AddProductReview";
    /**
     * The shared service path is repeated in every field rather than held in one constant, so a
     * new operation must copy this pattern, and moving the service means editing every line.
     */
    public static String WishList = ConstantData.Domain + "Plugins/XcellenceIt.Plugin.Misc.NopRestapi/RemoteService/WebService.svc/WishList";


}
