/*
 * Checks how answers in the reCode/codeTxt/data envelope are parsed and judged. Response,
 * SingleDataResponse and ListDataResponse turn text into objects, and ErrorChecker.success decides
 * whether one counts as a success. Parsing yields null for text that doesn't fit, and success
 * treats null as failure. The last test stops the api and checks that a failed NetworkTask post
 * calls its listener with ready, error and done, in that order.
 */
package com.oblania.businesshandgo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bryant.network.NetworkTask;
import com.bryant.network.NetworkTaskListener;
import com.oblania.bean.UserBean;
import com.oblania.parser.ListDataResponse;
import com.oblania.parser.Response;
import com.oblania.parser.SingleDataResponse;
import com.oblania.utils.ErrorChecker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** the envelope every answer comes in, and the request life cycle the screens rely on */
public class EnvelopeTest extends ShopTestCase {

    /**
     * Code 200 counts as success, and the object under data is bound to the given bean class.
     */
    @Test
    public void successCarriesItsData() {
        SingleDataResponse<UserBean> user = SingleDataResponse.parse(
                "{\"reCode\":200,\"codeTxt\":\"ok\",\"data\":{\"username\":\"a\",\"isStoreOver\":true}}", UserBean.class);
        assertTrue(ErrorChecker.success(null, user, false));
        assertEquals("a", user.data.getUsername());
        assertTrue(user.data.isStoreOver());

        ListDataResponse<String> list = ListDataResponse.parse("{\"reCode\":200,\"data\":[\"x\",\"y\"]}", String.class);
        // The list comes back as a plain ArrayList holding each array element converted to the
        // element class.
        assertEquals(ArrayList.class, list.data.getClass());
        assertEquals(2, list.data.size());

        // Read as Object, a JSON string stays the String "12.50" rather than becoming a number.
        SingleDataResponse<Object> text = SingleDataResponse.parse("{\"reCode\":200,\"data\":\"12.50\"}", Object.class);
        assertEquals("12.50", text.data);
    }

    @Test
    public void errorCodeIsNoSuccessAndKeepsItsMessage() {
        // A non-200 code fails even though data is present, and the code and its message stay
        // readable on the parsed response.
        Response rs = Response.parse("{\"reCode\":301,\"codeTxt\":\"用户支付密码未设置\",\"data\":[1]}");
        assertFalse(ErrorChecker.success(null, rs, true));
        assertEquals(301, rs.reCode);
        assertEquals("用户支付密码未设置", rs.codeTxt);
    }

    @Test
    public void malformedTextParsesToNothing() {
        // Non-JSON text, an array where an object bean is expected, and empty text each parse to
        // null instead of throwing.
        assertNull(Response.parse("<html>502</html>"));
        assertNull(SingleDataResponse.parse("{\"reCode\":200,\"data\":[1,2]}", UserBean.class));
        assertNull(ListDataResponse.parse("", String.class));
        // A null response, as the failed parses above return, is judged a failure.
        assertFalse(ErrorChecker.success(null, null, false));
    }

    @Test
    public void failedRequestStillEndsWithTaskDone() {
        // With the api stopped the post below cannot get an answer, so it takes the error path.
        api.stop();
        List<String> calls = new ArrayList<>();
        NetworkTask.create("https://api.example:8081/souguangApp/main/sellerAppUserLogin")
                .appendBody("username", null)
                .doPost2(new NetworkTaskListener() {
                    @Override
                    public void onTaskReady(NetworkTask task) {
                        calls.add("ready");
                    }

                    @Override
                    public void onTaskSuccess(NetworkTask task, String result) {
                        calls.add("success");
                    }

                    @Override
                    public void onTaskError(NetworkTask task, String error) {
                        calls.add("error");
                    }

                    @Override
                    public void onTaskDone(NetworkTask task) {
                        calls.add("done");
                    }

                    @Override
                    public void onTaskCanceled(NetworkTask task) {
                        calls.add("canceled");
                    }
                });
        // The callbacks arrive asynchronously, so the test waits until done has been recorded
        // before checking the order.
        until(() -> calls.contains("done"));
        // The exact order is checked: ready first, error, then done; success and canceled never
        // fire.
        assertEquals("[ready, error, done]", calls.toString());
    }
}
