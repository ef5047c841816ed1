/*
 * Runs the main screen: a home page with a pattern grid and a pager of saved works, and a
 * workbench where a TintView colours the chosen pattern. The frame's bottom view tells which of
 * the two is shown. onCreate reads the purchase and mission flags, loads missions, opens the
 * database session and wires both pages. Opening a pattern sets patternPath, patternWidth and
 * currentWork, which saveWork later uses to write files and store a Work row. Gallery taps set
 * selectedWork, which print, save, delete and share then act on.
 */
package com.ixtafen.colorfit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.print.PrintHelper;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.ew.coloring.princess.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ixtafen.colorfit.dao.WorkDao;
import com.ixtafen.common.ItemClickListener;
import com.ixtafen.common.widget.GradientColorStrip;
import com.ixtafen.common.widget.SimplePagerAdapter;
import com.ixtafen.common.widget.TintView;
import com.ixtafen.paintboard.Brush;
import com.ixtafen.paintboard.PaintBoard;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;

import billing.BillingStore;
import data.DaoSession;
import data.DbOpenHelper;
import data.PrefsUtils;
import data.Work;
import model.DaoMaster;
import model.ImageItem;
import permission.ProceedCallback;
import support.ToastUtils;
import util.ShareUtils;

/**
 * The main screen: the pattern list and the gallery of saved works on the home page, and the
 * colouring workbench, one swipe apart.
 */
public class MainActivity extends BaseActivity implements CommonDialog.ActionListener, View.OnClickListener {
    /**
     * Package of a mission app the user went to download, mapped to the reward it unlocks.
     */
    static Map<String, String> missionNames = new HashMap<>();

    RecyclerView recyclerView;
    ViewPager viewPager;
    View playHome;
    View moreApp;
    View rate;
    View noAds;
    View play;
    View gallery;
    ViewGroup workBench;
    ImageView colorPreHolder;
    View grid;
    SeekBar seekbar;
    View seekbarContainer;
    View bgScrollbar;
    View galleryHome;
    View viewStub;
    View backward;
    View forward;
    View reset;
    ViewGroup brushContainer;
    RadioGroup radioGroup;
    InterceptPercentRelativeLayout rootView;
    View loading;
    RecyclerView penContainer;
    GradientColorStrip gradientColorStrip;
    EndlessScrollFrameLayout endlessScrollFrameLayout;
    ViewPager colorPager;
    ImageView indicatorLeftBottom;
    ImageView indicatorRightBottom;
    View help;
    View bottomHelpContainer;
    View endPadder;
    View gestureIndicator;
    TextView swipeHelp;
    View mask;
    View adViewHolder;
    View saveDialogButton;
    View dialog;
    View setting;
    /**
     * One lock icon per colour page from the third page onward. refreshColorPages sets the
     * visibility of index i from the key colorGroup(i + 2).
     */
    View[] locks;

    TintView tintView;
    PaintBoard paintBoard;
    View helpContainer;
    ImageView helpGesture;
    TextView helpText;
    /**
     * Runs on the main thread; onDestroy removes all of its callbacks, so none runs after the
     * screen is gone.
     */
    Handler handler = new Handler();
    boolean showBottomHelp = true;
    boolean adsRemoved;
    /**
     * Read with a default of true, so the colour pages can be locked until mission_lock is stored
     * as false.
     */
    boolean missionLock;
    String purchasePatternPrice;
    String purchasePatternDescription;
    String noAdsPrice;
    String noAdsDescription;

    ColorGroupPagerAdapter colorGroupPagerAdapter;
    GestureHintListener gestureHintListener;
    PlayAdapter playAdapter;
    GalleryAdapter galleryAdapter;
    DaoSession daoSession;
    List<Mission> missions = new ArrayList<>();
    /** The pattern on the workbench, and its saved work once there is one. */
    String patternPath;
    int patternWidth;
    Work currentWork;
    /** The gallery work that print, save, delete or share acts on. */
    Work selectedWork;
    /** When the pattern offer was first shown; its countdown runs from there. */
    long offerStartTime;
    /**
     * Opened writable in onCreate and closed in onDestroy; the DAO session built on it is usable
     * only between the two.
     */
    private SQLiteDatabase db;

