/*
 * Lists the user's word books and lets them create, rename, empty, delete, set as default, or move
 * words out of a book through popup menus, and opens the add-word, learning and word-list screens.
 * The adapter and this fragment share one `wordbooks` list, which is cleared and refilled from
 * WordBookManager after changes, followed by an adapter notify. Deleting or clearing a book runs
 * on a worker thread behind a progress dialog; the thread then sends a message to
 * `messageHandler`, which closes the dialog, shows a toast and reloads the list. The views are
 * found in onActivityCreated using the `rootView` inflated earlier in onCreateView.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import cn.com.dranerio.adapter.WordBookAdapter;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.popup.ContextMenuPopup;
import cn.com.dranerio.popup.InputPopup;
import cn.com.dranerio.popup.MenuPopup;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.AddWordActivity;
import cn.com.dranerio.qianyi.activity.LearnWordActivity;
import cn.com.dranerio.qianyi.activity.WordItemListActivity;
import cn.com.dranerio.utils.DialogHelper;
import cn.com.dranerio.utils.WordBookManager;

import java.util.ArrayList;
import java.util.List;

public class Fragment_Wordbook extends BaseMainFragment implements AdapterView.OnItemClickListener,View.OnClickListener,AdapterView.OnItemLongClickListener{
	private View rootView;
	private ListView wordbookListView;
	private List<WordBook> wordbooks;
	private WordBookAdapter wordBookAdapter;
	private ImageView addImageView;

	/**
	 * A null book means the manager's default book is used. The new screen gets the book id as a
	 * string and an empty word and explanation, and request code 100 lets onActivityResult reload
	 * the list when that screen returns RESULT_OK.
	 */
	private void startAddWord(WordBook inbook){
		WordBook book = inbook;
		if(book == null){
			book = WordBookManager.getInstance().getDefaultBook();
		}
		Intent it = new Intent();
		it.setClass(_mActivity, AddWordActivity.class);
		it.putExtra("bookid", book.getId().toString());
		it.putExtra("bookname", book.bookName);
		it.putExtra("word", "");
		it.putExtra("exp", "");
		startActivityForResult(it, 100);
		_mActivity.overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
	}

	/**
	 * The arguments bundle is empty; it only gives the fragment a non-null arguments object.
	 */
	public static Fragment_Wordbook newInstance() {
		Bundle bundle = new Bundle();
		Fragment_Wordbook fragment = new Fragment_Wordbook();
		fragment.setArguments(bundle);
		return fragment;
	}

	/**
	 * The list is refilled in place rather than replaced because the adapter keeps the reference
	 * it got in onActivityCreated. A new list would leave the adapter showing stale books. Both
	 * null checks make this do nothing while the fields are not yet set up.
	 */
	private void refreshWordbooks(){
		if(wordbooks != null){
			wordbooks.clear();
			wordbooks.addAll(WordBookManager.getInstance().getAllBooks());
		}
		if(wordBookAdapter != null){
			wordBookAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result for request 100, the code used by startAddWord, with RESULT_OK triggers a
		// reload; other results are ignored here.
		if(requestCode == 100 &&
				resultCode == Activity.RESULT_OK){
			refreshWordbooks();
		}
	}

	@Override
	public void onClick(View view) {
		// Only the add icon is handled. Menu ids 101 to 103 belong to this popup's own listener
		// and do not overlap with the long-press ids.
		if(view.getId() == R.id.img_right){
			List<MenuPopup.MenuItem> menuItems = new ArrayList<>();
			menuItems.add(new MenuPopup.MenuItem("添加分组", 101));
			menuItems.add(new MenuPopup.MenuItem("手动添加单词", 102));
			menuItems.add(new MenuPopup.MenuItem("背单词", 103));

			ContextMenuPopup popup = new ContextMenuPopup(_mActivity, menuItems);
			//弹出设置窗口
			popup.setListener(new MenuPopup.MenuItemListener() {
				@Override
				public void onItemSelected(int itemid) {
					if(itemid == 101){
						InputPopup inputPopup = new InputPopup(_mActivity);
						inputPopup.setTitle(_mActivity.getResources().getString(R.string.add_new_wordbook));
						inputPopup.setListener(new InputPopup.InputListener() {
							@Override
							public void onInputConfirmed(int optid, String content) {
								// An empty name is ignored without any message. A non-empty name
								// creates the book and reloads the shared list in place, as
								// refreshWordbooks does but without its null checks.
								if(!content.isEmpty()){
									WordBookManager.getInstance().createBook(content);
									wordbooks.clear();
									wordbooks.addAll(WordBookManager.getInstance().getAllBooks());
									wordBookAdapter.notifyDataSetChanged();
								}

							}
						});
						inputPopup.showPopupWindow();
					}else if(itemid == 102){
						startAddWord(null);
					}else if(itemid == 103){
						// The learning screen is started with an empty set of values.
						Utils.startActivity(_mActivity, LearnWordActivity.class, new ContentValues());
					}
				}
			});
			popup.showPopupWindow();
		}

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_wordbook, container, false);
		setTitleText("生词本", rootView);
		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The book is taken from the adapter at the tapped position, and its id and name are
		// passed as "bookid" and "title".
		WordBook wb = (WordBook) wordBookAdapter.getItem(position);
		ContentValues values = new ContentValues();
		values.put("bookid", wb.getId());
		values.put("title", wb.bookName);
		Utils.startActivity(_mActivity, WordItemListActivity.class, values);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final WordBook wordBook = (WordBook) wordBookAdapter.getItem(position);
		List<MenuPopup.MenuItem> menuItems = new ArrayList<>();
		// Books with `buildIn` above zero get no rename (1) or delete (4) entry. Id 6 appears for
		// both kinds under different labels but leads to the same clearing action.
		if(wordBook.buildIn > 0){//内置生词本
			menuItems.add(new MenuPopup.MenuItem("设置为默认分组", 2));
			menuItems.add(new MenuPopup.MenuItem("手动添加新单词", 3));
			menuItems.add(new MenuPopup.MenuItem("单词移动到默认分组", 5));
			menuItems.add(new MenuPopup.MenuItem("删除所有组内单词", 6));
		}else {
			menuItems.add(new MenuPopup.MenuItem("修改分组名称", 1));
			menuItems.add(new MenuPopup.MenuItem("设置为默认分组", 2));
			menuItems.add(new MenuPopup.MenuItem("手动添加新单词", 3));
			menuItems.add(new MenuPopup.MenuItem("单词移动到默认分组", 5));
			menuItems.add(new MenuPopup.MenuItem("清空所有单词", 6));
			menuItems.add(new MenuPopup.MenuItem("删除分组及单词", 4));
		}


		ContextMenuPopup popup = new ContextMenuPopup(_mActivity, menuItems);
		//弹出设置窗口
		popup.setListener(new MenuPopup.MenuItemListener() {
			@Override
			public void onItemSelected(int itemid) {
				// Each case matches a menu id set above; an id with no case does nothing.
				switch (itemid){
					case 4:
						DialogHelper.showOkCancelDialog(_mActivity, "删除分组", "确认删除该分组及包含的所有单词吗?",
								"确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The owner activity is recorded so the handler can check
										// that the activity is not finishing before dismissing the
										// dialog.
										final ProgressDialog progressDialog = new ProgressDialog(_mActivity);
										progressDialog.setCanceledOnTouchOutside(false);
										progressDialog.setOwnerActivity(_mActivity);
										progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										});
										progressDialog.setMessage("正在删除生词本...");
										progressDialog.show();
										// The message is built before deleteBook but sent only
										// after it returns, so the handler reloads the list only
										// once the deletion call has finished. The dialog travels
										// in `msg.obj` so the handler can close it.
										new Thread(new Runnable() {
											@Override
											public void run() {
												Message msg = new Message();
												msg.what = DELETE_BOOK_WHAT;
												msg.arg1 = 0;
												msg.obj = progressDialog;
												WordBookManager.getInstance().deleteBook(wordBook, false);
												messageHandler.sendMessage(msg);
											}
										}).start();

									}
								}, "取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						break;
					case 6:
						DialogHelper.showOkCancelDialog(_mActivity, "清空单词", "确认删除该分组内所有单词吗?",
								"确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										final ProgressDialog progressDialog = new ProgressDialog(_mActivity);
										progressDialog.setCanceledOnTouchOutside(false);
										progressDialog.setOwnerActivity(_mActivity);
										progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										});
										progressDialog.setMessage("正在删除生词本...");
										progressDialog.show();
										// This follows the same worker-thread pattern as deletion,
										// but uses the clear code so the handler shows a different
										// toast.
										new Thread(new Runnable() {
											@Override
											public void run() {
												Message msg = new Message();
												msg.what = CLEAR_WORDS_WHAT;
												msg.arg1 = 0;
												msg.obj = progressDialog;
												WordBookManager.getInstance().clearBook(wordBook);
												messageHandler.sendMessage(msg);
											}
										}).start();

									}
								}, "取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						break;
					case 5:
						DialogHelper.showOkCancelDialog(_mActivity, "移动单词", "确认移动该分组内所有单词到默认分组吗?",
								"确认", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Unlike delete and clear, moving runs directly on the UI
										// thread with no progress dialog, then reloads the list.
										WordBookManager.getInstance().moveWordsToDefault(wordBook);
										Toast.makeText(_mActivity, "分组内所有单词已移动到默认分组！", Toast.LENGTH_SHORT).show();
										refreshWordbooks();
									}
								}, "取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								});
						break;
					case 2:
						// The list reloads right after the default changes, with no confirmation
						// step.
						WordBookManager.getInstance().setDefaultBook(wordBook);
						refreshWordbooks();
						break;
					case 3:
						startAddWord(wordBook);
						break;
					case 1://修改分组名字
						InputPopup inputPopup = new InputPopup(_mActivity);
						inputPopup.setTitle(_mActivity.getResources().getString(R.string.modify_wordbook_name));
						// The input is pre-filled with the current name so the user edits it
						// rather than retyping.
						inputPopup.setInputText(wordBook.bookName);
						inputPopup.setListener(new InputPopup.InputListener() {
							@Override
							public void onInputConfirmed(int optid, String content) {
								if(content.isEmpty()){
									Toast.makeText(_mActivity, R.string.empty_bookname, Toast.LENGTH_SHORT).show();
								}else{
									// The new name is written onto the shared book object before
									// saving, so the old name must be kept here. For example, with
									// a result of 7 the list reloads and the new name stays. With
									// -2 the duplicate toast shows and the old name is put back.
									// With 0 the old name is put back without any message.
									String oldName = wordBook.bookName;
									wordBook.bookName = content;
									// A result above zero means saved and refreshes the list, and
									// -2 means the name is already taken. Any other result shows
									// nothing. A name that was not saved is taken back.
									Long ret = wordBook.saveIfValid();
									if(ret > 0){
										refreshWordbooks();
									}else if(ret == -2){
										Toast.makeText(_mActivity, R.string.duplicate_bookname, Toast.LENGTH_SHORT).show();
									}
									if(ret <= 0){
										wordBook.bookName = oldName;
									}
								}

							}
						});
						inputPopup.showPopupWindow();
						break;
				}
			}
		});
		popup.showPopupWindow();
		return true;
	}

	/**
	 * These codes are how handleMessage tells a finished deletion from a finished clearing.
	 */
	private static int DELETE_BOOK_WHAT = 1, CLEAR_WORDS_WHAT = 2;
	/**
	 * Created with no Looper argument, the Handler uses the Looper of the thread that builds the
	 * fragment. Messages from the worker threads are handled on that thread, where the dialog and
	 * list are touched.
	 */
	Handler messageHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == DELETE_BOOK_WHAT)
			{
				// A message with no dialog is dropped without a toast or a reload.
				if(msg.obj == null) return;

				ProgressDialog waitingDialog= (ProgressDialog)msg.obj;
				// The dialog is dismissed only if it is still showing and its owner activity is
				// not finishing. In every other case it is left alone, but the toast and reload
				// below still run.
				if(waitingDialog != null && waitingDialog.isShowing()){
					Activity wdActivity = waitingDialog.getOwnerActivity();
					if(wdActivity != null){
						if(!wdActivity.isFinishing()){
							waitingDialog.dismiss();
						}
					}
				}

				Toast.makeText(_mActivity, "分组已删除！", Toast.LENGTH_SHORT).show();
				refreshWordbooks();

			}else if(msg.what == CLEAR_WORDS_WHAT){
				// This has the same dialog handling as the deletion branch, followed by the
				// clearing toast and a reload.
				if(msg.obj == null) return;

				ProgressDialog waitingDialog= (ProgressDialog)msg.obj;
				if(waitingDialog != null && waitingDialog.isShowing()){
					Activity wdActivity = waitingDialog.getOwnerActivity();
					if(wdActivity != null){
						if(!wdActivity.isFinishing()){
							waitingDialog.dismiss();
						}
					}
				}

				Toast.makeText(_mActivity, "分组内所有单词已清空！", Toast.LENGTH_SHORT).show();
				refreshWordbooks();
			}
		}
	};
	@Override
	public void onResume() {
		super.onResume();
		// Reloading on each resume picks up changes made in other screens, such as the word list
		// or add-word screens.
		refreshWordbooks();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		wordbookListView = (ListView) rootView.findViewById(R.id.wordbookList);
		// This list object becomes the adapter's backing list. Later reloads clear and refill this
		// same object instead of assigning a new one.
		wordbooks = WordBookManager.getInstance().getAllBooks();
		wordBookAdapter = new WordBookAdapter(_mActivity, wordbooks);
		wordbookListView.setAdapter(wordBookAdapter);
		wordbookListView.setOnItemClickListener(this);
		wordbookListView.setOnItemLongClickListener(this);

		addImageView = rootView.findViewById(R.id.img_right);
		// The title bar's right icon becomes the add button, and its clicks go to onClick, which
		// opens the add menu.
		addImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_add));
		addImageView.setVisibility(View.VISIBLE);
		addImageView.setOnClickListener(this);
	}
}
