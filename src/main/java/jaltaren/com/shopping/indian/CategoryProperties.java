/*
 * An immutable holder for a category's id, icon resource id and display name, which
 * CategoryAdapter reads.
 */
package jaltaren.com.shopping.indian;

class CategoryProperties {
    private String id;
    private int resId;
    private String name;

    /**
     * resId is unboxed here, so passing null throws NullPointerException.
     */
    public CategoryProperties(String id, Integer resId, String name) {
        this.id = id;
        this.resId = resId;
        this.name = name;

    }

    public String getId() {
        return id;
    }

    public int getResId() {
        return resId;
    }


    public String getName() {
        return name;
    }
}
