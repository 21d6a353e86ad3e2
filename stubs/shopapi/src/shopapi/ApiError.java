/*
 * Shop API stand-in: a refusal, answered as {"reCode": code, "codeTxt": message}.
 */
package shopapi;

public class ApiError extends RuntimeException {

    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public ApiError(String message) {
        this(ShopApi.FAILED, message);
    }
}
