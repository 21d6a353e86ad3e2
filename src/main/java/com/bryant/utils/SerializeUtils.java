/*
 * Converts a Serializable object graph to one Base64 string and back, using Java object streams.
 */
package com.bryant.utils;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象与字符串互转（Java 序列化后 Base64），用于存入 SharedPreferences。
 */
public class SerializeUtils {

    public static String serialize(Object obj) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        out.writeObject(obj);
        out.close();
        // NO_WRAP keeps the output on a single line with no newlines.
        return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
    }

    public static Object deSerialization(String str) throws IOException, ClassNotFoundException {
        byte[] data;
        try {
            // Invalid Base64 is rethrown as IOException, so callers handle one failure type
            // together with stream errors.
            data = Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
        // The stream is closed even when readObject throws.
        try {
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
