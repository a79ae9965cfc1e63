/*
 * Manages word books and the word items filed in them through ActiveAndroid, plus JSON import of a
 * whole book and upload of the local database as a backup. Each book keeps its own wordCount, and
 * every method that adds, moves or deletes items updates it by hand alongside the item rows. One
 * book is meant to carry defaultBook = 1: getDefaultBook reads it and setDefaultBook switches it,
 * and the singleton creates a built-in default book the first time it finds no books. Import runs
 * on a worker thread and reports progress and its final code through the handler, which also
 * drives the shared progressDialog.
 */
package cn.com.dranerio.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.model.WordItem;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 单词本
public class WordBookManager {
    /**
     * These are the what codes posted to handler: progress carries the index and total in arg1 and
     * arg2, and finished carries the result code in arg1 and the activity in obj.
     */
    public static int MSG_IMPORT_FINISHED = 1;
    public static int MSG_IMPORT_PROGRESS = 2;
    private static WordBookManager instance = null;
    /**
     * This is the dialog shown by importWordBookAsync and updated or dismissed by handler; each
     * import replaces it.
     */
    ProgressDialog progressDialog;
    /**
     * It is built with the no-argument constructor, so it runs on the looper of the thread that
     * first creates the singleton. The import thread depends on that being the main thread when it
     * touches the dialog and shows toasts.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_IMPORT_FINISHED) {
                // A finished message without an activity is dropped and leaves the dialog open.
                if (msg.obj == null)
                    return;
                // The dialog is not dismissed when its owner activity is already finishing,
                // because its window may already be gone.
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing())
                        progressDialog.dismiss();
                }
                Activity activity = (Activity) msg.obj;
                int errorCode = msg.arg1;
                // arg1 is importWordBook's result: 0 on success, otherwise a negative code shown
                // in the toast.
                if (errorCode == 0) {
                    Toast.makeText(activity, "生词本已导入，请到生词本页面查看！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity, String.format("导入生词本错误，请在较好的网络环境下重试！错误码：%d", errorCode), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == MSG_IMPORT_PROGRESS) {
                // arg1 is the zero-based index of the word just added, so with 3 words the dialog
                // shows 0.0%, 33.3% and 66.7%.
                String progress = String.format("正在导入生词本(%2.1f%%)", msg.arg1 * 100.0f / msg.arg2);
                progressDialog.setMessage(progress);
            }
        }
    };

    /**
     * Returns 0 rather than null when no book is marked default.
     */
    private Long getDefaultBookId() {
        Model m = getDefaultBook();
        if (m != null)
            return m.getId();
        else
            return Long.valueOf(0);
    }

    /**
     * A 150-character explanation is cut to its first 100 characters plus "...", 103 characters in
     * all; shorter ones pass unchanged.
     */
    private String truncate(String s) // 保存的单词解释不要超过100个字
    {
        if (s.length() > 100)
            return s.substring(0, 100) + "...";
        else
            return s;
    }

    /**
     * Builds the single manager lazily. When the table has no books, it seeds a built-in default
     * book so that getDefaultBook and getBuildinBook have a row to return.
     */
    public static WordBookManager getInstance() {
        if (instance == null) {
            instance = new WordBookManager();
            if (instance.getAllBooks().size() == 0) {
                WordBook wb = new WordBook();
                wb.bookName = "未分组";
                wb.studyPos = 0;
                wb.wordCount = 0;
                wb.defaultBook = 1;
                wb.buildIn = 1;
                wb.save();
            }
        }
        return instance;
    }

    /**
     * Runs on the worker thread. It expects an object with a name and a words array of entries
     * with w and e. It returns 0 on success, -4 when an error field is present, -1 when no free
     * name was found, -2 when the new book cannot be read back, and -3 for malformed JSON.
     */
    private int importWordBook(Activity activity, String content) {
        int result = 0;
        try {
            JSONObject jsonObject = new JSONObject(content);
            String err = jsonObject.optString("error");
            if (err != null && err.length() > 0) {
                return -4; // 导入的生词本不对
            }
            String bookName = jsonObject.getString("name");
            boolean created = createBook(bookName);
            int bookCreated = 1;
            String newBookName = bookName;
            // 名字已被占用时依次尝试 name1..name9
            if (!created) {
                int i = 1;
                while (true) {
                    // bookCreated is reset on each pass, so leaving the loop at i = 10 without a
                    // match reports failure: if "Book" through "Book9" all exist, the import stops
                    // with -1.
                    bookCreated = 0;
                    if (i >= 10)
                        break;
                    String numberedName = String.format("%s%d", bookName, i);
                    if (createBook(numberedName)) {
                        bookCreated = 1;
                        newBookName = numberedName;
                        break;
                    }
                    i++;
                }
            }
            if (bookCreated == 0) {
                return -1; // 建立新的单词本出错
            }

            final WordBook book = findBookByName(newBookName);
            if (book == null) {
                return -2; // 查找新建的生词本出错
            }

            // All word inserts and count updates share one transaction, so a malformed entry
            // midway rolls back every word, while the book row created earlier stays.
            ActiveAndroid.beginTransaction();
            try {
                JSONArray array = jsonObject.getJSONArray("words");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // Each word raises the book's wordCount through addWord, which reads the book
                    // again by id every time.
                    addWord(o.getString("w"), o.getString("e"), book.getId());

                    Message msg = new Message();
                    msg.what = MSG_IMPORT_PROGRESS;
                    msg.obj = activity;
                    msg.arg1 = i;
                    msg.arg2 = array.length();
                    handler.sendMessage(msg);
                }
                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return -3; // 生词本数据错误
        }
        return result;
    }

