/*
 * Shop API stand-in: orders placed for a customer.
 */
package shopapi;

class ReplaceOrders {

    static void register(ShopApi api) {
    }
}
