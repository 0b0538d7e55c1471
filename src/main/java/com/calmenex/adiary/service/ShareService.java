/*
 * Runs queued share requests on the IntentService worker thread, one intent at a time. Each
 * intent's data URI names a stored share request row, which getShareRequest loads through the
 * content resolver. If the diary for that day needs syncing it is uploaded first, then it is
 * shared to the request's site through the gateway API. The row's status is saved back after each
 * stage: uploading, then shared or failed. Failures store an error code and message and show a
 * toast, while a bind exception opens the SNS bind activity instead. onCreate sets up every field
 * that onHandleIntent uses.
 */
package com.calmenex.adiary.service;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.calmenex.adiary.DiaryApp;
import com.calmenex.adiary.R;
import com.calmenex.adiary.SNSBindActivity;
import com.calmenex.adiary.domain.DataManager;
import com.calmenex.adiary.domain.ShareManager;
import com.calmenex.adiary.domain.Site;
import com.calmenex.adiary.domain.database.DbDiary;
import com.calmenex.adiary.domain.database.DbShareRequest;
import com.calmenex.adiary.domain.remote.JSONGatewayAPI;
import com.calmenex.adiary.domain.remote.exception.DataFormatException;
import com.calmenex.adiary.domain.remote.exception.SNSSiteException;
import com.calmenex.adiary.domain.remote.exception.ServerException;
import com.calmenex.adiary.domain.remote.exception.SiteBindException;

import java.io.IOException;

public class ShareService extends IntentService {

    private static final String TAG = "ShareService";
    public static final String EXTRA_THUMBNAIL_URI = "thumbnail_uri";

    /**
     * Created in onCreate, which runs on the main thread, so posts made from the worker thread in
     * onHandleIntent run on the main looper.
     */
    private Handler mMainThreadHandler;
    private DiaryApp mApp;
    private JSONGatewayAPI mGatewayApi;
    private ContentResolver mResolver;

    public ShareService() {
        super("ShareService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = (DiaryApp) getApplication();
        // Built once per service instance and reused for every intent the service handles.
        mGatewayApi = new JSONGatewayAPI(mApp);
        mResolver = mApp.getContentResolver();
        mMainThreadHandler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        DbShareRequest req = getShareRequest(intent);
        String thumbnailUri = intent.getStringExtra(EXTRA_THUMBNAIL_URI);
        DataManager manager = mApp.getDataManager();
        // The site is looked up from the stored request. getShareRequest returns null when the row
        // is gone, and then there is nothing to share.
        if (req == null) {
            return;
        }
        Site site = manager.getSite(req.getSite());
        if (!site.isBinded()) {
            Log.e(TAG, site.getSiteName() + " hasn't been subscribed yet.");
            updateStatus(req, ShareManager.STATUS_SHARE_FAILED);
            return;
        }

        // The row reads as uploading before any network call; the SiteBindException branch below
        // leaves it in this state.
        updateStatus(req, ShareManager.STATUS_UPLOADING);

        DbDiary diary = (DbDiary) manager.getDiary(req.getDay());
        // Stays null when the diary needs no sync, and share is then called with a null key.
        String sessionKey = null;

        try {
            // The session key returned by the upload is passed on to share in the next step.
            if (diary.needSync()) {
                sessionKey = mGatewayApi.uploadDiary(diary, true, thumbnailUri);
            }
            mGatewayApi.share(diary.getDay(), site.getSiteKey(), sessionKey);
            updateStatus(req, ShareManager.STATUS_SHARED);
        } catch (DataFormatException ex) {
            Log.e(TAG, "Share failed", ex);
            updateStatus(req, ShareManager.STATUS_SHARE_FAILED);
        } catch (IOException ex) {
            Log.e(TAG, "Share failed", ex);
            // The message is a string resource, so onShareFailed shows it as a toast.
            onShareFailed(req, 50, getString(R.string.network_error));
        } catch (SiteBindException ex) {
            Log.w(TAG, "Token error, will try again", ex);
            // No status is written here; the bind activity gets the site key, the original request
            // URI and the thumbnail as a Uri. FLAG_ACTIVITY_NEW_TASK is needed because the
            // activity is started from a Service context rather than from an activity.
            Intent bindIntent = new Intent(this, SNSBindActivity.class);
            bindIntent.putExtra("site_key", site.getSiteKey());
            bindIntent.putExtra("request_uri", intent.getData());
            bindIntent.putExtra("thumbnail_uri", thumbnailUri == null ? null : Uri.parse(thumbnailUri));
            bindIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(bindIntent);
        } catch (SNSSiteException ex) {
            Log.e(TAG, "Share failed", ex);
            // The exception message may be empty, in which case onShareFailed records the failure
            // but shows no toast.
            onShareFailed(req, 100, ex.getLocalizedMessage());
        } catch (ServerException ex) {
            Log.e(TAG, "Share failed", ex);
            String message = ex.getLocalizedMessage();
            // Falls back to a string resource so the stored error and the toast have text.
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.unknown_server_error);
            }
            // Server errors use errCode 1, network errors 50 and SNS site errors 100. The value
            // is saved through setError with the failure.
            onShareFailed(req, 1, message);
        }
    }

    /**
     * Each status change is written to the resolver at once, as a separate save.
     */
    private void updateStatus(DbShareRequest req, int newStatus) {
        req.setStatus(newStatus);
        req.save(mResolver);
    }

    /**
     * Marks the request as failed, stores the error code and error text, and shows a toast only
     * when there is a message.
     */
    private void onShareFailed(DbShareRequest req, int errCode, String error) {
        req.setStatus(ShareManager.STATUS_SHARE_FAILED);
        req.setError(errCode, error);
        req.save(mResolver);
        if (!TextUtils.isEmpty(error)) {
            showToast(error);
        }
    }

    /**
     * Only the first row of the query is used, and null is returned when the cursor is empty; the
     * cursor is closed before returning.
     */
    private DbShareRequest getShareRequest(Intent intent) {
        Uri uri = intent.getData();
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(uri, DbShareRequest.PROJECTION, null, null, null);
        DbShareRequest req = null;
        if (cursor.moveToFirst()) {
            req = DbShareRequest.fromCursor(cursor);
        }
        cursor.close();
        return req;
    }

    /**
     * Toasts are posted to the main-thread handler because this is called from the worker thread.
     */
    private void showToast(final String message) {
        mMainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(mApp, message, Toast.LENGTH_LONG).show();
            }

        });
    }

}
