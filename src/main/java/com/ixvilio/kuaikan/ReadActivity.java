/*
 * Runs the book reader screen. PageRenderer lays out a chapter into two screen-sized bitmaps that
 * ReadView shows, and this activity turns taps, volume keys and menu buttons into page turns,
 * dialogs or overlay changes. The inner PageListener writes the renderer's chapter, page and
 * offset back into the shared BookParcel, and onStop and onSaveInstanceState sync that parcel to
 * the shelf. Prefetch of upcoming chapters starts when a chapter is picked from the catalog or
 * reached by reading forward. The menuVisible flag and fontSettingState decide whether a tap or
 * key first closes an overlay instead of turning a page.
 */
package com.ixvilio.kuaikan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvilio.kuaikan.download.BookDownloadService;
import com.ixvilio.kuaikan.entity.BookParcel;
import com.ixvilio.kuaikan.fragment.bookchapter.BookSourceDialog;
import com.ixvilio.kuaikan.fragment.bookchapter.CatalogDialog;
import com.ixvilio.kuaikan.fragment.sub.ModeSettingFragment;
import com.ixvilio.kuaikan.reader.PageRenderer;
import com.ixvilio.kuaikan.settings.AppPreferences;
import com.ixvilio.kuaikan.settings.FlipperModeSettings;
import com.ixvilio.kuaikan.settings.FontSizeSettings;
import com.ixvilio.kuaikan.settings.PrefetchSettings;
import com.ixvilio.kuaikan.settings.ReadModeSettings;
import com.ixvilio.kuaikan.settings.ScreenOffSettings;
import com.ixvilio.kuaikan.settings.VolumeFlipSettings;
import com.ixvilio.kuaikan.view.ReadView;
import com.ixvilio.libs.util.DeviceUtil;
import com.ixvilio.libs.util.DialogUtil;
import com.ixvilio.libs.util.ImageUtil;
import com.ixvilio.libs.util.LogUtil;
import com.ixvilio.libs.util.ScreenUtil;
import com.ixvilio.libs.util.SdkVersionUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * Serves as click listener for the menu buttons and touch listener for the page and loading bar.
 * It also takes chapter and source choices from the catalog and source dialogs, and font and
 * background changes from the settings panel.
 */
