package jaltaren.com.shopping.indian;

/**
 * One product attribute value as strings: the product, the attribute, its mapping id on the
 * product, the value id, and the value's name and picture.
 */
public class AttributeProperties {

    private String proId, attrId, mapId, attvalId, name, imgUrl;

    public AttributeProperties() {

    }

    public void setProId(String proId) {
        this.proId = proId;
    }

    public void setAttrId(String attrId) {
        this.attrId = attrId;
    }

    public String getAttrId() {
        return attrId;
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    public String getMapId() {
        return mapId;
    }

    public void setAttvalId(String attvalId) {
        this.attvalId = attvalId;
    }

    public String getAttvalId() {
        return attvalId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
