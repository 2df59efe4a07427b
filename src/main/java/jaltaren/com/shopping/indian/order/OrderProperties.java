package jaltaren.com.shopping.indian.order;

/**
 * One past order as strings, exactly as the server gives them. OrderAdapter needs the total to
 * contain a '.'.
 */
public class OrderProperties {

    private String orderId, status, date, total;

    public OrderProperties(String orderId, String status, String date, String total) {
        this.orderId = orderId;
        this.status = status;
        this.date = date;
        this.total = total;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getStatus() {
        return status;
    }

    public String getDate() {
        return date;
    }

    public String getTotal() {
        return total;
    }
}
