/*
 * Launch screen that prepares the image database and records launch preferences before opening
 * MainActivity. onCreate stores first and last launch times and applies version-based migrations
 * for policy acceptance and mission unlock. It then runs database work on a background thread: a
 * fresh install imports bundled asset images as ImageItem rows, and versions below 13 clear every
 * row's downloaded flag. Navigation waits on two flags, dbReady from the finished task and uiReady
 * from onReady, and whichever comes second calls proceedToMain. proceedToMain shows the privacy
 * policy dialog until it is accepted, then saves the version code and switches to MainActivity.
 */
package com.ixtafen.colorfit;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;

import dao.ImageItemDao;

import data.DbOpenHelper;
import data.PrefsUtils;

import model.DaoMaster;
import model.ImageItem;

import util.Constants;
import util.ShareUtils;

import butterknife.ButterKnife;

import com.ixtafen.common.PrivacyPolicyDialog;
import com.ew.coloring.princess.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class SplashActivity extends BaseActivity implements ColoringImageView.OnReadyListener {
    /**
     * Each ready path sets its own flag before checking the other, so whichever finishes last
     * starts navigation.
     */
    AtomicBoolean dbReady = new AtomicBoolean(false);
    AtomicBoolean uiReady = new AtomicBoolean(false);

    void loadAssetsIntoDatabase() {
        DbOpenHelper helper = new DbOpenHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        ImageItemDao imageItemDao = daoMaster.newSession().getImageItemDao();

        final List<ImageItem> forInsert = new ArrayList<>();
        try {
            // A listing failure is only printed, and whatever list was built, possibly empty, is
            // still inserted.
            String[] assets = getAssets().list(Constants.ASSETS_DIR);
            // One timestamp is shared by all rows, so every imported item gets equal created and
            // updated times.
            final Date now = new Date();
            int count = 0;
            for (String asset : assets) {
                // Asset names containing "button" get no ImageItem row.
                if (asset.contains("button")) {
                    continue;
                }

                ImageItem item = new ImageItem();
                item.setBuiltIn(true);
                item.setCreatedAt(now);
                item.setUpdatedAt(now);
                // For asset "a.png", path becomes ASSETS_DIR/a.png and thumbPath becomes
                // thumb/a.png, and originalPath copies path.
                item.setPath(Constants.ASSETS_DIR + File.separator + asset);
                item.setThumbPath("thumb" + File.separator + asset);
                item.setOriginalPath(item.getPath());
                forInsert.add(item);

                count++;
                if (count > Integer.MAX_VALUE)
                    item.setDownloaded(true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // All rows are inserted in one transaction, so the import is written as a whole.
        imageItemDao.insertInTx(forInsert);

        db.close();
    }

    void proceedToMain() {
        // Runs only once navigation is allowed. Saving the version code here means the migrations
        // in onCreate see the new value on later launches.
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                PrefsUtils.setLastVersionCode(SplashActivity.this, ShareUtils.getVersionCode(SplashActivity.this));
                startActivity(new Intent(getApplicationContext(), MainActivity.class));
                finish();
            }
        };

        // Nothing navigates until the policy is accepted; onAccept stores the acceptance first and
        // then proceeds.
        if (!PrefsUtils.isPolicyAccepted(this)) {
            PrivacyPolicyDialog.showPrivacyPolicy(this, new PrivacyPolicyDialog.PolicyListener() {
                @Override
                public void onAccept() {
                    PrefsUtils.setPolicyAccepted(SplashActivity.this, true);
                    runnable.run();
                    System.out.println();
                }
            });
        } else {
            runnable.run();
        }
    }

    void markAllNotDownloaded() {
        DbOpenHelper helper = new DbOpenHelper(this);
        SQLiteDatabase db = helper.getReadableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        ImageItemDao imageItemDao = daoMaster.newSession().getImageItemDao();

        // Loads every row, marks each one not downloaded, and writes them all back in one
        // transaction.
        List<ImageItem> resources = imageItemDao.queryBuilder().list();
        for (ImageItem item : resources) {
            item.setDownloaded(false);
        }
        imageItemDao.updateInTx(resources);

        db.close();
    }

    @Override
    public void onReady() {
        uiReady.set(true);
        if (dbReady.get()) {
            proceedToMain();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ButterKnife.bind(this);

        // A negative stored time means no first launch has been recorded, so this run counts as
        // the first.
        boolean firstTime = PrefsUtils.getFirstLaunchTime(this) < 0;
        if (firstTime) {
            PrefsUtils.setFirstLaunchTime(this, System.currentTimeMillis());
        }

        PrefsUtils.setLastLaunchTime(this, System.currentTimeMillis());
        // Cleared on each launch so StartReceiver may schedule its reminders again.
        PrefsUtils.setNotified(this, false);

        if (!PrefsUtils.getBoolean(this, "remove_ads") && !PrefsUtils.getBoolean(this, "unlock_all")) {
            AppFlags.init(this);
        }

        final int version = PrefsUtils.getLastVersionCode(this);
        // Example: a stored version of 10 makes legacy true, so the task clears downloaded flags.
        // A negative value, with no version stored yet, imports assets instead, because that check
        // comes first.
        final boolean legacy = version < 13;

        // Launches that are not the first, from versions under 29, skip the policy dialog by
        // recording it as accepted.
        if (!firstTime && version < 29) {
            PrefsUtils.setPolicyAccepted(this, true);
        }

        final boolean legacyCopy = legacy;
        unlockMissionIfNew(version);

        // Fresh installs import the bundled images; versions before 13 reset the downloaded flag.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                if (version < 0)
                    loadAssetsIntoDatabase();
                else if (legacyCopy)
                    markAllNotDownloaded();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread once the database work is done.
                dbReady.set(true);
                if (uiReady.get())
                    proceedToMain();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        warmUp(getApplicationContext());
    }

    private static void warmUp(Context context) {
    }

    private void unlockMissionIfNew(int lastVersionCode) {
        // Only stored versions 1 to 15 unlock; zero or negative values do nothing here.
        if (lastVersionCode > 0 && lastVersionCode < 16) {
            PrefsUtils.setBoolean(this, "mission_lock", false);
        }
    }
}
