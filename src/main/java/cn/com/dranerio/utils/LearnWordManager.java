/*
 * Singleton that turns the bundled word list into stored books and words, then serves them from
 * the database. loadWords fills two parallel in-memory lists in which books.get(i) owns
 * bookWords.get(i). saveBooks must run after loadWords, or it has nothing to write. All read
 * methods query the ActiveAndroid tables directly and ignore the in-memory lists.
 */
package cn.com.dranerio.utils;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.model.LearnWordBook;
import cn.com.dranerio.model.WordLearnItem;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 背单词（考研高频词汇）。词表在 assets/learnwords.txt：以 "#" 开头的行开始一本词书，其后每行
 * "单词<TAB>释义"。loadWords 读入内存，saveBooks 写入 LearnWordBookList 和 WordLearn 两张表。
 */
public class LearnWordManager {
    private static final String WORDS_FILE = "learnwords.txt";
    private static LearnWordManager instance = null;
    private List<LearnWordBook> books = new ArrayList<>();
    /**
     * Kept index-aligned with books: each new book always adds its empty word list at the same
     * index.
     */
    private List<List<WordLearnItem>> bookWords = new ArrayList<>();

    public static LearnWordManager getInstance() {
        if (instance == null) {
            instance = new LearnWordManager();
        }
        return instance;
    }

    public boolean hasBooks() {
        return new Select().from(LearnWordBook.class).count() > 0;
    }

    public void loadWords() {
        // Clearing first lets loadWords run again without duplicating books.
        books.clear();
        bookWords.clear();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    QianyiApplication.getInstance().getAssets().open(WORDS_FILE), "UTF-8"));
            String line;
            // Numbering runs across all books, so wordid gives the file order; e.g. a first book
            // of 3 words uses 1 to 3, and the next book starts at 4.
            int wordId = 0;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("#")) {
                    LearnWordBook book = new LearnWordBook();
                    book.bookName = line.substring(1).trim();
                    books.add(book);
                    bookWords.add(new ArrayList<WordLearnItem>());
                } else if (line.contains("\t") && !books.isEmpty()) {
                    // Only lines that contain a tab and follow a book line reach this point; the
                    // limit of 2 keeps later tabs in the explanation, e.g. "word\tnoun\tnote"
                    // gives "noun\tnote".
                    String[] parts = line.split("\t", 2);
                    WordLearnItem item = new WordLearnItem();
                    item.wordId = ++wordId;
                    item.word = parts[0];
                    item.explanation = parts[1];
                    bookWords.get(bookWords.size() - 1).add(item);
                }
            }
            reader.close();
        } catch (IOException e) {
            // On a read error, the lists keep whatever was parsed before it.
            e.printStackTrace();
        }
    }

    public void saveBooks() {
        ActiveAndroid.beginTransaction();
        try {
            for (int i = 0; i < books.size(); i++) {
                LearnWordBook book = books.get(i);
                List<WordLearnItem> words = bookWords.get(i);
                book.wordCount = words.size();
                book.save();
                for (WordLearnItem item : words) {
                    // The book's id exists only after book.save(), which is why each book is saved
                    // before its words.
                    item.bookId = book.getId();
                    item.addDate = System.currentTimeMillis();
                    item.save();
                }
            }
            // Without this mark, endTransaction rolls everything back, so a failure leaves no
            // partial import.
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public int countWords() {
        return new Select().from(WordLearnItem.class).count();
    }

    // 所有单词回到"未学"
    public void resetLearnProgress() {
        // Only rows above level 0 are read and rewritten, all inside one transaction.
        List<WordLearnItem> items = new Select().from(WordLearnItem.class).where("level > ?", 0).execute();
        ActiveAndroid.beginTransaction();
        try {
            for (WordLearnItem item : items) {
                item.wordLevel = 0;
                item.save();
            }
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    public List<LearnWordBook> getAllBooks() {
        return new Select().from(LearnWordBook.class).execute();
    }

    public LearnWordBook getBook(long id) {
        return new Select().from(LearnWordBook.class).where("id = ?", id).executeSingle();
    }

    public List<WordLearnItem> getWordsByBookId(Long bookId) {
        return new Select().from(WordLearnItem.class).orderBy("wordid ASC").where("bookid = ?", bookId).execute();
    }

    public List<WordLearnItem> getAllWordsOrdered() {
        return new Select().from(WordLearnItem.class).orderBy("wordid ASC").execute();
    }

    public List<WordLearnItem> getRandomWords() {
        List<WordLearnItem> items = new Select().from(WordLearnItem.class).execute();
        // Shuffled in memory on each call, so every call gives a new order.
        Collections.shuffle(items);
        return items;
    }

    // 未学过的单词（level 为 0），乱序
    public List<WordLearnItem> getRandomNewWords() {
        List<WordLearnItem> items = new Select().from(WordLearnItem.class).where("level = ?", 0).execute();
        Collections.shuffle(items);
        return items;
    }
}
