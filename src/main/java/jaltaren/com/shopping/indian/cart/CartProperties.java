/*
 * Holds one cart line as strings; quantity is the only field that can change after construction,
 * through setQty.
 */
package jaltaren.com.shopping.indian.cart;

public class CartProperties {

    private String ProductId, cartId, img, title, price, qty, total;

    /**
     * Price, quantity and total are all kept as text, and setQty updates only qty, so total keeps
     * its constructed value until a new instance is made.
     */
    public CartProperties(String productId, String cartId, String img, String title, String price, String qty,
                          String total) {

        this.ProductId = productId;
        this.cartId = cartId;
        this.img = img;
        this.title = title;
        this.price = price;
        this.qty = qty;
        this.total = total;
    }

    public String getProductId() {
        return ProductId;
    }

    public String getCartId() {
        return cartId;
    }

    public String getImg() {
        return img;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getQty() {
        return qty;
    }

    public String getTotal() {
        return total;
    }


}
