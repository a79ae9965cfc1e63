/*
 * Keeps looked-up words newest first in a list owned by the application object, plus a cursor word
 * for back and forward moves.
 */
package cn.com.dranerio.utils;

import cn.com.dranerio.QianyiApplication;

import java.util.List;

public class WordHistory{

    private QianyiApplication app;
    private List<String> history;
    private int maxSize = 30;
    private String currentWord;

    public WordHistory(QianyiApplication qianyiapp){
        app = qianyiapp;
        history = app.getHistory();
    }
    public void    push(String str){
        // The trim runs before the add, so the list settles at 31 entries: at 31, one entry is
        // dropped and adding the new word makes 31 again.
        if (history.size() > maxSize)
            history.remove(history.size() - 1);
        // Removing any earlier copy first keeps each word in the list only once.
        history.remove(str);
        history.add(0, str);
        app.setHistory(history);

        currentWord = str;
    }

    public  boolean hasPrevious(){
        if (history.size() > 0)
            return history.get(0).equals(currentWord) != true;
        else
            return false;
    }

    public  boolean hasNext(){
        if (history.size() > 0)
            return history.get(history.size() - 1).equals(currentWord) != true;
        else
            return false;
    }

    public void   clearHistory(){
        history.clear();
        app.setHistory(history);
    }

    public List<String> getHistory(){
        return history;
    }

    /**
     * previous moves toward index 0 and next moves toward the end. Both return "" and leave the
     * cursor unchanged at an edge or when currentWord is absent from the list.
     */
    public String previous(){
        int idx = history.indexOf(currentWord);
        if (idx > 0)
           return currentWord = history.get(idx - 1);
        else
            return "";
    }

    public String next(){
        int idx = history.indexOf(currentWord);
        if (idx >= 0 && idx + 1 < history.size())
            return currentWord = history.get(idx + 1);
        else
            return "";
    }
}
