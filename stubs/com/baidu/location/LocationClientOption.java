// Stand-in for the Baidu location SDK's request options; only the address flag changes the result.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Battery_Saving
	}

	/**
	 * Only needAddress is read; the SDK also acts on mode, GPS and coordinate type.
	 */
	LocationMode mode;
	boolean openGps;
	String coorType;
	boolean needAddress;

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}
}
