/*
 * Maps the device's Build.MANUFACTURER string to a small set of vendor categories so callers can
 * branch by vendor. Any unmatched value falls into Other.
 */
package com.teltalio.customer.permission;

import android.os.Build;

public class PhoneManufacturer {

    private static final String MZ = "Meizu";
    private static final String HW = "Huawei";
    private static final String HNR = "HONOR ";
    private static final String OPPO = "OPPO";
    private static final String SONY = "Sony";
    private static final String LT = "Letv";
    private static final String XM = "Xiaomi";

    public enum ManufacturerType {
        Huawei, Meizu, OPPO, Sony, Xiaomi, Letv, Other
    }


    public static ManufacturerType getType() {
        String t = Build.MANUFACTURER;
        // HW and HNR both map to the same category. Matching uses exact, case-sensitive equals, so
        // a value that differs from a constant in case or spacing becomes Other.
        if (t.equals(HW) || t.equals(HNR)) {
            return ManufacturerType.Huawei;
        } else {
            if (t.equals(MZ)) {
                return ManufacturerType.Meizu;
            } else if (t.equals(OPPO)) {
                return ManufacturerType.OPPO;
            } else {
                if (t.equals(SONY)) {
                    return ManufacturerType.Sony;
                } else if (t.equals(XM)) {
                    return ManufacturerType.Xiaomi;
                } else if (t.equals(LT)) {
                    return ManufacturerType.Letv;
                } else {
                    return ManufacturerType.Other;
                }
            }
        }
    }
}
