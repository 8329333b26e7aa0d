package com.sollanor.tools;

import java.util.Arrays;

public class AddressUtil {
    public static String PROVINCE_STR = "省";
    public static String CITY_STR = "市";
    public static String COUNTY_STR = "县";
    public static String DISTICT_STR = "区";
    public static String ZZQ_STR = "自治区";
    public static String ZZZ_STR = "自治州";


    public static class Address {
        String level2, level3, level4, street, regionStr;

        public Address() {
        }

        public String getLevel2() {
            return level2;
        }

        public void setLevel2(String level2) {
            this.level2 = level2;
        }

        public String getLevel3() {
            return level3;
        }

        public void setLevel3(String level3) {
            this.level3 = level3;
        }

        public String getLevel4() {
            return level4;
        }

        public void setLevel4(String level4) {
            this.level4 = level4;
        }

        public String getStreet() {
            return street;
        }

        public void setStreet(String street) {
            this.street = street;
        }

        public String getRegionStr() {
            return regionStr;
        }

        public void setRegionStr(String regionStr) {
            this.regionStr = regionStr;
        }

        @Override
        public String toString() {
            return "level2=" + level2 + ",level3=" + level3 + ",level4=" + level4 + ",street=" + street + ",regionStr=" + regionStr;
        }
    }


    /**
     * Splits on the first 省 into level2, then the first 市 into level3, then the earliest of 市/县/区
     * into level4. Text with no 省 and no 自治区 splits on the first 市 into level2 and 县 (else 区) into
     * level3. A missing marker leaves its level unset; whatever remains is the street, all of a
     * 自治区 address.
     */
    public static Address parseAddress(String addr) {
        Address address = new Address();

        if (addr.contains(PROVINCE_STR)) {// 包含省字
            //set level2 省
            int index = addr.indexOf(PROVINCE_STR);// 第一个省的坐标
            address.setLevel2(addr.substring(0, index));
            // The +1 skips the single 省 character, so level2 holds only the name without its
            // marker.
            String afterProvince = addr.substring(index + 1);// 省后的字符串

            //set level3 市
            index = afterProvince.indexOf(CITY_STR);// 第一个市的坐标
            if (index > -1) {
                address.setLevel3(afterProvince.substring(0, index));
            }
            // When 市 is the last character nothing follows it, so level4 stays null and street
            // becomes empty.
            if (index + 1 < afterProvince.length()) {
                String afterCity = afterProvince.substring(index + 1);// 市后的字符串



                //set level4 市/县/区
                int indexCity = afterCity.indexOf(CITY_STR);// 第二个市的坐标
                int indexCounty = afterCity.indexOf(COUNTY_STR);// 县的坐标
                int indexDistict = afterCity.indexOf(DISTICT_STR);// 区的坐标

                // indexOf gives -1 for each missing marker, so a sum of -3 means none of 市, 县 or 区
                // appears after the city.
                if (indexCity + indexCounty + indexDistict == -3) {
                    address.setStreet(afterCity);// 没有level4
                } else {
                    int[] indexs = new int[] {indexCity, indexCounty, indexDistict};

                    // After an ascending sort the first non-negative entry is the earliest marker.
                    // The loop leaves index on it.
                    Arrays.sort(indexs);
                    for (int i = 0; i < indexs.length; i++) {
                        index = indexs[i];
                        if (index > -1) {
                            break;// 寻找最小的大于-1的值
                        }
                    }

                    // Unlike level2 and level3, level4 keeps its marker. For example,
                    // "浙江省杭州市西湖区文三路" gives level4 "西湖区" and street "文三路".
                    address.setLevel4(afterCity.substring(0, index + 1));
                    address.setStreet(afterCity.substring(index + 1));
                }

            } else {
                address.setStreet("");// 仅仅没有街道
            }
        } else if (!addr.contains(ZZQ_STR)) {// 不包含自治区
            //set level2 市
            int index = addr.indexOf(CITY_STR);// 第一个市的坐标
            if (index > -1) {
                address.setLevel2(addr.substring(0, index));
            }

            String afterCity = addr.substring(index + 1);// 市后的字符串

            int indexCounty = afterCity.indexOf(COUNTY_STR);// 县的坐标
            int indexDistict = afterCity.indexOf(DISTICT_STR);// 区的坐标
            // 县 wins over 区 whenever both are present, even if 区 comes first.
            if (indexCounty == -1) {
                index = indexDistict;
            } else {
                index = indexCounty;
            }

            //set level3 县/区
            if (index > -1) {
                address.setLevel3(afterCity.substring(0, index));
            }
            if (index + 1 < afterCity.length()) {
                address.setStreet(afterCity.substring(index + 1));
            } else {
                address.setStreet("");// 仅仅没有街道
            }
        } else {
            address.setStreet(addr);
        }


        // regionStr is the input with the street suffix cut off, e.g. "浙江省杭州市西湖区".
        address.setRegionStr(addr.substring(0, addr.length() - address.getStreet().length()));
        return address;
    }
}
