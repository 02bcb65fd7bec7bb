package com.galvonex.utils;

/**
 * An OAID and where it came from (the type codes OaidManager and OaidStorage give it).
 */
public class OaidResult {
    private final String value;
    private final int type;

    private OaidResult(String value, int type) {
        this.value = value;
        this.type = type;
    }

    public static OaidResult create(String value, int type) {
        return new OaidResult(value, type);
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }
}
