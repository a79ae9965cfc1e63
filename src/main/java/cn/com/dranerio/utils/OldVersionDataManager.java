/*
 * Finds data left by an older version of the app and copies it into the current stores. getAllData
 * counts the rows of each known table not yet flagged as imported. It reads tvars and bvars
 * through the app's database helper and the other tables from the old qianyi database file.
 * importData then walks the same tables in array order and sets the flags. A global olddataimport
 * flag, set at the end of importData, makes migrate do nothing on later starts.
 */
package cn.com.dranerio.utils;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.model.BlogViewed;
import cn.com.dranerio.model.ConfigModel;
import cn.com.dranerio.model.OldVersionData;
import cn.com.dranerio.model.TranslateHistoryItem;
import cn.com.dranerio.model.UserDictionaryWord;
import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.model.WordHistoryItem;
import cn.com.dranerio.model.WordItem;
import cn.com.dranerio.qianyi.activity.ImportOldVersionDataActivity;

import com.activeandroid.query.Select;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 旧版本留在设备上的数据：config.db 中的 tvars（账号）和 bvars（缓存）表，以及旧数据库 qianyi 中的各表。
 * 每张有数据且尚未导入的表作为一项 OldVersionData 列出（downloadUrl 为名称，versionCode 为条数，
 * versionName 为来源）。导入过的表记在配置 "olddataimport:表名" 中，以后不再列出。
 */
public class OldVersionDataManager {
    private static OldVersionDataManager instance = null;

    private static final String CONFIG_DB = "config.db";
    private static final String OLD_DB = "qianyi";

    // 依次为：表名、显示名称；生词本在生词之前导入，生词的 bookid 才能换成新的单词本
    private static final String[][] CONFIG_TABLES = {{"tvars", "账号信息"}, {"bvars", "缓存数据"}};
    private static final String[][] OLD_TABLES = {{"WordBookList", "生词本"}, {"Words", "生词"},
            {"WordHistory", "查词历史"}, {"TranslateHistory", "翻译历史"}, {"UserDictionary", "用户词典"},
            {"BlogViewed", "阅读记录"}, {"Configs", "设置"}};

    public static OldVersionDataManager getInstance() {
        if (instance == null) {
            instance = new OldVersionDataManager();
        }
        return instance;
    }

    /**
     * 启动时调用：用户选过“不再提醒”或已导入过（配置 olddataimport）就什么也不做
     */
    public void migrate(boolean showTip, Activity activity, int requestCode) {
        // This global flag is set only by importData; the per-table flags are checked separately
        // in addData.
        if (Config.getBoolean("olddataimport", false)) {
            return;
        }
        checkImportOldData(showTip, activity, requestCode);
    }

    /**
     * 有可导入的数据时打开导入界面，结果以 requestCode 返回；没有时按 showTip 提示
     */
    public void checkImportOldData(boolean showTip, Activity activity, int requestCode) {
        if (hasDataToImport()) {
            Intent intent = new Intent();
            intent.setClass(activity, ImportOldVersionDataActivity.class);
            activity.startActivityForResult(intent, requestCode);
        } else if (showTip) {
            ToastUtils.show("没有发现需要导入的旧版本数据");
        }
    }

    public boolean hasDataToImport() {
        return !getAllData().isEmpty();
    }

    public List<OldVersionData> getAllData() {
        List<OldVersionData> rv = new ArrayList<OldVersionData>();
        // CONFIG_DB only labels the source; these tables are read from the database of
        // QianyiApplication.getDbHelper().
        SQLiteDatabase configDb = QianyiApplication.getDbHelper().getReadableDatabase();
        for (String[] table : CONFIG_TABLES) {
            addData(rv, configDb, table, CONFIG_DB);
        }
        SQLiteDatabase oldDb = openOldDatabase();
        // Null when the old file is missing or cannot be opened, in which case only the config
        // tables are listed.
        if (oldDb != null) {
            for (String[] table : OLD_TABLES) {
                addData(rv, oldDb, table, OLD_DB);
            }
            // Closed after counting; importData opens the file again.
            oldDb.close();
        }
        return rv;
    }

    /**
     * 把尚未导入的表导入当前的表，然后记下，不再提示
     */
    public void importData() {
        // Config tables are imported first, so account and cached values are in place before the
        // old database's rows.
        SQLiteDatabase configDb = QianyiApplication.getDbHelper().getReadableDatabase();
        if (!isImported("tvars")) {
            importAccount(readRows(configDb, "tvars"));
        }
        if (!isImported("bvars")) {
            for (HashMap<String, String> row : readRows(configDb, "bvars")) {
                // Rows without a key are skipped, and a value that is already present is never
                // overwritten.
                if (row.get("part0") != null && QianyiApplication.getBvar(row.get("part0")) == null) {
                    QianyiApplication.saveBvar(row.get("part0"), row.get("part1"));
                }
            }
        }
        // Both config tables are flagged even when they had no rows.
        setImported(CONFIG_TABLES);

        SQLiteDatabase oldDb = openOldDatabase();
        if (oldDb != null) {
            // Maps old book ids to new ones; it is filled while WordBookList rows are imported and
            // read by the Words rows that follow.
            HashMap<Long, Long> bookIds = new HashMap<Long, Long>();
            for (String[] table : OLD_TABLES) {
                if (!isImported(table[0])) {
                    for (HashMap<String, String> row : readRows(oldDb, table[0])) {
                        importRow(table[0], row, bookIds);
                    }
                }
            }
            oldDb.close();
            // Old tables are flagged only when the old database opened; the global flag below is
            // set either way.
            setImported(OLD_TABLES);
        }
        Config.setBoolean("olddataimport", true);
    }

