package com.pb.spectrum.iosdk.datasource;

/**
 * Stand-in for the host platform's API: the platform's names of its temporal types.
 */
public class TypeConstant {

    public static final String DATE = "date";
    public static final String DATETIME = "datetime";
    public static final String TIME = "time";
}
