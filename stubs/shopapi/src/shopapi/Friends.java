/*
 * Shop API stand-in: messages, notices and friends.
 */
package shopapi;

class Friends {

    static void register(ShopApi api) {
    }
}
