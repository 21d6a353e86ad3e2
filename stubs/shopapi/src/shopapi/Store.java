/*
 * Shop API stand-in: shop setup (stores, industries).
 */
package shopapi;

class Store {

    static void register(ShopApi api) {
    }
}
