/*
 * Shop API stand-in: settings: passwords, sub-accounts, feedback.
 */
package shopapi;

class Settings {

    static void register(ShopApi api) {
    }
}
