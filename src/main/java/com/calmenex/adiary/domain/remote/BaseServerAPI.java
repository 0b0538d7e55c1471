/*
 * Shared HTTP layer for the diary server. It builds https URIs, posts JSON or multipart bodies
 * with app headers and a SHA-1 stamp, and turns the server's status/value envelope into a result
 * or an exception. Subclasses call sendJSON or sendImageBin, and both go through getHttpClient,
 * toJSON and finally check. The lazily built client and the timeout scale are instance state
 * shared by every request of one object, and sendJSON rebuilds the client between retries.
 */
package com.calmenex.adiary.domain.remote;

import android.util.Log;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.ReleaseUtils;
import com.calmenex.adiary.Util;
import com.calmenex.adiary.domain.remote.exception.DataFormatException;
import com.calmenex.adiary.domain.remote.exception.SNSSiteException;
import com.calmenex.adiary.domain.remote.exception.ServerException;
import com.calmenex.adiary.domain.remote.exception.SiteBindException;
import com.calmenex.adiary.domain.remote.exception.TokenException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseServerAPI {
    /**
     * JSON field that sendJSON and sendImageBin add to the request body to carry the token key.
     */
    private static final String PARAM_TOKEN__KEY = "token_key";

    public static final int PROTOCOL_VERSION = 1;

    public static final String LOG_TAG = "api";

    private static final String JSON_MIME_TYPE = "application/json";

    private static final String HEADER_TOKEN = "ADIARY-TOKEN";

    private static final String HEADER_APP_PROTOCOL = "ADIARY-PROTOCOL";

    private static final String HEADER_APP_VERSION = "ADIARY-VERSION";

    private static final String HEADER_APP_LOCALE = "ADIARY-LOCALE";

    private static final String HEADER_APP_STAMP = "ADIARY-STAMP";

    private static final String HEADER_APP_CHANNEL = "ADIARY-CHANNEL";

    /**
     * Set on each attempt to the 1-based attempt number, so the server sees 1, 2 or 3.
     */
    private static final String HEADER_RETRY_COUNT = "ADIARY-RETRY_COUNT";

    protected static final String STATUS = "status";

    private static Charset defaultEncoding = Charset.forName("UTF-8");

    /**
     * Created on first use by getHttpClient and replaced by reNewHttpClient.
     */
    private DefaultHttpClient httpClient;

    private static final int MAX_RETRY_COUNT = 3;

    private DiaryApp app;

    public DiaryApp getApp() {
        return app;
    }

    protected BaseServerAPI(DiaryApp context) {
        this.app = context;
    }

    /**
     * Multiplier for both timeouts, read only when a client is built. sendJSON resets it to 1 and
     * grows it after each failed attempt.
     */
    private float scale = 1;

    /**
     * Builds the client once, with a thread-safe connection manager for http on port 80 and https
     * on port 443. Later calls return the same instance until reNewHttpClient clears it. With
     * scale 2 the timeouts become 120 s to connect and 180 s per read.
     */
    public DefaultHttpClient getHttpClient() {
        if (httpClient == null) {
            final BasicHttpParams httpParams = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParams, (int) (60 * 1000 * scale));
            HttpConnectionParams.setSoTimeout(httpParams, (int) (90 * 1000 * scale));
            final SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme
                    ("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme
                    ("https", SSLSocketFactory.getSocketFactory(), 443));
            ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, registry);
            httpClient = new DefaultHttpClient(cm, httpParams);
        }
        return httpClient;
    }

    /**
     * Plain GET with no token, no headers and no retries. The body must be JSON, but its status is
     * not checked here.
     */
    protected JSONObject getResponse(URI uri)
            throws IOException, DataFormatException {
        HttpGet httpGet = new HttpGet(uri);
        HttpResponse response = getHttpClient().execute(httpGet);
        HttpEntity entity = response.getEntity();
        return toJSON(entity);
    }

    /**
     * A missing entity and an unparsable body both become DataFormatException. The parse message
     * includes the raw body.
     */
    protected JSONObject toJSON(HttpEntity entity) throws DataFormatException, IOException {
        String content = null;
        try {
            if (entity == null) {
                throw new DataFormatException("respone entity is NULL");
            }
            content = toString(entity);
            return new JSONObject(content);
        } catch (JSONException e) {
            throw new DataFormatException("parse json error " + content, e);
        }
    }

    /**
     * Reads the whole body into memory with the platform default charset and always closes the
     * stream, even when reading fails.
     */
    private String toString(HttpEntity entity) throws IOException {
        InputStream ins = entity.getContent();
        try {
            String content = IOUtils.toString(ins);
            Log.d(LOG_TAG, "response length : " + content.length());
            return content;
        } finally {
            IOUtils.closeQuietly(ins);
        }
    }

    protected URI getHttpURI(String path) throws DataFormatException {
        return getHttpURI(path, null);
    }

    /**
     * Always uses https. Host and port come from the adiary.server.host and adiary.server.port
     * system properties, falling back to the built-in host and 443. Params become a UTF-8 encoded
     * query: put("a",1).put("b",true) gives a=1&b=true. Null params give no query.
     */
    protected URI getHttpURI(String path, HttpParams params) throws DataFormatException {
        try {
            String params_str = null;
            if (params != null) {
                params_str = URLEncodedUtils.format(
                        params.getParams(), "UTF-8");
            }
            return URIUtils.createURI("https", System.getProperty("adiary.server.host", "api.diary-server.example"),
                    Integer.getInteger("adiary.server.port", 443), path, params_str, null);
        } catch (URISyntaxException e) {
            throw new DataFormatException("create http url error", e);
        }
    }

    /**
     * Unwraps the envelope: status 0 returns the nested value object, and each other known code
     * maps to its own exception. Unknown codes fall through to a ServerException carrying the
     * server's desc plus both the request holder and the response pretty-printed, so holder is
     * used only for that message. A response without status, or with status 0 but no value,
     * becomes DataFormatException.
     */
    protected JSONObject check(JSONObject holder, JSONObject result) throws TokenException, ServerException {
        try {
            int status = result.getInt(STATUS);
            JSONObject response;
            switch (status) {
                case ErrorCode.OK:
                    response = result.getJSONObject("value");
                    break;
                case ErrorCode.SERVER_UNKNOWN:
                    throw new ServerException(result.optString("detail"));
                case ErrorCode.TOKEN_ERROR:
                    throw new TokenException("");
                case ErrorCode.DIGEST_ERROR:
                    throw new TokenException("Illegal stamp");
                case ErrorCode.BIND_ERROR:
                    throw new SiteBindException("need bind");
                case ErrorCode.DIARY_NOT_EXIST:
                    throw new ServerException("diary not exist", ErrorCode.DIARY_NOT_EXIST);
                case ErrorCode.SNS_SITE_ERROR:
                    throw new SNSSiteException(status, result.optString("desc"));
                default:
                    throw new ServerException("error ("
                            + result.optString("desc") + ") : INPUT: \n (" + holder.toString(2) + ") " + result.toString(2));
            }
            return response;
        } catch (JSONException e) {
            throw new DataFormatException("no status code in response " + result.toString(), e);
        }
    }

    /**
     * Posts holder as JSON and returns the checked value object. The token key is written into
     * holder before it is serialised, so the caller's object is changed and the stamp covers the
     * exact text that is sent.
     */
    protected JSONObject sendJSON(URI uri, JSONObject holder, ServerToken token)
            throws TokenException, ServerException, IOException {
        //原始发送内容
        String input;
        if (token == null) {
            throw new TokenException("null token");
        }
        IOException exception = null;
        HttpPost post = new HttpPost(uri);
        JSONObject result = null;
        // EMPTY is matched by reference and is used before a token exists. In that case no key or
        // stamp is added, but fillHeader still sends its null key.
        if (token != ServerToken.EMPTY) {
            try {
                holder.put(PARAM_TOKEN__KEY, token.getKey());
            } catch (JSONException e) {
                throw new DataFormatException("gen json error", e);
            }
            input = holder.toString();
            // The stamp is SHA-1 over the body, the token secret and a fixed salt. The server
            // answers a mismatch with DIGEST_ERROR, which check turns into TokenException.
            String digest = Util.genSHA1(input + token.getSecret() + "STAMP_SALT_PLACEHOLDER");
            post.setHeader(HEADER_APP_STAMP, digest);
        } else {
            input = holder.toString();
        }
        StringEntity se = new StringEntity(input, defaultEncoding.name());
        post.setEntity(se);
        post.setHeader("Accept", "application/json");
        post.setHeader("Content-type", "application/json");
        fillHeader(token, post);
        // Each call starts at normal timeouts, but the client is not rebuilt here, so it keeps
        // whatever timeouts it was built with.
        scale = 1;
        // Makes up to three attempts and retries only on IOException. Failures sleep 1.5 s, 3 s,
        // then 4.5 s, and scale goes 1, 2, 6, so the third attempt runs on a fresh client with 120
        // s and 180 s timeouts. The sleep and the rebuild also happen after the last failure,
        // before the exception is rethrown.
        for (int i = 1; i <= MAX_RETRY_COUNT; i++) {
            try {
                post.setHeader(HEADER_RETRY_COUNT, String.valueOf(i));
                HttpResponse response = getHttpClient().execute(post);
                result = toJSON(response.getEntity());
                // Clears the error of an earlier attempt so that a later success is not reported
                // as a failure.
                exception = null;
                break;
            } catch (IOException e) {
                int sleepTime = i * 1500;
                Util.sleep(sleepTime);
                scale *= i;
                reNewHttpClient();
                exception = e;
                result = null;
                Log.w(LOG_TAG, "IO error " + uri + " ,sleep " + sleepTime, e);
            }
        }
        // Only the last attempt's IOException is rethrown.
        if (exception != null) {
            throw exception;
        }
        if (result == null) {
            throw new IOException("unknown error");
        }
        return check(holder, result);
    }

    /**
     * Headers common to both send paths: token key, protocol version, locale, channel and app
     * version code.
     */
    private void fillHeader(ServerToken token, HttpPost post) {
        post.setHeader(HEADER_TOKEN, token.getKey());
        post.setHeader(HEADER_APP_PROTOCOL, String.valueOf(PROTOCOL_VERSION));
        post.setHeader(HEADER_APP_LOCALE, ReleaseUtils.getLocaleTag());
        post.setHeader(HEADER_APP_CHANNEL, ReleaseUtils.getChannel(getApp()));
        post.setHeader(HEADER_APP_VERSION, String.valueOf(ReleaseUtils.getVersionCode(getApp())));
    }

    /**
     * Shuts down the old connection manager, closing its pooled connections, then builds a new
     * client with the current scale.
     */
    protected void reNewHttpClient() {
        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }
        httpClient = null;
        getHttpClient();
    }

    /**
     * Multipart upload with one part per map entry, whose name and filename both equal its key,
     * plus a params_data part holding the JSON. The stamp is computed the same way as in sendJSON,
     * but there is no EMPTY case and no retry.
     */
    protected JSONObject sendImageBin(
            URI httpUri,
            JSONObject holder,
            Map<String, byte[]> data,
            ServerToken token)
            throws IOException, JSONException, ServerException, TokenException {
        if (token == null) {
            throw new TokenException("no server token ");
        }
        HttpPost post = new HttpPost(httpUri);
        holder.put(PARAM_TOKEN__KEY, token.getKey());
        String jsonContent = holder.toString();
        String digest = Util.genSHA1(jsonContent + token.getSecret() + "STAMP_SALT_PLACEHOLDER");
        post.setHeader(HEADER_APP_STAMP, digest);
        fillHeader(token, post);
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        for (Map.Entry<String, byte[]> entry : data.entrySet()) {
            String name = entry.getKey();
            byte[] image = entry.getValue();
            reqEntity.addPart(name, new ByteArrayBody(image, name));
        }
        reqEntity.addPart("params_data",
                new StringBody(jsonContent, JSON_MIME_TYPE, defaultEncoding));
        post.setEntity(reqEntity);
        HttpResponse response = getHttpClient().execute(post);
        JSONObject result = toJSON(response.getEntity());
        // An empty holder is passed, so an unknown-status error message shows {} as its input
        // rather than the request.
        return check(new JSONObject(), result);
    }

    /**
     * Convenience form that resolves a gateway path such as /g/share against the server URI, with
     * no query.
     */
    protected JSONObject sendJSON(String shortPath, JSONObject holder, ServerToken token) throws IOException, ServerException, TokenException {
        URI dest = getHttpURI(shortPath);
        return sendJSON(dest, holder, token);
    }
}
