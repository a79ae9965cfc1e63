/*
 * Keeps a query history of source words and their results, one entry per source. Adding a word
 * deletes its earlier entries and saves a new one stamped with the current time, and getHistory
 * lists entries newest first.
 */
package cn.com.dranerio.utils;

import cn.com.dranerio.model.WordHistoryItem;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class WordHistoryManager {

    /**
     * The source is matched exactly, so different letter case gives separate entries. A failed
     * delete is printed and the new entry is still saved.
     */
    public static WordHistoryItem addHistory(String word,String exp){
        try{
            new Delete().from(WordHistoryItem.class).where("source=?",word).execute();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        WordHistoryItem i=new WordHistoryItem();
        i.source=word;
        i.destination=exp;
        i.queryDate=System.currentTimeMillis();
        i.save();
        return i;
    }

    public static void clearHistory(){
        new Delete().from(WordHistoryItem.class).execute();
    }

    public static void deleteHistory(WordHistoryItem item){
        item.delete();
    }

    public static List<WordHistoryItem> getHistory(){
        List<WordHistoryItem> result=new ArrayList<>();
        try{
            result=new Select().from(WordHistoryItem.class).orderBy("querydate desc").execute();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

}
