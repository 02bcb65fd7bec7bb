/*
 * Reads the big-care flag from the care service and maps it to a type code: 3 when it is enabled,
 * otherwise 4.
 */
package com.galvonex.utils;

import com.galvonex.care.service.ICareService;

public class CareUtils {

    public static int getCareType() {
        boolean bigCareEnabled = ICareService.Companion.getInstance().isBigCareEnable();
        int type = 4;
        if (bigCareEnabled) {
            type = 3;
        }
        return type;
    }
}
