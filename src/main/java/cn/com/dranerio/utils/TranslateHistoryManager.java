/*
 * Keeps a translation history in the ActiveAndroid table for TranslateHistoryItem. addItem first
 * deletes any row with the same source, then saves a new row stamped with the current time.
 * getHistory reads all rows ordered by querydate, and clearAll deletes every row.
 */
package cn.com.dranerio.utils;

import cn.com.dranerio.model.TranslateHistoryItem;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

public class TranslateHistoryManager {

    /**
     * Replaces any earlier entry with the same source, so each source is kept once.
     */
    public static TranslateHistoryItem addItem(String source,String destination){
        try{
            // A failed delete is only logged, so the new row is still saved, and an older row with
            // the same source can then remain.
            new Delete().from(TranslateHistoryItem.class).where("source=?",source).execute();
        }catch (Exception ex){
            ex.printStackTrace();
        }

        TranslateHistoryItem i=new TranslateHistoryItem();
        i.source=source;
        i.destination=destination;
        // The save time in epoch milliseconds, which getHistory sorts on.
        i.queryDate=System.currentTimeMillis();
        i.save();
        return i;
    }

    public static void clearAll(){
        new Delete().from(TranslateHistoryItem.class).execute();
    }

    /**
     * Newest first.
     */
    public static List<TranslateHistoryItem> getHistory(){
        // Starts as an empty list, so a failed query returns an empty list and never null.
        List<TranslateHistoryItem> result=new ArrayList<>();
        try{
            result=new Select().from(TranslateHistoryItem.class).orderBy("querydate desc").execute();
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return result;
    }

}
