/*
 * Process-wide map that stores objects under generated numeric ids or string keys, with each
 * access method except init synchronized on the class. init must run before any other call, since
 * entries starts null. put returns the new id, and the first id is 1001.
 */
package app.util3;

import java.util.HashMap;

public class MemoryCache {
    static HashMap<String, Object> entries;
    static int idCounter = 1000;

    public static synchronized Object getById(int id) {
        return getByKey(Integer.toString(id));
    }

    public static synchronized Object getByKey(String key) {
        return entries.get(key);
    }

    public static synchronized Object removeById(int id) {
        return removeByKey(Integer.toString(id));
    }

    public static synchronized Object removeByKey(String key) {
        Object item = entries.get(key);
        if(item != null){
            entries.remove(key);
        }
        return item;
    }

    public static synchronized int put(Object payload) {
        int id = ++idCounter;
        entries.put(Integer.toString(id), payload);
        return idCounter;
    }

    public static void init(){
        entries = new HashMap<String, Object>();
    }
}
