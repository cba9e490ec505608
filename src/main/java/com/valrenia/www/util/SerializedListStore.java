/*
 * Persists a list of strings in its own SharedPreferences file: the list is Java-serialized,
 * Base64-encoded and stored as text under a key equal to the file name. One Editor, created in the
 * constructor, is reused by clear and writeList1. read reverses the encoding and returns null when
 * nothing is stored or decoding fails.
 */
package com.valrenia.www.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;


import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * 对list进行序列化存储
 */
public class SerializedListStore {

    private String fileName;

    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor edit;
    public static final String GOODSHISTORY = "goods_history";

    public SerializedListStore(Context context, String fileName) {

        sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        edit = sharedPreferences.edit();
        this.fileName = fileName;
    }

    /**
     * Removes every key in this preferences file, not only the list.
     */
    public void clear() {
        edit.clear();
        edit.commit();
    }

    public void writeList1(List<String> listUrl) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;

        try {
            oos = new ObjectOutputStream(baos);
            //只存10条浏览记录
            if(listUrl.size() > 10){
                for (int i = listUrl.size()-1; i >= 10; i--) {
                    listUrl.remove(i);
                }
            }
            oos.writeObject(listUrl);
            byte[] bytes = baos.toByteArray();
            // Base64.DEFAULT may insert line breaks; read decodes with the same flag.
            String base64 = new String(Base64.encode(bytes, Base64.DEFAULT));
            edit.putString(fileName, base64);
            edit.commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(oos != null){
            try {
                oos.close();
            } catch (IOException e) {
              e.printStackTrace();
            }
        }
    }

    public List<String> read() {
        String base64 = sharedPreferences.getString(fileName, null);
        List<String> listUrl = null;
        if (base64 != null) {
            byte[] base64Bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = null;

            try {
                ois = new ObjectInputStream(bais);
                // The cast is unchecked; an IO or class error is printed and leaves listUrl null,
                // which is then returned.
                listUrl = (List<String>) ois.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            if(ois != null){
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return listUrl;
    }


}
