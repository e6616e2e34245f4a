// Stand-in for the location SDK's fix, written for this project.
package com.baidu.location;

public class BDLocation {
	String addrStr;
	String province;

	BDLocation(String addrStr, String province) {
		this.addrStr = addrStr;
		this.province = province;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}
}
