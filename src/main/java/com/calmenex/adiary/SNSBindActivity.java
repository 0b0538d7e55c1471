package com.calmenex.adiary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.calmenex.adiary.domain.ShareManager;
import com.calmenex.adiary.domain.Site;
import com.calmenex.adiary.domain.database.DbSite;
import com.calmenex.adiary.domain.remote.JSONGatewayAPI;
import com.calmenex.adiary.domain.remote.exception.ServerException;
import com.calmenex.adiary.view.AppActivity;

import java.io.File;
import java.io.IOException;

/**
 * Gui thong tin binding sangg SNS
 * 
 */
public class SNSBindActivity extends AppActivity {

    public static final String EXTRA_SITE_KEY = "site_key";
    public static final String EXTRA_REQUEST_URI = "request_uri";
    public static final String EXTRA_THUMBNAIL_URI = "thumbnail_uri";
    public static final String EXTRA_REBIND = "rebind";

    private WebView webView;

    private String mSiteKey;

    /**
     * A pending share that waits on this binding; after success both URIs go to the share service,
     * otherwise both are deleted.
     */
    private Uri mShareRequestUri;
    private Uri mThumbnailUri;

    JSONGatewayAPI gatewayAPI;
    private ProgressDialog mProgressDialog;
    private Handler mHandler;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The progress feature must be requested before setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        setProgressBarIndeterminate(true);
        setProgressBarIndeterminateVisibility(true);
        setProgressBarVisibility(true);
        setContentView(R.layout.sns_bind);

        webView = (WebView) findViewById(R.id.webView);
        Intent i = getIntent();

        mSiteKey = i.getStringExtra(EXTRA_SITE_KEY);
        mShareRequestUri = i.getParcelableExtra(EXTRA_REQUEST_URI);
        mThumbnailUri = i.getParcelableExtra(EXTRA_THUMBNAIL_URI);
        // Created on the UI thread, so runnables posted by showToastAndExit from background tasks
        // run there.
        mHandler = new Handler();
        DiaryApp app = getApp();
        this.gatewayAPI = new JSONGatewayAPI(app);

        final Site site = app.getDataManager().getSite(mSiteKey);

        // An already bound site needs confirmation; the dialog cannot be cancelled, so the user
        // must either rebind or cancel, which discards the share and closes the screen.
        if (site.isBinded()) {
            new AlertDialog.Builder(this).setTitle(R.string.confirm_dialog_title)
                    .setMessage(getString(R.string.rebind_sns_confirm_message, site.getSiteName()))
                    .setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            startBinding();
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            removeRequest();
                            finish();
                        }
                    }).show();
        } else {
            startBinding();
        }

    }

    private void startBinding() {
        PrepareTask task = new PrepareTask();
        task.execute(mSiteKey);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back discards the pending share; the super call still handles the key and closes the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            removeRequest();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes the pending share row through the content resolver, and deletes the thumbnail only
     * when it is a file URI; thumbnails with other schemes are left alone.
     */
    private void removeRequest() {
        if (mShareRequestUri != null) {
            getContentResolver().delete(mShareRequestUri, null, null);
        }
        if (mThumbnailUri != null) {
            String scheme = mThumbnailUri.getScheme();
            if ("file".equals(scheme)) {
                String path = mThumbnailUri.getPath();
                File file = new File(path);
                file.delete();
            }
        }
    }

    private void initWebview() {
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // The app scheme marks the end of the web flow and is never loaded; every other
                // URL loads in the same WebView, and returning true tells the WebView the URL was
                // handled here.
                if (url.startsWith("com.calmenex.adiary://")) {
                    fetchInfo();
                } else {
                    view.loadUrl(url);
                }

                return true;
            }

            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl) {

                Toast.makeText(SNSBindActivity.this, description, Toast.LENGTH_SHORT).show();

            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {

                // The WebView reports 0 to 100 while the window progress bar runs from 0 to 10000,
                // so 42 percent becomes 4200.
                setProgress(newProgress * 100);

            }

        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
    }

    protected void fetchInfo() {
        // Reads the same extra as EXTRA_SITE_KEY, since both use the key site_key.
        String siteKey = getIntent().getStringExtra("site_key");
        AfterTask task = new AfterTask();
        task.execute(siteKey);
    }

    protected void succ() {

        // The share resumes only when both the request and the thumbnail were passed.
        if (mShareRequestUri != null && mThumbnailUri != null) {
            ShareManager.getInstance(this).startShareService(mShareRequestUri, mThumbnailUri);
        }

        // The launching intent is returned as result data, so the caller gets its own extras back,
        // including the site key.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private class AfterTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {

        }

        /**
         * Runs off the UI thread. It marks the site bound (status 10) with the current time after
         * fetching its info. On a failure the task is cancelled, so succ() is not called, and
         * showToastAndExit finishes the screen.
         */
        @Override
        protected Void doInBackground(final String... params) {
            try {
                String siteKey = params[0];
                final DbSite site = (DbSite) getApp().getDataManager().getSite(siteKey);
                site.prepare();
                gatewayAPI.fetchSiteInfo(getApp().getCurrentUser().getToken(), site);
                site.setBindStatus(Site.STATUS_BINDED);
                site.setBindAt(System.currentTimeMillis());
                site.save();
            } catch (Exception e) {
                Log.w("SNSBindActivity", "Failed to fetch site info", e);
                cancel(false);
                // An IOException shows the network error message; every other exception shows the
                // server error message.
                showToastAndExit(getString(e instanceof IOException
                        ? R.string.network_error : R.string.unknown_server_error));
            }

            return null;
        }

        @Override
        protected void onPostExecute(final Void result) {
            succ();
        }
    }

    private class PrepareTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            webView.setVisibility(View.GONE);
            mProgressDialog = new ProgressDialog(SNSBindActivity.this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.show();
        }

        @Override
        protected String doInBackground(final String... params) {
            // url stays null when the gateway fails; showToastAndExit then closes the screen, and
            // onPostExecute only dismisses the dialog.
            String url = null;
            try {
                url = gatewayAPI.bind(params[0]);
            } catch (IOException e) {
                showToastAndExit(getString(R.string.network_error));
            } catch (ServerException e) {
                showToastAndExit(getString(R.string.unknown_server_error));
            }

            return url;
        }

        @Override
        protected void onPostExecute(final String url) {
            if (url != null) {
                initWebview();
                webView.loadUrl(url);
                webView.setVisibility(View.VISIBLE);
                webView.requestFocus(View.FOCUS_DOWN);
            }

            // Dismissed whether or not a URL came back.
            mProgressDialog.dismiss();
        }
    }

    /**
     * Posts to the UI thread because callers run in doInBackground; the runnable shows the
     * message, discards the pending share and finishes.
     */
    private void showToastAndExit(final String msg) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(SNSBindActivity.this, msg, Toast.LENGTH_LONG).show();
                removeRequest();
                finish();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The binding flow can return through an intent whose data uses the app scheme; it then
        // continues just as a redirect inside the WebView does.
        String url = intent.getData().toString();
        if (url.startsWith("com.calmenex.adiary://")) {
            fetchInfo();
        }
    }
}
