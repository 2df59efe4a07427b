/*
 * Immutable holder for one saved address, built from a server record and read back through
 * getters; CheckOut fills a list of these for the address list adapter.
 */
package jaltaren.com.shopping.indian.cart;

public class AddressProperties {

    private String addId, Add1, FName, LName, State, City, Zip, country;

    /**
     * The argument order differs from the JSON order: state comes before city here, so callers
     * must pass the state name and then the city.
     */
    public AddressProperties(String addId, String Add1, String FName, String LName, String State, String City, String Zip, String country) {
        this.addId = addId;
        this.Add1 = Add1;
        this.FName = FName;
        this.LName = LName;
        this.State = State;
        this.City = City;
        this.Zip = Zip;
        this.country = country;
    }

    public String getAddId() {
        return addId;
    }

    public String getAdd1() {
        return Add1;
    }

    public String getFName() {
        return FName;
    }

    public String getLName() {
        return LName;
    }

    public String getCity() {
        return City;
    }

    public String getState() {
        return State;
    }

    public String getZip() {
        return Zip;
    }

    public String getCountry() {
        return country;
    }
}
