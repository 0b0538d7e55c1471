/*
 * Runs the share flow against a local GatewayStandIn server over real sockets. setUp points the
 * app at its port and key store and registers an app for JPEG sends; openShareScreen reaches
 * ShareActivity through the drawer. Tapping a row starts another app, opens a confirm dialog or
 * starts ShareService. signInPage and signIn act for the bind screen's WebView by fetching the
 * gateway's sign-in page and handing its redirect back. Services are started by hand through
 * runShareService, and waitFor spins the main looper until the background work shows on screen or
 * in the gateway's client record.
 */
package com.calmenex.adiary;

import static com.calmenex.adiary.Gestures.idle;
import static com.calmenex.adiary.Gestures.key;
import static com.calmenex.adiary.Gestures.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.calmenex.adiary.domain.ADate;
import com.calmenex.adiary.domain.Cell;
import com.calmenex.adiary.domain.ShareManager;
import com.calmenex.adiary.domain.Site;
import com.calmenex.adiary.domain.database.DbShareRequest;
import com.calmenex.adiary.domain.database.DbSite;
import com.calmenex.adiary.domain.remote.SocialTestActivity;
import com.calmenex.adiary.service.ShareService;

import gateway.GatewayStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The share screen as the drawer's SEND item opens it, sharing to a site through the gateway
 * stand-in, sharing through another app, and the gateway test screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * Started in each test and stopped in tearDown, so no test sees another test's clients.
     */
    private GatewayStandIn gateway;
    /**
     * Application shared by every activity and service the test builds.
     */
    private DiaryApp app;
    private ShareActivity share;
    /**
     * Fixed once, so that every diary lookup and gateway key uses the same day number.
     */
    private final ADate today = new ADate();

    /** The gateway stand-in on a free port of this machine, the app pointed at it and trusting its key, and an app taking JPEGs. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server bind any free port; port() reports the one it got.
        gateway = new GatewayStandIn(0);
        // Java's TLS classes take the key store to trust from these properties.
        System.setProperty("javax.net.ssl.trustStore", GatewayStandIn.KEY_STORE.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", GatewayStandIn.KEY_STORE_PASSWORD);
        // Host and port the app reads to reach the gateway.
        System.setProperty("adiary.server.host", "localhost");
        System.setProperty("adiary.server.port", String.valueOf(gateway.port()));
        // One ShareManager lives as long as the app's process; here each test has an app of its own.
        Field instance = ShareManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The field is static, so set() ignores its first argument; clearing it keeps a manager
        // built on an earlier app from being reused.
        instance.set(null, null);
        app = (DiaryApp) RuntimeEnvironment.getApplication();
        ResolveInfo mail = new ResolveInfo();
        mail.nonLocalizedLabel = "Mail";
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        // Registers a handler for ACTION_SEND with type image/jpeg; the share screen lists it as
        // the Mail row.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/jpeg"), mail);
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Polls in real time because gateway calls run on other threads, and advances the looper 10 ms
     * each round so posted UI updates run; fails after ten seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long until = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < until);
            idle(10);
        }
    }

    /** The page of the started app, the drawer opened with the menu key, and its SEND item. */
    private void openShareScreen() {
        DailyDrawerActivity daily = Robolectric.buildActivity(DailyDrawerActivity.class).setup().get();
        idle(100);
        // The menu key opens the drawer; drawer_item_3 is the item that starts ShareActivity.
        key(daily, KeyEvent.KEYCODE_MENU);
        ViewSwitcher drawer = daily.findViewById(R.id.drawer_switcher);
        tap(drawer.getCurrentView().findViewById(R.id.drawer_item_3));
        share = Robolectric.buildActivity(ShareActivity.class, shadowOf(daily).getNextStartedActivity())
                .setup().get();
        // Idles so the rows and the preview are laid out before tests read them.
        idle(500);
    }

    private View row(String name) {
        ListView list = share.findViewById(R.id.method_list);
        // Searches only laid-out children, by label text; a missing row fails the test at once.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.method_label)).getText().toString().equals(name))
                return row;
        }
        throw new AssertionError("no row " + name);
    }

    private int indicator(String name) {
        ImageView indicator = row(name).findViewById(R.id.indicator);
        // 0 means a hidden indicator; otherwise the drawable's resource id tells the status.
        return indicator.getVisibility() != View.VISIBLE ? 0 : shadowOf(indicator.getDrawable()).getCreatedFromResId();
    }

    private void answer(int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        tap(dialog.getButton(button));
    }

    /** Runs the share service that the app started last, as the system would. */
    private void runShareService() {
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ShareService.class.getName(), started.getComponent().getClassName());
        // onStartCommand runs with flags 0 and start id 1, as for a first start.
        Robolectric.buildService(ShareService.class, started).create().startCommand(0, 1);
    }

    /** Plays the browser on the bind screen: fetches the sign-in page it loads, gives the redirect. */
    private static String signInPage(SNSBindActivity bind) throws Exception {
        WebView web = bind.findViewById(R.id.webView);
        // The bind screen may load the URL after setup, so the test waits for it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // With redirects off, the 302 and its Location header can be read; that Location is the
        // callback for the app.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return page.getHeaderField("Location");
    }

    /** The redirect handed to the bind screen's WebViewClient. */
    private static void signIn(SNSBindActivity bind) throws Exception {
        String redirect = signInPage(bind);
        WebView web = bind.findViewById(R.id.webView);
        // Calling the client as the WebView would on navigation lets the bind screen catch the
        // callback.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        // The bind screen finishes once binding is done.
        waitFor(bind::isFinishing);
    }

    private void shareTo(String site) throws Exception {
        // An unbound site asks first; the positive answer starts the bind screen, and after
        // sign-in the share service is queued.
        tap(row(site));
        answer(AlertDialog.BUTTON_POSITIVE);
        signIn(Robolectric.buildActivity(SNSBindActivity.class, shadowOf(share).getNextStartedActivity()).setup().get());
        runShareService();
    }

    /** Bound as far as the app knows, but the gateway holds no binding for its token. */
    private void boundInTheAppOnly(String siteKey) {
        DbSite site = (DbSite) app.getDataManager().getSite(siteKey);
        site.prepare();
        site.setBindStatus(Site.STATUS_BINDED);
        site.save();
    }

    /** Writes today's first cell, as the cell editor does. */
    private void write(String text) {
        // getDiary answers null for a day without a diary, so callers make the diary first.
        Cell cell = app.getDataManager().getDiary(today.getInDays()).getCell(0);
        cell.setContent(text);
        cell.save();
    }

    private GatewayStandIn.Client client() {
        // The gateway files each record under the current user's token key.
        return gateway.clients.get(app.getCurrentUser().getToken().getKey());
    }

    @Test
    public void shareScreenShowsThePreviewAndEachMethodsLastStatus() {
        DailyPageTest.diaryOn(today);
        new DbShareRequest(today.getInDays(), "twitter", ShareManager.STATUS_SHARED).save(app.getContentResolver());
        new DbShareRequest(today.getInDays(), "douban", ShareManager.STATUS_SHARE_FAILED).save(app.getContentResolver());
        openShareScreen();
        // Five site rows plus the row registered in setUp.
        assertEquals(6, ((ListView) share.findViewById(R.id.method_list)).getCount());
        // Indicators follow today's saved requests: shared shows tag_ok, failed shows tag_error,
        // and sites without a request hide it.
        assertEquals(R.drawable.tag_ok, indicator("Twitter"));
        assertEquals(R.drawable.tag_error, indicator("Douban"));
        for (String name : new String[] {"Facebook", "Mail", "Sina Weibo", "Tencent Weibo"})
            assertEquals(0, indicator(name));
        Bitmap preview = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.imagePreview)).getDrawable()).getBitmap();
        // The preview is a square of share_layout_size pixels.
        int side = share.getResources().getDimensionPixelSize(R.dimen.share_layout_size);
        assertEquals(side, preview.getWidth());
        assertEquals(side, preview.getHeight());
    }

    @Test
    public void unboundSiteBindsUploadsAndSharesThenOffersViewResendCancel() throws Exception {
        DailyPageTest.diaryOn(today);
        write("a walk by the river");
        openShareScreen();
        // Binding and sharing go through the gateway, so the indicator turns ok only once the
        // service's work is back.
        shareTo("Douban");
        waitFor(() -> indicator("Douban") == R.drawable.tag_ok);
        assertTrue(app.getDataManager().getSite("douban").isBinded());
        // One share is recorded, for today's day number and this site.
        assertEquals("[" + today.getInDays() + " douban]", client().shares.toString());
        byte[] snapshot = client().diaries.get(today.getInDays()).images.get("snapshot");
        // The snapshot's first two bytes, read big-endian, must be the JPEG start-of-image marker
        // 0xFFD8.
        assertEquals(0xFFD8, (snapshot[0] & 0xFF) << 8 | snapshot[1] & 0xFF);

        // A shared row opens a dialog: positive views the diary's show URL, negative cancels,
        // neutral resends.
        tap(row("Douban"));
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel", again.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        tap(again.getButton(AlertDialog.BUTTON_POSITIVE));
        Intent view = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getDataManager().getDiary(today.getInDays()).getShowUrl(), view.getDataString());

        tap(row("Douban"));
        answer(AlertDialog.BUTTON_NEUTRAL);
        runShareService();
        // The resend counts as a second share at the gateway.
        waitFor(() -> client().shares.size() == 2);
    }

    @Test
    public void refusedShareEndsFailedWithTheSitesMessageAndRetries() throws Exception {
        DailyPageTest.diaryOn(today);
        openShareScreen();
        shareTo("Twitter");
        // The gateway refuses an empty diary; its message appears as a toast and the indicator
        // shows tag_error.
        waitFor(() -> indicator("Twitter") == R.drawable.tag_error);
        assertEquals("an empty diary cannot be posted", ShadowToast.getTextOfLatestToast());

        tap(row("Twitter"));
        // The site's message is wrapped in two string resources to make the retry prompt.
        assertEquals(share.getString(R.string.error_confirm_message,
                        share.getString(R.string.short_sns_error, "an empty diary cannot be posted")),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Text is written before confirming, so the retried share has content and succeeds.
        write("a long day");
        answer(AlertDialog.BUTTON_POSITIVE);
        runShareService();
        waitFor(() -> indicator("Twitter") == R.drawable.tag_ok);
    }

    @Test
    public void lostBindingBringsTheBindScreenBack() throws Exception {
        DailyPageTest.diaryOn(today);
        write("a long day");
        boundInTheAppOnly("facebook");
        openShareScreen();
        // A site already bound in the app skips the dialog and starts the service at once.
        tap(row("Facebook"));
        runShareService();
        // The service starts the bind screen through the application once the gateway lacks the
        // binding, and the row shows tag_revolver.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        waitFor(() -> indicator("Facebook") == R.drawable.tag_revolver);
        SNSBindActivity bind = Robolectric.buildActivity(SNSBindActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // The latest dialog is answered positively before signing in.
        answer(AlertDialog.BUTTON_POSITIVE);
        signIn(bind);
        runShareService();
        waitFor(() -> indicator("Facebook") == R.drawable.tag_ok);
    }

    @Test
    public void bindWhoseSiteCannotBeFetchedStartsNoShare() throws Exception {
        DailyPageTest.diaryOn(today);
        openShareScreen();
        tap(row("Douban"));
        answer(AlertDialog.BUTTON_POSITIVE);
        SNSBindActivity bind = Robolectric.buildActivity(SNSBindActivity.class,
                shadowOf(share).getNextStartedActivity()).setup().get();
        String redirect = signInPage(bind);
        // Cleared after the sign-in page was served but before the redirect is handled.
        gateway.clients.clear(); // the gateway has lost the token by the time the site is fetched
        WebView web = bind.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
        waitFor(bind::isFinishing);
        // The bind screen still finishes, shows the unknown-error toast, leaves the site unbound
        // and starts no service.
        assertEquals(bind.getString(R.string.unknown_server_error), ShadowToast.getTextOfLatestToast());
        assertFalse(app.getDataManager().getSite("douban").isBinded());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void shareWhoseRequestIsGoneLeavesTheServiceRunning() throws Exception {
        DailyPageTest.diaryOn(today);
        boundInTheAppOnly("facebook");
        boundInTheAppOnly("twitter");
        openShareScreen();
        tap(row("Facebook"));
        tap(row("Twitter"));
        // Two taps queue two service intents; the first one's request row is deleted before the
        // service handles it.
        Intent gone = shadowOf(app).getNextStartedService();
        app.getContentResolver().delete(gone.getData(), null, null);
        ServiceController<ShareService> service = Robolectric.buildService(ShareService.class, gone).create();
        // Both commands go to one service with start ids 1 and 2; the missing request must not
        // stop the second.
        service.startCommand(0, 1);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        // the gateway holds no binding for twitter, so the second request brings the bind screen
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
    }

    @Test
    public void anotherAppReceivesThePreviewJpeg() throws Exception {
        DailyPageTest.diaryOn(today);
        openShareScreen();
        tap(row("Mail"));
        // The intent goes to the component registered in setUp and carries the preview JPEG as
        // EXTRA_STREAM.
        Intent send = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("org.example.mail.Compose", send.getComponent().getClassName());
        assertEquals("image/jpeg", send.getType());
        Uri jpeg = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Decoded from its path, the JPEG has the preview's width.
        Bitmap image = BitmapFactory.decodeFile(jpeg.getPath());
        assertEquals(share.getResources().getDimensionPixelSize(R.dimen.share_layout_size), image.getWidth());
    }

    @Test
    public void gatewayTestScreenActivatesBindsFetchesUploadsAndShares() throws Exception {
        DailyPageTest.diaryOn(today);
        write("a long day");
        SocialTestActivity screen = Robolectric.buildActivity(SocialTestActivity.class).setup().get();
        // Each button on this screen runs one gateway step, so each result is checked right after
        // its tap.
        tap(screen.findViewById(R.id.btnActivate));
        assertEquals("got token", ShadowToast.getTextOfLatestToast());
        tap(screen.findViewById(R.id.btnBind));
        // here the redirect comes back as an intent, as from a browser outside the app
        ActivityController<SNSBindActivity> bind =
                Robolectric.buildActivity(SNSBindActivity.class, shadowOf(screen).getNextStartedActivity()).setup();
        // The redirect comes as a browsable VIEW intent. It must resolve to the bind screen in
        // singleTask mode, so it reaches the running instance through onNewIntent.
        Intent back = new Intent(Intent.ACTION_VIEW, Uri.parse(signInPage(bind.get())))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo target = app.getPackageManager().resolveActivity(back, 0).activityInfo;
        assertEquals(SNSBindActivity.class.getName(), target.name);
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, target.launchMode);
        bind.newIntent(back);
        waitFor(bind.get()::isFinishing);
        tap(screen.findViewById(R.id.btnFetchSite));
        Site douban = app.getDataManager().getSite("douban");
        assertTrue(douban.isBinded());
        // The user name comes from the gateway's binding record for this client.
        assertEquals("douban user " + client().bound.get("douban"), douban.getUserName());

        // the day's preview, as the share screen saved it
        try (FileOutputStream out = new FileOutputStream(
                new File(Util.getPictureDirectory(), "9diary" + today.getInDays() + ".jpeg"))) {
            // An 8x8 JPEG under "9diary" plus the day number is the file the upload sends.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        tap(screen.findViewById(R.id.btnUpload));
        assertEquals("Uploaded !", ShadowToast.getTextOfLatestToast());
        assertEquals(1, client().diaries.get(today.getInDays()).images.size());
        tap(screen.findViewById(R.id.btnShare));
        assertEquals("[" + today.getInDays() + " douban]", client().shares.toString());
        tap(screen.findViewById(R.id.btnCheck));
        // The check button opens the diary's page built from the gateway's show key.
        assertEquals("http://diary.example/d/" + client().diaries.get(today.getInDays()).showKey,
                shadowOf(screen).getNextStartedActivity().getDataString());
    }
}
