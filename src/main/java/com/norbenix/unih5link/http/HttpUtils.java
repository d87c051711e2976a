/*
 * Builds and sends HTTP requests over OkHttp and turns each outcome into listener callbacks. A
 * caller gets a Builder from getIntence, fills one RequestPrams through its chained setters, then
 * picks a terminal method that hands those params to the shared singleton. The singleton enqueues
 * the call asynchronously and parses the reply as either an encrypted envelope (success when
 * "state" is 1) or a plain one (success when "error" is 0). HttpCallBack results reach the main
 * thread through one Handler: first onSucsess or onError, then onLockOpen with timing and status.
 * getIntence must run before any Builder terminal method, since those methods read the static
 * instance it creates.
 */
package com.norbenix.unih5link.http;

import android.os.Handler;
import android.os.Looper;

import com.norbenix.unih5link.http.bean.MyException;
import com.norbenix.unih5link.http.bean.RequestPrams;
import com.norbenix.unih5link.http.interf.HttpCallBack;
import com.norbenix.unih5link.http.interf.HttpDownLoadCallBackListener;
import com.norbenix.unih5link.utils.LogUtil;
import com.norbenix.unih5link.utils.MD5Util;
import com.yx.core.AESUtil;
import com.yx.core.NativeUtils;
import com.yx.core.RSAUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils
{

    public static final String TAG = "HttpUtils ";
    /**
     * Created lazily by getIntence and shared by every Builder; the terminal methods dereference
     * it without a null check.
     */
    private static HttpUtils okhttpUtils;
    /**
     * Bound to the main looper, so HttpCallBack callbacks posted here run on the UI thread in the
     * order they were posted.
     */
    private Handler handler;

    private HttpUtils()
    {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The singleton is built once under double-checked locking, but each call returns a fresh
     * Builder, so request parameters are never shared between callers unless one Builder is
     * reused.
     */
    public static Builder getIntence()
    {
        if (okhttpUtils == null)
        {
            synchronized (HttpUtils.class)
            {
                if (okhttpUtils == null)
                {
                    okhttpUtils = new HttpUtils();
                }
            }
        }
        return new Builder();
    }


    /**
     * Streams a GET response straight into the file at getDownFileSavePath. Unlike the JSON paths,
     * onSucsess and onError here are called directly on OkHttp's callback thread, not through the
     * handler.
     */
    private void downloadFile(RequestPrams requestPrams, final HttpDownLoadCallBackListener callBackListener)
    {

        try
        {
            // Uses the separate download client from ApiManager, so its timeouts and settings can
            // differ from getHttpClient's.
            OkHttpClient okHttpClient = ApiManager.getInstance().getDownloadClient();
            String url = requestPrams.getUrl();
            Request request = new Request.Builder().
                    get().url(url).build();
            okHttpClient.newCall(request).enqueue(new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    LogUtil.e("HttpUtils onFailure", e);

                    // Transport failures such as DNS or connect errors land here with code "-200";
                    // HTTP error statuses go to onResponse instead.
                    callBackListener.onError("-200", "网络错误,请检查网络后重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    int responseCode = response.code();

                    InputStream is = null;
                    // Copies in 2048-byte chunks, so memory use stays flat whatever the file size.
                    byte[] buf = new byte[2048];
                    int len = 0;
                    FileOutputStream fos = null;
                    if (response.isSuccessful())
                    {
                        try
                        {
                            // If no save path was set, this File constructor throws on the null
                            // path, and the catch below reports it as a "-1" download failure.
                            File file = new File(requestPrams.getDownFileSavePath());
                            // An old file at the target path is removed first, so the new content
                            // replaces it instead of mixing with it.
                            if (file.exists())
                            {
                                file.delete();
                            }
                            is = response.body().byteStream();
                            fos = new FileOutputStream(file);
                            while ((len = is.read(buf)) != -1)
                            {
                                fos.write(buf, 0, len);
                            }
                            // Flushed before onSucsess, so the listener sees the complete file
                            // once it is told the download finished.
                            fos.flush();
                            LogUtil.e("HttpUtils downloadFile onSucsess");
                            callBackListener.onSucsess();
                        }
                        catch (Exception e)
                        {
                            LogUtil.e("HttpUtils Exception", e);
                            callBackListener.onError("-1", "下载失败：" + e.getLocalizedMessage());
                        }
                        finally
                        {
                            // Both streams are closed whether copying succeeded or failed; close
                            // errors are ignored so they cannot replace the result already
                            // reported.
                            if (is != null)
                            {
                                try
                                {
                                    is.close();
                                }
                                catch (IOException e)
                                {

                                }
                            }
                            if (fos != null)
                            {
                                try
                                {
                                    fos.close();
                                }
                                catch (IOException e)
                                {

                                }
                            }
                        }
                    }
                    else
                    {
                        // A non-2xx status skips file writing entirely; for example a 404 reaches
                        // the listener as onError("-1", message ending in 404).
                        LogUtil.e("HttpUtils isSuccessful false :" + responseCode);
                        callBackListener.onError("-1", "服务端错误码:" + responseCode);
                    }

                    // Runs after both branches, which releases the connection whatever the status.
                    response.close();
                }
            });
        }
        catch (Exception e)
        {
            LogUtil.e("HttpUtils onFailure", e);
            EventReportUtils.reportExceptionEvent("HttpUtils downLoadFile Exception:", requestPrams, e);
            callBackListener.onError("-200", "文件下载失败");

            final long reqDuration = requestPrams.getReqDuration();
            final Exception finalE = e;
            // Only this path posts onLockOpen, with status "-200" and the exception message, so a
            // listener hears it after the immediate onError.
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        callBackListener.onLockOpen(reqDuration, "-200", "", finalE.getMessage());
                    }
                    catch (Exception e)
                    {
                        LogUtil.e("onLockOpen Exception", e);
                    }
                }
            });
        }
    }

    /**
     * Sends the encoded params as the query string by appending getJson() after "?", and handles
     * the reply with getSecCallback, which decodes it through RequestPrams.getResultJson.
     */
    private void getSecurity(RequestPrams requestPrams, final HttpCallBack callBackListener)
    {
        try
        {
            OkHttpClient okHttpClient = ApiManager.getInstance().getHttpClient();
            String url = requestPrams.getUrl() + "?" + requestPrams.getJson();
            Request request = new Request.Builder().
                    get().url(url).build();
            okHttpClient.newCall(request).enqueue(getSecCallback(requestPrams,
                    callBackListener));
        }
        catch (Exception e)
        {
            LogUtil.e("HttpUtils onFailure", e);
            EventReportUtils.reportExceptionEvent("HttpUtils get Exception:", requestPrams, e);
            // The error is reported before onLockOpen and both go through the handler, so the
            // listener sees them in that order.
            showError(e, callBackListener);
            onLockOpen(requestPrams.getReqDuration(), -200, "", e.getMessage(), callBackListener);
        }
    }

    /**
     * Plain form POST with no encryption; its reply must use the "error"/"data" envelope that
     * getCallback parses.
     */
    private void post(RequestPrams requestPrams, final HttpCallBack callBackListener)
    {
        try
        {
            OkHttpClient okHttpClient = ApiManager.getInstance().getHttpClient();
            Map<String, String> prams = requestPrams.getPrams();
            FormBody.Builder builder = new FormBody.Builder();
            // A null or empty map still sends a POST, just with an empty form body.
            if (prams != null && prams.isEmpty() == false)
            {
                Iterator<Map.Entry<String, String>> iter = prams.entrySet().iterator();
                while (iter.hasNext())
                {
                    Map.Entry<String, String> entry = iter.next();
                    String value = entry.getValue();
                    // The "" + value concatenation turns a null value into the text "null".
                    // FormBody.add form-encodes again, so "a b" becomes "a+b" here and then
                    // "a%2Bb" on the wire.
                    value = URLEncoder.encode("" + value,"UTF-8");
                    builder.add(entry.getKey(), value);
                }
            }
            String url = requestPrams.getUrl();
            Request request = new Request.Builder().
                    post(builder.build()).url(url).build();
            okHttpClient.newCall(request).enqueue(getCallback(requestPrams, callBackListener));
        }
        catch (Exception e)
        {
            LogUtil.e("HttpUtils onFailure", e);
            EventReportUtils.reportExceptionEvent("HttpUtils postDefult Exception:", requestPrams, e);
            showError(e, callBackListener);
            onLockOpen(requestPrams.getReqDuration(), -200, "", e.getMessage(), callBackListener);
        }
    }

    /**
     * Serializes the params with getJson(false), AES-encrypts them with the request's security key
     * and sends the ciphertext as the only form field, "junshang". The securityKey header is built
     * from the same plaintext and key, so both must come from one RequestPrams.
     */
    private void postSecurity(RequestPrams requestPrams, final HttpCallBack callBackListener)
    {
        try
        {

            OkHttpClient okHttpClient = ApiManager.getInstance().getHttpClient();

            String url = requestPrams.getUrl();
            String paramStr = requestPrams.getJson(false);
            LogUtil.i("HttpUtils paramStr: " + paramStr);

            String encrypt = AESUtil.encrypt(paramStr, requestPrams.getSecurityKey());
            LogUtil.i("HttpUtils junshang: " + encrypt);
            String md5 = MD5Util.MD5(paramStr);
            // Lowercased so the hex digest has the same case whatever MD5Util returns.
            md5 = md5.toLowerCase();
            // the RSA-encrypted header carries the body digest plus the AES key
            String originStr = md5 + requestPrams.getSecurityKey();
            String publicKey = NativeUtils.getPubRsa();
            String encryptSecurityKey = RSAUtil.encrypt(originStr, publicKey);
            LogUtil.i("HttpUtils requestHeadKey: " + encryptSecurityKey);
            LogUtil.i("HttpUtils md5: " + md5);
            FormBody requestBody = new FormBody.Builder().add("junshang", encrypt).build();
            Request request = new Request.Builder()
                    .post(requestBody)
                    .url(url)
                    .header("securityKey", "" + encryptSecurityKey)
                    .build();

            okHttpClient.newCall(request).enqueue(getSecCallback(requestPrams, callBackListener));
        }
        catch (Exception e)
        {
            LogUtil.e("HttpUtils onFailure", e);
            EventReportUtils.reportExceptionEvent("HttpUtils post Exception:", requestPrams, e);
            showError(e, callBackListener);
            onLockOpen(requestPrams.getReqDuration(), -200, "", e.getMessage(), callBackListener);
        }
    }

    private void close()
    {

    }

    /**
     * Handles replies to the secured GET and POST. The body is decoded by
     * requestPrams.getResultJson and read as an envelope with "state", "msg" and "data". Every
     * branch ends with onLockOpen carrying the HTTP status. For example, a 200 reply with state 0
     * and msg "x" gives onError("0","x") and then onLockOpen(duration,"200","x","").
     */
    private Callback getSecCallback(final RequestPrams requestPrams, final HttpCallBack callBackListener)
    {
        return new Callback()
        {
            @Override
            public void onFailure
                    (Call call, final IOException e)
            {
                LogUtil.e("HttpUtils onFailure", e);
                showError(e, callBackListener);
                EventReportUtils.reportExceptionEvent("HttpUtils getSecCallback onFailure", requestPrams, e);
                long reqDuration = requestPrams.getReqDuration();
                // Failed calls have no HTTP status, so -200 stands in as the status and the
                // IOException text is sent as the exception message.
                onLockOpen(reqDuration, -200, "", e.getMessage(), callBackListener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String exceptionMsg = "";
                String msg = "";
                int responseCode = response.code();
                if (response.isSuccessful())
                {
                    try
                    {
                        String string = response.body().string();
                        LogUtil.e("string: " + string);
                        // Any decode or parse failure throws here and is handled by the catch
                        // below, which reports the exception and maps it to a message in
                        // showError.
                        JSONObject resultJson = requestPrams.getResultJson(string);
                        LogUtil.e("HttpUtils resp解密: "+resultJson);
                        // optInt yields 0 when "state" is missing or not a number, so such replies
                        // take the failure branch.
                        int error = resultJson.optInt("state");
                        msg = resultJson.optString("msg", "");
                        if (error == 1)
                        {
                            // optJSONObject returns null when "data" is absent, so a success with
                            // no data reaches the listener as onSucsess(null).
                            JSONObject data = resultJson.optJSONObject("data");
                            onSuccess(data, callBackListener);
                            // Cleared so that a successful call reports an empty msg to
                            // onLockOpen; failures keep the server's msg.
                            msg = "";
                        }
                        else
                        {
                            LogUtil.e("HttpUtils fail state: " + error + " msg:" + msg);
                            MyException myException = new MyException();
                            myException.setErrorCode("" + error);
                            myException.setErrorMsg("" + msg);
                            showError(myException, callBackListener);
                        }
                    }
                    catch (Exception e)
                    {
                        exceptionMsg = e.toString();
                        LogUtil.e("HttpUtils e: ", e);
                        EventReportUtils.reportExceptionEvent("HttpUtils onResponse Exception", requestPrams, e);
                        showError(e, callBackListener);
                    }
                }
                else
                {
                    LogUtil.e("HttpUtils onResponse:" + responseCode);
                    EventReportUtils.reportExceptionEvent("HttpUtils onResponse isSuccessful false,responseCode:" + responseCode, requestPrams, null);
                    MyException myException = new MyException();
                    myException.setErrorCode("-200");
                    myException.setErrorMsg("网络错误,错误码:" + responseCode + ",请检查网络后重试");
                    showError(myException, callBackListener);
                    exceptionMsg = "网络错误,错误码:" + responseCode + ",请检查网络后重试";
                }

                // Closed before onLockOpen in every branch; the body was already read into a
                // string, so the listener does not need the response.
                response.close();
                long reqDuration = requestPrams.getReqDuration();
                onLockOpen(reqDuration, responseCode, msg, exceptionMsg, callBackListener);
            }
        };
    }

    /**
     * Handles replies to the plain form POST, read as an envelope with "error", "msg" and "data".
     * Unlike getSecCallback, it parses with strict getters: a missing "error" or a missing or
     * non-object "data" on success throws JSONException. showError turns that into its data-format
     * message.
     */
    private Callback getCallback(final RequestPrams requestPrams, final HttpCallBack callBackListener)
    {
        return new Callback()
        {
            @Override
            public void onFailure
                    (Call call, final IOException e)
            {
                LogUtil.e("HttpUtils onFailure", e);
                EventReportUtils.reportExceptionEvent("HttpUtils getCallback onFailure", requestPrams, e);
                showError(e, callBackListener);
                long reqDuration = requestPrams.getReqDuration();
                onLockOpen(reqDuration, -200, "", e.getMessage(), callBackListener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String exceptionMsg = "";
                String msg = "";
                int responseCode = response.code();
                if (response.isSuccessful())
                {
                    try
                    {
                        String string = response.body().string();
                        JSONObject resultJson = new JSONObject(string);
                        LogUtil.e("resultJson: " + resultJson);
                        int error = resultJson.getInt("error");
                        if (resultJson.has("msg"))
                        {
                            msg = resultJson.getString("msg");
                        }
                        // Here 0 means success, the opposite of the secured envelope where success
                        // is state 1.
                        if (error == 0)
                        {
                            JSONObject data = resultJson.getJSONObject("data");
                            onSuccess(data, callBackListener);
                            msg = "";
                        }
                        else
                        {
                            MyException myException = new MyException();
                            myException.setErrorCode("" + error);
                            myException.setErrorMsg("" + msg);
                            showError(myException, callBackListener);
                        }
                    }
                    catch (Exception e)
                    {
                        exceptionMsg = e.toString();
                        LogUtil.e("HttpUtils e: ", e);
                        EventReportUtils.reportExceptionEvent("HttpUtils onResponse Exception", requestPrams, e);
                        e.printStackTrace();
                        showError(e, callBackListener);
                    }
                }
                else
                {
                    LogUtil.e("HttpUtils onResponse");
                    EventReportUtils.reportExceptionEvent("HttpUtils onResponse isSuccessful false,responseCode:" + responseCode, requestPrams, null);
                    MyException myException = new MyException();
                    myException.setErrorCode("-200");
                    myException.setErrorMsg("网络错误,错误码:" + responseCode + ",请检查网络后重试");
                    showError(myException, callBackListener);
                    exceptionMsg = "网络错误,错误码:" + responseCode + ",请检查网络后重试";
                }

                response.close();
                long reqDuration = requestPrams.getReqDuration();
                onLockOpen(reqDuration, responseCode, msg, exceptionMsg, callBackListener);
            }
        };
    }


    /**
     * Delivers data on the main thread. A JSONException thrown by the listener's own parsing is
     * caught and turned into a later onError, so one call can produce onSucsess followed by
     * onError.
     */
    private void onSuccess(final JSONObject resultJson, final HttpCallBack callBackListener)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    callBackListener.onSucsess(resultJson);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                    showError(e, callBackListener);
                }
            }
        });
    }

    /**
     * Sent after every JSON request ends, whether it succeeded, failed or threw before sending.
     * Exceptions from the listener are logged and swallowed so they cannot escape the handler's
     * Runnable.
     */
    private void onLockOpen(final long reqDuration, final int responseCode, final String errorMsg, final String exceptionMsg, final HttpCallBack callBackListener)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    callBackListener.onLockOpen(reqDuration, "" + responseCode, errorMsg, exceptionMsg);
                }
                catch (Exception e)
                {
                    LogUtil.e("onLockOpen Exception", e);
                }
            }
        });
    }

    /**
     * Maps an exception to an error code and message on the main thread. The order of the checks
     * matters: SocketTimeoutException and ConnectTimeoutException are InterruptedIOException
     * subclasses, NoRouteToHostException and ConnectException are SocketException subclasses, and
     * all of these are IOExceptions. Moving a broader type earlier would hide the specific
     * message. MyException passes through its own code and message; anything else gets a generic
     * "-200".
     */
    private void showError(final Exception e, final HttpCallBack callBackListener)
    {
        handler.post(new Runnable()
        {

            @Override
            public void run()
            {
                if (e instanceof SocketTimeoutException)
                {
                    callBackListener.onError("-200", "请求超时,请检查或切换网络后重试");
                }
                else if (e instanceof ConnectTimeoutException)
                {
                    callBackListener.onError("-200", "连接超时,请检查或切换网络后重试");
                }
                else if (e instanceof UnknownHostException)
                {
                    callBackListener.onError("-200", "域名解析失败,请检查或切换网络后重试");
                }
                else if (e instanceof NoRouteToHostException)
                {
                    callBackListener.onError("-200", "无法连接远程地址与端口,请检查或切换网络后重试");
                }
                else if (e instanceof InterruptedIOException)
                {
                    callBackListener.onError("-200", "连接失败,请检查或切换网络后重试");
                }
                else if (e instanceof ConnectException)
                {
                    callBackListener.onError("-200", "请求连接失败,请检查或切换网络后重试");
                }
                else if (e instanceof SocketException)
                {
                    callBackListener.onError("-200", "Socket异常,请检查或切换网络后重试");
                }
                else if (e instanceof IOException)
                {
                    callBackListener.onError("-200", "连接失败,请检查或切换网络后重试");
                }
                else if (e instanceof JSONException)
                {
                    callBackListener.onError("-200", "数据格式不正确,请检查或切换网络后重试");
                }
                else if (e instanceof MyException)
                {
                    MyException myException = (MyException) e;
                    LogUtil.e("MyException: " + myException.getErrorCode() + " msg:" + myException.getErrorMsg());
                    callBackListener.onError(myException.getErrorCode(), myException.getErrorMsg());
                }
                else
                {
                    callBackListener.onError("-200", "未知网络异常,请检查或切换网络后重试");
                }

            }
        });
    }


    /**
     * Collects one request's settings into a RequestPrams. The setters return this for chaining,
     * and a terminal method (get, post, postDefult or downLoadFile) sends the request. Calling a
     * second terminal method on the same Builder reuses the same RequestPrams object.
     */
    public static class Builder
    {
        private RequestPrams requestPrams;

        public Builder()
        {
            requestPrams = new RequestPrams();
        }

        public Builder url(String url)
        {
            requestPrams.setUrl(url);
            return this;
        }

        public Builder setClazz(Class clazz)
        {
            requestPrams.setClazz(clazz);
            return this;
        }

        public Builder prams(Map<String, String> prams)
        {
            requestPrams.setPrams(prams);
            return this;
        }

        public Builder setTag(Object tag)
        {
            requestPrams.setTag(tag);
            return this;
        }

        /**
         * Required before downLoadFile; despite the parameter name, the value is used as the full
         * file path.
         */
        public Builder setSavePath(String name)
        {
            requestPrams.setDownFileSavePath(name);
            return this;
        }

        /**
         * Secured GET: params go into the query string and the reply is decoded by getSecCallback.
         */
        public void get(HttpCallBack callBackListener)
        {
            okhttpUtils.getSecurity(requestPrams, callBackListener);
        }


        /**
         * Secured POST: the body is AES-encrypted and the key is carried RSA-encrypted in the
         * securityKey header.
         */
        public void post(HttpCallBack callBackListener)
        {
            okhttpUtils.postSecurity(requestPrams, callBackListener);
        }

        public void downLoadFile(HttpDownLoadCallBackListener listener)
        {
            okhttpUtils.downloadFile(requestPrams, listener);
        }

        /**
         * Unencrypted form POST whose reply is parsed by getCallback.
         */
        public void postDefult(HttpCallBack callBackListener)
        {
            okhttpUtils.post(requestPrams, callBackListener);
        }


        public void close()
        {
            okhttpUtils.close();
        }

    }

}
