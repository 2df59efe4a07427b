package jaltaren.com.shopping.indian;

/**
 * One gift-wrap choice of the cart as strings: the checkout attribute id, the value id, its name
 * and its price adjustment.
 */
public class GiftWrapProperties {

    private String id, valueid, name, price;

    public GiftWrapProperties() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setValueid(String valueid) {
        this.valueid = valueid;
    }

    public String getValueid() {
        return valueid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
