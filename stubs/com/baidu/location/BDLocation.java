// Stand-in for the Baidu location SDK's result: a network fix (type 161) with its address.
package com.baidu.location;

public class BDLocation {
	private final String province, city, district;

	BDLocation(String province, String city, String district) {
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public int getLocType() {
		// Fixed here; the Baidu SDK returns each fix's actual type.
		return 161;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
