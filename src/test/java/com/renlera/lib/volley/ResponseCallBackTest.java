/*
 * Each test builds a GsonRequest whose ResponseCallBack writes the outcome, code and message into
 * result and the parsed value into data; send queues it on the application's request queue and
 * idles the main looper until result[0] is set, then the assertions read those fields. The cases
 * cover a data list unwrapped on success, a whole reply parsed as LoginModel with the constructor
 * flag true, a failing status with its server message, and an unknown token.
 */
package com.renlera.lib.volley;

import com.renlera.track.AppTestCase;
import com.renlera.track.TrackApplication;
import com.renlera.track.model.CommonModel;
import com.renlera.track.model.LoginModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * The request layer the jobs rest on: GsonRequest with ResponseCallBack through the app's queue to
 * the replacement server, by an http and an https host name.
 */
public class ResponseCallBackTest extends AppTestCase {

    /**
     * result[0] is "success" or "fail", result[1] the code, result[2] the message; JUnit makes a
     * new instance per test, so nothing carries over.
     */
    private final String[] result = new String[3];
    private Object data;

    /**
     * waitFor idles the main looper each round so the callback can run there, and fails the test
     * after about ten seconds if it never does.
     */
    private void send(GsonRequest request) {
        TrackApplication.getInstance().getRequestQueue().add(request);
        waitFor(() -> result[0] != null);
    }

    @Test
    public void successUnwrapsDataOverHttp() {
        send(new GsonRequest("http://api.tracker.example/menu/tempCommonList.json", new HashMap<String, String>(),
                new ResponseCallBack<ArrayList<CommonModel>>(TrackApplication.getInstance()) {
                    @Override
                    public void onSuccessResponse(ArrayList<CommonModel> d, String code, String msg) {
                        data = d;
                        result[0] = "success";
                        result[1] = code;
                    }

                    @Override
                    public void onFailResponse(String code, String msg) {
                        result[0] = "fail";
                    }
                }));
        assertEquals("success", result[0]);
        // A success reply is expected with code "0".
        assertEquals("0", result[1]);
        // data holds whatever the callback's type argument produced, so it is cast back here.
        ArrayList<?> menu = (ArrayList<?>) data;
        assertFalse(menu.isEmpty());
        assertNotNull(((CommonModel) menu.get(0)).name);
    }

    @Test
    public void wholeBodyParsedOverHttps() {
        send(new GsonRequest("https://api.track-service.example/user/login.json?user.username=" + MOBILE + "&user.password=" + PASSWORD,
                new ResponseCallBack<LoginModel>(TrackApplication.getInstance(), true) {
                    @Override
                    public void onSuccessResponse(LoginModel d, String code, String msg) {
                        data = d;
                        result[0] = "success";
                    }

                    @Override
                    public void onFailResponse(String code, String msg) {
                        result[0] = "fail";
                    }
                }));
        assertEquals("success", result[0]);
        // The parsed model is expected to hold the token and the same username that was sent.
        assertNotNull(((LoginModel) data).accessToken.accessToken);
        assertEquals(MOBILE, ((LoginModel) data).user.username);
    }

    @Test
    public void failureStatusReachesOnFailWithServerMessage() {
        send(new GsonRequest("https://api.track-service.example/user/login.json?user.username=" + MOBILE + "&user.password=wrong",
                failures()));
        assertEquals("fail", result[0]);
        // The failing status arrives as code "-1" together with the server's own message text.
        assertEquals("-1", result[1]);
        assertEquals("用户名或密码错误", result[2]);
    }

    @Test
    public void invalidTokenReachesOnFailAsMinusNine() {
        HashMap<String, String> params = new HashMap<>();
        // A token the server does not know is expected to come back as code "-9" with a non-empty
        // message.
        params.put("accessToken", "no-such-token");
        send(new GsonRequest("http://api.tracker.example/packet/list.json", params, failures()));
        assertEquals("fail", result[0]);
        assertEquals("-9", result[1]);
        assertFalse(result[2].isEmpty());
    }

    /**
     * Records code and message only on failure; an unexpected success sets just result[0], which
     * the "fail" assertion then catches.
     */
    private ResponseCallBack<Object> failures() {
        return new ResponseCallBack<Object>(TrackApplication.getInstance()) {
            @Override
            public void onSuccessResponse(Object d, String code, String msg) {
                data = d;
                result[0] = "success";
            }

            @Override
            public void onFailResponse(String code, String msg) {
                result[0] = "fail";
                result[1] = code;
                result[2] = msg;
            }
        };
    }
}
