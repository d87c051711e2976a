/*
 * Collects analytics events, exception reports and crash files, and posts them to a remote
 * endpoint as encrypted form requests. An event is either sent at once with the public parameters,
 * or written as its own .log file into a batch subdirectory of the "event" files dir. A batch is
 * flushed after 5 quiet seconds, when it reaches its tenth file, or when a caller asks for no
 * delay. A single-thread executor runs all caching and file work, while a main-thread Handler only
 * times the delayed flush. fetchSkipUserEvent should run first to fill the skip list and delay
 * flag, after which it resends leftover batches and crash files; every response's Date header
 * updates a clock offset used to correct event timestamps.
 */
package com.norbenix.unih5link.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.norbenix.unih5link.app.MyApplication;
import com.norbenix.unih5link.bean.ParamsStatic;
import com.norbenix.unih5link.utils.BeanUtils;
import com.norbenix.unih5link.utils.FileUtils;
import com.norbenix.unih5link.utils.LogUtil;
import com.norbenix.unih5link.utils.MD5Util;
import com.norbenix.unih5link.utils.PramsUtils;
import com.yx.core.AESUtil;
import com.yx.core.NativeUtils;
import com.yx.core.RSAUtil;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EventReportUtils {
    public static final String TAG = "event_report ";
    /**
     * EVENT_LIST returns the skip list, EVENT_CRASH receives both exception reports (error_type 1)
     * and crash files (error_type 2), and EVENT_REPORT receives event batches, including
     * single-event batches.
     */
    private static final String EVENT_LIST = "http://events.example/api/sdk/eventList";
    private static final String EVENT_CRASH = "http://events.example/api/sdk/errorEvent";
    private static final String EVENT_REPORT = "http://events.example/api/sdk/addEvent";

    /**
     * Carries the AES key that postSecurity used for one request, so onResponse can decrypt that
     * request's reply with the same key.
     */
    private static abstract class EventCallback implements Callback {
        protected String aesKey;

        /**
         * Returns this so postSecurity can set the key inline while passing the callback to
         * enqueue.
         */
        public EventCallback setAesKey(String aesKey) {
            this.aesKey = aesKey;
            return this;
        }
    }

    /**
     * Written from OkHttp callback threads and read from caller threads, hence the copy-on-write
     * list. Besides event names to drop, the entries "OpenDelayReport" and "ex_event_report" act
     * as switches for batching and exception reporting.
     */
    private static List<String> eventSkipList = new CopyOnWriteArrayList<>();

    /**
     * Used only to schedule and cancel the 5-second batch flush; removeCallbacksAndMessages(null)
     * drops whatever flush is pending.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so cacheEvent calls never overlap and the shared timeDir/timeString state
     * needs no locking.
     */
    private static Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Batch directory chosen by the latest cacheEvent call; eventDir is its lazily created parent.
     */
    private static File timeDir;
    private static File eventDir;
    /**
     * Set to true only when the skip list holds "OpenDelayReport", and never reset; while false,
     * reportUserEvent sends immediately whenever public parameters are ready.
     */
    private static boolean isOpenDelay = false;

    /**
     * Skips neither the skip-list check nor the parameter check; the raw JSON string is always
     * cached with delay, so it only leaves in a batch.
     */
    public static void reportUserEventPublic(final String json) {
        LogUtil.e(TAG+"---> add reportUserEventPublic:" + json);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cacheEvent(json, true);
            }
        });
    }

    /**
     * Defaults to the delayed path, which only matters once isOpenDelay is on.
     */
    public static void reportUserEventStr(String str) {
        reportUserEventStr(str, true);
    }

    /**
     * Fills every expected key, with empty strings for unused ones, so simple events carry the
     * same key set as richer ones; event_time uses the server-corrected clock.
     */
    public static void reportUserEventStr(String str, boolean isDelay) {
        if (eventSkipList.contains(str)) {
            LogUtil.i(TAG+"skip reportUserEvent:" + str);
            return;
        }
        Map<String, String> map = new HashMap<>();
        // 事件名字
        map.put("event_name", str);
        // 当前时间
        map.put("event_time", getLocalTime()+"");
        map.put("click_position", "");
        map.put("click_time", "");
        // http请求返回码
        map.put("http_response_code", "");
        map.put("api_response_time", "");
        // 错误信息
        map.put("error_message", "");
        map.put("error_stack", "");
        reportUserEvent(map, isDelay);
    }

    /**
     * Overwrites any event_time already in the caller's map, mutating that map in place.
     */
    public static void reportUserEvent(Map<String, String> map) {
        // 当前时间
        map.put("event_time", getLocalTime()+"");
        reportUserEvent(map, true);
    }

    /**
     * The skip check runs on the caller's thread; the send-or-cache choice runs later on the
     * executor. Without public parameters the event is always cached, so it waits on disk until
     * initialization lets a batch go out.
     */
    public static void reportUserEvent(final Map<String, String> paramObject, final boolean isDelay) {
        final String eventName = paramObject.get("event_name");
        if (eventSkipList.contains(eventName)) {
            LogUtil.i(TAG+"skip reportUserEvent:" + eventName);
            return;
        }
        LogUtil.e(TAG+"---> add reportUserEvent:" + eventName);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The public parameter map serves both as the readiness test (empty means not
                // initialized) and as the base of the request body.
                final HashMap<String, String> map = PramsUtils.getNewPubicPrams();
                if (map.isEmpty()) {
                    cacheEvent(new JSONObject(paramObject).toString(), isDelay);
                    return;
                }
                if (isOpenDelay && isDelay) {
                    cacheEvent(new JSONObject(paramObject).toString(), isDelay);
                } else {
                    sendReportNoCache(paramObject, map);
                }
            }
        });
    }

    /**
     * Must run on the executor. Each event becomes its own UUID-named file in the batch dir named
     * by timeString. Example: with events one second apart, every write cancels and restarts the 5
     * s timer; when 9 files already exist, the 10th write flushes at once.
     */
    private static void cacheEvent(final String event, boolean isDelay) {
        LogUtil.i(TAG+"cacheEvent:");
        // Without a context the event is dropped, not queued.
        if (eventDir == null) {
            Context context = MyApplication.application.getApplicationContext();
            if (context == null) {
                LogUtil.e(TAG+"context null");
                return;
            }
            eventDir = FileUtils.getFilesDir(context, "event");
            if (!eventDir.exists()) {
                eventDir.mkdirs();
            }
            LogUtil.i(TAG+"cacheEvent eventDir:" + eventDir.getPath());
        }
        // The batch name is the current millis, kept across calls until a flush clears it.
        if (timeString == null) {
            timeString = "" + System.currentTimeMillis();
        }
        timeDir = new File(eventDir, timeString);
        if (!timeDir.exists()) {
            timeDir.mkdirs();
        }
        // listFiles returns null when the directory could not be read or created, and then the
        // event is not written at all.
        File[] files = timeDir.listFiles();
        if (files != null) {
            LogUtil.i(TAG+" isDelay:"+isDelay+" files:" + files.length);
            // An undelayed event, or a batch already holding 9 files, goes out now together with
            // everything in this directory.
            if (!isDelay || files.length >= 9) {
                // Cancels the pending timed flush, because this directory is being sent now.
                handler.removeCallbacksAndMessages(null);
                LogUtil.i(TAG+"checkCacheReportLog2:");
                // Cleared before sending, so the next event opens a fresh directory even if this
                // send fails; a failed directory stays on disk for checkHistoryCache to retry.
                timeString=null;
                File realFile = new File(timeDir, UUID.randomUUID().toString()+".log");
                FileUtils.writeFile(realFile, event);
                checkCacheReportLog(timeDir.getAbsolutePath());
            } else {
                // Restarting the timer on every write means the flush fires only after 5 seconds
                // with no new cached event.
                handler.removeCallbacksAndMessages(null);
                File realFile = new File(timeDir, UUID.randomUUID().toString()+".log");
                FileUtils.writeFile(realFile, event);
                // Captured because later calls may point timeDir at another directory before the
                // timer fires.
                final File cacheDir = timeDir;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timer fires on the main thread, so the work hops back to the
                        // executor to keep file access and the timeString reset on the same thread
                        // as cacheEvent.
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                timeString=null;
                                LogUtil.i(TAG+"checkCacheReportLog1:");
                                checkCacheReportLog(cacheDir.getAbsolutePath());
                            }
                        });
                    }
                }, 5000);
            }
        } else {
            LogUtil.e(TAG+" files: null");
        }
    }

    /**
     * Re-checks existence because a successful earlier send may already have deleted the
     * directory.
     */
    private static void checkCacheReportLog(String path) {
        File dir = new File(path);
        if (dir.exists()) {
            sendReportByCacheFile(dir);
        }
    }

    /**
     * Sends every file of one batch directory in one request and deletes the directory only when
     * the server answers state 1. Any other outcome keeps the files for a later retry. An empty
     * directory is removed; missing public parameters leave it untouched.
     */
    private static void sendReportByCacheFile(final File file) {
        LogUtil.i(TAG+"sendReport dir path:" + file.getPath());
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            LogUtil.e(TAG+"sendReport empty delete");
            file.delete();
            return;
        }
        HashMap<String, String> paras = PramsUtils.getNewPubicPrams();
        if (paras.isEmpty()) {
            LogUtil.e(TAG+"not init waiting....");
            return;
        }
        List<JSONObject> list = new ArrayList<>();
        String temp = "";
        // Unreadable or non-JSON files are skipped but not deleted; they go away with the
        // directory after a successful send.
        for (File fileTemp : files) {
            try {
                temp = FileUtils.readFile(fileTemp);
                LogUtil.e(TAG+"event:" + temp);
                list.add(new JSONObject(temp));
            } catch (Exception e) {
                LogUtil.e(TAG+"sendReport event:error" + e);
            }
        }

        // If no file parsed, nothing is sent and the directory is kept.
        if (list.isEmpty()) {
            return;
        }
        LogUtil.e(TAG+"sendReport:size=" + list.size());
        try {
            Map<String,Object> map=new HashMap<>();
            map.putAll(paras);
            // The list of JSONObjects becomes a JSON array when postSecurity serializes the map.
            map.put("events",list);
            postSecurity(EVENT_REPORT, map, new EventCallback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e(TAG+"sendReport onFailure", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int respCode = response.code();
                    String date = response.header("Date");
                    // Every reply, successful or not, refreshes the clock offset.
                    parseRespDate(date);
                    if (response.isSuccessful()) {
                        try {
                            String dataStr = response.body().string();
                            dataStr = AESUtil.decrypt(dataStr, aesKey);
                            LogUtil.e(TAG+"sendReport resp解密: " + dataStr);
                            JSONObject jsonObject = new JSONObject(dataStr);
                            int state = jsonObject.getInt("state");
                            String msg = jsonObject.getString("msg");

                            // Only state 1 counts as accepted; any other state leaves the batch on
                            // disk.
                            if (state == 1) {
                                FileUtils.deleteAllFile(file);
                            } else {
                                LogUtil.e(TAG+"sendReport fail state: " + state + " msg:" + msg);
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG+"sendReport eException: ", e);
                        }
                    } else {
                        LogUtil.e(TAG+"sendReport onResponse:" + respCode);
                    }
                    response.close();
                }
            });

        } catch (Exception e) {
            LogUtil.e(TAG+"sendReport:error", e);
        }

    }

    /**
     * Sends one event straight from memory as a one-element batch. Network failure, a non-2xx
     * code, a state other than 1, a decrypt or parse error, or an exception while building the
     * request all hand the event to cacheEventOnFail, so it joins the current disk batch.
     */
    private static void sendReportNoCache(final Map<String, String> localParam, HashMap<String, String> publicParam) {
        LogUtil.i(TAG+"sendReportNoCache");
        List<Map<String,String>> list = new ArrayList<>();
        list.add(localParam);
        try {
            Map<String,Object> map=new HashMap<>();
            map.putAll(publicParam);
            map.put("events",list);
            postSecurity(EVENT_REPORT, map, new EventCallback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e(TAG+"sendReportNoCache onFailure", e);
                    // onFailure runs on an OkHttp thread, so the fallback goes through the
                    // executor rather than calling cacheEvent directly.
                    cacheEventOnFail(localParam, true);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int respCode = response.code();
                    String date = response.header("Date");
                    parseRespDate(date);
                    if (response.isSuccessful()) {
                        try {
                            String dataStr = response.body().string();
                            dataStr = AESUtil.decrypt(dataStr, aesKey);
                            LogUtil.e(TAG+"sendReportNoCache resp解密: " + dataStr);
                            JSONObject jsonObject = new JSONObject(dataStr);
                            int state = jsonObject.getInt("state");
                            String msg = jsonObject.getString("msg");

                            // Returning here keeps the fallback at the end of the method for
                            // failure paths only.
                            if (state == 1) {
                                return;
                            } else {
                                LogUtil.e(TAG+"sendReportNoCache fail state: " + state + " msg:" + msg);
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG+"sendReportNoCache eException: ", e);
                        }
                    } else {
                        LogUtil.e(TAG+"sendReportNoCache onResponse:" + respCode);
                    }
                    response.close();
                    // 上报失败，缓存到本地
                    cacheEventOnFail(localParam, true);
                }
            });

        } catch (Exception e) {
            LogUtil.e(TAG+"sendReportNoCache:error", e);
            cacheEventOnFail(localParam, true);
        }
    }

    /**
     * True only while the last parsed skew exceeds GAP_TIME; getLocalTime applies the offset only
     * then.
     */
    private static boolean needCheckTime = false;
    private static long timeGap;//本地和服务器差值=本地-服务器
    private static long serverTime;
    private static long localTime;
    private static long timeGapAbs;
    /**
     * 1000 * 60 * 5 = 300000 ms.
     */
    private static long GAP_TIME = 1000 * 60 * 5;// 与服务器时间差 触发修正条件

    /**
     * 解析服务器时间, 修正差值
     *
     * @param dateStr 响应头 Date
     */
    private synchronized static void parseRespDate(String dateStr) {
        // A missing Date header leaves the previous offset and flag unchanged.
        if (TextUtils.isEmpty(dateStr)) {
            return;
        }
        // English locale, so day and month names parse whatever the device language is.
        SimpleDateFormat format = new SimpleDateFormat("EEE,d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        try {
            serverTime = format.parse(dateStr).getTime();
            localTime = System.currentTimeMillis();
            timeGap = localTime - serverTime;
            timeGapAbs = Math.abs(timeGap);
            // Example: local 12:10:00, server 12:00:00 gives timeGap = +600000, which is over
            // 300000, so correction turns on.
            needCheckTime = timeGapAbs > GAP_TIME;
            if (needCheckTime) {
                LogUtil.e(TAG+"needCheckTime:" + (timeGap > 0 ? ("时间快了：" + timeGapAbs) : ("时间慢了：" + timeGapAbs)));
            }
        } catch (Exception ignore) {
            // A parse failure turns correction off but leaves the old timeGap in place.
            needCheckTime = false;
        }
    }

    // 按与服务器的时间差修正后的当前时间
    private synchronized static long getLocalTime() {
        // Both branches amount to localTime - timeGap. Example: timeGap 600000 at local 12:10:05
        // returns 12:00:05; timeGap -400000 adds 400000. Synchronized with parseRespDate so the
        // flag and the gap are read as one pair.
        long localTime = System.currentTimeMillis();
        if (needCheckTime) {
            if (timeGap > 0) {
                return localTime - timeGap;
            } else {
                return localTime + timeGapAbs;
            }
        } else {
            return localTime;
        }
    }

    /**
     * Name of the open batch directory under eventDir; null makes the next cacheEvent start a new
     * one. It is touched only on the executor thread.
     */
    private static String timeString;


    /**
     * Called from OkHttp threads and from the request-building catch; posting to the executor
     * keeps cacheEvent single-threaded. Every caller passes true.
     */
    private static void cacheEventOnFail(final Map<String, String> localParam, final boolean isDelay) {
        LogUtil.e(TAG+"cacheEventOnFail");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                cacheEvent(new JSONObject(localParam).toString(), isDelay);
            }
        });
    }

    /**
     * Clears the list at once, so nothing is skipped while the request is in flight. It posts even
     * when public parameters are empty. On state 1 it refills the list, sets isOpenDelay if
     * flagged, and queues resending of leftovers.
     */
    public static void fetchSkipUserEvent() {
        LogUtil.i(TAG+"fetchUserEvent");
        eventSkipList.clear();
        final HashMap<String, String> map = PramsUtils.getNewPubicPrams();
        Map<String,Object> objectMap=new HashMap<>();
        objectMap.putAll(map);
        try {
            postSecurity(EVENT_LIST, objectMap, new EventCallback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    LogUtil.e(TAG+"fetchSkipUserEvent onFailure", e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int respCode = response.code();
                    String date = response.header("Date");
                    parseRespDate(date);
                    if (response.isSuccessful()) {
                        try {
                            String dataStr = response.body().string();
                            dataStr = AESUtil.decrypt(dataStr, aesKey);
                            LogUtil.e(TAG+"resp解密: " + dataStr);
                            JSONObject jsonObject = new JSONObject(dataStr);
                            int state = jsonObject.getInt("state");
                            String msg = jsonObject.getString("msg");

                            if (state == 1) {
                                JSONArray array = jsonObject.getJSONArray("data");
                                if (array.length() > 0) {
                                    for (int i = 0; i < array.length(); i++) {
                                        // Null entries in the data array are ignored.
                                        String eventName = array.optString(i, null);
                                        if (eventName != null) {
                                            LogUtil.e(TAG+"event skip: " + eventName);
                                            eventSkipList.add(eventName);
                                        }
                                    }
                                    if (eventSkipList.contains("OpenDelayReport")) {
                                        isOpenDelay = true;
                                    }
                                }
                                //先处理上次残留数据
                                executor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs on the executor after the skip list is filled, even
                                        // when the array is empty; leftover event batches go
                                        // before stored crash files.
                                        checkHistoryCache();
                                        checkHistoryCrash();
                                    }
                                });

                            } else {
                                LogUtil.e(TAG+"fetchSkipUserEvent fail state: " + state + " msg:" + msg);
                            }
                        } catch (Exception e) {
                            LogUtil.e(TAG+"e: ", e);
                        }
                    } else {
                        LogUtil.e(TAG+"fetchSkipUserEvent onResponse:" + respCode);
                    }
                    response.close();
                }
            });

        } catch (Exception e) {
            LogUtil.e(TAG+"fetchSkipUserEvent Exception", e);
        }
    }

    /**
     * Treats every entry of the event directory as a batch directory and sends each in its own
     * request, so batches left by an earlier run are delivered once parameters exist.
     */
    private static void checkHistoryCache() {
        LogUtil.i(TAG+"checkHistoryCache:");
        if (eventDir == null) {
            Context context = MyApplication.application.getApplicationContext();
            if (context == null) {
                LogUtil.e(TAG+"context null");
                return;
            }
            eventDir = FileUtils.getFilesDir(context, "event");
            if (!eventDir.exists()) {
                eventDir.mkdirs();
            }
            LogUtil.e(TAG+"checkHistoryCache eventDir:" + eventDir.getPath());
        }
        File[] files = eventDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }
        LogUtil.i(TAG+"checkHistoryCache time dir:" + files.length);
        for (File file : files) {
            sendReportByCacheFile(file);
        }
    }

    /**
     * Signs, encrypts and enqueues one POST; errors while building the request are thrown to the
     * caller, while the outcome arrives asynchronously on the callback. The AES key fetched here
     * is stored in the callback so the reply can be decrypted with it.
     */
    private static void postSecurity(String url, Map<String,Object> map,EventCallback callback) throws Exception{
        OkHttpClient client = ApiManager.getInstance().getEventClient();

        //签名
        String sign="" + map.get("pid") + map.get("gid") +
                map.get("refer") + map.get("duid") +
                map.get("version") + map.get("sdkver") +
                map.get("time") + map.get("appkey");

        // String concatenation turns absent keys into "null", so the signed string always has
        // eight parts; the lowercased MD5 is computed before "sign" is added, so it never covers
        // itself.
        sign=MD5Util.MD5(sign).toLowerCase();
        map.put("sign",sign);

        ParamsStatic paramsStatic = BeanUtils.getInstance().getParamsStatic();
        // uid and device_uuid are added after signing, so they are outside sign but inside the
        // encrypted body and reqSign.
        map.put("uid",paramsStatic != null ? paramsStatic.getUserId() : "");
        map.put("device_uuid",getDeviceUUID());
        //加密
        String paramStr=new JSONObject(map).toString();
        LogUtil.i(TAG+"request src paramStr: " + paramStr);
        String aesKey = NativeUtils.getDynKey();

        String encryptStr = AESUtil.encrypt(paramStr, aesKey);
        // Digest of the full plaintext JSON, including sign, uid and device_uuid.
        String reqSign = MD5Util.MD5(paramStr).toLowerCase();
        LogUtil.i(TAG+"request md5: " + reqSign);

        // The hex digest with the AES key appended is RSA-encrypted, so the header carries both
        // the key and the body digest.
        reqSign = RSAUtil.encrypt(reqSign + aesKey, NativeUtils.getPubRsa());

        FormBody requestBody = new FormBody.Builder()
                .add("junshang", encryptStr)
                .build();
        Request request = new Request.Builder()
                .post(requestBody)
                .url(url)
                .header("securityKey", "" + reqSign)
                .build();

        //请求
        client.newCall(request).enqueue(callback.setAesKey(aesKey));
    }


    /**
     * In-memory copy of the persisted device id; empty means not loaded yet.
     */
    private static String uuid;

    /**
     * First use reads config/DeviceUUID, or creates and stores a random UUID, so the id stays the
     * same across launches. Without a context it returns "" and caches nothing, so a later call
     * tries again.
     */
    private static String getDeviceUUID() {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        Context context = MyApplication.application.getApplicationContext();
        if (context == null) {
            LogUtil.e(TAG+"context null");
            return "";
        }
        File config = FileUtils.getFilesDir(context, "config");
        if (!config.exists()) {
            config.mkdirs();
        }
        File file = new File(config, "DeviceUUID");
        if (file.exists()) {
            // An empty file result is not cached, so the next call reads the file again.
            uuid = FileUtils.readFile(file);
        } else {
            uuid = UUID.randomUUID().toString();
            FileUtils.writeFile(file, uuid);
        }

        return uuid;
    }

    /**
     * Reads the file on the caller's thread; only the network call is asynchronous. Missing paths
     * and files are ignored without logging a send.
     */
    public static void reportCrashEvent(String crashFilePath) {
        LogUtil.i("reportCrashEvent");
        if (TextUtils.isEmpty(crashFilePath)) {
            LogUtil.e(TAG+"reportCrashEvent crashFile null");
            return;
        }
        File crashFile = new File(crashFilePath);
        if (!crashFile.exists()) {
            return;
        }
        try {
            sendCrash(crashFile);
        } catch (Exception e) {
            LogUtil.e(TAG+"reportCrashEvent error:", e);
        }
    }

    /**
     * Empty content, or content containing "non-zero exit status", is not sent. error_type 2 marks
     * a crash, and error_time is the file's last-modified time. Only state 1 stores the file under
     * the history subdirectory; failures leave it for checkHistoryCrash.
     */
    private static void sendCrash(final File crashFile) throws Exception {

        LogUtil.i(TAG+"sendCrash:" + crashFile.getPath());
        String paramStr = FileUtils.readFile(crashFile);
        if (TextUtils.isEmpty(paramStr) || paramStr.contains("non-zero exit status")) {
            LogUtil.e(TAG+"sendCrash isEmpty");
            return;
        }

        final HashMap<String, String> map = PramsUtils.getNewPubicPrams();
        Map<String,Object> objectMap=new HashMap<>();
        objectMap.putAll(map);
        objectMap.put("content",paramStr);
        objectMap.put("error_type","2");
        objectMap.put("error_time",crashFile.lastModified());
        postSecurity(EVENT_CRASH, objectMap, new EventCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG+"sendCrash onFailure", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int respCode = response.code();
                String date = response.header("Date");
                parseRespDate(date);
                if (response.isSuccessful()) {
                    try {
                        String dataStr = response.body().string();
                        dataStr = AESUtil.decrypt(dataStr, aesKey);
                        LogUtil.e(TAG+"sendCrash resp解密: " + dataStr);
                        JSONObject jsonObject = new JSONObject(dataStr);
                        int state = jsonObject.getInt("state");
                        String msg = jsonObject.getString("msg");

                        if (state == 1) {

                            // 上报成功，移动到 history 目录
                            File history = new File(crashFile.getParentFile(), "history");
                            if (!history.exists()) {
                                history.mkdirs();
                            }
                            FileUtils.copy(crashFile, new File(history, crashFile.getName()), true);

                        } else {
                            LogUtil.e(TAG+"sendCrash fail state: " + state + " msg:" + msg);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG+"sendCrash eException: ", e);
                    }
                } else {
                    LogUtil.e(TAG+"sendCrash onResponse:" + respCode);
                }
                response.close();
            }
        });
    }

    /**
     * Scans the crash directory and sends each file in its own request.
     */
    private static void checkHistoryCrash() {
        LogUtil.i(TAG+"checkHistoryCrash:");
        Context context = MyApplication.application.getApplicationContext();
        if (context == null) {
            LogUtil.e(TAG+"context null");
            return;
        }
        File crashDir = FileUtils.getFilesDir(context, "crash");
        if(!crashDir.exists()){

            return;
        }
        File[] files = crashDir.listFiles();
        if (files == null || files.length == 0) {
            return;
        }

        LogUtil.i(TAG+"checkHistoryCrash size:" + files.length);

        for (File crashFile : files) {
            // The isFile check skips subdirectories such as history, so archived crashes are not
            // resent.
            if (crashFile.isFile()) {
                try {
                    sendCrash(crashFile);
                } catch (Exception e) {
                    LogUtil.e(TAG+"reportCrashEvent error:", e);
                }
            }
        }

    }


    public static void reportExceptionEvent(final String msg, final Throwable e) {
        reportExceptionEvent(msg, null, e);
    }

    /**
     * "ex_event_report" in the skip list turns all exception reports off. A param with neither msg
     * nor t is dropped.
     */
    public static void reportExceptionEvent(final String msg, final Object param, final Throwable t) {
        LogUtil.i(TAG+"reportExceptionEvent：" + msg);
        if (eventSkipList.contains("ex_event_report")) {
            LogUtil.i(TAG+"skip reportExceptionEvent");
            return;
        }
        if (msg == null && t == null) {
            return;
        }

        // Built on the executor so stack-trace formatting does not block the caller. Example: msg
        // "load failed", param {a=1} and a throwable give "load
        // failed\n---param---{a=1}\n---param------exception---<trace>---exception---".
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                if (!TextUtils.isEmpty(msg)) {
                    sb.append(msg).append("\n");
                }
                if (param != null) {
                    sb.append("---param---").append(param.toString()).append("\n").append("---param---");
                }
                if (t != null) {
                    sb.append("---exception---").append(prepareExceptionInfo(t)).append("---exception---");
                }
                String content = sb.toString();
                LogUtil.e(TAG+"reportExceptionEvent:" + content);
                try {
                    sendException(content);
                } catch (Exception e) {
                    LogUtil.e(TAG+"reportExceptionEvent error:", e);
                }
            }
        });
    }

    /**
     * error_type 1 marks a handled exception, and error_time is the uncorrected current time.
     * Nothing is cached or retried; the result is only logged.
     */
    private static void sendException(final String content) throws Exception {


        final HashMap<String, String> map = PramsUtils.getNewPubicPrams();
        Map<String,Object> objectMap=new HashMap<>();
        objectMap.putAll(map);
        objectMap.put("content",content);
        objectMap.put("error_type","1");
        objectMap.put("error_time",System.currentTimeMillis());
        postSecurity(EVENT_CRASH, objectMap, new EventCallback() {

            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e(TAG+"sendException onFailure", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                int respCode = response.code();
                String date = response.header("Date");
                parseRespDate(date);
                if (response.isSuccessful()) {
                    try {
                        String dataStr = response.body().string();
                        dataStr = AESUtil.decrypt(dataStr, aesKey);
                        LogUtil.e(TAG+"sendException resp解密: " + dataStr);
                        JSONObject jsonObject = new JSONObject(dataStr);
                        int state = jsonObject.getInt("state");
                        String msg = jsonObject.getString("msg");

                        if (state == 1) {

                        } else {
                            LogUtil.e(TAG+"sendException fail state: " + state + " msg:" + msg);
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG+"sendException eException: ", e);
                    }
                } else {
                    LogUtil.e(TAG+"sendException onResponse:" + respCode);
                }
                response.close();
            }
        });
    }

    /**
     * printStackTrace already prints the "Caused by" chain, and the loop then prints each cause
     * again as its own trace. Any failure yields an empty string instead of throwing.
     */
    private static String prepareExceptionInfo(Throwable error) {

        String errString = "";
        Writer writer = null;
        PrintWriter printWriter = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            error.printStackTrace(printWriter);
            Throwable cause = error.getCause();
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }

            errString = writer.toString();
        } catch (Throwable ignore) {
            errString = "";
        } finally {
            if (printWriter != null)
                printWriter.close();
            try {
                if (writer != null)
                    writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return errString;
    }
}
