/*
 * Sends one report body as an HTTP form POST and turns the outcome into a SendResult. One shared
 * instance serves every caller. Each send builds a fresh client with fixed timeouts and posts to
 * the secure or plain report URL. Any 2xx status counts as success, and on success the resolved
 * server address is stored for later reports. Transport exceptions become a failed result instead
 * of being thrown.
 */
package com.qihoo.sdk.report.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.AppInfo;
import com.qihoo.sdk.report.common.Logger;
import com.qihoo.sdk.report.common.PrefStore;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpNetwork implements NetworkChannel {

    private static HttpNetwork instance;

    /**
     * Shared by all callers and overwritten by each getInstance call, so getId reports the type
     * passed most recently, not the one the instance was first created with.
     */
    private static int type;
    /**
     * Creates the single instance on the first call; later calls return it unchanged apart from
     * updating the shared type.
     */
    public static NetworkChannel getInstance(int channelType){
        type=channelType;
        if(instance==null){
            instance = new HttpNetwork();
        }
        return instance;
    }

    private HttpNetwork() {

        // Below Froyo the JVM-wide keep-alive property is turned off, which affects every HTTP
        // connection in the process, not only this class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    @Override
    public int getId(){
        return type;
    }

    static HttpPost buildPost(String url, String data) throws UnsupportedEncodingException {
        HttpPost httpost = new HttpPost(url);

        Logger.info("postUrl", url);

        // The body is UTF-8 encoded and labelled as a URL-encoded form, matching the
        // "p=...&content=..." payload that UploadManager builds.
        StringEntity se = new StringEntity(data, "UTF-8");
        se.setContentType("application/x-www-form-urlencoded");

        httpost.setEntity(se);

        return httpost;
    }

    /**
     * Matches only an AssertionError that has a cause and whose message mentions getsockname
     * failing; send turns these into IOException.
     */
    private static boolean isSockNameFailure(AssertionError e) {
        return e.getCause() != null && null != e.getMessage() && e.getMessage().contains("getsockname failed");
    }

    @Override
    public SendResult send(Context appContext, String data) throws IOException {

        SendResult result = new SendResult();

        try {

            String url;
            // The secure URL is used while UploadManager.useSecureUrl holds, as it does for the whole
            // process.
            if(UploadManager.useSecureUrl){
                url = AppInfo.secureUrl;
            }else{
                url = AppInfo.url;
            }

            HttpPost httppost = buildPost(url, data);

            // 创建HttpClient对象
            HttpClient httpclient = new DefaultHttpClient();
            // Timeouts are in milliseconds: 45 s to connect and 60 s to read. A new client per
            // call means no connection is reused between sends.
            httpclient.getParams().setParameter("http.connection.timeout", 45000); // 连接时间45秒
            httpclient.getParams().setParameter("http.socket.timeout", 60000); // 返回通信时间60秒

            //执行post表单提交，并返回请求的响应
            HttpResponse response = httpclient.execute(httppost);
            int code = response.getStatusLine().getStatusCode();
            // Only the status is read; the client's connections are closed with it.
            httpclient.getConnectionManager().shutdown();

            // Any 2xx counts as success: 200 or 204 pass, while 302 or 500 fail. The status text,
            // e.g. "500", becomes the response that UploadManager stores as the last error.
            boolean postOK = (code >= HttpStatus.SC_OK
                    && code < HttpStatus.SC_MULTIPLE_CHOICES);

            Logger.info("Network", "post:" + code);
            result.setSuccess(postOK);
            result.setResponse("" + code);

            if (!postOK && QHStatAgent.isLoggingEnabled()) {
                Log.w("QHStatAgent", "HTTP error response code was " + code + " from submitting event data: " + data);
            }
            if (postOK) {
                // Resolves the URL's host and stores its IP as LastIP, which prepareReport adds to
                // later headers as LIP. Port 80 only fills the socket address; only the IP is
                // kept.
                URL uri = new URL(url);

                InetSocketAddress address = new InetSocketAddress(uri.getHost(), 80);
                if(address != null && address.getAddress() != null){
                    PrefStore.put(appContext,"LastIP",address.getAddress().getHostAddress());
                }
            }

        } catch (AssertionError e) {
            // Only the getsockname AssertionError reaches the caller as a checked IOException; any
            // other AssertionError propagates unchanged.
            if (isSockNameFailure(e)) {
                throw new IOException(e.getMessage());
            }
            throw e;
        } catch (Exception e) {
            // Other failures, including an IOException from execute, leave success false and store
            // the exception message, which may be null, as the response; nothing is thrown.
            result.setResponse(e.getMessage());
            Logger.error("QHStatAgent", "Got exception while trying to submit event data: " + data, e);
        }

        return result;
    }


}
