package jaltaren.com.shopping.indian;

/**
 * One payment method as strings: its position in the list, its system name and its display name.
 */
public class PaymentProperties {

    private String id, method, name;

    public PaymentProperties() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
