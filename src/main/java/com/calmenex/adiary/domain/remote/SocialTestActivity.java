/*
 * A test screen whose handlers, each taking a View, drive the remote gateway against the fixed
 * site key TEST_SITE: they view, upload and share the latest diary, fetch site info, check the
 * token and bind a site. onCreate must run first, because it creates the gateway field that most
 * handlers share. Handlers reach diaries, the current user and sites through getApp(), and they
 * report results with short toasts.
 */
package com.calmenex.adiary.domain.remote;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.calmenex.adiary.R;
import com.calmenex.adiary.ReleaseUtils;
import com.calmenex.adiary.SNSBindActivity;
import com.calmenex.adiary.domain.DataManager;
import com.calmenex.adiary.domain.Diary;
import com.calmenex.adiary.domain.ShareMethod;
import com.calmenex.adiary.domain.database.DbDiary;
import com.calmenex.adiary.domain.database.DbSite;
import com.calmenex.adiary.domain.remote.exception.ServerException;
import com.calmenex.adiary.domain.remote.exception.TokenException;
import com.calmenex.adiary.view.AppActivity;

import java.io.IOException;

public class SocialTestActivity extends AppActivity {

    private static final String LOG_TAG = "ADiary.Test";
    /**
     * Set in onCreate, and every handler except bindKey uses this one shared instance.
     */
    JSONGatewayAPI gateway;
    public static final String TEST_SITE = "douban";
    public static final int REQUEST_BIND = 10;
        
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_sns);

        // The token only sets the activate button's color: green when the current user already
        // holds one, red when getToken returns null.
        ServerToken token = getToken();
        Button button = (Button)findViewById(R.id.btnActivate);
        if (token != null) {
        		show("load token from pref");
        		button.setTextColor(Color.GREEN);
        }else{
        		show("Need active");
        		button.setTextColor(Color.RED);
        }
        // The previous handler is captured before the replacement, because afterwards the thread
        // would return the wrapper itself and forwarding to that would recurse.
        Thread.UncaughtExceptionHandler originHandler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread thread, Throwable ex) {
				originHandler.uncaughtException(thread, ex);
			}
		});
        gateway = new JSONGatewayAPI(getApp());
	}
    
    /**
     * Opens the latest diary's show URL in whatever app handles ACTION_VIEW, then logs the locale
     * tag.
     */
    public void checkPage(View target) {
    		DataManager manager = getApp().getDataManager();
    		Diary diary = manager.findLatestDiary();
    		Intent intent = new Intent(Intent.ACTION_VIEW);
    		intent.setData(Uri.parse(diary.getShowUrl()));
    		startActivity(intent);
    		Log.d(LOG_TAG,ReleaseUtils.getLocaleTag());
    }
    
    /**
     * Uploads the latest diary with a file URI for its day's thumbnail, and the cast needs
     * findLatestDiary to return a DbDiary. Checked failures are rethrown unchecked, so the success
     * toast appears only after uploadDiary returns.
     */
    public void doUpload(View target) {
    		DataManager manager = getApp().getDataManager();
    		Diary diary = manager.findLatestDiary();
    		String thumbnailUri = Uri.fromFile(ShareMethod.getThumbnailFile(diary.getDay())).toString();
    		try {
			gateway.uploadDiary((DbDiary)diary, true,thumbnailUri);
		} catch (TokenException e) {
			throw new RuntimeException(e);
		} catch (ServerException e) {
			throw new RuntimeException(e);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		show("Uploaded !");
    }
    
    public ServerToken getToken() {
            return getApp().getCurrentUser().getToken();
    }
    
    /**
     * Shares the latest diary's day to TEST_SITE, and any failure is only logged, with no toast.
     */
    public void doShare(View target) {
    		try {
    			Diary diary = getApp().getDataManager().findLatestDiary();
	        gateway.share(diary.getDay(),TEST_SITE,"0");
			} catch (Exception e) {
				Log.w(LOG_TAG, e);
			}
		}
    		
    /**
     * The site is saved only after fetchSiteInfo returns, so a thrown exception skips the save.
     */
    public void doFetchSite(View target) throws ServerException, IOException {
    		DbSite site = (DbSite) getApp().getDataManager().getSite(TEST_SITE);
    		gateway.fetchSiteInfo(getToken(),site);
    		site.save();
    }
    
    /**
     * Any exception is printed and shown as an error toast instead of propagating.
     */
    public void doActivate(View target) {
    		try {
			gateway.checkToken();
			show("got token");
        }catch(Exception e) {
        		e.printStackTrace();
        		show("error");
        }
    }
    
    public void doBind(View target) {
    		Intent intent = new Intent(getApp(),SNSBindActivity.class);
    		intent.putExtra("site_key", TEST_SITE);
        startActivityForResult(intent, REQUEST_BIND);
    }
    
    /**
     * Uses its own new gateway rather than the field. The browser opens only with a URL that bind
     * returned, because failures are rethrown unchecked.
     */
    public void bindKey(String siteKey) {
	    	JSONGatewayAPI gateway = new JSONGatewayAPI(getApp());
	    	String bind_url = null;
    		try {
			bind_url = gateway.bind(siteKey);
    		}catch(ServerException e) {
    			throw new RuntimeException(e);
    		} catch (IOException e) {
    			throw new RuntimeException(e);
		 	}
    		startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(bind_url)));
		show("please grant permission on web");
    }
    
    public void show(String msg) {
        	Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        	toast.show();
    }
}
