/*
 * Shop API stand-in: balance, ledger, withdrawals, bank cards, recharge.
 */
package shopapi;

class Money {

    static void register(ShopApi api) {
    }
}
