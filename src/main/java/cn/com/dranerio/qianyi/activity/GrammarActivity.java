/*
 * Lists the files found in the assets folder grammar. A tap on a row opens
 * GrammarDataDetailActivity with that item's title and asset path. The screen title comes from the
 * optional extra Title and stays empty without it.
 */
package cn.com.dranerio.qianyi.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.dranerio.adapter.YinyiDataAdapter;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.qianyi.R;

import grammar.GrammarItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 变位变格: one row per grammar article shipped under assets/grammar, each opening
 * GrammarDataDetailActivity with its title and file name.
 */
public class GrammarActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView dataList;
    private List<GrammarItem> dataItems;
    private YinyiDataAdapter adapter;
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("Title") != null) {
            title = bundle.getString("Title");
        }
        setupBackButton();
        setTitleText(title);

        dataItems = new ArrayList<GrammarItem>();
        try {
            // Names come back relative to the folder. If listing fails, the IOException is only
            // logged and the list stays empty.
            String[] files = getAssets().list("grammar");
            for (String file : files) {
                // The title drops .qdd and the path is made relative to the assets root; for
                // example, verbs.qdd gives the title verbs and the path grammar/verbs.qdd.
                dataItems.add(new GrammarItem(0, file.replace(".qdd", ""), "grammar/" + file));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        dataList = (ListView) findViewById(R.id.lv_grammar);
        adapter = new YinyiDataAdapter(this, dataItems);
        dataList.setAdapter(adapter);
        dataList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read from the adapter by position, so it is the row that was tapped.
        GrammarItem item = (GrammarItem) adapter.getItem(position);
        ContentValues contentValues = new ContentValues();
        contentValues.put("Title", item.title);
        contentValues.put("fileName", item.fileName);
        // The title and the asset path travel under the keys Title and fileName as ContentValues
        // given to Utils.startActivity.
        Utils.startActivity(this, GrammarDataDetailActivity.class, contentValues);
    }
}
