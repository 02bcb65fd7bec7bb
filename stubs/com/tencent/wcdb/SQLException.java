/*
 * Stand-in for WCDB's SQLException (WCDB's native library loads on Android devices only): the
 * unchecked error of a failed database operation.
 */
package com.tencent.wcdb;

public class SQLException extends RuntimeException {
    public SQLException(String error) {
        super(error);
    }
}
