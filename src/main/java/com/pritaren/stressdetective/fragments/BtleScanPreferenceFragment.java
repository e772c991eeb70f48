/*
 * Shows the same Bluetooth LE scan list inside a preference screen: each refresh, whether from the
 * button, a swipe or opening the view, clears the list and runs a five-second scan. Results come
 * in on the scan callback and are posted to the UI thread into the adapter. Tapping a device saves
 * its address and name to shared preferences and stops the scan. Unlike the dialog version, there
 * is no host callback and nothing is dismissed, so the list stays on screen after a pick.
 */
package com.pritaren.stressdetective.fragments;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.RecyclerViewClickListener;
import com.pritaren.stressdetective.adapters.BtDeviceCardViewAdapter;

public class BtleScanPreferenceFragment extends PreferenceFragment implements RecyclerViewClickListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private BtDeviceCardViewAdapter mBtDeviceCardViewAdapter;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from startLeScan until the timed stop or a selection clears it.
     */
    private boolean mScanning;
    /**
     * Holds only the pending stop Runnable, so removing all its messages cancels just that stop.
     */
    private Handler mHandler;

    // Stops scanning after 5 seconds.
    private static final long SCAN_PERIOD = 5000;

    private SwipeRefreshLayout mSwipeRefreshLayout;


    public BtleScanPreferenceFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching to the container, so the caller adds the returned view
        // itself.
        final View view = inflater.inflate(R.layout.fragment_btle_scan, container, false);
        // Holds the views.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.frag_btle_scan_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);

        mBtDeviceCardViewAdapter = new BtDeviceCardViewAdapter(this);

        mRecyclerView.setAdapter(mBtDeviceCardViewAdapter);

        mHandler = new Handler();

        Button refreshButton = (Button) view.findViewById(R.id.frag_btle_scan_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerRefresh();
            }
        });

        // SwipeRefreshLayout
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);


        mSwipeRefreshLayout.setColorSchemeResources(R.color.accent);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe shows the spinner on its own, so only the rescan is started here.
                refreshItems();
            }
        });

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();


        // Scanning begins as soon as the view is created.
        triggerRefresh();

        return view;
    }

    private void restartBluetooth() {
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
            mBluetoothAdapter.enable();
        }
    }

    private void triggerRefresh() {
        // The refresh runs 500 ms later on the layout's thread, and setRefreshing(true) shows the
        // spinner, which only a swipe would show by itself.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(true);
                refreshItems();
            }
        }, 500);
    }

    private void refreshItems() {
        // Clear the list and start a new scan.
        mBtDeviceCardViewAdapter.clear();
        mBtDeviceCardViewAdapter.notifyDataSetChanged();
        // Starts a new scan each refresh; scanLeDevice cancels the earlier stop timer.
        scanLeDevice(true);

    }


    @Override
    public void recyclerViewListClicked(View v, int pos) {
        // Nothing happens when the adapter returns null for the tapped position.
        BluetoothDevice device = mBtDeviceCardViewAdapter.getDevice(pos);
        if (device != null) {
            SharedPreferences sharedPref = getActivity()
                    .getSharedPreferences(getActivity().getString(R.string.preference_file_key),
                            Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putString(getActivity().getString(R.string.pref_key_saved_bt_addr), device.getAddress());
            editor.putString(getActivity().getString(R.string.pref_key_saved_bt_name), device.getName());
            // commit writes synchronously, so the address and name are stored before this method
            // returns.
            editor.commit();

            if (mScanning) {
                // Stops the scan at once after a pick so no more devices are added to the list.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mScanning = false;
            }

        }
    }

    /**
     * With true, replaces any pending stop with one SCAN_PERIOD away and starts scanning; with
     * false, stops at once and hides the spinner.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period, counted from this start.
            mHandler.removeCallbacksAndMessages(null);
            // Example: refreshes at 0 s and 2 s leave a single stop, which fires at 7 s.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);

        } else {
            mScanning = false;
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mSwipeRefreshLayout.setRefreshing(false);
        }

    }


    // Device scan callback.
    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // A result may arrive after detach, when getActivity() is null; it is dropped.
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Each result is passed to the adapter and the whole list is redrawn.
                            mBtDeviceCardViewAdapter.addDevice(device);
                            mBtDeviceCardViewAdapter.notifyDataSetChanged();
                        }
                    });
                }
            };

}
