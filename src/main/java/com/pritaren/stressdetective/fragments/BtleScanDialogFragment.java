/*
 * Lists Bluetooth LE devices found during a five-second scan inside a dialog and lets the user
 * pick one. onCreateView wires the adapter, buttons and swipe refresh, then starts a first scan
 * after a short delay. Each refresh clears the list and scans again, and results arrive on the
 * scan callback, which posts them to the UI thread and into the adapter. A pick saves the device
 * address and name to shared preferences, reports the address to the host, stops the scan and
 * dismisses. Every dismissal also notifies the host through onDialogDismissed.
 */
package com.pritaren.stressdetective.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.RecyclerViewClickListener;
import com.pritaren.stressdetective.adapters.BtDeviceCardViewAdapter;

public class BtleScanDialogFragment extends AppCompatDialogFragment implements RecyclerViewClickListener {

    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private BtDeviceCardViewAdapter mBtDeviceCardViewAdapter;

    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from startLeScan until the timed stop or a device selection clears it.
     */
    private boolean mScanning;
    /**
     * Holds only the pending stop Runnable, so clearing all of its messages cancels just that
     * stop.
     */
    private Handler mHandler;
    private Dialog mDialog;

    // Stops scanning after 5 seconds.
    private static final long SCAN_PERIOD = 5000;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * The host activity, which gets the chosen address and the dismissal notice.
     */
    private OnFragmentInteraction mListener;

    public BtleScanDialogFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnFragmentInteraction) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_btle_scan, container);

        // The title is set here and reset on every refresh, because the first scan result replaces
        // it with the selection instruction.
        mDialog = getDialog();
        mDialog.setTitle(R.string.btle_search);
        // Holds the views.
        mRecyclerView = (RecyclerView) view.findViewById(R.id.frag_btle_scan_recycler_view);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(mLayoutManager);

        mBtDeviceCardViewAdapter = new BtDeviceCardViewAdapter(this);

        mRecyclerView.setAdapter(mBtDeviceCardViewAdapter);

        mHandler = new Handler();

        Button cancelButton = (Button) view.findViewById(R.id.frag_btle_scan_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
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
                // A swipe shows the spinner on its own, so only the title and the rescan are
                // needed here.
                mDialog.setTitle(R.string.btle_search);
                refreshItems();
            }
        });

        // Initializes Bluetooth adapter.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        // Read once here; every later scan start and stop goes through this adapter.
        mBluetoothAdapter = bluetoothManager.getAdapter();


        // Scanning begins as soon as the dialog opens, without waiting for a tap.
        triggerRefresh();

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The host is told before the superclass handles the dismissal, whether it came from
        // cancel, a selection or elsewhere.
        mListener.onDialogDismissed();
        super.onDismiss(dialog);
    }

    private void restartBluetooth() {
        if (mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.disable();
            mBluetoothAdapter.enable();
        }
    }

    private void triggerRefresh() {
        // The work is posted 500 ms later on the layout's thread, and setRefreshing(true) is
        // needed because only a swipe gesture shows the spinner by itself.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mDialog.setTitle(R.string.btle_search);
                mSwipeRefreshLayout.setRefreshing(true);
                refreshItems();
            }
        }, 500);
    }

    /**
     * Each refresh clears the list and starts a new scan without stopping any scan still running;
     * scanLeDevice cancels the earlier stop timer, so the scan runs SCAN_PERIOD from the refresh.
     */
    private void refreshItems() {
        // Clear the list and start a new scan.
        mBtDeviceCardViewAdapter.clear();
        mBtDeviceCardViewAdapter.notifyDataSetChanged();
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

            editor.putString(getContext().getString(R.string.pref_key_saved_bt_addr), device.getAddress());
            editor.putString(getContext().getString(R.string.pref_key_saved_bt_name), device.getName());
            // commit writes synchronously, so the saved address and name are already stored when
            // onSelect runs.
            editor.commit();

            mListener.onSelect(device.getAddress());

            if (mScanning) {
                // Stops the scan at once instead of waiting for the timed stop, so no further
                // devices are added after a pick.
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                mScanning = false;
            }

            dismiss();
        }
    }

    /**
     * With true, replaces any pending stop with one SCAN_PERIOD away and starts scanning; with
     * false, stops at once and hides the spinner.
     */
    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.removeCallbacksAndMessages(null);
            // Example: a refresh at 0 s and another at 3 s leave one stop, which fires at 8 s.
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
                    // Results that arrive with no activity attached are dropped, since there is no
                    // UI thread to post them to.
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The title switches from searching to the selection instruction
                                // as soon as any device is found.
                                mDialog.setTitle(R.string.btle_hrm_selection_inst);
                                mBtDeviceCardViewAdapter.addDevice(device);
                                mBtDeviceCardViewAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            };


    /**
     * The host activity must implement this; onSelect receives the chosen device's address string.
     */
    public interface OnFragmentInteraction {

        void onSelect(String address);

        void onDialogDismissed();
    }
}
