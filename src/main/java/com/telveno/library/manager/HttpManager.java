/*
 * Wraps OkHttp for the app's REST calls, file and image downloads, multipart upload and per-host
 * cookie storage, all through one lazily created singleton. Every request method asks
 * getHttpClient for a fresh client with fixed timeouts, the SettingUtil interceptor, a User-Agent
 * rewriting network interceptor and a cookie jar backed by SharedPreferences through getCookie and
 * saveCookie. get, doRequest and post run on RxJava's io scheduler, enqueue the call and deliver
 * one string to OnHttpResponseListener on the main thread, an empty string being mapped to an
 * error. get2, upload and downloadImage do their work synchronously inside an AsyncTask. The
 * status code of each get, get2, doRequest and post reply is stored in ApplicationController
 * before the listener is called, while download reports to a DownloadProgressHandler from OkHttp's
 * callback thread.
 */
package com.telveno.library.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;

import com.telveno.coco.application.ApplicationController;
import com.telveno.coco.interfaces.DownloadProgressHandler;
import com.telveno.coco.model.DownloadInfo;
import com.telveno.coco.util.LogUtil;
import com.telveno.coco.util.TimeUtil;
import com.telveno.coco.util.Utils;
import com.telveno.library.interfaces.OnHttpResponseListener;
import com.telveno.library.util.JSON;
import com.telveno.library.util.Log;
import com.telveno.library.util.SettingUtil;
import com.telveno.library.util.StringUtil;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;
import com.trello.rxlifecycle2.components.support.RxFragmentActivity;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager {
    private static final String TAG = "HttpManager";
    /**
     * Sent as the x-api-key header by get, get2, doRequest, upload and downloadImage; post and
     * download add no such header.
     */
    public static final String X_API_KEY = "YOUR_API_KEY";
    /**
     * Name of the SharedPreferences file holding cookies, with one entry per host whose value is a
     * JSON object mapping cookie name to value.
     */
    public static final String KEY_COOKIE = "cookie";
    /**
     * Media type given to the raw JSON bodies built by doRequest and by post when isJson is true.
     */
    public static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Created on the first getInstance call and kept for the life of the process, together with
     * the Context taken from ApplicationController.
     */
    private static HttpManager instance;
    private Context context;
    /**
     * Made once by getHttpClient and shared by every client it builds afterwards; MyInterceptor
     * holds no fields, so sharing one instance across concurrent requests is harmless.
     */
    private MyInterceptor myInterceptor;
    private SSLSocketFactory socketFactory;

    private HttpManager(Context context) {
        this.context = context;
    }

    /**
     * Double-checked locking: the synchronized block is entered only while no instance exists, and
     * the inner null test stops two threads that both passed the outer test from each creating a
     * manager.
     */
    public static HttpManager getInstance() {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager(ApplicationController.getInstance().getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Streams url into fileName under the external storage root and reports through
     * progressHandler: code 1 for progress, 0 on completion and 2 for every failure, always
     * passing the same DownloadInfo.
     */
    public void download(final String url, final String fileName,final DownloadProgressHandler progressHandler) {
        final DownloadInfo downloadInfo = new DownloadInfo();
        // getHttpClient returns null for an empty url, in which case newCall throws on the
        // caller's thread before anything is enqueued.
        OkHttpClient client = getHttpClient(url);
        // Both callbacks run on an OkHttp worker thread, so every sendMessage call below is made
        // off the main thread.
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                downloadInfo.setErrorMsg(e);
                progressHandler.sendMessage(2,downloadInfo);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-2xx reply is closed without being read and reported as code 2 with an
                // IOException that carries the status, such as "HTTP 404".
                if (!response.isSuccessful()) {
                    response.close();
                    downloadInfo.setErrorMsg(new IOException("HTTP " + response.code()));
                    progressHandler.sendMessage(2,downloadInfo);
                    return;
                }
                ResponseBody body = response.body();
                LogUtil.getInstance().i("downloadFile ResponseBody contentLength = " + body.contentLength());
                // The body is handed to ApplicationController before reading starts, so other code
                // can reach the live body while the loop below runs.
                ApplicationController.getInstance().setDownloadTask(body);
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream fos = null;
                try{
                    long total = body.contentLength();
                    is = body.byteStream();
                    // The target path is resolved against the external storage root, and any
                    // existing file of that name is deleted before writing.
                    File file = new File(Environment.getExternalStorageDirectory(), fileName);
                    if(file.exists()){
                        file.delete();
                    }
                    if(!file.getParentFile().exists()){
                        // mkdir creates only the last missing directory; if fileName has deeper
                        // ancestors that are absent, the FileOutputStream below throws and the
                        // catch sends code 2.
                        file.getParentFile().mkdir();
                    }
                    // File and size are set before the loop so that progress messages already
                    // carry them.
                    downloadInfo.setFile(file);
                    downloadInfo.setFileSize(total);
                    fos = new FileOutputStream(file);
                    long sum = 0;
                    long start = System.currentTimeMillis();
                    int previous = 0;
                    while ((len = is.read(buf)) != -1) {
                        fos.write(buf, 0, len);
                        sum += len;
                        // Whole percent of the declared length: with total 10,000 and sum 2,048
                        // the progress is 20.
                        int progress = (int) (sum * 100 / total);
                        // Elapsed time is truncated to whole seconds and raised to 1 while under a
                        // second, so the speed division never sees zero; 2,048 bytes after 0.4 s
                        // gives time 1 and a speed of 2,048 bytes per second.
                        long time = (System.currentTimeMillis() - start) / 1000;
                        if(time == 0)
                            time = 1;
                        long speed = sum / time;
                        // A progress message is sent only when the integer percent changes, so
                        // there is at most one code-1 message per percent value however small the
                        // reads are.
                        if (progress > 0 && previous != progress) {
                            downloadInfo.setSpeed(speed);
                            downloadInfo.setProgress(progress);
                            downloadInfo.setCurrentSize(sum);
                            progressHandler.sendMessage(1, downloadInfo);
                        }
                        previous = progress;
                    }
                    fos.flush();
                    downloadInfo.setFile(file);
                    // Code 0 is sent after the last chunk has been written and flushed.
                    progressHandler.sendMessage(0,downloadInfo);
                }catch (Exception e){
                    downloadInfo.setErrorMsg(e);
                    progressHandler.sendMessage(2,downloadInfo);
                }finally {
                    // Errors while closing are only printed, because the outcome has already been
                    // reported.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Builds a query-string GET and reports on the main thread. The result is the body of a 2xx
     * reply, with an empty body replaced by "{success:true}", or the body of a 4xx reply. Any
     * other status, a network failure or an exception while building the request yields an empty
     * string, which the subscriber turns into a null result and an IllegalStateException.
     */
    public void get(final Map<String, Object> params, String url,int requestCode,final String sessionId, final OnHttpResponseListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<String> emitter) {
                // Fetched outside the try, but a null client from an empty url fails only at
                // newCall, which is inside the try, and so it reaches the listener as the unknown
                // error.
                final OkHttpClient client = getHttpClient(url);
                StringBuffer sbURL = new StringBuffer();
                sbURL.append(url);
                boolean isFirst = true;
                Set<Map.Entry<String, Object>> set = params == null ? null : params.entrySet();
                if (set != null) {
                    for (Map.Entry<String, Object> entry : set) {
                        sbURL.append(isFirst ? "?" : "&");
                        isFirst = false;
                        sbURL.append(StringUtil.trim(entry.getKey()));
                        sbURL.append("=");
                        sbURL.append(StringUtil.trim(entry.getValue()));
                    }
                }

                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(sbURL.toString());
                    builder.addHeader("Content-Type", "application/json");
                    builder.addHeader("x-api-key",X_API_KEY);
                    if(sessionId!= null)
                        builder.addHeader("Session-Id", sessionId);
                    builder.addHeader("Time-Zone", TimeUtil.getCurrentTimeZone());
                    // enqueue returns at once; the callback emits from an OkHttp thread, and
                    // observeOn below moves the value to the main thread.
                    client.newCall(builder.build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtil.getInstance().e("request failed:" + e.getMessage() + " ; url:" + url);
                            emitter.onNext("");
                        }
                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = "";
                            int code = response.code();
                            // The code is stored before the value is emitted, so
                            // ApplicationController has been updated by the time the listener
                            // runs.
                            ApplicationController.getInstance().setCode(code);
                            if (response.isSuccessful()) {
                                result = response.body().string();
                                if (result.equals("")) {
                                    result = "{success:true}";
                                }
                            } else {
                                // Only 4xx bodies are passed on; a 5xx reply, or a 3xx that OkHttp
                                // did not follow, leaves the result empty and so becomes the
                                // unknown error.
                                if(code>=400 && code < 500) {
                                    result = response.body().string();
                                }
                            }
                            Log.e(TAG, "Get result=" + result);
                            emitter.onNext(result);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "get  AsyncTask.doInBackground " +
                            " try {  result = getResponseJson(...} catch (Exception e) {\n" + e.getMessage());
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        // With a null listener the reply is still read and its code still stored,
                        // but nobody is told the outcome.
                        if (listener != null){
                            if (TextUtils.isEmpty(result)) {
                                listener.onHttpResponse(requestCode, null, new IllegalStateException("unknown error"));
                            } else {
                                listener.onHttpResponse(requestCode, result, null);
                            }
                        }
                    }
                });
    }

    /**
     * Same request as get, but run synchronously inside an AsyncTask whose failures reach the
     * listener as the exception itself rather than as the generic unknown error.
     */
    public void get2(Context context, final Map<String, Object> params, String url,int requestCode,final String sessionId, final OnHttpResponseListener listener) {
        AsyncTask<Void, Void, Exception> task = new AsyncTask<Void, Void, Exception>() {
            String result = "";
            int code;
            String errorString;

            @SuppressLint("StaticFieldLeak")
            @Override
            protected Exception doInBackground(Void... voids) {
                if (isCancelled()) {
                    return null;
                }
                OkHttpClient client = getHttpClient(url);
                // Only an empty url makes the client null, and that case reaches the listener as
                // this exception while result is still empty.
                if (client == null) {
                    return new Exception("HttpManager.get  AsyncTask.doInBackground  client == null >> return;");
                }
                StringBuffer sbURL = new StringBuffer();
                sbURL.append(url);
                boolean isFirst = true;
                Set<Map.Entry<String, Object>> set = params == null ? null : params.entrySet();
                if (set != null) {
                    for (Map.Entry<String, Object> entry : set) {
                        sbURL.append(isFirst ? "?" : "&");
                        isFirst = false;
                        sbURL.append(StringUtil.trim(entry.getKey()));
                        sbURL.append("=");
                        sbURL.append(StringUtil.trim(entry.getValue()));
                    }
                }

                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(sbURL.toString());
                    builder.addHeader("Content-Type", "application/json");
                    builder.addHeader("x-api-key", X_API_KEY);
                    if(sessionId!= null)
                        builder.addHeader("Session-Id", sessionId);
                    builder.addHeader("Time-Zone", TimeUtil.getCurrentTimeZone());
                    builder.get();
                    // Blocks the AsyncTask worker thread; getResponseJson applies the same 2xx and
                    // 4xx rules as the Rx methods, but a failed call surfaces here as a thrown
                    // exception.
                    result = getResponseJson(client, builder.build());
                    Log.e(TAG, "Get result=" + result);
                } catch (Exception e) {
                    Log.e(TAG, "get  AsyncTask.doInBackground " +
                            " try {  result = getResponseJson(...} catch (Exception e) {\n" + e.getMessage());
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (isCancelled()) {
                    return;
                }
                super.onPostExecute(e);
                // listener is not null-checked here, so get2 needs a non-null one. On failure,
                // result keeps its initial empty string and e carries the cause.
                listener.onHttpResponse(requestCode, result, e);
            }
        }.execute();
        // The destroyed check runs once, right after execute: a task started from a live activity
        // is not cancelled if that activity is destroyed later, and contexts of other types are
        // never cancelled.
        if (context instanceof RxFragmentActivity) {
            if (((RxFragmentActivity) context).isDestroyed()) {
                task.cancel(true);
            }
        } else if (context instanceof RxAppCompatActivity) {
            if(context == null || ((RxAppCompatActivity) context).isDestroyed()){
                task.cancel(true);
            }
        }
    }

    /**
     * Sends params as a raw JSON body using the verb named by method, and reports with the same
     * result rules as get.
     */
    public void doRequest(final String params,final String url, int requestCode, final String sessionId,final String method, final OnHttpResponseListener listener) {

        Observable.create(new ObservableOnSubscribe<String>() {
            @SuppressLint("CheckResult")
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<String> emitter) {
                try {
                    OkHttpClient client = getHttpClient(url);
                    RequestBody body = null;
                    // A null or empty params leaves body null. GET and DELETE are then sent
                    // without a body, while OkHttp's builder rejects a null body for PUT and the
                    // POST fallback, and the catch below turns that into the unknown error.
                    if (params != null && !params.equals("")) {
                        body = RequestBody.create(TYPE_JSON, params);
                    }
                    Request.Builder builder = new Request.Builder()
                            .url(url);
                    builder.addHeader("Content-Type", "application/json");
                    builder.addHeader("x-api-key", X_API_KEY);

                    if(sessionId!= null)
                        builder.addHeader("Session-Id", sessionId);
                    builder.addHeader("Time-Zone", TimeUtil.getCurrentTimeZone());
                    // A null method throws here, and the outer catch reports it to the listener as
                    // an error. Any method other than PUT, DELETE or GET is sent as POST.
                    if(method.equals("PUT")){
                        builder.put(body);
                    }else if (method.equals("DELETE")){
                        if(body == null){
                            builder.delete();
                        }else {
                            builder.delete(body);
                        }
                    }else if (method.equals("GET")){
                        builder.get();
                    }else {
                        builder.post(body);
                    }
                    client.newCall(builder.build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtil.getInstance().e("request failed:" + e.getMessage() + " ；url：" + url);
                            emitter.onNext("");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = "";
                            int code = response.code();
                            ApplicationController.getInstance().setCode(code);
                            if (response.isSuccessful()) {
                                result = response.body().string();
                                if (result.equals("")) {
                                    result = "{success:true}";
                                }
                            } else {
                                if(code>=400 && code < 500) {
                                    result = response.body().string();
                                }
                            }
                            emitter.onNext(result);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "post  AsyncTask.doInBackground " +
                            " try {  result = getResponseJson(...} catch (Exception e) {\n" + e.getMessage());
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (listener != null){
                            if (TextUtils.isEmpty(result)) {
                                listener.onHttpResponse(requestCode, null, new IllegalStateException("unknown error"));
                            } else {
                                listener.onHttpResponse(requestCode, result, null);
                            }
                        }
                    }
                });
    }

    /**
     * Form-encoded shorthand for the overload below, with isJson set to false.
     */
    public void post(final Map<String, Object> params, String url, int requestCode, OnHttpResponseListener listener) {
        this.post(params,url,false,requestCode,listener);
    }
    /**
     * Posts params either as a JSON document or as a form and reports with the same result rules
     * as get. Unlike the other request methods it adds no x-api-key, Session-Id or Time-Zone
     * header, so only the interceptors shape its headers.
     */
    public void post(final Map<String, Object> params, String url,final boolean isJson, int requestCode, final OnHttpResponseListener listener) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(@io.reactivex.annotations.NonNull final ObservableEmitter<String> emitter) {
                try {
                    OkHttpClient client = getHttpClient(url);

                    RequestBody body = null;
                    // JSON body or form body
                    if(isJson){
                        // A null params map is passed straight to the JSON serializer, so the body
                        // is whatever that serializer produces for null.
                        String json = JSON.toJSONString(params);
                        Log.d(TAG,"\n\n<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<\n post  url = "+url+"\n request = \n"+json);
                        body = RequestBody.create(TYPE_JSON,json);
                    }else {
                        FormBody.Builder formBuild = new  FormBody.Builder();
                        // Keys and values pass through StringUtil.trim and are then encoded by
                        // FormBody; a null params map posts an empty form.
                        Set<Map.Entry<String, Object>> set = params == null ? null : params.entrySet();
                        if (set != null) {
                            for (Map.Entry<String, Object> entry : set) {
                                formBuild.add(StringUtil.trim(entry.getKey()),StringUtil.trim(entry.getValue()));
                            }
                        }
                        body = formBuild.build();
                    }
                    // The request carries only the url and body, so headers come from the
                    // interceptors alone; the reply handling matches get apart from logging.
                    client.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            LogUtil.getInstance().e("request failed:" + e.getMessage());
                            emitter.onNext("");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String result = "";
                            int code = response.code();
                            ApplicationController.getInstance().setCode(code);
                            if (response.isSuccessful()) {
                                result = response.body().string();
                                if(result.equals("")){
                                    result = "{success:true}";
                                }
                            } else {
                                if(code>=400 && code < 500) {
                                    result = response.body().string();
                                }
                            }
                            LogUtil.getInstance().d("\n post  result = \n"+result+"\n >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
                            emitter.onNext(result);
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "post  AsyncTask.doInBackground " +
                            " try {  result = getResponseJson(...} catch (Exception e) {\n" + e.getMessage());
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String result) throws Exception {
                        if (listener != null){
                            if (TextUtils.isEmpty(result)) {
                                listener.onHttpResponse(requestCode, null, new IllegalStateException("unknown error"));
                            } else {
                                listener.onHttpResponse(requestCode, result, null);
                            }
                        }
                    }
                });
    }

    // 用 PUT 上传文件
    public void upload(final List<File> files, final String mediaType, final String url, int requestCode, final String sessionId, final OnHttpResponseListener listener) {
        // Runs synchronously on an AsyncTask thread. Each file becomes one part of a multipart
        // form, with the same Content-Disposition naming the field file with an empty filename and
        // typed by mediaType, and the whole body is sent with PUT.
        new AsyncTask<Void, Void, Exception>() {
            String result = "";
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    OkHttpClient client = getHttpClient(url);
                    if (client == null) {
                        return new Exception("HttpManager.post  AsyncTask.doInBackground  client == null >> return;");
                    }
                    MultipartBody.Builder builder = new MultipartBody.Builder();
                    builder.setType(MultipartBody.FORM);
                    Map<String,String> headers = new HashMap<>();
                    headers.put("Content-Disposition","form-data; name=\"file\";filename=\"\"");
                    for (int i= 0; i<files.size(); i++){
                        builder.addPart(Headers.of(headers),RequestBody.create(MediaType.parse(mediaType), files.get(i))).build();
                    }
                    MultipartBody requestBody = builder.build();
                    // The body string is returned whatever the status, and no code is stored in
                    // ApplicationController. sessionId must be non-null, because OkHttp's
                    // addHeader rejects null and that exception reaches the listener through the
                    // catch.
                    result = client.newCall(new Request.Builder()
                            .url(url)
                            .addHeader("Content-Type",mediaType)
                            .addHeader("x-api-key", X_API_KEY)
                            .addHeader("Session-Id",sessionId)
                            .put(requestBody)
                            .build())
                            .execute().body().string();
                    Log.d(TAG,"\n upload file  result = \n"+result+"\n >>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>\n\n");
                } catch (Exception e) {
                    Log.e(TAG, "upload file  AsyncTask.doInBackground " +
                            " try {  result = getResponseJson(...} catch (Exception e) {\n" + e.getMessage());
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                if (result!=null) {
                    // On failure the listener receives the initial empty string together with the
                    // exception, so listener must be non-null.
                    listener.onHttpResponse(requestCode, result, e);
                }
            }
        }.execute();
    }

    /**
     * Fetches url with the api-key header on an AsyncTask thread, decodes the bytes into a Bitmap
     * and sets it on imageView on the main thread.
     */
    public void downloadImage(final String url,int requestCode, final ImageView imageView) {
        new AsyncTask<Void, Void, Exception>() {
            InputStream in;
            Bitmap mBitmap;
            @Override
            protected Exception doInBackground(Void... params) {
                try {
                    OkHttpClient client = getHttpClient(url);
                    if (client == null) {
                        return new Exception("HttpManager.post  AsyncTask.doInBackground  client == null >> return;");
                    }
                    Request.Builder builder = new Request.Builder().url(url).addHeader("x-api-key", X_API_KEY);
                    // The status is not checked, and decodeStream returns null for bytes it cannot
                    // decode, so a non-image reply gives a null bitmap that onPostExecute still
                    // sets, clearing the view.
                    mBitmap = BitmapFactory.decodeStream(client.newCall(builder.build()).execute().body().byteStream());
                    Log.d(TAG,"Aws download success");
                } catch (Exception e) {
                    Log.e(TAG, "Aws download error!  AsyncTask.doInBackground " +
                            " try {  result = getResponseJson(...} catch (Exception e) {\n" + e.getMessage());
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Exception e) {
                super.onPostExecute(e);
                // Any exception leaves the view's current image untouched.
                if (e == null) {
                    imageView.setImageBitmap(mBitmap);
                }
            }
        }.execute();
    }

    /**
     * Each call builds a fresh client with its own connection pool and dispatcher, and only the
     * MyInterceptor instance is reused. An empty url returns null, which callers either test for
     * or hit as an exception at newCall.
     */
    private OkHttpClient getHttpClient(String url) {
        OkHttpClient client = null;
        LogUtil.getInstance().i("getHttpClient  url = " + url);
        if (StringUtil.isEmpty(url)) {
            LogUtil.getInstance().e("getHttpClient  StringUtil.isEmpty(url) >> return null;");
            return null;
        }
        if (myInterceptor == null) {
            myInterceptor = new MyInterceptor();
        }
        // Connect timeout is 25 s and write and read timeouts are 20 s each. The SettingUtil
        // interceptor runs as an application interceptor once per call, while MyInterceptor runs
        // as a network interceptor after OkHttp has added its default headers, so its User-Agent
        // is the one sent.
        client = new OkHttpClient.Builder().connectTimeout(25, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS)
                .addInterceptor(SettingUtil.getServerInterceptor())
                .addNetworkInterceptor(myInterceptor)
                .cookieJar(new CookieJar() {
                    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                        // All cookies from one response are saved as one JSON map that replaces
                        // the host's stored entry, so a cookie missing from the latest response is
                        // dropped, and a later cookie with the same name overwrites an earlier
                        // one.
                        Map<String, String> map = new LinkedHashMap<String, String>();
                        if (cookies != null) {
                            for (Cookie cookie : cookies) {
                                if (cookie != null && cookie.name() != null && cookie.value() != null) {
                                    map.put(cookie.name(), StringUtil.get(cookie.value()));
                                }
                            }
                        }
                        // A null url gives a null host, which saveCookie ignores.
                        saveCookie(url == null ? null : url.host(), JSON.toJSONString(map));
                    }
                    public List<Cookie> loadForRequest(HttpUrl url) {
                        String host = url == null ? null : url.host();
                        // Cookies are rebuilt from name and value only and scoped to the request
                        // host as domain; path, expiry and secure flags are never stored, so they
                        // take Cookie.Builder's defaults.
                        Map<String, String> map = host == null ? null : JSON.parseObject(getCookie(host), HashMap.class);
                        List<Cookie> cookies = new ArrayList<Cookie>();
                        Set<Map.Entry<String, String>> set = map == null ? null : map.entrySet();
                        if (set != null) {
                            for (Map.Entry<String, String> entry : set) {
                                if (entry != null && entry.getKey() != null && entry.getValue() != null) {
                                    cookies.add(new Cookie.Builder().domain(host).name(entry.getKey()).value(entry.getValue()).build());
                                }
                            }
                        }
                        return cookies;
                    }
                }).build();

        return client;
    }

    /**
     * 从SharedPreferences中获取Cookie
     *
     * @param host
     * @return
     */
    public String getCookie(String host) {
        if (host == null) {
            Log.e(TAG, "getCookie  host == null >> return \"\"");
            return "";
        }
        // Returns the stored JSON map for host, or an empty string when nothing has been saved for
        // it.
        return context.getSharedPreferences(KEY_COOKIE, Context.MODE_PRIVATE).getString(host, "");
    }

    /**
     * 存入Cookie到SharedPreferences
     *
     * @param host
     * @param cookie
     */
    public void saveCookie(String host, String cookie) {
        if (host == null) {
            Log.e(TAG, "saveCookie  host == null >> return;");
            return;
        }
        // remove and putString are applied together by one commit, which writes synchronously on
        // the calling thread, here an OkHttp thread.
        context.getSharedPreferences(KEY_COOKIE, Context.MODE_PRIVATE).edit().remove(host).putString(host, cookie).commit();
    }

    /**
     * Executes request synchronously using the same result rules as the Rx callbacks: a 2xx body,
     * with empty turned into "{success:true}", a 4xx body, or else an empty string. A null client
     * or request returns null, and exceptions from execute propagate to the caller.
     */
    private String getResponseJson(OkHttpClient client, Request request) throws Exception {
        if (client == null || request == null) {
            Log.e(TAG, "getResponseJson  client == null || request == null >> return null;");
            return null;
        }

        String result = "";
        Response response = client.newCall(request).execute();
        int code = response.code();
        ApplicationController.getInstance().setCode(code);
        if (response.isSuccessful()) {
            result = response.body().string();
            if (result.equals("")) {
                result = "{success:true}";
            }
        } else {
            if(code>=400 && code < 500) {
                result = response.body().string();
            }
        }
        return result;
    }

    /**
     * Replaces the User-Agent with a comma-separated string of an app prefix with the version
     * name, then Android, device manufacturer, brand and OS release. Removing the old header first
     * leaves exactly one User-Agent.
     */
    private class MyInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originRequest = chain.request();
            Request.Builder builder = originRequest.newBuilder().removeHeader("User-Agent");
            builder.addHeader("User-Agent",  String.format("CoCo/%s,Android,%s,%s,%s", Utils.getVersionName(), Build.MANUFACTURER, Build.BRAND, Build.VERSION.RELEASE));
            Request request = builder.build();
            return chain.proceed(request);
        }
    }
}
