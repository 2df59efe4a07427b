package jaltaren.com.shopping.indian.wishlist;

import jaltaren.com.shopping.indian.ImageProperties;

/**
 * One offer banner: its picture and the address it leads to, as HomePage keeps the same banners
 * in ImageProperties.
 */
public class OfferProperties extends ImageProperties {
}
