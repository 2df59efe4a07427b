/*
 * Holds one currency's id, title and symbol as plain strings, filled through the three-argument
 * constructor or through the setters.
 */
package jaltaren.com.shopping.indian.more;

public class CurrencyProperties
{
    private String currency_id;
    private String title;
    private String symbol;

    public CurrencyProperties()
    {

    }

    public CurrencyProperties(String currency_id, String title, String symbol)
    {
        this.currency_id = currency_id;
        this.title = title;
        this.symbol = symbol;
    }

    public void setCurrency_id(String currency_id) {
        this.currency_id = currency_id;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The getter names differ from the setter names: getCurrencyId pairs with setCurrency_id,
     * getCurrencyTitle with setTitle, and getCurrencySymbol with setSymbol.
     */
    public String getCurrencyId() {
        return currency_id;
    }

    public String getCurrencyTitle() {
        return title;
    }

    public String getCurrencySymbol() {
        return symbol;
    }
}
