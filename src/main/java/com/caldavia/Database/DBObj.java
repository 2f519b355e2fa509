/*
 * Persists a fixed set of string values as one Java-serialized object, and finds each value by the
 * name of its instance field through reflection. Every read deserializes the whole file. Every
 * write deserializes it, sets one field and writes the whole object back. All of this runs under
 * the class lock, so calls within one process never interleave. A missing file reads as an object
 * whose fields are all null, and removeFile returns the store to that state.
 */
package com.caldavia.Database;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The stored values, one field per key, kept as a serialized object in the file "DBObj" in the
 * app's files dir. SecureValueStore hands in each value already encrypted, as hex ciphertext.
 */
public class DBObj implements Serializable {
    /**
     * Fixed at 1, so files written before a field was added still deserialize; the new field then
     * reads as null.
     */
    private static final long serialVersionUID = 1L;

    private static final String FILE_NAME = "DBObj";

    /**
     * Each key passed to setValue and getValue must be one of these field names exactly, for
     * example "m_uuid".
     */
    private String m_abi;
    private String m_serial;
    private String m_brand;
    private String m_android_id;
    private String m_model;
    private String m_uuid;
    private String m_random;

    /**
     * Sets the field named after the key and writes the whole object back.
     */
    public static synchronized void setValue(Context context, String key, String value) throws IOException, ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        DBObj obj = load(context);
        // Set works on the private field without setAccessible because the reflective call comes
        // from DBObj itself.
        field(key).set(obj, value);
        // FileOutputStream truncates the file, so the whole object, including the values loaded
        // just before, is written again.
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file(context)))) {
            out.writeObject(obj);
        }
    }

    /**
     * Returns the field named after the key, or null when no value was stored.
     */
    public static synchronized String getValue(Context context, String key) throws IOException, ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        return (String) field(key).get(load(context));
    }

    /**
     * Deletes the file, and with it every stored value.
     */
    public static synchronized void removeFile(Context context) {
        // The boolean result of delete is ignored; a file that is already missing leaves the store
        // empty either way.
        file(context).delete();
    }

    private static File file(Context context) {
        return new File(context.getFilesDir(), FILE_NAME);
    }

    private static DBObj load(Context context) throws IOException, ClassNotFoundException {
        File file = file(context);
        if (!file.exists()) {
            return new DBObj();
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            // The cast fails with ClassCastException if the file holds an object of any other
            // class.
            return (DBObj) in.readObject();
        }
    }

    /**
     * An unknown key throws NoSuchFieldException from getDeclaredField.
     */
    private static Field field(String key) throws NoSuchFieldException {
        Field field = DBObj.class.getDeclaredField(key);
        // Static fields are refused, so FILE_NAME and serialVersionUID can never be read or
        // overwritten as keys.
        if (Modifier.isStatic(field.getModifiers())) {
            throw new NoSuchFieldException(key);
        }
        return field;
    }
}
