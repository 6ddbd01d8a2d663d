/*
 * Runs blocking GET and POST requests over HttpURLConnection and records the outcome in the public
 * fields success, response and error. requestURL_GET or requestURL_POST calls
 * getHttpURLConnection, which sets headers, writes any form body, connects, follows 301 and 302 by
 * reconnecting, and sets success or error. loadData then reads the body of a 200 reply, and the
 * connection is closed in finally. A static CookieManager accepting all cookies is installed as
 * the process-wide default handler, so cookies from every instance are visible through getCookies.
 * The request methods do not call reset, so an instance reused without it can keep an earlier
 * response.
 */
package com.dorrirex.jinfu.tools;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class QTHttpRequest {
    public static final int METHOD_GET = 1;
    public static final int METHOD_POST = 2;

    public String mUserAgent = null;
    public String mCookie = null;

    private Context mContext = null;
    /**
     * Timeouts are in milliseconds, 5 seconds each by default.
     */
    private int mConnectTimeOut = 5000;
    private int mReadTimeOut = 5000;

    /**
     * Static, so all instances share one cookie store.
     */
    private static final CookieManager manager = new CookieManager();

    public boolean success;
    public String response;
    public String error;

    public QTHttpRequest(Context context) {
        mContext = context;
        // Takes the User-Agent string from a WebView, so requests carry the same agent string as
        // in-app web pages.
        createUserAgent(context);
        reset();
    }

    /**
     * This constructor takes the agent and a raw cookie header directly and creates no WebView.
     */
    public QTHttpRequest(String useragent, String cookie) {
        mUserAgent = useragent;
        mContext = null;
        mCookie = cookie;
        reset();
    }

    public void reset() {
        success = false;
        response = null;
        error = null;
    }

    public void setTimeOut(int nConnectTimeOut, int nReadTimeOut) {
        mConnectTimeOut = nConnectTimeOut;
        mReadTimeOut = nReadTimeOut;
    }

    protected HttpURLConnection getHttpURLConnection(final String sUrl,final int method, Map<String,String> mapPostData) throws Exception {
        manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Installs the shared manager as the default cookie handler for the whole process on every
        // request.
        CookieHandler.setDefault(manager);

        URL url = new URL(sUrl);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setRequestProperty("User-Agent", mUserAgent);
        Log.v("MyWebView", mUserAgent);
        conn.setRequestProperty("Accept-Language", "zh-cn");
        conn.setRequestProperty("Connection", "close");
        if (mCookie != null) {
            // Sent as a raw header in addition to any cookies the shared manager supplies.
            conn.setRequestProperty("cookie", mCookie);
        }
        conn.setInstanceFollowRedirects(true);
        conn.setConnectTimeout(this.mConnectTimeOut);
        conn.setReadTimeout(this.mReadTimeOut);

        conn.setDoInput(true);
        conn.setUseCaches(false);

        if (method == METHOD_POST) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");

            if (mapPostData != null) {
                String postStr = null;
                String key,value;
                for (Map.Entry<String, String> entry : mapPostData.entrySet()) {
                    key = entry.getKey();
                    value = entry.getValue();
                    // Each pair is form-encoded and joined with "&", so {"a":"1 2","b":"x"} gives
                    // "a=1+2&b=x" in the map's iteration order; a null key or value makes encode
                    // throw, and the caller records that as a failed request.
                    String str = URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8");
                    if (postStr != null)
                        postStr = postStr + "&" + str;
                    else
                        postStr = str;
                }
                // An empty map writes no body at all.
                if (postStr != null) {
                    OutputStream out = conn.getOutputStream();
                    if (out != null) {
                        out.write(postStr.getBytes("UTF-8"));
                        out.close();
                    }
                }
            }
        } else {
            conn.setRequestMethod("GET");
        }

        conn.connect();

        int nResponse = conn.getResponseCode();
        // The connection already follows redirects within one protocol itself, so this branch
        // handles the rest by reconnecting to the Location header with the same method and form
        // data; other 3xx codes fall to the failure branch.
        if (nResponse == HttpURLConnection.HTTP_MOVED_TEMP || nResponse == HttpURLConnection.HTTP_MOVED_PERM) {
            conn.disconnect();
            String location = conn.getHeaderField("location");
            conn = getHttpURLConnection(location, method, mapPostData);
        } else if (nResponse == HttpURLConnection.HTTP_OK) {
            success = true;
        } else {
            success = false;
            // A non-200 status stores the server's status message as the error text.
            error = conn.getResponseMessage();
        }

        return conn;
    }

    protected String loadData(HttpURLConnection conn) throws Exception {
        String sResponse = null;

        // Returns null for any status other than 200.
        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
            conn.getHeaderField("Set-Cookie");
            InputStream inputStream = null;
            if (conn.getContentEncoding() != null) {
                String encode = conn.getContentEncoding().toLowerCase();
                // A body whose Content-Encoding mentions gzip is unzipped on the fly; otherwise
                // the raw stream is read.
                if (encode != null && encode.indexOf("gzip") >= 0) {
                    inputStream = new GZIPInputStream(conn.getInputStream());
                }
            }
            if (inputStream == null ) {
                inputStream = conn.getInputStream();
            }
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));

            StringBuilder strBuilder = new StringBuilder();
            String line = null;
            while ((line = br.readLine()) != null) {
                // Every line gets "\n" appended, so the text always ends with a newline and CRLF
                // endings become LF.
                strBuilder.append(line + "\n");
            }
            br.close();
            sResponse = strBuilder.toString();
        }
        return sResponse;
    }

    // 获取cookies
    public List<HttpCookie> getCookies(String url) {
        // Returns only cookies the shared manager stored for that URI.
        return manager.getCookieStore().get(URI.create(url));
    }

    protected void createUserAgent(Context context) {
        // Builds the agent only when none is set, which is always the case for the context
        // constructor.
        if (mUserAgent == null) {
            WebView web = new WebView(context);
            WebSettings webSettings = web.getSettings();
            mUserAgent = webSettings.getUserAgentString();
            web.destroy();
        }
    }

    public boolean  requestURL_GET(final String URL,boolean bResponse) {
        HttpURLConnection conn = null;
        try {
            conn = getHttpURLConnection(URL, METHOD_GET, null);
            // The body is read only when asked for and the status was 200; otherwise only the
            // status is checked.
            if (bResponse && success) {
                response = loadData(conn);
            }
        } catch (Exception e) {
            // Any exception, including from a redirect or from reading the body, becomes success
            // false with a fixed message.
            success = false;
            error = "请求异常";
            e.printStackTrace();

        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return success;
    }

    public boolean requestURL_POST(final String URL,Map<String,String> mapPostData) {
        HttpURLConnection conn = null;
        try {
            conn = getHttpURLConnection(URL, METHOD_POST, mapPostData);
            if (success) {
                response = loadData(conn);
            }

        } catch (Exception e) {
            success = false;
            error = "请求异常";
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return success;
    }

}
