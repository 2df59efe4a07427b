package jaltaren.com.shopping.indian.wishlist;

import jaltaren.com.shopping.indian.ImageProperties;

/**
 * One offer banner: its picture and the address it leads to. HomePage keeps the same banners in
 * ImageProperties; this adds the setImgUrl spelling that Offers uses.
 */
public class OfferProperties extends ImageProperties {

    public void setImgUrl(String url) {
        setImgURl(url);
    }
}
