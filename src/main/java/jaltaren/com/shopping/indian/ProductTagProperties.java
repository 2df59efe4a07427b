package jaltaren.com.shopping.indian;

/**
 * One product tag as strings: id, name and the number of products carrying it.
 */
class ProductTagProperties {

    private String id, name, count;

    public ProductTagProperties() {

    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getCount() {
        return count;
    }
}
