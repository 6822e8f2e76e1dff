/*
 * Holds a content URI string under the same authority that ProviderHelper declares.
 */
package com.hikvision.mirror.util;

public class ProviderConstants {

    public static final String OTHER_URI ="content://com.hikvision.provider/other";
}
