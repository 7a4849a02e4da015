/*
 * Bundles an int result code with an Address into one event object; resulttype starts at 0, but
 * the only constructor overwrites it, and both values stay changeable through the setters.
 */
package com.garrevo.app.android.yiyuangou.event;

import com.garrevo.app.android.yiyuangou.model.Address;

public class AddAddressEvent {
	int resulttype = 0;
	Address saveAddress;

	public AddAddressEvent(int resulttype, Address saveAddress) {
		this.resulttype = resulttype;
		this.saveAddress = saveAddress;
	}

	public Address getSaveAddress() {
		return saveAddress;
	}

	public void setSaveAddress(Address saveAddress) {
		this.saveAddress = saveAddress;
	}

	public int getResulttype() {
		return resulttype;
	}

	public void setResulttype(int resulttype) {
		this.resulttype = resulttype;
	}

}
