/*
 * Shop API stand-in: business services, the account number and the service number.
 */
package shopapi;

class Services {

    static void register(ShopApi api) {
    }
}
