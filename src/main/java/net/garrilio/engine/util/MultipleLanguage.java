/*
 * Keeps message tables for three fixed languages, plus the language chosen by each session.
 * Callers register one file path per supported language with putPath, then call load, which reads
 * each registered file and stores the resulting map on the matching enum constant. getMessage
 * looks keys up in those maps and falls back to the key itself. A separate concurrent map, filled
 * and cleared by callers at login and logout, records each session id's language; the path map is
 * a static HashMap shared by all callers.
 */
package net.garrilio.engine.util;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MultipleLanguage {
    
    /**
     * 提供支持的语言
     */
    public static final String CN = "zh_cn";//简体
    public static final String TW = "zh_tw";//繁体
    public static final String EN = "en";//英文
    
    /**
     * Each constant owns its own mutable message map, which starts empty, so lookups made before
     * load find nothing. The abstract accessor pair lets the static helpers below act on whichever
     * constant matches a key.
     */
    private static enum Language {
        CN(MultipleLanguage.CN) {
            HashMap<String,String> languageMap= new HashMap<String,String>();

            @Override
            public void setLanguageMap(HashMap<String,String> map) {
                languageMap = map;
            }

            @Override
            public HashMap<String, String> getLanguageMap() {
                return languageMap;
            }
        },
        TW(MultipleLanguage.TW) {
            HashMap<String,String> languageMap= new HashMap<String,String>();

            @Override
            public void setLanguageMap(HashMap<String,String> map) {
                languageMap = map;
            }

            @Override
            public HashMap<String, String> getLanguageMap() {
                return languageMap;
            }
        },
        EN(MultipleLanguage.EN) {
            HashMap<String,String> languageMap= new HashMap<String,String>();

            @Override
            public void setLanguageMap(HashMap<String,String> map) {
                languageMap = map;
            }
    
            @Override
            public HashMap<String, String> getLanguageMap() {
                return languageMap;
            }
        };
        
        private String key;
        Language(String key) {
            this.key = key;
        }
        
        public String getKey() {
            return key;
        }
        
        public abstract void setLanguageMap(HashMap<String,String> map);
        public abstract HashMap<String,String> getLanguageMap();

        /**
         * Matches by exact, case-sensitive equality with the constant keys; a null argument
         * matches nothing and yields false.
         */
        public static boolean inThis(String key_language) {
            for(Language language : Language.values()){
                if(language.getKey().equals(key_language)) {
                    return true;
                }
            }
            return false;
        }
        
        /**
         * Replaces the constant's whole map rather than merging into it; a key that matches no
         * constant changes nothing.
         */
        public static void loadMap(String key_language, HashMap<String,String> languageMap) {
            for(Language language : Language.values()){
                if(language.getKey().equals(key_language)) {
                    language.setLanguageMap(languageMap);
                }
            }
        }
        
        /**
         * An unmatched key gets a fresh empty map instead of null, so getMessage then hands the
         * key back unchanged.
         */
        public static HashMap<String,String> getLanguageMap(String key_language) {
            for(Language language : Language.values()){
                if(language.getKey().equals(key_language)) {
                    return language.getLanguageMap();
                }
            }
            return new HashMap<String,String>();
        }
    }
    
    //key 语言，如MultipleLanguage.CN
    //value 存放语言的文件的路径
    public static HashMap<String,String> pathMap = new HashMap<String,String>();
    
    /* 
     * 加载语言文件到内存
     */
    public static void load() throws FileNotFoundException, UnsupportedEncodingException {
        // Each pass overwrites that language's entire map. If FileParse throws, the loop stops,
        // leaving earlier languages loaded and later ones as they were.
        Iterator<Map.Entry<String, String>> it = pathMap.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key_language = entry.getKey();//语言
            String path = entry.getValue();//路径
            HashMap<String,String> languageMap = FileParse.getFileKVMap(path, "=");
            Language.loadMap(key_language,languageMap);
        }
    }
    
    /**
     * 获取语言文件中对应的消息
     * @param language
     * @param key
     * @return
     */
    public static String getMessage(String language,String key) {
        // For example, getMessage("en", "title") before load finds EN's map empty, so "title"
        // itself is returned.
        HashMap<String,String> languageMap = Language.getLanguageMap(language);
        if(languageMap != null && languageMap.containsKey(key)) {
            return languageMap.get(key);
        }
        System.out.println("无----languageMap="+languageMap.size());
        return key;
    }
    
    /**
     * 支持的语言文件
     * @param language CN,EN
     * @param path 文件路径
     */
    public static void putPath(String language,String path) {
        // A language other than zh_cn, zh_tw or en is dropped silently; registering the same
        // language again replaces its path.
        if(Language.inThis(language)) {
            pathMap.put(language, path);
        } else {
            return;
        }
    }
    
    /**
     * session对应的语言种类，
     * 在login时确定session的语言，
     * 当logout时再对该session语言移除
     */
    private static ConcurrentHashMap<String,String> languageMap =new ConcurrentHashMap<String,String>();
    
    /**
     * ConcurrentHashMap rejects null keys and values with NullPointerException, so both arguments
     * must be non-null; adding a session again overwrites its language.
     */
    public static void addSessionLanguage(String sessionId,String language) {
        languageMap.put(sessionId, language);
    }
    
    public static void removeSessionLanguage(String sessionId) {
        languageMap.remove(sessionId);
    }
    
    /**
     * Returns null for a session that was never added or has been removed.
     */
    public static String getLoginLanguage(String sessionID) {
        return languageMap.get(sessionID);
    }
    
    /**
     * Manual check that registers one Chinese file, loads it and prints one lookup; a load failure
     * is only printed, and the lookup then falls back to the key.
     */
    public static void main(String[] args) {
        putPath(CN,"D:/work/workspace/FontanaServer/conf/lang/cn.txt");
        try {
            load();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String message = getMessage(CN, "guangdong");
        System.out.println("message = "+message);
    }
}
