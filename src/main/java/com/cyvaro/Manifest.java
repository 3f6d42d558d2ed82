package com.cyvaro;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Permission name for GCM messages sent to this package.
         */
        public static final String C2D_MESSAGE="com.cyvaro.permission.C2D_MESSAGE";
    }
}
