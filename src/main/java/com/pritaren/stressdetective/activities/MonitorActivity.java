/*
 * Runs the stress-monitoring screen, which starts and stops a heart-rate session held in
 * SessionService. The floating button either ends a running session or, when a device address is
 * saved, starts and binds the service. The service connection then hands mHrStatsViewModel to the
 * service and either starts a new session with mAddress or reattaches to one already running.
 * Session broadcasts arrive on a background HandlerThread and are posted to the UI thread to
 * update the status text, progress bar and chronometer. Stress levels reported by the statistics
 * view recolour the app bar and status bar.
 */
package com.pritaren.stressdetective.activities;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pritaren.stressdetective.DataLayer;
import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.SessionReceiver;
import com.pritaren.stressdetective.SessionService;
import com.pritaren.stressdetective.fragments.BtleScanDialogFragment;
import com.pritaren.stressdetective.ui.HeartStatisticsView;
import com.pritaren.stressdetective.viewmodels.HeartStatisticsViewModel;

public class MonitorActivity extends BluetoothActivity implements BtleScanDialogFragment.OnFragmentInteraction {

    private static final String TAG = MonitorActivity.class.getSimpleName();

    private FloatingActionButton mFab;
    private SharedPreferences mSharedPreferences;
    private HeartStatisticsViewModel mHrStatsViewModel;
    private HeartStatisticsView mHrStatsView;
    private Chronometer mChrono;
    private DataLayer mDatalayer;
    /**
     * Read from preferences in onCreate and set true by the disclaimer's AGREE button. While it is
     * false, onStart shows the disclaimer again and checkBluetooth does nothing.
     */
    private Boolean mHasAgreedToDisclaimer;
    private Toolbar mActionBar;
    private AppBarLayout mAppBarLayout;
    private CollapsingToolbarLayout mCollapsingToolbar;
    private ProgressBar mStatusProgressBar;
    private Window mWindow;
    private MenuItem actionBarProgressItem;
    private Context mContext;

    /**
     * A new thread is created by each registerSessionReceiver call and quit by
     * unregisterSessionReceiver. Broadcasts are therefore handled off the main thread, which is
     * why every UI change they cause goes through runOnUiThread.
     */
    private HandlerThread mSessionReceiverThread;
    /**
     * Set by the startChrono methods and passed back into startChrono when a REINIT broadcast
     * restores the start time.
     */
    private boolean mChronoStarted = false;

