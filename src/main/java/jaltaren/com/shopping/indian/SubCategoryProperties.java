package jaltaren.com.shopping.indian;

/**
 * A category, subcategory or filter option: its id and name as strings.
 */
class SubCategoryProperties {

    private String id, name;

    public SubCategoryProperties(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
