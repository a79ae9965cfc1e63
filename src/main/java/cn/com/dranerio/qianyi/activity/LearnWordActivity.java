/*
 * Menu for learning words. onCreate shows a progress dialog and starts loadWordData, which loads
 * and saves the word books on a background thread when none exist yet; the handler then closes the
 * dialog and refreshes the order button's label. The order, random and unlearned buttons open
 * LearnWordTrainActivity with a "studytype" and a title, and the list button opens
 * LearnWordListActivity. Every child uses request code 200, so returning to this screen refreshes
 * the label. The reset link, after a confirmation, clears the learning progress and the saved
 * order position "trainword_kygpc".
 */
package cn.com.dranerio.qianyi.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.LearnWordManager;

import com.hjq.toast.ToastUtils;

public class LearnWordActivity extends BaseActivity {


    /**
     * Shown while the words load, with this activity as its owner.
     */
    private ProgressDialog progressDialog;

    /**
     * what == 1 closes the progress dialog and shows the order label with the loaded word count.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if(progressDialog!=null && progressDialog.isShowing()) {
                        Activity ac= progressDialog.getOwnerActivity();
                        if(ac!=null && !ac.isFinishing()) {
                            progressDialog.dismiss();
                        }
                    }
                    // Runs after loadWordData is done, so countWords now includes any words that
                    // were just loaded.
                    orderButton.setText(String.format("顺序背诵\r\n%d/%d", Config.getInt("trainword_kygpc",0), LearnWordManager.getInstance().countWords()));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    Button orderButton;
    Button randomButton;
    Button unreadButton;
    Button listButton;
    TextView resetView;
    LinearLayout kaoyanLayout;


    /**
     * Words are loaded and books saved only when hasBooks is false, so later visits skip the slow
     * path but still post message 1 to close the dialog.
     */
    private void loadWordData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                //初始化词库
                LearnWordManager learnWordManager = LearnWordManager.getInstance();
               if(!learnWordManager.hasBooks()) {
                   learnWordManager.loadWords();
                   learnWordManager.saveBooks();
               }

                Message message = new Message();
                message.what = 1;
                handler.sendMessage(message);

            }
        }).start();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 200 is handled, and resultCode and data are ignored, so the label
        // refreshes however the child screen closed.
        switch(requestCode) {
            case 200:
                // Same format as in onCreate, after loading and after reset; keep all four in step. With a saved
                // position of 12 out of 300 words, the second line reads "12/300".
                this.orderButton.setText(String.format("顺序背诵\r\n%d/%d", Config.getInt("trainword_kygpc",0), LearnWordManager.getInstance().countWords()));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(R.layout.activity_learnword);
        super.onCreate(savedInstanceState);
        kaoyanLayout= this.findViewById(R.id.ll_kaoyan);
        orderButton = findViewById(R.id.btn_orderlist);
        this.setTitleText("背单词");
        this.setupBackButton();
        // Shows the stored values before loading ends; the handler writes the label again once
        // loading is done.
        this.orderButton.setText(String.format("顺序背诵\r\n%d/%d", Config.getInt("trainword_kygpc",0), LearnWordManager.getInstance().countWords()));
        this.orderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LearnWordActivity.this,LearnWordTrainActivity.class );
                // The three training buttons differ only in the studytype and title extras they
                // pass.
                intent.putExtra("studytype", "order");
                intent.putExtra("title", "顺序背诵");
                LearnWordActivity.this.startActivityForResult(intent, 200);
                LearnWordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        this.randomButton = findViewById(R.id.btn_random);

        this.randomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LearnWordActivity.this,LearnWordTrainActivity.class );
                intent.putExtra("studytype", "random");
                intent.putExtra("title", "随机背诵");
                LearnWordActivity.this.startActivityForResult(intent, 200);
                LearnWordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        this.unreadButton = findViewById(R.id.btn_unread);

        this.unreadButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LearnWordActivity.this,LearnWordTrainActivity.class );
                intent.putExtra("studytype", "unlearn");
                intent.putExtra("title", "未背诵单词");
                LearnWordActivity.this.startActivityForResult(intent, 200);
                LearnWordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        this.listButton = findViewById(R.id.btn_listword);
        this.listButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(LearnWordActivity.this,LearnWordListActivity.class );
                // The list screen gets studytype "view" and no title extra.
                intent.putExtra("studytype", "view");
                LearnWordActivity.this.startActivityForResult(intent, 200);
                LearnWordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

            }
        });

        this.resetView = (TextView) this.findViewById(R.id.tv_reset);

        this.resetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirmation dialog; the negative button only closes it.
                final AlertDialog waringDialog = new AlertDialog.Builder(LearnWordActivity.this).create();
                waringDialog.setTitle("清空学习记录");
                waringDialog.setMessage("您真的要清空所有学习记录么？");
                waringDialog.setButton(AlertDialog.BUTTON_NEGATIVE,"否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                });
                waringDialog.setButton(AlertDialog.BUTTON_POSITIVE,"是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Progress and saved position are reset together, so the label reads 0
                        // over the word count, for example "0/300".
                        LearnWordManager.getInstance().resetLearnProgress();
                        Config.setInt("trainword_kygpc",0);
                        orderButton.setText(String.format("顺序背诵\r\n%d/%d", Config.getInt("trainword_kygpc",0), LearnWordManager.getInstance().countWords()));
                        ToastUtils.show("学习记录已重置！");
                    }
                });
                waringDialog.show();
            }
        });

        this.kaoyanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });


        //进度框
        progressDialog = new ProgressDialog(this);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOwnerActivity(this);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
            @Override
            public void onCancel(DialogInterface dialog) {

            }

        });
        // The dialog is shown on every onCreate, even when the books already exist; the handler
        // closes it when the worker posts.
        progressDialog.setMessage("首次加载，需要20秒左右...");
        progressDialog.show();
        loadWordData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }
}
