/*
 * Builds HTTP connections and Apache HTTP clients that go through a proxy when the active network
 * is mobile. getConnection and getHttpClient check the network type through ConnectivityManager.
 * On mobile they ask getHttpProxy or getHttpProxyHost for a proxy. Both proxy methods share the
 * APN name that setAPNType reads from the preferred-APN telephony provider and caches in sAPN. The
 * lookup tries the platform default proxy first, then the http.proxyHost and http.proxyPort system
 * properties, then a fixed host for a few APN names. Failures are logged and fall back to a direct
 * connection or a client without a proxy.
 */
package larry.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class NetHelper {
    private static final String TAG = NetHelper.class.getSimpleName();
    public static final String USER_AGENT = "WH";
    public static final int CONNECTION_TIMEOUT = 30000;
    /**
     * Content URI of the preferred carrier APN row; setAPNType reads its "apn" column from here.
     */
    private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Cached APN name shared by both proxy lookups. It stays null until setAPNType finds a row, so
     * an empty or failed query leaves it null and the query runs again on the next lookup.
     */
    private static String sAPN = null;

    /**
     * Stores the preferred APN in sAPN. It sets "wifi" when the provider returns no cursor, null
     * when the cursor has no rows, and otherwise the "apn" value of the first row. Any exception
     * is only logged and leaves sAPN unchanged.
     */
    private static void setAPNType(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor c = resolver.query(PREFERRED_APN_URI,
                    new String[] {
                            "_id", "apn", "type"
                    }, null, null, null);
            if (c == null) {
                sAPN = "wifi";
            } else {
                c.moveToFirst();
                if (c.isAfterLast()) {
                    sAPN = null;
                    c.close();
                } else {
                    // Index 1 is the "apn" column in the projection above.
                    sAPN = c.getString(1);
                    if (c != null) {
                        c.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "====" + e.getMessage());
        }
    }

    public static String getAPN() {
        return sAPN;
    }

    /**
     * Returns an HttpHost for the current proxy, or null when none applies or a lookup throws.
     * Example: with no platform default host, http.proxyHost "h" and http.proxyPort "8080", the
     * result is h:8080. If the port property is absent, the port becomes 80.
     */
    public static HttpHost getHttpProxyHost(final Context context) {
        HttpHost proxy = null;
        if (sAPN == null) {
            setAPNType(context);
        }
        try {
            String proxyHost = android.net.Proxy.getDefaultHost();
            int port = android.net.Proxy.getDefaultPort();
            if (proxyHost == null) {
                proxyHost = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                // A non-numeric port property throws NumberFormatException, and the catch turns
                // that into a null result.
                port = portStr == null ? 80 : Integer.parseInt(portStr);
            }

            // The platform reports -1 when it has no default port, so that case also becomes 80.
            port = port == -1 ? 80 : port;
            if (proxyHost != null) {
                proxy = new HttpHost(proxyHost, port);
            } else {
                // The APN name decides only when neither source gave a host; the comparison
                // ignores case.
                if (sAPN != null && (sAPN.equalsIgnoreCase("cmwap") || sAPN.equalsIgnoreCase("uinwap"))) {
                    proxy = new HttpHost("10.0.0.172", 80);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e);
        }
        return proxy;
    }

    /**
     * Runs the same lookup as getHttpProxyHost but returns a java.net.Proxy for HttpURLConnection.
     * Its APN list also accepts "3gwap". Errors print a stack trace and give null.
     */
    private static java.net.Proxy getHttpProxy(final Context context) {
        if (sAPN == null)
            setAPNType(context);

        java.net.Proxy proxy = null;
        try {
            String proxyHost = android.net.Proxy.getDefaultHost();
            int port = android.net.Proxy.getDefaultPort();
            if (proxyHost == null) {
                proxyHost = System.getProperty("http.proxyHost");
                String portStr = System.getProperty("http.proxyPort");
                port = portStr == null ? 80 : Integer.parseInt(portStr);
            }

            port = port == -1 ? 80 : port;
            if (proxyHost != null) {
                proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(proxyHost, port));
            } else {
                if (sAPN != null && (sAPN.equalsIgnoreCase("cmwap") || sAPN.equalsIgnoreCase("uinwap") || sAPN.equalsIgnoreCase("3gwap"))) {
                    proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress("10.0.0.172", 80));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return proxy;
    }

    /**
     * Opens an HttpURLConnection to url and applies both timeouts in milliseconds. It uses the
     * proxy from getHttpProxy only on a mobile network. The URL is parsed before the try, so a
     * malformed url throws to the caller. Any later failure, including no active network
     * (getActiveNetworkInfo returns null), falls back to a direct connection.
     */
    public static HttpURLConnection getConnection(final Context context, final String url, int connectTimeout,
            final int readTimeout) throws MalformedURLException, IOException {
        URL aURL = new URL(url);
        HttpURLConnection connection = null;
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            final int networkType = activeNetInfo.getType();
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                java.net.Proxy proxy = getHttpProxy(context);
                if (proxy != null)
                    connection = (HttpURLConnection) aURL.openConnection(proxy);
                else
                    connection = (HttpURLConnection) aURL.openConnection();
            } else {
                connection = (HttpURLConnection) aURL.openConnection();
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
            connection = (HttpURLConnection) aURL.openConnection();
        }
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    /**
     * Uses CONNECTION_TIMEOUT, 30 s, for both the connect and the read timeout.
     */
    public static HttpURLConnection getHttpConnection(final Context context, final String url)
            throws MalformedURLException, IOException {
        return getConnection(context, url, CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
    }

    /**
     * Builds a DefaultHttpClient whose connect and socket timeouts both equal timeOut
     * milliseconds, with the device brand and model, separated by a space, as user agent. On a
     * mobile network it sets the proxy from getHttpProxyHost as the default route. A null network
     * info leaves nType at -1, so no proxy is set.
     */
    public static DefaultHttpClient getHttpClient(Context context, int timeOut) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, timeOut);
        HttpConnectionParams.setSoTimeout(params, timeOut);
        String userAgent = android.os.Build.BRAND + " "
                + (android.os.Build.MODEL == null ? "" : android.os.Build.MODEL);
        if (userAgent != null)
            HttpProtocolParams.setUserAgent(params, userAgent);
        DefaultHttpClient httpclient = new DefaultHttpClient(params);
        int nType = -1;
        try {
            ConnectivityManager cn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cn.getActiveNetworkInfo();
            if (ni != null) {
                nType = ni.getType();
            }
            if (nType == ConnectivityManager.TYPE_MOBILE) {
                HttpHost proxy = getHttpProxyHost(context);
                if (proxy != null) {
                    httpclient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e);
        }
        return httpclient;
    }

    public static DefaultHttpClient getHttpClient(Context context) {
        return getHttpClient(context, CONNECTION_TIMEOUT);
    }
}
