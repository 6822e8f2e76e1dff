/*
 * Reads and writes key-value pairs through a ContentResolver at a URI the caller gives. Both
 * methods hold the class monitor and LOCK, so calls to them never interleave. With a null context,
 * getValue returns null and putValue writes nothing.
 */
package com.hikvision.mirror.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ProviderHelper {

    private static Object LOCK = new Object();


    public static final String AUTHORITY = "com.hikvision.provider";
    public static final String KEY = "value1";
    public static final String VALUE = "value2";


    /**
     * 根据key查询value值
     */
    public synchronized static String getValue(Context context, String uri, String key){
        if(context == null){
            return null;
        }
        synchronized (LOCK) {
            String value=null;
            // The key is passed as the selection clause; the value is column 0 of the first row,
            // or null when the cursor is null or empty.
            Cursor cursor=context.getContentResolver().query(Uri.parse(uri),null,key,null,null);
            if(cursor!=null){
                if(cursor.moveToFirst()){
                    value =  cursor.getString(0);
                }
                cursor.close();
            }
            return value;
        }
    }

    /**
     * 插入或者更新key-value
     */
    public synchronized static void putValue(Context context, String uri, String key, String value){
        if(context == null){
            return;
        }

        synchronized (LOCK){
            ContentValues values=new ContentValues();
            values.put(KEY,key);
            values.put(VALUE,value);
            // An insert happens only when the query returns a null cursor; any cursor, even an
            // empty one, leads to an update with no selection.
            Cursor cursor=context.getContentResolver().query(Uri.parse(uri),null,key,null,null);
            if(cursor==null){
                context.getContentResolver().insert(Uri.parse(uri),values);
            }else
            {
                context.getContentResolver().update(Uri.parse(uri),values,null,null);
                cursor.close();
            }
        }


    }



}