    /**
     * A bookId of -1 files the word in the default book. It returns false and saves nothing when
     * the target book cannot be found. dateString holds the day the word was added as yyyy-MM-dd
     * in the device's time zone.
     */
    public boolean addWord(String word, String exp, Long bookId) {
        WordItem item = new WordItem();
        item.word = word;
        item.explanation = truncate(exp);
        item.addDate = System.currentTimeMillis();
        item.reviewDate = 0;
        item.dateString = new SimpleDateFormat("yyyy-MM-dd").format(new Date(item.addDate));
        item.loopStage = 0;
        item.firstLetter = LanguageHelper.getInitial(item.word);
        item.wordLevel = 0;
        WordBook book;
        if (bookId != -1) {
            book = findBookById(bookId);
        } else {
            book = getDefaultBook();
        }
        if (book != null) {
            item.bookId = book.getId();
            item.save();
            book.wordCount++;
            book.save();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false for an empty name or for a name another book already uses, so the caller can
     * retry with another name. New books start empty, not built-in and not default.
     */
    public boolean createBook(String name) {
        if (name.length() == 0)
            return false;
        WordBook book = findBookByName(name);
        if (book != null)
            return false;
        else {
            book = new WordBook();
            book.bookName = name;
            book.studyPos = 0;
            book.wordCount = 0;
            book.buildIn = 0;
            book.defaultBook = 0;
            book.save();
            return true;
        }
    }

    /**
     * Returns -1 with a toast when nobody is signed in, otherwise 0 as soon as the upload is
     * queued. The outcome arrives later through the OkGo callbacks, which dismiss this method's
     * own local dialog.
     */
    public int backupData(final Activity activity) {
        UserSpaceItem userSpace = QianyiApplication.getInstance().getUserSpace();
        if (userSpace == null) {
            Toast.makeText(activity, "请先登录!", Toast.LENGTH_SHORT).show();
            return -1; // 没登录，无法备份
        }


        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(activity);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        progressDialog.setMessage("正在备份数据...");
        progressDialog.show();

        // The user id, user name and app version name go into the query string.
        String url = String.format("https://api.wordbook-backup.example/wordbook/backup.php?uid=%s&username=%s&ver=%s", userSpace.userId, userSpace.userName, AppInformation.getVersionName(activity));
        url = NetHelper.decodeUrl(url);
        // The local database file itself is sent as the multipart field "file".
        File f = new File("/data/data/cn.com.dranerio.qianyi/databases/igimuqianyi.db");
        // The request is tagged with this manager, which OkGo can use to cancel it.
        PostRequest<String> request = OkGo.<String>post(url).tag(this).isMultipart(true);
        request.params("file", f);
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }

                Toast.makeText(activity, "备份失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Response<String> r) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    Activity ownerActivity = progressDialog.getOwnerActivity();
                    if (ownerActivity != null && !ownerActivity.isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
                // The server's reply body is shown to the user as it is.
                String response = r.body();
                Toast.makeText(activity, response, Toast.LENGTH_SHORT).show();
            }
        });
        return 0;
    }

