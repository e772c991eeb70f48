/*
 * Abstract description of a BLE service; each subclass reports its UUID, its name, and a name for
 * any characteristic UUID string.
 */
package com.pritaren.stressdetective.info;

public abstract class BleInfoService {

	@SuppressWarnings("unused")
	private static final String TAG = BleInfoService.class.getSimpleName();
	
	
	public abstract String getUUID();
	public abstract String getName();
	public abstract String getCharacteristicName(String characteristicUuidString);
	
	
	protected BleInfoService() {
		
		
	}
	
	
}
