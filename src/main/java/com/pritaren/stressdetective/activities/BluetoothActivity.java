/*
 * Base activity for Bluetooth LE screens. onCreate fetches the adapter into mBluetoothAdapter for
 * subclasses, which call checkLocationServices themselves before a scan. The location test is
 * static, so any Context can use it, and the GATT intent filter comes from BluetoothConnection.
 */
package com.pritaren.stressdetective.activities;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.pritaren.stressdetective.BluetoothConnection;
import com.pritaren.stressdetective.R;

/**
 * Base of the screens that use Bluetooth LE: holds the adapter and checks what a scan needs
 * besides Bluetooth, the location permission and location services.
 */
public class BluetoothActivity extends AppCompatActivity {

    /**
     * Request code that identifies this permission request in the permission result.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 2;

    protected BluetoothAdapter mBluetoothAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before subclass code continues its own onCreate; getAdapter returns null on a device
        // with no Bluetooth adapter.
        mBluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider is enough: GPS alone or network location alone gives true.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks for the location permission when it is missing, and offers the location settings when
     * location services are off.
     */
    protected void checkLocationServices() {
        // The two checks are independent. requestPermissions does not wait for the user, so the
        // settings dialog can appear along with the permission prompt.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        }
        if (!isLocationEnabled(this)) {
            new AlertDialog.Builder(this, R.style.AlertDialogStyled)
                    .setTitle(R.string.location_services_title)
                    .setMessage(R.string.location_services_body)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // No result is awaited; the screen carries on as before when the user
                            // comes back.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        }
    }

    protected static IntentFilter makeGattUpdateIntentFilter() {
        return BluetoothConnection.makeGattUpdateIntentFilter();
    }
}
