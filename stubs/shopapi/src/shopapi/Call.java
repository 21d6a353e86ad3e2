/*
 * Shop API stand-in: one request, with its form and query parameters and the last path segment.
 */
package shopapi;

import java.util.Map;

public class Call {

    public final String method;
    public final String path;
    /** the path segment after the endpoint's prefix, e.g. the token of /store/getStore/{token} */
    public final String tail;
    public final Map<String, String> params;
    public final byte[] body;

    Call(String method, String path, String tail, Map<String, String> params, byte[] body) {
        this.method = method;
        this.path = path;
        this.tail = tail;
        this.params = params;
        this.body = body;
    }

    /** a parameter, "" when absent */
    public String param(String name) {
        String value = params.get(name);
        return value == null ? "" : value;
    }

    /** a parameter that must be given */
    public String required(String name, String message) {
        String value = param(name).trim();
        if (value.isEmpty()) {
            throw new ApiError(message);
        }
        return value;
    }

    public int intParam(String name, int defaultValue) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** the token: the token parameter, else the path's last segment */
    public String token() {
        String token = param("token");
        return token.isEmpty() ? tail : token;
    }
}
