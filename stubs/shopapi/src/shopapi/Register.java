/*
 * Shop API stand-in: registration and password recovery.
 */
package shopapi;

class Register {

    static void register(ShopApi api) {
    }
}
