/*
 * Offers data from an older version of the app for import, or lets the user skip it. Import shows
 * a progress dialog and runs OldVersionDataManager's import on a background thread, which then
 * posts message 1 to the handler. The handler closes the dialog, shows a toast, returns RESULT_OK
 * and finishes. Skip sets the "olddataimport" flag in Config and also returns RESULT_OK.
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.com.dranerio.adapter.ImportOldDataAdapter;
import cn.com.dranerio.model.OldVersionData;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.OldVersionDataManager;

import com.hjq.toast.ToastUtils;

import java.util.List;

public class ImportOldVersionDataActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private ImportOldDataAdapter adapter;
    /**
     * Filled once in onCreate from getAllData and handed to the adapter.
     */
    List<OldVersionData> oldVersionDataList;
    private Button importButton;
    private Button skipButton;
    private ProgressDialog progressDialog;

    /**
     * Built as a field initializer, so it is tied to the looper of the thread that creates the
     * activity, the main thread, and the worker can hand its result back to the UI.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:{
                    // The dialog is dismissed only while its owner activity is alive, since
                    // dismissing a dialog whose window is gone can throw.
                    if(progressDialog!=null && progressDialog.isShowing()) {
                        Activity ac= progressDialog.getOwnerActivity();
                        if(ac!=null && !ac.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                    if(ImportOldVersionDataActivity.this!=null && !ImportOldVersionDataActivity.this.isFinishing()) {
                        ToastUtils.show("导入完成");
                    }
                    // The result is RESULT_OK whether anything was imported or not; arg1 (1
                    // imported, 0 nothing to import) is not read here.
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.setContentView(R.layout.activity_import_old_data);
        super.onCreate(savedInstanceState);

        listView = (ListView) findViewById(R.id.lv_version_list);
        listView.setOnItemClickListener(this);

        oldVersionDataList = OldVersionDataManager.getInstance().getAllData();

        adapter = new ImportOldDataAdapter(this, oldVersionDataList);

        listView.setAdapter(adapter);
        setupBackButton();
        this.setTitleText("导入旧版数据");
        this.importButton = findViewById(R.id.btn_import);
        this.skipButton = findViewById(R.id.btn_donot_remindme);
        //进度框
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        // With the owner set, the handler can check the owner's state before it dismisses the
        // dialog.
        progressDialog.setOwnerActivity(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {

            }

        });
        progressDialog.setMessage("正在导入...");

        this.importButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The dialog is shown before the thread starts, so it covers the whole import.
                ImportOldVersionDataActivity.this.progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        Message message = new Message();
                        message.what = 1;
                        // Message 1 is sent even when there is nothing to import, so the dialog
                        // still closes and the screen still finishes.
                        if(OldVersionDataManager.getInstance().hasDataToImport()) {
                            OldVersionDataManager.getInstance().importData();
                            message.arg1 = 1;
                        } else {
                            message.arg1 = 0;
                        }

                        handler.sendMessage(message);

                    }
                }).start();

            }
        });

        this.skipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Only the skip path sets this flag; the import path in this class does not write
                // it.
                Config.setBoolean("olddataimport", true);
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();

            }
        });


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


    }

}