    /**
     * Listens for the local ACTION_INSTALL broadcast. The package in EXTRA_PKG is removed from
     * missionNames, so a second broadcast for the same package finds nothing and changes no flags.
     */
    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A package that is not in the map gives null, and the broadcast is then ignored.
            String rewardId = missionNames.remove(intent.getStringExtra("EXTRA_PKG"));
            if (rewardId != null) {
                // Clears the reward's pending mission flag and sets its unlock flag, then rebuilds
                // the pages so the lock icons change at once.
                PrefsUtils.putMissionFlag(context, rewardId, false);
                PrefsUtils.putUnlockFlag(context, rewardId, true);
                refreshColorPages();
            }
        }
    };

    /**
     * The key under which PrefsUtils.isLocked finds a mission's reward.
     */
    static String unlockKey(Mission mission) {
        return mission.rewardId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called first so that BaseActivity has started Fresco before the layout and its list
        // items inflate any SimpleDraweeView.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // ButterKnife fills the view fields. The views inside the stub do not exist until it is
        // inflated, so the stub is inflated next and its views are looked up by id afterwards.
        ButterKnife.bind(this);
        ((ViewStub) viewStub).inflate();
        tintView = findViewById(R.id.tintView);
        paintBoard = findViewById(R.id.paintBoard);
        helpContainer = findViewById(R.id.helpContainer);
        helpGesture = findViewById(R.id.helpGesture);
        helpText = findViewById(R.id.helpText);

        // Either purchase counts as ads removed. Buying remove_ads or unlock_all hides the no-ads
        // button and, through refreshColorPages, every colour-page lock.
        adsRemoved = PrefsUtils.getBoolean(this, "remove_ads") || PrefsUtils.getBoolean(this, "unlock_all");
        missionLock = PrefsUtils.getBoolean(this, "mission_lock", true);
        noAdsPrice = BillingStore.getPrice("remove_ads");
        noAdsDescription = BillingStore.getDescription("remove_ads");
        purchasePatternPrice = BillingStore.getPrice("unlock_all");
        purchasePatternDescription = BillingStore.getDescription("unlock_all");
        noAds.setVisibility(adsRemoved ? View.GONE : View.VISIBLE);
        // showPurchaseDialog searches this list, so it has to be filled before any offer opens.
        loadMissions();

        // The session has to exist before setUpHome, which loads patterns and works through it.
        db = new DbOpenHelper(this).getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();

        setUpHome();
        setUpWorkbench();
        LocalBroadcastManager.getInstance(this).registerReceiver(installReceiver, new IntentFilter("ACTION_INSTALL"));
    }

    /**
     * Coming back, from a mission's link say, shows the colour pages' locks as they are now.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshColorPages();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(installReceiver);
        handler.removeCallbacksAndMessages(null);
        db.close();
        super.onDestroy();
    }

    private void setUpHome() {
        gestureHintListener = new GestureHintListener(this);
        // All stored patterns are loaded once, here; the grid never queries them again.
        playAdapter = new PlayAdapter(daoSession.getImageItemDao().loadAll());
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(playAdapter);
        galleryAdapter = new GalleryAdapter();
        viewPager.setAdapter(galleryAdapter);
        // The adapter starts empty; reload fills it from the database and notifies the pager.
        galleryAdapter.reload();

        // Play and gallery toggle the two home panels, so after either tap exactly one of them is
        // visible.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playHome.setVisibility(View.VISIBLE);
                galleryHome.setVisibility(View.GONE);
            }
        });
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playHome.setVisibility(View.GONE);
                galleryHome.setVisibility(View.VISIBLE);
            }
        });
        showDialogOnClick(rate, CommonDialog.Type.RATE);
        showDialogOnClick(moreApp, CommonDialog.Type.APP);
        showDialogOnClick(noAds, CommonDialog.Type.PURCHASE_NOADS);
        showDialogOnClick(setting, CommonDialog.Type.SETTING);
        showDialogOnClick(help, CommonDialog.Type.HELP);
    }

    private void showDialogOnClick(View view, final CommonDialog.Type type) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonDialog.show(MainActivity.this, type);
            }
        });
    }

    private void setUpWorkbench() {
        tintView.setPaintBoard(paintBoard);
        tintView.setActionButtons(backward, forward, reset);
        // A long press picks the colour under the finger; the strip shows its shades, and a shade
        // picked there becomes the colour.
        tintView.setListener(gradientColorStrip);
        gradientColorStrip.addListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int color) {
                tintView.setColor(color);
            }
        });
        backward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tintView.undo();
            }
        });
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tintView.redo();
            }
        });
        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tintView.duplicateImage();
            }
        });
        // The workbench save button shares onClick with the exit dialog, and the view's id decides
        // between saving and going home.
        saveDialogButton.setOnClickListener(this);
        // Tapping the help overlay hides it and shows the help button again.
        helpContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                helpContainer.setVisibility(View.GONE);
                help.setVisibility(View.VISIBLE);
            }
        });

        // color_set is an array of array resources. Each entry is resolved to its own array and
        // read as one row of colours, and a missing colour reads as 0. Every TypedArray is
        // recycled once it has been read.
        TypedArray sets = getResources().obtainTypedArray(R.array.color_set);
        int[][] colors = new int[sets.length()][];
        for (int i = 0; i < colors.length; i++) {
            TypedArray set = getResources().obtainTypedArray(sets.getResourceId(i, 0));
            colors[i] = new int[set.length()];
            for (int j = 0; j < colors[i].length; j++) {
                colors[i][j] = set.getColor(j, 0);
            }
            set.recycle();
        }
        sets.recycle();
        // Built once; refreshColorPages attaches this same adapter again each time.
        colorGroupPagerAdapter = new ColorGroupPagerAdapter(this, colors);
        refreshColorPages();
        // The first colour of the first set is the starting colour, so color_set must hold at
        // least one set, and that set at least one colour.
        tintView.setColor(colors[0][0]);

        final Brush[] brushes = Brush.getBrushes(this);
        penContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        penContainer.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pen, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                final Brush brush = brushes[position];
                PenView pen = (PenView) holder.itemView;
                // Each pen is tinted with the current colour. It is marked only when its brush is
                // the board's brush and the view is in draw mode.
                pen.setColor(tintView.getColor());
                pen.setSelected(brush == paintBoard.getBrush() && tintView.getMode() == TintView.Mode.DRAW);
                pen.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tintView.setBrush(brush);
                        // If draw is already checked, RadioGroup does not call the listener again.
                        // Otherwise the listener below runs and sets draw mode for this brush.
                        radioGroup.check(R.id.mode_draw);
                        // Rebinds every pen, so the old mark clears and the new one shows.
                        notifyDataSetChanged();
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The last brush is the eraser, chosen by its own mode.
                return brushes.length - 1;
            }
        });
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.mode_color) {
                    tintView.setMode(TintView.Mode.COLOR);
                } else if (checkedId == R.id.mode_draw) {
                    // With no brush yet, or with the eraser still on the board, draw picks the
                    // first brush, so draw mode never starts with the eraser.
                    if (paintBoard.getBrush() == null || paintBoard.getBrush().eraser) {
                        tintView.setBrush(brushes[0]);
                    } else {
                        tintView.setMode(TintView.Mode.DRAW);
                    }
                } else {
                    // Any other id selects erase mode, including -1 after a cleared check.
                    tintView.setMode(TintView.Mode.ERASE);
                }
                // Pens are rebound so their mark follows the new mode.
                penContainer.getAdapter().notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds the colour pages again, so each reads its lock anew; lock3 to lock5 show which of
     * the pages 2 to 4 are locked.
     */
    void refreshColorPages() {
        // setAdapter moves the pager back to page 0 and re-creates each page so it reads its lock
        // again. The position is saved first and restored without animation.
        int current = colorPager.getCurrentItem();
        colorPager.setAdapter(colorGroupPagerAdapter);
        colorPager.setCurrentItem(current, false);
        for (int i = 0; i < locks.length; i++) {
            // A page is locked only while ads are on, the mission lock is enabled and the stored
            // flag for its key says locked. Example: with three lock views, the keys colorGroup2,
            // colorGroup3 and colorGroup4 are read.
            boolean locked = !adsRemoved && missionLock && PrefsUtils.isLocked(this, "colorGroup" + (i + 2));
            // INVISIBLE rather than GONE, so each icon keeps its space in the layout.
            locks[i].setVisibility(locked ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private void loadMissions() {
        try (InputStream in = getAssets().open("missions.json")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // asset as one string.
            JSONArray array = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                Mission mission = new Mission();
                mission.platform = o.getString("platform");
                mission.account = o.getString("account");
                mission.userId = o.getString("userId");
                mission.rewardId = o.getString("rewardId");
                mission.kind = o.getString("kind");
                mission.packageName = o.getString("packageName");
                mission.level = o.getInt("level");
                mission.iconUrl = o.getString("iconUrl");
                missions.add(mission);
            }
        } catch (Exception e) {
            util.Logger.logError("missions: " + e);
        }
    }

    boolean isWorkbenchShown() {
        return endlessScrollFrameLayout.bottomView == workBench;
    }

    /**
     * Pages the workbench or the home page in, when it is not the one shown.
     */
    void showPage(boolean workbench) {
        if (isWorkbenchShown() != workbench) {
            // revealTop is called only on a mismatch, so asking for the page already shown does
            // nothing.
            endlessScrollFrameLayout.revealTop();
        }
    }

    private Bitmap loadPattern(String path) throws IOException {
        // An absolute path is a file on storage, such as one under a work; any other path is read
        // as an asset.
        if (new File(path).isAbsolute()) {
            return BitmapFactory.decodeFile(path);
        }
        try (InputStream in = getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * Puts a pattern on the workbench with an empty colour layer, or with the painted layer of a
     * saved work.
     */
    void openPattern(String path, Work work) {
        try {
            Bitmap source = loadPattern(path);
            Bitmap layer;
            // A saved layer is reused only if its file still exists. Otherwise a blank, fully
            // transparent layer of the pattern's size is made.
            if (work != null && work.getPaintPath() != null && new File(work.getPaintPath()).exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Mutable so the workbench can paint on the decoded layer; BitmapFactory returns
                // immutable bitmaps by default.
                options.inMutable = true;
                layer = BitmapFactory.decodeFile(work.getPaintPath(), options);
            } else {
                layer = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            }
            // The state is set only after both bitmaps load, so an IOException leaves the previous
            // pattern's state as it was.
            patternPath = path;
            patternWidth = source.getWidth();
            currentWork = work;
            tintView.loadBitmap(source, layer, true);
            showPage(true);
        } catch (IOException e) {
            ToastUtils.showText(this, e.getMessage());
        }
    }

    /**
     * Saves the picture on the workbench as a work: its painted layer, its snapshot and a thumb.
     * The workbench gives its bitmaps up to the files, so the home page shows next. If the files
     * cannot be opened, the picture stays on the workbench.
     */
    void saveWork() {
        File dir = new File(getFilesDir(), "works");
        dir.mkdirs();
        Work work = currentWork;
        Date now = new Date();
        // A new picture gets one random name shared by its three files under works:
        // name_paint.png, name.png and name_thumb.png.
        if (work == null) {
            String name = UUID.randomUUID().toString();
            work = new Work(null, patternPath, new File(dir, name + "_paint.png").getPath(),
                    new File(dir, name + ".png").getPath(), new File(dir, name + "_thumb.png").getPath(),
                    true, true, true, true, false, now, now);
        }
        File snapshot = new File(work.getSnapshotPath());
        // On failure the method returns before the thumb is made or any row is written, so the
        // picture stays on the workbench.
        if (!tintView.saveBitmaps(new File(work.getPaintPath()), snapshot, patternWidth)) {
            ToastUtils.showResource(this, R.string.save_failed);
            return;
        }
        Bitmap full = BitmapFactory.decodeFile(snapshot.getPath());
        // The thumb is 200 pixels wide and keeps the snapshot's aspect ratio in integer pixels.
        // Example: a 1000 by 1500 snapshot gives 200 by 300.
        Bitmap thumb = Bitmap.createScaledBitmap(full, 200, full.getHeight() * 200 / full.getWidth(), true);
        ShareUtils.saveBitmap(thumb, new File(work.getThumbPath()));
        full.recycle();
        thumb.recycle();
        work.setHasModified(true);
        work.setShowInGallery(true);
        work.setUpdatedAt(now);
        WorkDao dao = daoSession.getWorkDao();
        // A null id marks a work that has not been stored yet, so it is inserted; a work with an
        // id is updated in place.
        if (work.getId() == null) {
            dao.insert(work);
        } else {
            dao.update(work);
        }
        // With the saved work kept as current, saving again rewrites the same files and the same
        // row.
        currentWork = work;
        galleryAdapter.reload();
        showPage(false);
    }

    /**
     * The picture to share: the selected work's snapshot, as a new bitmap the caller recycles.
     */
    Bitmap renderBitmap() {
        return BitmapFactory.decodeFile(selectedWork.getSnapshotPath());
    }

    /**
     * Opens the pattern offer: the MISSION dialog when a mission gives this reward, else the
     * no-ads purchase.
     */
    void showPurchaseDialog(int pos, String key) {
        // The first mission whose rewardId equals the key wins.
        for (Mission mission : missions) {
            if (mission.rewardId.equals(key)) {
                Bundle extras = new Bundle();
                extras.putParcelable("KEY_MISSION", mission);
                CommonDialog.show(this, CommonDialog.Type.MISSION, extras);
                return;
            }
        }
        CommonDialog.show(this, CommonDialog.Type.PURCHASE_NOADS);
    }

    void showPurchasePatternDialog() {
        // Zero means the offer has not been shown yet. The start is therefore taken on the first
        // show only, and later shows in this activity keep the same countdown. elapsedRealtime
        // counts from boot, so changes to the wall clock do not move it.
        if (offerStartTime == 0) {
            offerStartTime = SystemClock.elapsedRealtime();
        }
        Bundle extras = new Bundle();
        extras.putLong("KEY_REMIND_TIME", offerStartTime);
        CommonDialog.show(this, CommonDialog.Type.PURCHASE_PATTERN, extras);
    }

    void shouldShowHint(boolean show) {
        showBottomHelp = show;
    }

    /**
     * Copies the selected work's snapshot into the pictures folder.
     */
    void saveToAlbum() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        Bitmap bitmap = renderBitmap();
        // The file name carries the work id, so saving the same work again overwrites its earlier
        // copy.
        boolean saved = ShareUtils.saveBitmap(bitmap, new File(dir, "ColorFit_" + selectedWork.getId() + ".png"));
        bitmap.recycle();
        // Loading is hidden whether or not the save worked; only a successful save shows a
        // message.
        hideLoading();
        if (saved) {
            ToastUtils.showResource(this, R.string.saved_to_album);
        }
    }

    /**
     * No ad is shown here, so the waiting step goes on at once.
     */
    void dismissAd(ProceedCallback callback) {
        callback.proceed();
    }

    void showPermissionSnackbar() {
        hideLoading();
        ToastUtils.showResource(this, R.string.permission_denied);
    }

    void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissionHelper.handleStoragePermissionResult(this, requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Back on a workbench that holds a picture asks first through the save-or-exit dialog when
        // there is history, and otherwise goes home at once. On any other state the default back
        // handling runs.
        if (isWorkbenchShown() && tintView.getDrawable() != null) {
            if (tintView.hasHistory()) {
                new SaveExitDialog().show(getSupportFragmentManager(), SaveExitDialog.class.getSimpleName());
            } else {
                showPage(false);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The save buttons: the exit dialog's ok and no, and the workbench's ok.
     */
    @Override
    public void onClick(View view) {
        // Any view other than ok, the exit dialog's no for one, leaves without saving.
        if (view.getId() == R.id.ok) {
            saveWork();
        } else {
            showPage(false);
        }
    }

    @Override
    public void onAction(CommonDialog.Type type, CommonDialog.Action action) {
        // Only a yes answer acts; any other answer is ignored for every type.
        if (action != CommonDialog.Action.YES) {
            return;
        }
        switch (type) {
            case DELETE:
                // The row is deleted first and then the three files. A null path is skipped, and a
                // file that fails to delete is left behind.
                daoSession.getWorkDao().delete(selectedWork);
                for (String path : new String[]{selectedWork.getPaintPath(), selectedWork.getSnapshotPath(), selectedWork.getThumbPath()}) {
                    if (path != null) {
                        new File(path).delete();
                    }
                }
                // If the deleted work is open on the workbench, currentWork is cleared, so a later
                // save makes a new work instead of updating the deleted row. selectedWork came
                // from the database, so its id is set.
                if (selectedWork.getId().equals(currentWork == null ? null : currentWork.getId())) {
                    currentWork = null;
                }
                galleryAdapter.reload();
                break;
            case PURCHASE_NOADS:
                purchase("remove_ads");
                break;
            case PURCHASE_PATTERN:
                purchase("unlock_all");
                break;
            default:
                break;
        }
    }

    /**
     * A paid answer stores the product's flag and removes ads and locks; unpaid changes nothing.
     */
    void purchase(String productId) {
        // purchase returns its paid-or-not answer directly, and a false answer changes no state
        // here.
        if (BillingStore.purchase(productId)) {
            // Stored under the product id, the same key onCreate reads, so the purchase still
            // holds after a restart.
            PrefsUtils.setBoolean(this, productId, true);
            adsRemoved = true;
            noAds.setVisibility(View.GONE);
            refreshColorPages();
            // Rebinds the grid so the vip badges disappear now that ads are off.
            playAdapter.notifyDataSetChanged();
        }
    }

    class PlayAdapter extends RecyclerView.Adapter<PlayAdapter.ViewHolder> {
        final List<ImageItem> items;

        PlayAdapter(List<ImageItem> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_play, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ImageItem item = items.get(position);
            holder.item = item;
            holder.position = position;
            // Thumbs are bundled assets, loaded through Fresco's asset URI scheme.
            holder.im.setImageURI(Uri.parse("asset:///" + item.getThumbPath()));
            holder.vip.setVisibility(isVip(item) ? View.VISIBLE : View.GONE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Patterns named vip are for paying users while ads are on.
         */
        boolean isVip(ImageItem item) {
            // Example: a pattern path containing vip shows the badge and opens the pattern offer
            // when tapped, until either purchase sets adsRemoved.
            return !adsRemoved && item.getPath().contains("vip");
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            SimpleDraweeView im;
            View video;
            View vip;
            View title;
            View bg;
            ImageItem item;
            int position;

            ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            void onClick(View view) {
                // While ads are on, a vip tap only opens the offer. Any other tap opens the
                // pattern fresh, with no saved work, and then passes the tap to the gesture hint
                // listener.
                if (isVip(item)) {
                    showPurchasePatternDialog();
                    return;
                }
                openPattern(item.getPath(), null);
                gestureHintListener.onItemClick(view, position);
            }
        }
    }

    class GalleryAdapter extends SimplePagerAdapter {
        final List<Work> works = new ArrayList<>();

        /**
         * The works shown in the gallery, newest first.
         */
        void reload() {
            works.clear();
            works.addAll(daoSession.getWorkDao().queryBuilder()
                    .where(WorkDao.Properties.ShowInGallery.eq(true))
                    .orderDesc(WorkDao.Properties.UpdatedAt).list());
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return works.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes the pager drop and rebuild every page on each notify, so a
            // reload after a save or delete leaves no stale page.
            return PagerAdapter.POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_gallery, container, false);
            ViewHolder holder = new ViewHolder(view, works.get(position));
            // The thumb is shown from its file on storage through a file URI.
            holder.im.setImageURI(Uri.fromFile(new File(holder.work.getThumbPath())));
            container.addView(view);
            return view;
        }

        class ViewHolder {
            SimpleDraweeView im;
            final Work work;

            ViewHolder(View itemView, Work work) {
                this.work = work;
                ButterKnife.bind(this, itemView);
            }

            void onClick(View view) {
                // Each button first makes this page's work the selected one, which print, save,
                // delete and share then use.
                selectedWork = work;
                switch (view.getId()) {
                    case R.id.im:
                        openPattern(work.getPatternPath(), work);
                        break;
                    case R.id.print:
                        new PrintHelper(MainActivity.this).printBitmap("ColorFit", renderBitmap());
                        break;
                    case R.id.save:
                        // The loading view stays up until saveToAlbum or showPermissionSnackbar
                        // hides it.
                        loading.setVisibility(View.VISIBLE);
                        StoragePermissionHelper.requestStoragePermission(MainActivity.this);
                        break;
                    case R.id.delete:
                        CommonDialog.show(MainActivity.this, CommonDialog.Type.DELETE);
                        break;
                    case R.id.share:
                        CommonDialog.show(MainActivity.this, CommonDialog.Type.SHARE);
                        break;
                }
            }
        }
    }
}
