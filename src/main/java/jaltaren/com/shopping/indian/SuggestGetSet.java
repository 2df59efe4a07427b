package jaltaren.com.shopping.indian;

/**
 * One search suggestion or history row as strings. SearchAdapter shows a row whose id is "0" as a
 * plain header.
 */
public class SuggestGetSet {

    private String id, name, price, imgUrl;

    public SuggestGetSet(String id, String name, String price, String imgUrl) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.imgUrl = imgUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
