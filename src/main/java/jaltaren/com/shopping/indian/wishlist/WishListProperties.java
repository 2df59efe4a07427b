package jaltaren.com.shopping.indian.wishlist;

import jaltaren.com.shopping.indian.cart.CartProperties;

/**
 * One wishlist line. It has the same fields as a cart line (CartProperties), with the wishlist
 * item's id in place of the cart item's id.
 */
public class WishListProperties extends CartProperties {

    public WishListProperties(String productId, String wishlistId, String img, String title, String price, String qty,
                              String total) {
        super(productId, wishlistId, img, title, price, qty, total);
    }

    public String getwishlistId() {
        return getCartId();
    }
}
