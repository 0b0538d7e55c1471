/*
 * Client for the gateway endpoints: activating the device, binding and fetching SNS sites,
 * uploading a diary with its cells and images, and sharing. It keeps one server token, read from
 * the current user at construction and replaced by active, which registers the client key with the
 * empty token and saves the returned key and secret on the user. Most public calls first ensure a
 * token exists, then on TokenException re-activate once and repeat the request; a second failure
 * propagates. Images are read through the content resolver, and all but the snapshot are shrunk to
 * JPEG before the multipart upload.
 */
package com.calmenex.adiary.domain.remote;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.domain.Diary;
import com.calmenex.adiary.domain.JSONUtils;
import com.calmenex.adiary.domain.User;
import com.calmenex.adiary.domain.database.DbCell;
import com.calmenex.adiary.domain.database.DbDiary;
import com.calmenex.adiary.domain.database.DbSite;
import com.calmenex.adiary.domain.database.DbUser;
import com.calmenex.adiary.domain.remote.exception.DataFormatException;
import com.calmenex.adiary.domain.remote.exception.ServerException;
import com.calmenex.adiary.domain.remote.exception.SiteBindException;
import com.calmenex.adiary.domain.remote.exception.TokenException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONGatewayAPI extends BaseServerAPI {
    /**
     * Null until the user has a saved token or active succeeds. clearToken resets it, so the next
     * checkToken re-activates.
     */
    private ServerToken mServerToken;

    public static final String GW_FETCH_SITE = "/g/fetch_site";

    private static final String GW_UP_DIARY = "/g/up_diary";

    /**
     * 获取跳转绑定的页面
     */
    private static final String GW_BIND_SITE = "/g/bind";

    private static final String GW_UP_DIARY_IMAGES = "/g/up_diary_images";

    private static final String GW_ACTIVE = "/g/active";
    private static final String GW_UP_CELL = "/g/up_cells";
    private static final String GW_SHARE = "/g/share";
    private static final int UPLOAD_CELL_IMAGE_WIDTH = 256;
    private static final int UPLOAD_CELL_IMAGE_HEIGHT = 256;
    private static final String LOG_TAG = "ADiary.RemoteTask";

    public JSONGatewayAPI(DiaryApp context) {
        super(context);
        // Assumes the current user is a DbUser; any other User type fails the cast here.
        DbUser user = (DbUser) context.getCurrentUser();
        mServerToken = user.getToken();
    }

    public void checkToken() throws IOException, ServerException {
        if (mServerToken == null) {
            active();
        }
    }

    public void clearToken() {
        this.mServerToken = null;
    }

    /**
     * Generates and stores a new client key first when the user has none. The token is saved on
     * the user before the field is set, so a later instance's constructor can read it back from
     * the user.
     */
    private void active() throws IOException, ServerException {
        User user = getApp().getCurrentUser();
        String clientKey = user.getClientKey();
        if (TextUtils.isEmpty(clientKey)) {
            clientKey = user.reGenClientKey(getApp());
        }
        JSONObject params = new JSONObject();
        try {
            params.put("client_key", clientKey);
            JSONObject result = sendJSON(GW_ACTIVE, params, ServerToken.EMPTY);
            ServerToken token = new ServerToken(result.getString("key")
                    , result.getString("secret"));
            user.setToken(token);
            user.save();
            mServerToken = token;
        } catch (JSONException e) {
            throw new DataFormatException("reading token error", e);
        }
    }

    /**
     * @param token
     * @param site
     * @throws IOException
     * @throws ServerException
     */
    public void fetchSiteInfo(ServerToken token, DbSite site) throws IOException, ServerException {
        // Ensures a token exists, but the request is stamped with the token passed in, not the
        // held one, and there is no re-activation retry. The returned value is read into site.
        checkToken();
        JSONObject params = new JSONObject();
        try {
            params.put("site_key", site.getSiteKey());
            JSONObject result = sendJSON(GW_FETCH_SITE, params, token);
            site.readJSON(result);
        } catch (JSONException e) {
            throw new DataFormatException("reading json error", e);
        }
    }

    /**
     * Returns the page URL to open for binding the site.
     */
    public String bind(String siteKey) throws IOException, ServerException {
        checkToken();
        try {
            return doBind(siteKey);
        } catch (TokenException e) {
            active();
            return doBind(siteKey);
        }
    }

    private String doBind(String siteKey) throws IOException, ServerException {
        JSONObject params = new JSONObject();
        try {
            params.put("site_key", siteKey);
            JSONObject res = sendJSON(GW_BIND_SITE, params, mServerToken);
            // A response without url becomes DataFormatException.
            return res.getString("url");
        } catch (JSONException e) {
            throw new DataFormatException("url should no be null when skip is not set", e);
        }
    }


    /**
     * Returns the session key that share needs later.
     */
    public String uploadDiary(DbDiary diary, boolean fullUpload, String previewUri)
            throws ServerException, IOException {
        checkToken();
        try {
            return doUploadDiary(diary, fullUpload, previewUri);
        } catch (TokenException e) {
            // A TokenException from the image upload also lands here, so the retry re-sends the
            // diary text as well as the images.
            active();
            return doUploadDiary(diary, fullUpload, previewUri);
        }
    }

    private String doUploadDiary(DbDiary diary
            , boolean fullUpload, String previewUri) throws ServerException, IOException, TokenException {
        try {
            Log.i(LOG_TAG, "Begin Upload Diary " + diary.getId());
            JSONObject response = sendJSON(
                    GW_UP_DIARY,
                    diary.toJSON(fullUpload),
                    mServerToken);
            // optString gives an empty string for keys the server omits.
            String showKey = response.optString("show_key");
            String adminKey = response.optString("admin_key");
            String sessionKey = response.optString("session_key");
            diary.prepare();
            diary.setShowKey(showKey);
            diary.setAdminKey(adminKey);
            diary.updateSyncStatus(Diary.SYNC_CELL_TEXT_UPLOADED, System.currentTimeMillis());
            //这里不同步cells
            diary.save(false);
            Map<String, Uri> images = new HashMap<String, Uri>();
            // Only a full upload sends images, and then only the snapshot. Without a preview the
            // map is empty, but uploadImages still posts the day with an empty name list.
            if (fullUpload) {
                if (!TextUtils.isEmpty(previewUri)) {
                    images.put("snapshot", Uri.parse(previewUri));
                }
                uploadImages(images, diary.getDay());
            }
            Log.i(LOG_TAG, "End Upload Diary " + diary.getId());
            return sessionKey;
        } catch (JSONException e) {
            throw new DataFormatException("Json error", e);
        }
    }

    public void share(int day, String siteKey, String sessionKey)
            throws IOException, ServerException, SiteBindException, DataFormatException {
        checkToken();
        try {
            doShare(day, siteKey, sessionKey);
        } catch (TokenException e) {
            active();
            doShare(day, siteKey, sessionKey);
        }
    }

    private void doShare(int day, String siteKey, String sessionKey)
            throws IOException, ServerException, SiteBindException, DataFormatException {
        JSONObject params;
        try {
            // Day is sent as a string; the reply value is ignored.
            params = new JSONObject()
                    .put("day", String.valueOf(day))
                    .put("site_key", siteKey)
                    .put("session_key", sessionKey);
        } catch (JSONException e) {
            throw new DataFormatException("gen json error", e);
        }
        sendJSON(GW_SHARE, params, mServerToken);
    }

    /**
     * @param cells
     */
    public void uploadCellsText(ArrayList<DbCell> cells, int day) throws IOException, ServerException {

        // No checkToken or retry here: if no token is held, sendJSON throws TokenException. Cells
        // are serialised in list order into a cells array next to the day.
        try {
            JSONObject object = new JSONObject();
            object.put("day", day);
            JSONArray array = new JSONArray();
            JSONObject cell_json;
            for (int i = 0; i < cells.size(); i++) {
                cell_json = cells.get(i).toJSON(true);
                array.put(i, cell_json);
            }
            object.put("cells", array);
            sendJSON(GW_UP_CELL, object, mServerToken);
        } catch (JSONException e) {
            throw new DataFormatException("json error", e);
        }
    }

    /**
     * @param images
     * @param day
     * @throws IOException
     * @throws ServerException
     */

    public void uploadImages(final Map<String, Uri> images, int day) throws IOException, ServerException, TokenException {
        // The name list and the multipart parts both come from the same map, so they always agree.
        try {
            JSONObject holder = new JSONObject();
            Map<String, byte[]> map = new HashMap<String, byte[]>();
            for (Map.Entry<String, Uri> entry : images.entrySet()) {
                String name = entry.getKey();
                Uri imageUri = entry.getValue();
                // the snapshot is sent as is, other images are scaled down
                if (name.equals("snapshot")) {
                    map.put(name, loadImage(imageUri));
                } else {
                    map.put(name, safeCompress(imageUri, UPLOAD_CELL_IMAGE_WIDTH, UPLOAD_CELL_IMAGE_HEIGHT));
                }
            }
            holder.put("day", day);
            holder.put("image_names", JSONUtils.toJSON(map.keySet()));
            sendImageBin(getHttpURI(GW_UP_DIARY_IMAGES), holder, map, mServerToken);
        } catch (JSONException e) {
            throw new DataFormatException("json error", e);
        }
    }


    /**
     * Reads the raw bytes with no decoding, so the snapshot keeps its original format and size.
     */
    private byte[] loadImage(Uri uri) throws IOException {
        InputStream ins = getApp().getContentResolver().openInputStream(uri);
        try {
            return IOUtils.toByteArray(ins);
        } finally {
            IOUtils.closeQuietly(ins);
        }
    }

    /**
     * Decodes the whole image, then scales it to fit the limits while keeping its aspect ratio. A
     * 1024x512 image gives ratios 0.25 and 0.5; the smaller wins, so the result is 256x128.
     * Smaller images keep their size. Output is JPEG at quality 75. Any failure, including a null
     * bitmap from an undecodable stream, is logged and rethrown as IOException.
     */
    private byte[] safeCompress(Uri imageUri, int widthLimit, int heightLimit) throws IOException {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream ins = getApp().getContentResolver().openInputStream(imageUri);
            Bitmap bmp;
            try {
                bmp = BitmapFactory.decodeStream(ins);
            } finally {
                IOUtils.closeQuietly(ins);
            }
            Bitmap newBmp;
            if (bmp.getWidth() > widthLimit || bmp.getHeight() > heightLimit) {
                float ratio = Math.min((float) widthLimit / bmp.getWidth(), (float) heightLimit / bmp.getHeight());
                newBmp = Bitmap.createScaledBitmap(bmp, Math.round(bmp.getWidth() * ratio),
                        Math.round(bmp.getHeight() * ratio), true);
                // The source is freed only when a scaled copy was made; otherwise newBmp is the
                // same object and is recycled below.
                bmp.recycle();
            } else {
                newBmp = bmp;
            }
            newBmp.compress(Bitmap.CompressFormat.JPEG, 75, bos);
            bos.close();
            byte[] image = bos.toByteArray();
            newBmp.recycle();
            if (image == null) {
                throw new IOException("null image bytes ");
            }
            return image;
        } catch (Exception e) {
            Log.w(LOG_TAG, "image Uri error " + imageUri, e);
            throw new IOException(e);
        }
    }

}
