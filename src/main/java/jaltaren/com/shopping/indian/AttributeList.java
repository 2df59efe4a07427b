package jaltaren.com.shopping.indian;

/**
 * One attribute row of the product page: its row position, the attribute's name and the label of
 * the value chosen so far.
 */
class AttributeList {

    private int pos;
    private String name, selname;

    public AttributeList() {

    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public int getPos() {
        return pos;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setSelname(String selname) {
        this.selname = selname;
    }

    public String getSelname() {
        return selname;
    }
}
