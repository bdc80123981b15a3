/*
 * A string-keyed bag of arbitrary objects: `putData` replaces any earlier value for a tag, and
 * `getData` returns null for an unknown tag.
 */
package com.calmenia.biblevip.utils;

import java.util.HashMap;

public class DataMessenger {

    public HashMap<String,Object> hashMap;

    public DataMessenger(){
        hashMap=new HashMap<>();
    }

    public void putData(String tag,Object objet){
        hashMap.put(tag,objet);
    }

    public Object getData(String tag){
        return hashMap.get(tag);
    }

}
