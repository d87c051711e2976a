/*
 * Runs HttpUtils' get, post, postDefult and downLoadFile against the server used as proxy. The
 * callbacks record each call as a string in calls, and expect waits until that many calls arrived,
 * compares them in order and clears the list. Every request ends with onSucsess or onError, then
 * onLockOpen with the HTTP status and error message. The second test walks the error paths: an
 * answer with state 0, an HTTP 500, a body that is not JSON, and a stopped server.
 */
package com.norbenix.unih5link.http;

import static com.norbenix.unih5link.TestUtils.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.norbenix.unih5link.http.interf.HttpCallBack;
import com.norbenix.unih5link.http.interf.HttpDownLoadCallBackListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.StandInServer;

/** HttpUtils' requests through the stand-in server, answers and errors on the main looper. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    private static final String API = "http://api.example/api/";
    private final List<String> calls = new CopyOnWriteArrayList<>();
    /**
     * "a" holds a space, so each request shows the value arrives unchanged as "1 2", whatever the
     * encoding.
     */
    private final Map<String, String> params = new HashMap<>();
    private StandInServer server;

    /**
     * onSucsess records fields a and b of the answer, with optString giving "" for a missing one;
     * the server echoes the params it received.
     */
    private final HttpCallBack callBack = new HttpCallBack() {
        @Override
        public void onLockOpen(long reqDuration, String responseCode, String errorMsg, String exceptionMsg) {
            calls.add("lock " + responseCode + " " + errorMsg);
        }

        @Override
        public void onError(String errorCode, String errorMsg) {
            calls.add("error " + errorCode + " " + errorMsg);
        }

        @Override
        public void onSucsess(JSONObject data) {
            calls.add("ok " + data.optString("a") + "," + data.optString("b"));
        }
    };

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start().useAsProxy();
        params.put("a", "1 2");
        params.put("b", "x");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void requestsDeliverTheAnswerThenLockOpen() throws Exception {
        HttpUtils.getIntence().url(API + "get").prams(params).get(callBack);
        // get sends the params, and the server reports them as JSON in the received body, with
        // method GET.
        expect("ok 1 2,x", "lock 200 ");
        StandInServer.Received get = server.await("/api/get", 0);
        assertEquals("GET", get.method);
        assertEquals("1 2", new JSONObject(get.body).getString("a"));

        // encrypted body and answer: the server decrypts it only with the RSA securityKey header
        HttpUtils.getIntence().url(API + "post").prams(params).post(callBack);
        expect("ok 1 2,x", "lock 200 ");
        assertEquals("1 2", new JSONObject(server.await("/api/post", 0).body).getString("a"));

        // postDefult sends a plain POST whose fields the server reads back; "a" changes so its
        // echo differs from the earlier ones.
        params.put("a", "1");
        HttpUtils.getIntence().url(API + "form").prams(params).postDefult(callBack);
        expect("ok 1,x", "lock 200 ");
        StandInServer.Received form = server.await("/api/form", 0);
        assertEquals("POST", form.method);
        assertEquals("x", new JSONObject(form.body).getString("b"));

        byte[] bytes = "file body".getBytes(StandardCharsets.UTF_8);
        // The bytes served under this path are written to the file given by setSavePath;
        // onProgress and onLockOpen record nothing, so only "saved" is expected.
        server.serveFile("/files/a.bin", bytes);
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "a.bin");
        HttpUtils.getIntence().url("http://api.example/files/a.bin").setSavePath(saved.getPath())
                .downLoadFile(new HttpDownLoadCallBackListener() {
                    @Override
                    public void onLockOpen(long reqDuration, String responseCode, String errorMsg, String exceptionMsg) {
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        calls.add("error " + errorMsg);
                    }

                    @Override
                    public void onProgress(float progress) {
                    }

                    @Override
                    public void onSucsess() {
                        calls.add("saved");
                    }
                });
        expect("saved");
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void failuresGoThroughShowError() throws Exception {
        // A JSON answer with state 0 calls onError with code "0" and the server's message, and
        // onLockOpen then repeats the message under HTTP 200.
        server.answerState(0, "refused");
        HttpUtils.getIntence().url(API + "post").prams(params).post(callBack);
        expect("error 0 refused", "lock 200 refused");

        // HTTP 500 gives error code "-200" and a message carrying 500, then onLockOpen with 500
        // and an empty message.
        server.answerState(1, "ok").httpStatus(500);
        HttpUtils.getIntence().url(API + "get").prams(params).get(callBack);
        expect("error -200 网络错误,错误码:500,请检查网络后重试", "lock 500 ");

        // A status-200 body that is not JSON also gives "-200", with a message of its own.
        server.httpStatus(200).serveFile("/api/text", "not json".getBytes(StandardCharsets.UTF_8));
        HttpUtils.getIntence().url(API + "text").get(callBack);
        expect("error -200 数据格式不正确,请检查或切换网络后重试", "lock 200 ");

        // With the server stopped the connection fails, and onLockOpen gets "-200" in place of an
        // HTTP status.
        server.stop();
        HttpUtils.getIntence().url(API + "form").prams(params).postDefult(callBack);
        expect("error -200 请求连接失败,请检查或切换网络后重试", "lock -200 ");
    }

    /**
     * Waits for at least as many calls as expected; any extra call makes the equality fail.
     */
    private void expect(String... expected) throws Exception {
        idleUntil(() -> calls.size() >= expected.length);
        assertEquals(Arrays.asList(expected), calls);
        calls.clear();
    }
}
