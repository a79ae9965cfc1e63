/*
 * Keeps a user's own dictionary of at most 300 words in a local ActiveAndroid table, with one row
 * per lowercased word holding its explanation, example, grammar and a modification time. Adding a
 * word replaces any row for the same word. Listing pages through rows newest-modified first,
 * optionally filtered by a prefix. getWords and countWords take the same search string, so a
 * caller can page with one and size the list with the other. Query failures are printed and come
 * back as null, an empty list or 0 rather than thrown.
 */
package cn.com.dranerio.utils;

import android.widget.Toast;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.model.UserDictionaryWord;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

// 用户字典
public class UserLocalDictionary {
    /**
     * Returns the saved row, or null when the table already holds 300 words. Any existing row for
     * the same word is deleted before counting, so re-saving a word never counts against the cap:
     * with 300 rows that include "apple", adding "apple" drops to 299 and succeeds, while adding a
     * new word is refused with a toast.
     */
    public static UserDictionaryWord addWord(String word, String exp, String example, String grammar) {
        try {
            word = word.toLowerCase();
            new Delete().from(UserDictionaryWord.class).where("word=?", word).execute();
            long count = new Select().from(UserDictionaryWord.class).count();
            if (count >= 300) {
                Toast.makeText(QianyiApplication.getInstance().getApplicationContext(), "您已经添加300词了，已经到达极限了...", Toast.LENGTH_SHORT).show();
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        UserDictionaryWord item = new UserDictionaryWord();
        item.word = word;
        item.explanation = exp;
        item.example = example;
        item.grammar = grammar;
        item.modifyDate = System.currentTimeMillis();
        item.save();
        return item;
    }

    public static void deleteAll() {
        try {
            new Delete().from(UserDictionaryWord.class).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void deleteWord(String word) {
        try {
            word = word.toLowerCase();
            new Delete().from(UserDictionaryWord.class).where("word=?", word).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static UserDictionaryWord findWord(String word) {
        try {
            word = word.toLowerCase();
            return new Select().from(UserDictionaryWord.class).where("word=?", word).executeSingle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Pages with offset and count over rows ordered by modifydate descending. A non-empty
     * searchWord becomes a lowercased prefix pattern, so "Ap" matches "apple" and "apply". A null
     * searchWord throws inside the try and yields an empty list.
     */
    public static List<UserDictionaryWord> getWords(int offset, int count, String searchWord) {
        List<UserDictionaryWord> result = new ArrayList<>();
        try {
            if (searchWord.isEmpty()) {
                result = new Select().from(UserDictionaryWord.class).orderBy("modifydate desc").offset(offset).limit(count).execute();
            } else {
                result = new Select().from(UserDictionaryWord.class).orderBy("modifydate desc").where("word like ?", searchWord.toLowerCase() + "%").offset(offset).limit(count).execute();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Uses the same prefix rule as getWords, so the total matches what paging can reach; it
     * returns 0 on any error.
     */
    public static int countWords(String searchWord) {
        int result = 0;
        try {
            if (searchWord.isEmpty()) {
                result = new Select().from(UserDictionaryWord.class).count();
            } else {
                result = new Select().from(UserDictionaryWord.class).where("word like ?", searchWord.toLowerCase() + "%").count();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }
}
