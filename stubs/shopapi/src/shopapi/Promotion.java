/*
 * Shop API stand-in: payment and promotion codes, promoted customers, store activities.
 */
package shopapi;

class Promotion {

    static void register(ShopApi api) {
    }
}