public class ReadActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener,
        ChapterCallbacks.ChapterListener, ModeSettingFragment.ModeSettingListener {

    private static final String TAG = ReadActivity.class.getName();

    /**
     * Holds the activity itself; showMenu and hideMenu pass it to ScreenUtil.
     */
    private Context context = null;

    private View readFrame = null;
    private View topSettingLayout = null;
    private View bottomSettingLayout = null;
    private ModeSettingFragment fontSettingFragment = null;
    protected View errorTipsView = null;
    protected View loadingBarView = null;
    protected View loadingView = null;

    /**
     * Guards showMenu and hideMenu so that repeated calls don't switch the window's full-screen
     * mode twice.
     */
    private boolean menuVisible = false;
    /**
     * Read from the enable_full_screen preference in onCreate and onActivityResult; it decides the
     * layout margins and whether the menu leaves full screen.
     */
    private boolean fullScreen = true;
    /**
     * When true, onKeyDown and onKeyUp consume the volume keys instead of passing them to the
     * system.
     */
    private boolean volumeKeyPaging = true;
    private BroadcastReceiver batteryReceiver = null;
    /**
     * Not reference counted, so the single release in onStop undoes any number of acquires from
     * onResume and onActivityResult.
     */
    private PowerManager.WakeLock wakeLock = null;
    PageRenderer pageRenderer = null;
    /**
     * The reading position that the listeners update and that gets synced to the shelf; it stays
     * null when neither saved state nor extras carry one, and then no chapter is loaded.
     */
    BookParcel bookInfo = null;

    private ReadView readView = null;
    // 1 while the font/background setting panel is shown
    private int fontSettingState = 0;
    private View rootView = null;
    /**
     * Where the finger went down; the tap zone is chosen from this point, not from where it
     * lifted.
     */
    private PointF touchDownPoint = new PointF();
    private BroadcastReceiver prefetchReceiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so that low-profile mode can be reapplied after menus and
        // dialogs.
        rootView = LayoutInflater.from(this).inflate(R.layout.layout_readbook, null);
        enableLowProfile(rootView);
        setContentView(rootView);

        context = this;
        // Must run before the bitmaps below, which take their size from DeviceUtil.SCREEN_WIDTH
        // and SCREEN_HEIGHT.
        DeviceUtil.initDeviceInfo(context);

        PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "reader_lock");
        wakeLock.setReferenceCounted(false);

        pageRenderer = new PageRenderer(context);
        pageRenderer.setListener(new PageListener());
        batteryReceiver = new BatteryReceiver(this);
        IntentFilter batteryFilter = new IntentFilter(
                "android.intent.action.BATTERY_CHANGED");
        registerReceiver(batteryReceiver, batteryFilter);

        readFrame = findViewById(R.id.read_framelayout);
        topSettingLayout = findViewById(R.id.read_top_setting_layout);
        bottomSettingLayout = findViewById(R.id.read_bottom_setting_layout);

        // The panel starts hidden, which matches fontSettingState starting at 0.
        fontSettingFragment = (ModeSettingFragment) getSupportFragmentManager()
                .findFragmentById(R.id.read_font_setting_layout);
        showFragment(fontSettingFragment, false);

        errorTipsView = findViewById(R.id.btn_load_error_tips);
        loadingView = findViewById(R.id.pb_loading);
        loadingBarView = findViewById(R.id.layout_loading_bar);

        // The guide overlay is shown only once: the preference is cleared right after it is shown.
        if (AppPreferences.getInstance().getBoolean("enable_read_guide")) {
            findViewById(R.id.iv_read_guide).setVisibility(View.VISIBLE);
            findViewById(R.id.iv_read_guide).setOnTouchListener(new GuideTouchListener(this));
            AppPreferences.getInstance().putBoolean("enable_read_guide", false);
        }

        readView = (ReadView) findViewById(R.id.flipper_view);
        readView.setOnTouchListener(this);

        // The renderer paints into these two canvases while ReadView shows the same two bitmaps,
        // so both sides share pixels without copying; RGB_565 takes 2 bytes per pixel.
        Bitmap b1 = Bitmap.createBitmap(DeviceUtil.SCREEN_WIDTH,
                DeviceUtil.SCREEN_HEIGHT, Bitmap.Config.RGB_565);
        Bitmap b2 = Bitmap.createBitmap(DeviceUtil.SCREEN_WIDTH,
                DeviceUtil.SCREEN_HEIGHT, Bitmap.Config.RGB_565);
        Canvas c1 = new Canvas(b1);
        Canvas c2 = new Canvas(b2);
        pageRenderer.setCanvases(c1, c2);
        readView.setBitmaps(b1, b2);
        // onTouch returns true for any view other than readView, so touches on the loading bar are
        // consumed there.
        loadingBarView.setOnTouchListener(this);
        errorTipsView.setOnClickListener(new RetryClickListener(this));

        findViewById(R.id.top_read_btn_back).setOnClickListener(this);
        findViewById(R.id.top_read_btn_setting).setOnClickListener(this);
        findViewById(R.id.btn_switch_source).setOnClickListener(this);
        findViewById(R.id.btn_preread_setting).setOnClickListener(this);
        findViewById(R.id.btn_night_setting).setOnClickListener(this);
        findViewById(R.id.btn_font_setting).setOnClickListener(this);
        findViewById(R.id.btn_show_catalog).setOnClickListener(this);

        // The value -1 means the preference was never set, and full screen then defaults to on.
        int tmpValue = AppPreferences.getInstance().getInt("enable_full_screen");
        if (tmpValue == -1) {
            tmpValue = 1;
        }
        fullScreen = (tmpValue == 1);
        FlipperModeSettings.getModeValue();
        volumeKeyPaging = VolumeFlipSettings.isVolumeFlipEnabled();
        // Layout mode, text size and colors are set before loadPage so the first page is drawn
        // with them.
        applyFullScreen();
        float size = FontSizeSettings.getFontSize();
        pageRenderer.setTextSize(size);

        fontSettingFragment.initViews();

        applyReadMode();

        LogUtil.d(TAG, "OnCreate() >>> bundle=" + savedInstanceState);
        // Saved state wins over the intent extras, so a recreated activity resumes from the
        // position saved in onSaveInstanceState.
        if (savedInstanceState != null) {
            bookInfo = savedInstanceState.getParcelable("book_info");
        } else {
            bookInfo = getIntent().getExtras().getParcelable("book_info");
        }

        if (bookInfo != null) {
            ((TextView) findViewById(R.id.read_book_name))
                    .setText(bookInfo.resourceName);
            pageRenderer.setChapterInfo(bookInfo.resourceName, bookInfo.resourceId,
                    bookInfo.serialNum);
            loadPage(bookInfo.serialId, bookInfo.readOffset);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.d(TAG, "onSaveInstanceState() >>> outState=" + outState);
        // Besides storing the parcel in the bundle, the current progress is also pushed to the
        // shelf here.
        if (bookInfo != null) {
            saveBookInfo(bookInfo);
        }
        if (outState != null) {
            outState.putParcelable("book_info", bookInfo);
        }
    }

    /**
     * Low profile is set only when no system UI flags are on, so flags that ScreenUtil already set
     * are not overwritten.
     */
    private static void enableLowProfile(View rView) {
        if (SdkVersionUtil.hasHoneycomb()) {
            if (rView.getSystemUiVisibility() == View.SYSTEM_UI_FLAG_VISIBLE) {
                rView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            }
        }
    }

    private void startPrefetch() {
        // Runs only while both the last prefetched chapter and the current chapter are below the
        // chapter count.
        if (bookInfo.cacheLastChapterId < bookInfo.serialNum
                && bookInfo.serialId < bookInfo.serialNum) {
            int prefetchChapterCount = PrefetchSettings.getModeValue();
            // Prefetch resumes just after the last prefetched chapter but never before the current
            // one, and ends at most prefetchChapterCount chapters past the current one, capped at
            // the chapter count; e.g. prefetched 3, current 10, count 5, total 12 gives chapters
            // 10..12.
            int start_chapter_id = (bookInfo.cacheLastChapterId + 1);
            if (bookInfo.serialId > start_chapter_id) {
                start_chapter_id = bookInfo.serialId;
            }
            int end_chapter_id = (bookInfo.serialId + prefetchChapterCount);
            if (end_chapter_id > bookInfo.serialNum) {
                end_chapter_id = bookInfo.serialNum;
            }

            LogUtil.d(TAG, "startPrefetch() >>> prefetchChapterCount ="
                    + prefetchChapterCount + ", start_chapter_id="
                    + start_chapter_id + ", end_chapter_id=" + end_chapter_id);
            // An empty range, for example a current chapter beyond everything already prefetched
            // plus count 0, starts nothing.
            if (start_chapter_id <= end_chapter_id) {
                // For cacheType 4 the chapters go through the download service; otherwise through
                // prefetch, whose result broadcasts are received here.
                if (bookInfo.cacheType == 4) {
                    BookDownloadService.startDownload(bookInfo.resourceId,
                            bookInfo.resourceName, start_chapter_id, end_chapter_id);
                } else {
                    // The receiver is created and registered on the first prefetch only, and
                    // onDestroy unregisters it.
                    if (prefetchReceiver == null) {
                        prefetchReceiver = new PrefetchReceiver(this);
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter
                                .addAction("com.ixvilio.kuaikan.action.PREFETCH_BOOK");
                        registerReceiver(prefetchReceiver, intentFilter);
                    }
                    BookDownloadService.startPrefetch(bookInfo.resourceId,
                            bookInfo.resourceName, start_chapter_id, end_chapter_id);
                }
            }
        }
    }

    private void saveBookInfo(BookParcel bookInfo) {
        MainApplication.syncShelfProgress(bookInfo);
    }

    /**
     * Direction 1 goes back a page (left zone, volume up) and 2 goes forward (right zone, volume
     * down); at either end a toast is shown and the renderer isn't touched.
     */
    private void turnPage(int direction) {
        boolean flag = true;
        hideMenu();
        if (direction == 2 && pageRenderer.isAtEnd()) {
            Toast.makeText(ReadActivity.this, R.string.txt_last_page_tips,
                    Toast.LENGTH_SHORT).show();
            flag = false;
        } else if (direction == 1 && pageRenderer.isAtStart()) {
            Toast.makeText(ReadActivity.this, R.string.txt_first_page_tips,
                    Toast.LENGTH_SHORT).show();
            flag = false;
        }
        if (flag) {
            // invalidate only schedules a redraw of ReadView; finishTurn then runs after it, on
            // the same call.
            pageRenderer.turnPage(direction);
            readView.invalidate();
            pageRenderer.finishTurn(direction);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The screen is split into a 3 by 4 grid. For 720 by 1280, widthUnit is 240 and heightUnit
        // is 320. A tap at (300, 600) lies in the centre and opens the menu. Taps at (100, 600) or
        // (300, 200) go back. Taps at (600, 100) or (300, 1000) go forward.
        if (v == readView) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A down that only closes the menu or the font panel returns false and doesn't
                // record a touch point.
                if (menuVisible) {
                    hideMenu();
                    return false;
                }
                if (hideFontSettingIfShown()) {
                    return false;
                }
                touchDownPoint.x = event.getX();
                touchDownPoint.y = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                float widthUnit = DeviceUtil.SCREEN_WIDTH / 3;
                float heightUnit = DeviceUtil.SCREEN_HEIGHT / 4;
                if (touchDownPoint.x > widthUnit
                        && touchDownPoint.x < widthUnit * 2
                        && touchDownPoint.y > heightUnit
                        && touchDownPoint.y < heightUnit * 3) {
                    showMenu();
                } else if (touchDownPoint.x <= widthUnit
                        || (touchDownPoint.x <= widthUnit * 2 && touchDownPoint.y <= heightUnit)) {
                    turnPage(1);
                } else if (touchDownPoint.x >= widthUnit * 2
                        || (touchDownPoint.x > widthUnit && touchDownPoint.y >= heightUnit * 3)) {
                    turnPage(2);
                }
            }
        }
        // Every other event on any watched view is reported as handled.
        return true;
    }

    void loadPage(int chapterId, int offset) {
        // The loading indicator stays up until PageListener.onContentLoaded hides it.
        showLoadingBar();
        pageRenderer.openChapter(chapterId, offset);
    }

    /**
     * In full screen the status bar only appears with the menu, so the top menu is pushed down by
     * its height and the page starts at the top. Otherwise the page frame is pushed down instead;
     * with a height of 50, full screen gives the menu 50 and the frame 0.
     */
    private void applyFullScreen() {
        int statusBarHeight = AppPreferences.getInstance().getInt("status_bar_height");

        RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) topSettingLayout
                .getLayoutParams();
        if (lp1 != null) {
            lp1.topMargin = (fullScreen ? statusBarHeight : 0);
        }

        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) readFrame
                .getLayoutParams();
        if (lp2 != null) {
            lp2.topMargin = (!fullScreen ? statusBarHeight : 0);
        }

        ScreenUtil.switchScreenMode(getWindow(), fullScreen);
        if (!fullScreen) {
            statusBarHeight = AppPreferences.getInstance().getInt("status_bar_height");
        }
        pageRenderer.setFullScreen(fullScreen);
    }

    @Override
    public final void onItemSelected(int serialId) {
        // Choosing the current chapter or -1 loads nothing; otherwise page and offset reset to 0
        // so the new chapter opens at its start.
        if (bookInfo.serialId != serialId && serialId != -1) {
            bookInfo.readPageNo = 0;
            bookInfo.readOffset = 0;
            bookInfo.serialId = serialId;
            loadPage(serialId, bookInfo.readPageNo);// 新的章节
            // Runs after serialId is updated so the prefetch range is counted from the new
            // chapter.
            startPrefetch();
        }
        enableLowProfile(rootView);
    }

    @Override
    public final void onSourceSelected(String source,
                                       String siteName) {
        int serialId = -1;
        // The author field holds the current source id (set in onChapterInfo), so the current
        // chapter reloads from page 0 only when a different source is chosen.
        if (source != null && siteName != null
                && !bookInfo.author.equalsIgnoreCase(source)) {
            bookInfo.readPageNo = 0;
            serialId = bookInfo.serialId;
            showLoadingBar();
            pageRenderer.openChapter(serialId, 0, source);
        }
        enableLowProfile(rootView);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back first closes the font panel. For a book not on the shelf it offers to add it
            // instead of leaving; otherwise it falls through to the default handling.
            if (hideFontSettingIfShown()) {
                return true;
            }
            if (bookInfo.isReadRecord == 0) {
                showAddBookshelfDialog(true);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            super.openOptionsMenu();
            return true;
        } else if (volumeKeyPaging && (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                || keyCode == KeyEvent.KEYCODE_VOLUME_UP)) {
            // Volume keys close any open overlay before turning, and are consumed even when
            // turnPage is blocked at either end of the book.
            if (menuVisible) {
                hideMenu();// 隐藏菜单
            }
            hideFontSettingIfShown();
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                turnPage(2);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                turnPage(1);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Volume key-ups are consumed too when paging is on, matching onKeyDown so the system
        // doesn't change the volume.
        if (volumeKeyPaging) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
                    || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each receiver is nulled after unregistering so a second call can't unregister it again.
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        if (null != prefetchReceiver) {
            unregisterReceiver(prefetchReceiver);
            prefetchReceiver = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The renderer's position is copied only once a chapter has loaded, which the chapter name
        // being set shows; otherwise the stored position is kept.
        if (bookInfo != null && pageRenderer != null
                && pageRenderer.getChapterName() != null) {
            bookInfo.serialId = pageRenderer.getSerialId();
            bookInfo.serialName = pageRenderer.getChapterName();
            bookInfo.readPageNo = pageRenderer.getPageIndex();
            // A turn across a chapter start or into the last chapter reports no page change.
            bookInfo.readOffset = pageRenderer.getPageStart();
            saveBookInfo(bookInfo);
        }
        // One release frees the lock however many times it was acquired, since it is not reference
        // counted.
        wakeLock.release();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        enableLowProfile(rootView);
        acquireWakeLock();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    private void acquireWakeLock() {
        // A positive screen-off setting keeps the screen on only for that long; otherwise the lock
        // is held until onStop.
        int timeValue = ScreenOffSettings.getTimeValue();
        if (timeValue > 0) {
            wakeLock.acquire(timeValue);
        } else {
            wakeLock.acquire();
        }
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The menu key and openOptionsMenu end here; returning true shows no system menu, and the
        // custom menu is toggled instead.
        refreshMenu();
        return true;
    }

    private void applyBackgroundMode(ReadModeSettings.BgMode mode) {
        // The night mode isn't stored as a background mode, so leaving night mode brings back the
        // last stored day mode; any other mode is stored and switches night mode off.
        if (mode != ReadModeSettings.BgMode.BG_MODE_NIGHT2) {
            ReadModeSettings.setBgMode(mode);
            ReadModeSettings.turnOffNightMode();
            updateNightButton();
        }

        // ReadModeSettings gives color resource ids, which are resolved to color values before
        // reaching the renderer.
        int textColorId = ReadModeSettings.getTextColor(mode.ordinal());
        textColorId = getResources().getColor(textColorId);
        pageRenderer.setTextColor(textColorId);

        int imageId = ReadModeSettings.getBackground(mode.ordinal());
        if (mode == ReadModeSettings.BgMode.BG_MODE_HUYAN || mode == ReadModeSettings.BgMode.BG_MODE_NIGHT2) {
            // these modes use a plain color resource instead of an image
            int bgColorId = getResources().getColor(imageId);
            pageRenderer.setBgColor(bgColorId);
        } else {
            // Other modes decode a background image; only the brown one is scaled to the screen
            // size, and the unscaled image is kept if scaling returns null.
            Bitmap bgImage = BitmapFactory.decodeResource(getResources(), imageId);
            if (mode == ReadModeSettings.BgMode.BG_MODE_BROWN) {
                Bitmap fbi = ImageUtil.imageZoom(bgImage, DeviceUtil.SCREEN_WIDTH,
                        DeviceUtil.SCREEN_HEIGHT);
                if (fbi != null) {
                    bgImage = fbi;
                }
            }
            int bgColorId = ReadModeSettings.getBgColor(mode.ordinal());
            bgColorId = getResources().getColor(bgColorId);
            pageRenderer.setBackground(bgImage, bgColorId);
        }
    }

    private void applyReadMode() {
        updateNightButton();
        // The night flag overrides the stored background mode.
        if (ReadModeSettings.isNightMode()) {
            applyBackgroundMode(ReadModeSettings.BgMode.BG_MODE_NIGHT2);
        } else {
            applyBackgroundMode(ReadModeSettings.getBgMode());
        }
    }

    private void updateNightButton() {
        // The button names the mode it switches to: a night icon and label during day mode, and a
        // day icon and label during night mode. Its first child must be the icon and its second
        // the text.
        ViewGroup nightBtn = (ViewGroup) findViewById(R.id.btn_night_setting);
        ImageView mIcon = (ImageView) nightBtn.getChildAt(0);
        TextView mText = (TextView) nightBtn.getChildAt(1);
        if (!ReadModeSettings.isNightMode()) {
            mIcon.setImageResource(R.drawable.read_mode_night);
            mText.setText(R.string.read_bottom_night);
        } else {
            mIcon.setImageResource(R.drawable.read_mode_day);
            mText.setText(R.string.read_bottom_day);
        }
    }

    @Override
    public final void onFontSizeChanged(float size)
    {
        pageRenderer.setTextSize(size);
        // The renderer re-lays the text at the new size, and invalidate redraws it.
        readView.invalidate();
    }

    @Override
    public final void onBgModeChanged(ReadModeSettings.BgMode mode)
    {
        applyBackgroundMode(mode);
        readView.invalidate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        LogUtil.d(TAG, "onConfigurationChanged() >>> " + newConfig.orientation);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_switch_source:
                BookSourceDialog bsd = BookSourceDialog.newInstance(bookInfo);
                if (bsd != null) {
                    bsd.show(getSupportFragmentManager(), "source");
                }
                hideMenu();
                break;
            case R.id.btn_preread_setting:
                showPrefetchSetting();
                break;
            case R.id.btn_night_setting:
                ReadModeSettings.toggleNightMode();
                applyReadMode();
                hideMenu();
                break;
            case R.id.btn_font_setting:
                // Opening the font panel also hides the menu, in toggleFontSetting.
                toggleFontSetting(true);
                break;
            case R.id.btn_show_catalog:
                CatalogDialog cdialog = CatalogDialog.newInstance("read_activity", bookInfo);
                if (cdialog != null) {
                    cdialog.show(getSupportFragmentManager(), "catalog");
                }
                hideMenu();
                break;
            case R.id.top_read_btn_back:
                finish();
                break;
            case R.id.top_read_btn_setting:
                Intent intent = new Intent(this, ReadSettingActivity.class);
                // Request code 400 is what onActivityResult checks for.
                startActivityForResult(intent, 400);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is a bit set of the settings changed in ReadSettingActivity
        if (requestCode == 400 && 1 == (resultCode & 1)) {
            // Bit 1 means something changed, and the other bits choose what to reread. For
            // example, 21 (1, 4 and 16) rereads volume paging and re-acquires the wake lock, but
            // leaves full screen as it is.
            if (2 == (resultCode & 2)) {
                boolean newFullscreen = (AppPreferences.getInstance().getInt(
                        "enable_full_screen") == 1);
                if (newFullscreen != fullScreen) {
                    fullScreen = newFullscreen;
                    applyFullScreen();
                }
            }
            if (4 == (resultCode & 4)) {
                volumeKeyPaging = VolumeFlipSettings.isVolumeFlipEnabled();
            }
            if (8 == (resultCode & 8)) {
                FlipperModeSettings.getModeValue();
            }
            if (16 == (resultCode & 16)) {
                acquireWakeLock();
            }
        }
        // Runs for every result, so returning from any activity toggles the menu or closes the
        // font panel.
        refreshMenu();
    }

    private void refreshMenu() {
        // An open font panel is only closed; otherwise the menu flips between shown and hidden.
        if (!hideFontSettingIfShown()) {
            if (menuVisible) {
                hideMenu();
            } else {
                showMenu();
            }
        }
    }

    private void showMenu() {
        if (!menuVisible) {
            // Leaving full screen shows the status bar above the top menu, which applyFullScreen
            // offset for it.
            if (fullScreen) {
                ScreenUtil.disableFullscreenMode(context);
            }
            topSettingLayout.setVisibility(View.VISIBLE);
            bottomSettingLayout.setVisibility(View.VISIBLE);
            menuVisible = true;
        }
    }

    final void hideMenu() {
        if (menuVisible) {
            if (fullScreen) {
                ScreenUtil.enalbeFullscreenMode(context);
            }
            topSettingLayout.setVisibility(View.GONE);
            bottomSettingLayout.setVisibility(View.GONE);
            menuVisible = false;
        }
        // Runs even when the menu was already hidden, so callers can use this to restore
        // low-profile mode.
        enableLowProfile(rootView);
    }

    private void showFragment(Fragment fragment, boolean show) {
        // The transaction is committed without waiting, so the panel changes after this method
        // returns.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        if (show) {
            transaction.show(fragment);
        } else {
            transaction.hide(fragment);
        }
        transaction.commit();
    }

    private void showAddBookshelfDialog(boolean showLogo) {
        // showLogo is true from the back key and false from the prefetch button; it picks the hint
        // text and is passed on to both button listeners.
        String hint = showLogo ? getString(R.string.dialog_add_book_hint)
                : getString(R.string.dialog_add_book_hint2);
        DialogUtil.getAlertDialog(this,
                R.style.CustomAlertDialog)
                .setTitle(R.string.dialog_add_bookshelf_title)
                .setMessage(hint)
                .setCancelable(true)
                .setNegativeButton(R.string.dialog_button_cancel,
                        new AddBookCancelListener(this, showLogo))
                .setPositiveButton(R.string.dialog_button_add_book,
                        new AddBookConfirmListener(this, showLogo)).create()
                .show();
    }

    /**
     * Returns true only when it closed the panel, so callers treat the event as used up.
     */
    private boolean hideFontSettingIfShown() {
        if (fontSettingState == 1) {// 如果字体、背景设置没有隐藏，先将其隐藏
            toggleFontSetting(false);
            return true;
        }
        return false;
    }

    final void showPrefetchSetting() {
        // Prefetch settings are offered only for books on the shelf; otherwise the add-to-shelf
        // dialog is shown.
        if (bookInfo.isReadRecord == 0) {
            showAddBookshelfDialog(false);
            return;
        }
        int mode = PrefetchSettings.getMode();
        DialogUtil.getAlertDialog(this,
                R.style.CustomAlertDialog)
                .setTitle(R.string.dialog_title_prefetch_setting)
                .setCancelable(true)
                .setSingleChoiceItems(R.array.prefetch_setting_labels, mode,
                        new PrefetchChoiceListener(this))
                .setNegativeButton(R.string.dialog_button_cancel,
                        new PrefetchCancelListener(this)).create().show();
    }

    private void toggleFontSetting(boolean showFontSetting) {
        // The state is set before the fragment transaction, which commits without waiting, so
        // later events already see the new state.
        if (showFontSetting) {
            hideMenu();
            fontSettingState = 1;
        } else {
            fontSettingState = 0;
        }
        showFragment(fontSettingFragment, showFontSetting);
    }

    void showLoadingBar() {
        // Only the spinner is shown here; the loading bar appears only through onLoadFailed, and
        // both are hidden when content loads.
        loadingView.setVisibility(View.VISIBLE);
    }

    final class PageListener implements PageRenderer.PageListener {
        @Override
        public final void onContentLoaded() {
            readView.setVisibility(View.VISIBLE);
            loadingBarView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }

        @Override
        public final void onChapterInfo(int id, String name,
                                        String sourceId, String sourceName) {
            // The source name is stored in picUrl and the source id in author; onSourceSelected
            // compares against author.
            if (bookInfo != null) {
                bookInfo.serialId = id;
                bookInfo.serialName = name;
                bookInfo.picUrl = sourceName;
                bookInfo.author = sourceId;
            }
        }

        @Override
        public final void onLoadFailed() {
            loadingBarView.setVisibility(View.VISIBLE);
        }

        @Override
        public final void onChapterSwitched(int switchType, int id,
                                            String name) {
            // Type 2 enters a new chapter at its start, so the position resets and prefetch
            // extends unless this is the last chapter. Type 1 only updates the chapter id, and any
            // other type is ignored.
            if (switchType == 2) {
                bookInfo.serialId = id;
                bookInfo.serialName = name;
                bookInfo.readPageNo = 0;
                bookInfo.readOffset = 0;

                if (id < bookInfo.serialNum) {
                    startPrefetch();
                }
            } else if (switchType == 1) {
                bookInfo.serialId = id;
            }
        }

        @Override
        public final void onPageChanged(int newIndex, int offset) {
            // Keeps the parcel's position current so that onSaveInstanceState stores the page on
            // screen.
            bookInfo.readPageNo = newIndex;
            bookInfo.readOffset = offset;
        }
    }
}
