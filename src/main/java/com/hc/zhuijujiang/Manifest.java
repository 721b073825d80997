/*
 * Holds the app's custom permission names as string constants in the nested permission class, each
 * built from the package id, then ".permission.", then a suffix.
 */
package com.hc.zhuijujiang;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  public static final class permission {
    public static final String ACCESS_DOWNLOAD_MANAGER="com.hc.zhuijujiang.permission.ACCESS_DOWNLOAD_MANAGER";
    public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.hc.zhuijujiang.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
    public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.hc.zhuijujiang.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
  }
}
