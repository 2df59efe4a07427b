/*
 * Callback contract for passing a data string or a chosen action name.
 */
package jaltaren.com.shopping.indian.cart;

public interface Communicator {
    void respond(String data);

    void actionSelected(String action);


}