    private void importAccount(List<HashMap<String, String>> rows) {
        HashMap<String, String> vars = new HashMap<String, String>();
        for (HashMap<String, String> row : rows) {
            // Each row holds one setting, with part0 as the key and part1 as the value; a repeated
            // key keeps the last value.
            vars.put(row.get("part0"), row.get("part1"));
        }
        String username = vars.get("username");
        // 已有账号时保留当前账号
        if (username != null && !username.isEmpty() && QianyiApplication.getInstance().getUsername().isEmpty()) {
            // A missing password is stored as an empty string.
            QianyiApplication.getInstance().saveCredentials(username, vars.get("password") != null ? vars.get("password") : "");
        }
        String wxOpenId = vars.get("wxopenid");
        // wxopenid is copied only when no value is stored yet.
        if (wxOpenId != null && !wxOpenId.isEmpty() && Config.getString("wxopenid", "").isEmpty()) {
            QianyiApplication.getInstance().setWxOpenId(wxOpenId);
        }
    }

    private void importRow(String table, HashMap<String, String> row, HashMap<Long, Long> bookIds) {
        if (table.equals("WordBookList")) {
            WordBook book = new WordBook(row);
            // 同名的单词本合并到已有的单词本
            WordBook exist = new Select().from(WordBook.class).where("bookname = ?", book.bookName).executeSingle();
            // 单词数随导入的生词逐个累加
            book.wordCount = 0;
            // save() returns the new row id; e.g. old book 3 merged into existing book 7 stores 3
            // → 7.
            bookIds.put((long) book.getBookId(), exist != null ? exist.getId() : book.save());
        } else if (table.equals("Words")) {
            WordItem word = new WordItem(row);
            // Ids with no mapping, such as when the book table was imported earlier, are kept as
            // they are.
            if (bookIds.containsKey(word.bookId)) {
                word.bookId = bookIds.get(word.bookId);
            }
            word.save();
            WordBook book = WordBookManager.getInstance().findBookById(word.bookId);
            if (book != null) {
                // Counting per imported word means a new book ends with the number of its imported
                // words, while a merged book adds them to its existing count.
                book.wordCount++;
                book.save();
            }
        } else if (table.equals("WordHistory")) {
            new WordHistoryItem(row).save();
        } else if (table.equals("TranslateHistory")) {
            new TranslateHistoryItem(row).save();
        } else if (table.equals("UserDictionary")) {
            new UserDictionaryWord(row).save();
        } else if (table.equals("BlogViewed")) {
            new BlogViewed(row).save();
        } else if (table.equals("Configs")) {
            ConfigModel config = new ConfigModel(row);
            // 当前已有的设置和导入标记不被旧值覆盖
            if (!config.keyName.startsWith("olddataimport") && Config.getString(config.keyName, null) == null) {
                Config.setString(config.keyName, config.configValue);
            }
        }
    }

    private void addData(List<OldVersionData> rv, SQLiteDatabase db, String[] table, String source) {
        if (isImported(table[0])) {
            return;
        }
        int count = 0;
        try {
            // Table names come only from the constant arrays; any error leaves count at 0, so the
            // table is not listed.
            Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + table[0], null);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
            cursor.close();
        } catch (SQLiteException e) {
            // 旧数据库中没有这张表
        }
        if (count > 0) {
            OldVersionData data = new OldVersionData();
            data.downloadUrl = table[1];
            data.versionCode = count;
            data.versionName = source;
            rv.add(data);
        }
    }

    private List<HashMap<String, String>> readRows(SQLiteDatabase db, String table) {
        List<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
        try {
            Cursor cursor = db.rawQuery("SELECT * FROM " + table, null);
            while (cursor.moveToNext()) {
                HashMap<String, String> row = new HashMap<String, String>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    // Every column is read with getString, so numeric values arrive as text and
                    // SQL NULL arrives as null.
                    row.put(cursor.getColumnName(i), cursor.getString(i));
                }
                rows.add(row);
            }
            cursor.close();
        } catch (SQLiteException e) {
            // 旧数据库中没有这张表
        }
        // Returns an empty list when the table is missing.
        return rows;
    }

    private SQLiteDatabase openOldDatabase() {
        File file = QianyiApplication.getInstance().getDatabasePath(OLD_DB);
        if (!file.exists()) {
            return null;
        }
        try {
            // Opened read-only, since the old data is only read.
            return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }
    }

    private boolean isImported(String table) {
        // For example, the Words table uses the key "olddataimport:Words".
        return Config.getBoolean("olddataimport:" + table, false);
    }

    private void setImported(String[][] tables) {
        for (String[] table : tables) {
            Config.setBoolean("olddataimport:" + table[0], true);
        }
    }
}
