/*
 * Declares the JNI entry points of the egis_security native library for encryption, JSON encoding,
 * string splitting and joining, and file-list storage, plus a Java helper that reads a MAC
 * address. The static initializer loads the library and compares its reported version with VERSION
 * before any other use of the class. EncryptedParamStore relies on the encode/decode, split/join
 * and file-list methods to persist its parameters.
 */
package com.priderex.caesar.sdk.common;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * @description 本地存取参数工具类
 */
public class NativeStoreStrategy {
    public static final String VERSION = "5.5.0";

    /**
     * 获取so库版本号
     */
    public static native String getSecuritySoVersion();

    static {
        // A version mismatch throws RuntimeException naming the required library version; class
        // initialization then fails, and later uses of the class get NoClassDefFoundError.
        System.loadLibrary("egis_security");
        if (!VERSION.equals(getSecuritySoVersion())) {
            throw new RuntimeException("please use version "
                    + VERSION + " libegis_security.so");
        }
    }

    public static native byte[] getParams(Context context, String str);

    /**
     * 加密数据
     */
    public static native byte[] encrypted(byte[] bArr, int i);

    /**
     * 解密数据
     */
    public static native byte[] dencrypted(byte[] bArr, int i);

    /**
     * 保存文件
     * @param filePath  文件路径
     * @param params    参数
     * @param index     序号
     * @param storageName   本地存储名字
     * @param sdkType   SDK类型
     */
    public static native void saveFile3_4(String filePath, String params, int index, String storageName, int sdkType);

    /**
     * As EncryptedParamStore uses it, this takes the parts read from each file and splitCount,
     * fills the third array (same length as the first) with parts to write back, and returns the
     * joined string.
     */
    public static native String splitArray(String[] str, int splitCount, String[] strArr);

    /**
     * 分割参数
     */
    public static native String[] splitString(String str, int splitCount);

    /***
     * 获取mac地址，不为空时保存
     */
    public static String getMacAddress(Context context) {
        // NetworkInterface.getHardwareAddress exists only from API level 9, so older systems get
        // null.
        if (Build.VERSION.SDK_INT < 9) {
            return null;
        }
        String macAddress = null;
        if (!TextUtils.isEmpty(macAddress)) {
            return null;
        }
        Enumeration<NetworkInterface> nis = null;
        try {
            nis = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e1) {
        }
        if (nis != null) {
            // Each interface with a hardware address overwrites the result, so the address
            // returned is the last such interface's, not the first one found.
            while (nis.hasMoreElements()) {
                byte[] macBytes = null;
                NetworkInterface ni = nis.nextElement();
                try {
                    macBytes = ni.getHardwareAddress();
                    if (macBytes != null && macBytes.length != 0) {
                        StringBuilder res1 = new StringBuilder();
                        for (byte b : macBytes) {
                            // Formatter treats a negative byte as unsigned, so bytes 10 and -1
                            // become "0A:FF:" and then "0A:FF" once the trailing colon is removed.
                            res1.append(String.format("%02X:", b));
                        }
                        if (res1.length() > 0) {
                            res1.deleteCharAt(res1.length() - 1);
                        }
                        macAddress = res1.toString();
                    }
                } catch (SocketException e) {
                }
            }
        }
        // Only a non-empty address is saved; null is returned if no interface reports a hardware
        // address or the interfaces can't be listed.
        if (!TextUtils.isEmpty(macAddress)) {
            IdentityHelper.saveMacAddress(context, macAddress);
        }
        return macAddress;
    }

    /**
     * 删除文件列表
     * @param path  路径
     * @param storageNameHash   hash名字
     * @param sdkType   sdk类型
     */
    public static native void deleteFileList3_4(String path, String storageNameHash, int sdkType);

    /**
     * 加密参数
     */
    public static native String encodeJSONVersion3_4(String str);

    /**
     * 解密参数
     */
    public static native String decodeJSONVersion3_4(String str);

    /**
     * 获取文件列表值
     */
    public static native ArrayList getFileListValues3_4(String path,String storageNameHash,int sdkType);
}
