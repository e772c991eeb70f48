/*
 * Keeps scanned devices in the order they were found and binds each one to a card_bt_device view
 * showing its name and address. Each ViewHolder listens for clicks on its whole card and passes
 * its layout position to the listener, which can turn it back into a device with getDevice. clear
 * and addDevice change the list without notifying the RecyclerView, so the caller has to notify
 * the adapter for the screen to change.
 */
package com.pritaren.stressdetective.adapters;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritaren.stressdetective.R;
import com.pritaren.stressdetective.RecyclerViewClickListener;

import java.util.ArrayList;

/**
 * Lists the Bluetooth LE devices found by a scan, one card per device; a tap reports the row's
 * position to the listener.
 */
public class BtDeviceCardViewAdapter extends RecyclerView.Adapter<BtDeviceCardViewAdapter.ViewHolder> {

    private final ArrayList<BluetoothDevice> mDevices = new ArrayList<BluetoothDevice>();
    private final RecyclerViewClickListener mOnClickListener;

    public BtDeviceCardViewAdapter(RecyclerViewClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void clear() {
        mDevices.clear();
    }

    // A scan reports the same device again with each advertisement; it is listed once.
    public void addDevice(BluetoothDevice device) {
        // contains relies on BluetoothDevice.equals, which compares addresses. Each call is a
        // linear search of the list.
        if (!mDevices.contains(device)) {
            mDevices.add(device);
        }
    }

    public BluetoothDevice getDevice(int position) {
        // An out-of-range position, such as -1 from a click during a layout change, gives null
        // rather than an exception.
        return position >= 0 && position < mDevices.size() ? mDevices.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return mDevices.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_bt_device, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        BluetoothDevice device = mDevices.get(position);
        // getName can be null for a device that advertises no name; the card then shows an empty
        // name.
        viewHolder.vName.setText(device.getName());
        viewHolder.vAddress.setText(device.getAddress());
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected TextView vName;
        protected TextView vAddress;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            vName = (TextView) v.findViewById(R.id.card_bt_device_name);
            vAddress = (TextView) v.findViewById(R.id.card_bt_device_address);
        }

        @Override
        public void onClick(View v) {
            mOnClickListener.recyclerViewListClicked(v, getLayoutPosition());
        }
    }
}
