// Stand-in for the Baidu location result.
package com.baidu.location;

public class BDLocation {
    private final int locType;
    private final String province;
    private final String city;
    private final String district;

    /** locType: 61 GPS, 66 offline, 161 network are fixes; other values are failures. */
    public BDLocation(int locType, String province, String city, String district) {
        this.locType = locType;
        this.province = province;
        this.city = city;
        this.district = district;
    }

    public int getLocType() {
        return locType;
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
