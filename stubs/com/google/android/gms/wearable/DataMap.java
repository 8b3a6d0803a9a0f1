// Stand-in for Play services' Wearable API (com.google.android.gms.wearable.DataMap): a typed map of
// the int and String values the code stores, with toByteArray/fromByteArray in a small tagged binary
// form (entry count, then per entry: key, type tag, value).
package com.google.android.gms.wearable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map of typed values that goes to bytes and back.
 */
public class DataMap {

    private static final int TYPE_NULL = 0;
    private static final int TYPE_INT = 1;
    private static final int TYPE_STRING = 2;

    /**
     * This stub stores only int and String values, while Play services' DataMap also has setters
     * for longs, booleans, byte arrays, nested DataMaps, assets and lists.
     */
    private final Map<String, Object> mMap = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        mMap.put(key, value);
    }

    public int getInt(String key) {
        return getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        Object value = mMap.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public void putString(String key, String value) {
        mMap.put(key, value);
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        Object value = mMap.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public Object get(String key) {
        return mMap.get(key);
    }

    public boolean containsKey(String key) {
        return mMap.containsKey(key);
    }

    public Set<String> keySet() {
        return mMap.keySet();
    }

    public void putAll(DataMap dataMap) {
        mMap.putAll(dataMap.mMap);
    }

    public void clear() {
        mMap.clear();
    }

    /**
     * This stub writes its own layout of entry count, then key, type tag and value per entry, so
     * these bytes only read back through this stub's fromByteArray.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(mMap.size());
            for (Map.Entry<String, Object> entry : mMap.entrySet()) {
                out.writeUTF(entry.getKey());
                Object value = entry.getValue();
                if (value == null) {
                    out.writeByte(TYPE_NULL);
                } else if (value instanceof Integer) {
                    out.writeByte(TYPE_INT);
                    out.writeInt((Integer) value);
                } else {
                    out.writeByte(TYPE_STRING);
                    out.writeUTF((String) value);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static DataMap fromByteArray(byte[] bytes) {
        DataMap dataMap = new DataMap();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            for (int count = in.readInt(); count > 0; count--) {
                String key = in.readUTF();
                int type = in.readByte();
                if (type == TYPE_NULL) {
                    dataMap.mMap.put(key, null);
                } else if (type == TYPE_INT) {
                    dataMap.putInt(key, in.readInt());
                } else if (type == TYPE_STRING) {
                    dataMap.putString(key, in.readUTF());
                } else {
                    throw new IllegalArgumentException("Unknown type " + type + " for " + key);
                }
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to convert data", e);
        }
        return dataMap;
    }

    @Override
    public String toString() {
        return mMap.toString();
    }
}