    /**
     * Deletes every item of the book inside one transaction and resets its wordCount to 0; the
     * book row itself stays.
     */
    public void clearBook( WordBook book) {
        ActiveAndroid.beginTransaction();
        try {
            List<WordItem> items = getWordsByBook(book.getId());
            for (int i = 0; i < items.size(); i++) {
                items.get(i).delete();
            }
            book.wordCount = 0;
            book.save();
            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * If the book being removed is the default, the built-in book becomes default first, so moved
     * words land there rather than in the book being deleted.
     */
    public void deleteBook(WordBook book, boolean movetoDefault) {
        if (book.defaultBook >0)
        {
            WordBook wb= getBuildinBook();
            this.setDefaultBook(wb);
        }

        if (movetoDefault)// 移动到默认生词本
        {
            WordBook def = getDefaultBook();
            List<WordItem> items = getWordsByBook(book.getId());
            for (int i = 0; i < items.size(); i++) {
                items.get(i).bookId = def.getId();// 移动到默认生词本
                items.get(i).save();
            }
            // Counts are carried over by hand: the default book gains as many as were moved, and
            // the deleted book's count goes away with its row.
            def.wordCount += items.size();
            def.save();
        } else // 直接删除
        {
            ActiveAndroid.beginTransaction();
            try {
                List<WordItem> items = getWordsByBook(book.getId());
                for (int i = 0; i < items.size(); i++) {
                    items.get(i).delete();
                }

                ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }
        }

        // The book row is removed last, after its items have been moved or deleted.
        book.delete();
    }

    public List<WordItem> getAllWords() {
        List<WordItem> words = new ArrayList<>();
        try {
            words = new Select().from(WordItem.class).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return words;
    }

    public WordBook getBuildinBook() {
        try {
            return new Select().from(WordBook.class).where("buildin = 1").executeSingle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * executeSingle returns one row with the flag or null, and a failing query also gives null.
     */
    public WordBook getDefaultBook() {
        try {
            return new Select().from(WordBook.class).where("defaultBook = 1").executeSingle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the other lookups, errors here are not caught and reach the caller.
     */
    public WordBook findBookByName(String bookName) {
        return new Select().from(WordBook.class).where("bookname = ?", bookName).executeSingle();
    }

    public WordBook findBookById(Long id) {
        try {
            return new Select().from(WordBook.class).where("id = ?", id).executeSingle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public List<WordBook> getAllBooks() {
        List<WordBook> list = new ArrayList<>();
        try {
            list = new Select().from(WordBook.class).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Matches the word exactly as given, without lowercasing, across all books, and returns one
     * match or null.
     */
    public WordItem findWordItem(String word) {
        try {
            return new Select().from(WordItem.class).where("word = ?", word).executeSingle();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Returns an empty list when the book has no items or the query fails.
     */
    public List<WordItem> getWordsByBook(long bookId) {
        List<WordItem> result = new ArrayList<WordItem>();
        try {
            result = new Select().from(WordItem.class).where("bookid =?", bookId).execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Shows the import dialog, then parses and saves on a new thread. It returns 0 at once, and
     * the real result reaches the user through MSG_IMPORT_FINISHED.
     */
    public int importWordBookAsync(final Activity activity, final String json) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(activity);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
            }
        });
        progressDialog.setMessage("正在导入生词本...");
        progressDialog.show();

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_IMPORT_FINISHED;
                message.obj = activity;
                // The activity travels in obj so the handler can show its toast on it after the
                // import.
                message.arg1 = importWordBook(activity, json);
                handler.sendMessage(message);
            }
        }).start();

        return 0;
    }

    /**
     * True when any item in any book has exactly this word.
     */
    public boolean hasWord(String word) {
        try {
            WordItem wi = new Select().from(WordItem.class).where("word = ?", word).executeSingle();
            if (wi != null)
                return true;
            else
                return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Does nothing when the book already is the default. Otherwise it moves all its items in one
     * transaction and adds their number to the default book's count; the source book's count is
     * zeroed after the transaction ends.
     */
    public void moveWordsToDefault( WordBook book) {
        WordBook def = getDefaultBook();
        if (def.getId().equals(book.getId()))
            return;
        ActiveAndroid.beginTransaction();
        try {
            List<WordItem> items = getWordsByBook(book.getId());
            for (int i = 0; i < items.size(); i++) {
                items.get(i).bookId = def.getId();
                items.get(i).save();
            }
            def.wordCount += items.size();
            def.save();

            ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
        book.wordCount = 0;
        book.save();
    }

    /**
     * Lowers the count of the book holding the first matching item before deleting that one item.
     */
    public void deleteWordItem(String word) {
        WordItem wi = findWordItem(word);
        if (wi != null) {
            WordBook book = findBookById(wi.bookId);
            if (book != null) {
                book.wordCount--;
                book.save();
            }
            wi.delete();
        } else {
            new Delete().from(WordItem.class).where("word=?", word).execute();
        }
    }

    /**
     * Clears the flag on the current default before setting it on book, which keeps a single row
     * with defaultBook = 1 for getDefaultBook to find.
     */
    public void setDefaultBook( WordBook book) {
        WordBook oldDefault= getDefaultBook();
        if(oldDefault!=null){
            oldDefault.defaultBook=0;
            oldDefault.save();
        }

        book.defaultBook=1;
        book.save();
    }
}
