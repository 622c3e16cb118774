/*
 * Holds identifying values of a device (ID, model, subscriber and SIM identifiers, OS version, API
 * level), set one by one through setters, and isEmpty reports whether any of them is still
 * missing.
 */
package jp.co.tortetro.android.entity;

import jp.co.tortetro.android.util.StringUtil;

public class DeviceInfo {
	
	// Device ID
	private String deviceId;
	
	// Device model name
	private String deviceModel;
	
	// Subscribe number
	private String subscribeId;
	
	// Unique ID
	private String simId;
	
	// OS Version
	private String deviceOsVersion;
	
	// API Level
	private int deviceApiLevel;

	// Setter, Getter
	public String getDeviceId() {
		return deviceId;
	}
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}
	public String getDeviceModel() {
		return deviceModel;
	}
	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}
	public String getSubscribeId() {
		return subscribeId;
	}
	public void setSubscribeId(String subscribeId) {
		this.subscribeId = subscribeId;
	}
	public String getSimId() {
		return simId;
	}
	public void setSimId(String simId) {
		this.simId = simId;
	}
	public String getDeviceOsVersion() {
		return deviceOsVersion;
	}
	public void setDeviceOsVersion(String deviceOsVersion) {
		this.deviceOsVersion = deviceOsVersion;
	}
	public int getDeviceApiLevel() {
		return deviceApiLevel;
	}
	public void setDeviceApiLevel(int deviceApiLevel) {
		this.deviceApiLevel = deviceApiLevel;
	}
	/**
	 * Returns true as soon as any single check fails, so one missing value is enough; a new
	 * instance is empty because every field starts null or zero.
	 */
	public boolean isEmpty(){
		if(StringUtil.isEmpty(deviceId)){
			return true;
		}
		if(StringUtil.isEmpty(deviceModel)){
			return true;
		}
		if(StringUtil.isEmpty(simId)){
			return true;
		}
		if(StringUtil.isEmpty(subscribeId)){
			return true;
		}
		if(StringUtil.isEmpty(deviceOsVersion)){
			return true;
		}
		// Zero is the int default, so an API level that was never set counts as missing.
		if(deviceApiLevel == 0){
			return true;
		}
		return false;
	}
}