    /**
     * Device address used to start a session. It is read from preferences in onCreate and onResume
     * and replaced by onSelect; an empty value makes the button open the scan dialog instead.
     */
    private String mAddress;
    /**
     * Null until onServiceConnected and again after onServiceDisconnected; the button treats null
     * as not recording.
     */
    private SessionService mBoundService;
    /**
     * Guards both bind helpers, so bindService and unbindService are each called at most once per
     * binding.
     */
    private boolean mIsBound = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_monitor);
        mSharedPreferences =  getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        mHasAgreedToDisclaimer = mSharedPreferences.getBoolean(getString(R.string.pref_key_has_agreed_to_disclaimer), false);
        // Get the collapsing toolbar layout
        mCollapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        mAppBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Integer division happens before the conversion to float, so a 1000-pixel screen gives
        // 333, not 333.33.
        float appBarHeight = getResources().getDisplayMetrics().heightPixels / 3;
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams)
                mAppBarLayout.getLayoutParams();
        lp.height = (int) appBarHeight;
        mCollapsingToolbar.setTitle("My Stress");
        mActionBar = (Toolbar) findViewById(R.id.anim_toolbar);
        setSupportActionBar(mActionBar);
        getSupportActionBar().setElevation(0);
        mWindow = getWindow();


        mHrStatsViewModel = new HeartStatisticsViewModel();
        mHrStatsView = (HeartStatisticsView) findViewById(R.id.hstats_view);
        mChrono = (Chronometer) findViewById(R.id.chronometer);
        setStatus(R.string.monitor_statusbar_startsession);

        mStatusProgressBar = (ProgressBar) findViewById(R.id.progressBar1);

        // Read again in onResume, so a device cleared in the settings screen is noticed on return.
        mAddress = getAddress();

        // With flags 0 the service is not created, so this only reattaches to a session still
        // running from an earlier visit. mIsBound takes the value that bindService returns.
        doBindService(false);

        // stress indicator is twice the app bar height (a third of the screen height)
        mHrStatsView.setStressIndicatorSize((int) appBarHeight * 2);

        // Each stress level the view reports is turned into a colour scheme by updateToolbarColor.
        mHrStatsView.setUpdateListener(new HeartStatisticsView.OnUpdateListener() {
            @Override
            public void onStressUpdate(int level) {
                updateToolbarColor(level);
            }
        });


        mFab = (FloatingActionButton) findViewById(R.id.monitor_fab);
        CoordinatorLayout frame = (CoordinatorLayout) findViewById(R.id.coordinator_frame);

        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // May ask the user to enable Bluetooth; location services are checked only if the
                // adapter is already on.
                checkBluetooth();
                if (mBluetoothAdapter.isEnabled()) {
                    checkLocationServices();
                }

                // Ends the session first, then drops the binding and the started state, so the
                // service is no longer held by either.
                if (mBoundService != null && mBoundService.isRecording()) {
                    // we are recording
                    Snackbar.make(frame, "Ending Session", Snackbar.LENGTH_LONG).show();
                    mBoundService.stop();
                    doUnbindService();
                    cycleFabIcon(false);
                    Intent intent = new Intent(getApplicationContext(), SessionService.class);
                    stopService(intent);
                }

                else {
                    // Without a saved address, the scan dialog opens only when both Bluetooth and
                    // location are on. A device chosen there reaches onSelect, and the next tap
                    // then takes the branch below.
                    if (mAddress.equals("")) {
                        if (mBluetoothAdapter.isEnabled() && isLocationEnabled(MonitorActivity.this)) {
                            showBtleScanDialog();
                        }
                    }
                    else { // launch the service
                        // A short LE scan starts here and is stopped by mLeScanCallback after the
                        // first result, or after 5 seconds when none comes. It runs before the
                        // service is started and bound, whose connection callback starts the
                        // session with mAddress.
                        mBluetoothAdapter.startLeScan(mLeScanCallback);
                        // The no-argument Handler uses the main looper, because onClick runs on
                        // the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Stop scanning after 5 seconds
                                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                            }
                        }, 5000);
                        setStatus(R.string.monitor_statusbar_connecting);
                        showProgressBar();
                        Intent intent = new Intent(getApplicationContext(), SessionService.class);
                        // Starting the service as well as binding it keeps it alive after this
                        // activity unbinds.
                        startService(intent);
                        // Auto-creates the service, and onServiceConnected then calls init and
                        // start with mAddress. If mIsBound is already true, this call does
                        // nothing.
                        doBindService(true);
                        cycleFabIcon(true);
                        mChrono.setText("00:00");
                        mHrStatsView.setVisibility(View.VISIBLE);
                        // Collapses the app bar so the statistics view has room while recording.
                        mAppBarLayout.setExpanded(false);
                    }
                }
            }
        });
        mFab.show();
    }


    /** PRIVATE METHODS **/

    private void showDisclaimer() {
        // The dialog cannot be cancelled, so the user must choose. AGREE stores true with a
        // synchronous commit; DISAGREE closes the activity.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MonitorActivity.this, R.style.AlertDialogStyled);
        alertDialogBuilder.setTitle(R.string.stress_detective_disclaimer_title);
        alertDialogBuilder.setMessage(R.string.stress_detective_disclaimer_body)
                .setCancelable(false)
                .setPositiveButton("AGREE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        mHasAgreedToDisclaimer = true;
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean(getString(R.string.pref_key_has_agreed_to_disclaimer), mHasAgreedToDisclaimer);
                        editor.commit();
                    }
                })

                .setNegativeButton("DISAGREE", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        MonitorActivity.this.finish();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Restores the button icon and shows the statistics view when reattaching to a service; it
     * never hides the view.
     */
    private void updateUi(Boolean isRecording) {
        cycleFabIcon(isRecording);
        if (isRecording) {
            mHrStatsView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a stop icon while recording and the start icon otherwise.
     */
    private void cycleFabIcon(boolean isRecording) {
        if (isRecording) {
            mFab.setImageResource(R.drawable.ic_action_av_stop);
        } else {
            mFab.setImageResource(R.drawable.ic_action_favorite);
        }
    }

    /**
     * Reads from the same preferences file and key that the settings screen clears. The default
     * string resource is returned when nothing has been saved.
     */
    private String getAddress() {
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        return sharedPref.getString(getString(R.string.pref_key_saved_bt_addr), getString(R.string.pref_key_saved_bt_addr_default));
    }

    private void showBtleScanDialog() {
        FragmentManager fm = getSupportFragmentManager();
        BtleScanDialogFragment dialog = new BtleScanDialogFragment();
        dialog.show(fm, "dialog");

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    ///////////////////////////////////////////////////////////////////////////
    /////////////////////// ANDROID ACTIVITY LIFECYCLE  ///////////////////////
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start until the user agrees, so leaving and returning shows the disclaimer
        // again.
        if (!mHasAgreedToDisclaimer) {
            showDisclaimer();
        }
        checkBluetooth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view model is attached only while the activity is in the foreground and is detached
        // again in onPause.
        mHrStatsView.setViewModel(mHrStatsViewModel);
        // Paired with the unregister call in onPause, so each resume gets its own receiver thread.
        registerSessionReceiver();
        // Refreshes the address in case the settings screen cleared or changed it.
        mAddress = getAddress();
    }

    @Override
    public void onPause() {
        super.onPause();
        mHrStatsView.setViewModel(null);
        unregisterSessionReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view model is released before unbinding, and its field is set to null afterwards.
        mHrStatsViewModel.unsubscribeFromDataSource();
        mHrStatsViewModel.dispose();
        mHrStatsViewModel = null;
        doUnbindService();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_monitor, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        boolean toReturn = true;
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        }

        else if (id == R.id.action_history) {
            Intent intent = new Intent(this, SessionListActivity.class);
            startActivity(intent);
        }

        else {
            toReturn = super.onOptionsItemSelected(item);
        }
        return toReturn;
    }

    private void checkBluetooth() {
        // Asks, with request code 1, to enable Bluetooth only after the disclaimer is agreed and
        // only when the adapter is off.
        if (mHasAgreedToDisclaimer) {
            if (!mBluetoothAdapter.isEnabled()) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 1);
            }
        }
    }

    /**
     * Posted to the UI thread because the session receiver calls it from its background thread.
     */
    public void showProgressBar(){

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mStatusProgressBar.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideProgressBar(){

        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mStatusProgressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onSelect(String addr) {
        mAddress = addr;
    }

    @Override
    public void onDialogDismissed() {

    }

    /**
     * BLUETOOTH SERVICE SETUP/CALLBACKS
     */

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mBoundService = ((SessionService.LocalBinder) service).getService();
            if (!mBoundService.isInitialized()) {
                mBoundService.init(mHrStatsViewModel);
                mBoundService.start(mAddress);
            }
            else {
                mBoundService.reInit(mHrStatsViewModel);
                updateUi(mBoundService.isRecording());
            }
        }

        // Clearing the reference makes the button treat the session as not recording.
        public void onServiceDisconnected(ComponentName className) {
            mBoundService = null;
            Toast.makeText(mContext, "Disconnected", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * With autocreate true, mIsBound is set true without checking bindService's result. Without
     * it, mIsBound records whether the bind to a running service succeeded.
     */
    private void doBindService(boolean autocreate) {
        if (!mIsBound) {
            if (autocreate) {
                bindService(new Intent(mContext,
                        SessionService.class), mConnection, Context.BIND_AUTO_CREATE);
                mIsBound = true;
            }
            else {
                mIsBound = bindService(new Intent(mContext,
                        SessionService.class), mConnection, 0);
            }
        }
    }

    private void doUnbindService() {
        if (mIsBound) {
            // Detach our existing connection.
            unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     *  BROADCAST RECEIVER TO LISTEN TO SESSION UPDATES
     */
    SessionReceiver mSessionReceiver = new SessionReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ACTION_SESSION_START_CHRONO) ||
                    action.equals(ACTION_SESSION_STOP_CHRONO)) {
                // nothing to do
            }
            else if (action.equals((ACTION_SESSION_STATUS_CONNECTING))) {
                setStatus(R.string.monitor_statusbar_connecting);
                showProgressBar();

            }
            else if (action.equals((ACTION_SESSION_STATUS_LISTENING))) {
                setStatus(R.string.monitor_statusbar_listening);
                showProgressBar();

            }
            else if (action.equals((ACTION_SESSION_STATUS_WAITING))) {
                setStatus(R.string.monitor_statusbar_waiting);
                showProgressBar();

            }
            else if (action.equals(ACTION_SESSION_STATUS_MONITORING)) {
                setStatus(R.string.monitor_statusbar_monitoring);
                hideProgressBar();
                // Passing false starts the chronometer from the current time; true stops it.
                startChrono(false);


            }
            else if (action.equals(ACTION_SESSION_STATUS_ENDSESSION)) {
                setStatus(R.string.monitor_statusbar_startsession);
                hideProgressBar();
                startChrono(true);

            }
            else if (action.equals(ACTION_SESSION_STATUS_INIT)) {

            }
            else if (action.equals(ACTION_SESSION_REINIT)) {
                // REINIT carries the current status text and the session start time. A missing
                // START_TIME reads as 0, and the chronometer is touched only when the time is
                // positive. If mChronoStarted is false, as in a newly created activity, the
                // chronometer resumes from that base and shows elapsedRealtime minus the base. For
                // example, a base 65 000 ms in the past shows 01:05. If it is true, the
                // chronometer is stopped.
                String status = intent.getStringExtra("STATUS_TEXT");
                setStatus(status);
                Long base = intent.getLongExtra("START_TIME", 0);
                if (base > 0 ) {
                    startChrono(mChronoStarted, base);
                }
            }

        }
    };



    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////// BLUETOOTH LE STUFF //////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        // Each scan result schedules a stop of the scan 500 ms later.
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Stop scanning after 1/2 second
                        mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    }
                }, 500);
        }
    };

    /**
     * Passing a Handler on the new looper makes onReceive run on that thread instead of the main
     * thread.
     */
    private void registerSessionReceiver() {
        mSessionReceiverThread = new HandlerThread("SessionReceiverThread");
        mSessionReceiverThread.start();
        Looper looper = mSessionReceiverThread.getLooper();
        Handler handler = new Handler(looper);
        registerReceiver(mSessionReceiver, SessionReceiver.makeIntentFilter(), null, handler);

    }

    private void unregisterSessionReceiver() {
        unregisterReceiver(mSessionReceiver);
        // quitSafely lets messages already queued be handled before the looper stops.
        mSessionReceiverThread.quitSafely();

    }

    /**
     * Levels 1 to 5 each select a colour pair. The light colour fills the toolbar scrims and app
     * bar background, and the dark one colours the status bar. Any other level leaves the colours
     * as they are.
     */
    private void updateToolbarColor(int level) {
        int primaryColor;
        int primaryDarkColor;

        switch (level) {
            case 1:
            {
                primaryColor = getResources().getColor(R.color.stress1);
                primaryDarkColor = getResources().getColor(R.color.stress1_dark);
                mCollapsingToolbar.setContentScrimColor(primaryColor);
                mCollapsingToolbar.setStatusBarScrimColor(primaryColor);
                mAppBarLayout.setBackgroundColor(primaryColor);
                setStatusBarColor(primaryDarkColor);
                break;
            }
            case 2:
            {
                primaryColor = getResources().getColor(R.color.stress2);
                primaryDarkColor = getResources().getColor(R.color.stress2_dark);
                mCollapsingToolbar.setContentScrimColor(primaryColor);
                mCollapsingToolbar.setStatusBarScrimColor(primaryColor);
                mAppBarLayout.setBackgroundColor(primaryColor);
                setStatusBarColor(primaryDarkColor);
                break;
            }
            case 3: {
                primaryColor = getResources().getColor(R.color.stress3);
                primaryDarkColor = getResources().getColor(R.color.stress3_dark);
                mCollapsingToolbar.setContentScrimColor(primaryColor);
                mCollapsingToolbar.setStatusBarScrimColor(primaryColor);
                mAppBarLayout.setBackgroundColor(primaryColor);
                setStatusBarColor(primaryDarkColor);
                break;
            }
            case 4: {
                primaryColor = getResources().getColor(R.color.stress4);
                primaryDarkColor = getResources().getColor(R.color.stress4_dark);
                mCollapsingToolbar.setContentScrimColor(primaryColor);
                mCollapsingToolbar.setStatusBarScrimColor(primaryColor);
                mAppBarLayout.setBackgroundColor(primaryColor);
                setStatusBarColor(primaryDarkColor);
                break;
            }
            case 5: {
                primaryColor = getResources().getColor(R.color.stress5);
                primaryDarkColor = getResources().getColor(R.color.stress5_dark);
                mCollapsingToolbar.setContentScrimColor(primaryColor);
                mCollapsingToolbar.setStatusBarScrimColor(primaryColor);
                mAppBarLayout.setBackgroundColor(primaryColor);
                setStatusBarColor(primaryDarkColor);
                break;            }

        }
    }

    private void setStatusBarColor(int color) {
        // The translucent-status flag must be cleared and system-bar backgrounds enabled for
        // setStatusBarColor to take effect. Below Lollipop nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            mWindow.setStatusBarColor(color);
        }
    }

    /**
     * The started flag chooses the action: false sets the base, on the elapsedRealtime clock, and
     * starts the chronometer; true stops it.
     */
    private void startChrono(final boolean started, final long base) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!started) {
                    mChrono.setBase(base);
                    mChrono.start();
                    mChronoStarted = true;
                } else {
                    mChrono.stop();
                    mChronoStarted = false;

                }
            }
        });

    }

    /**
     * Uses the current time as base, so the display counts up from 00:00.
     */
    private void startChrono(final boolean started) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (!started) {
                    mChrono.setBase(SystemClock.elapsedRealtime());
                    mChrono.start();
                    mChronoStarted = true;
                } else {
                    mChrono.stop();
                    mChronoStarted = false;
                }
            }
        });

    }

    private void setStatus(int stringResId) {
        setStatus(getString(stringResId));
    }

    /**
     * Looks up the status TextView each time and sets its text on the UI thread, so it can be
     * called from the receiver thread.
     */
    private void setStatus(final String text) {
        ((Activity) mContext).runOnUiThread(new Runnable() {

            @Override
            public void run() {
                TextView tv = (TextView)((Activity) mContext).findViewById(R.id.status_bar_text);
                tv.setText(text);
            }
        });

    }
}
