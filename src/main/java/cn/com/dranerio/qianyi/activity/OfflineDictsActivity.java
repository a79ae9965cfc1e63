/*
 * Builds a dictionary settings screen that lists six dictionary entries in a ListView through
 * DictAdapter. Each entry is a VarRecord holding an id, a name, a source and size line, a
 * description and an enabled flag. All entries except the first read that flag from the
 * application's isDictEnabled, keyed by the entry's own id.
 */
package cn.com.dranerio.qianyi.activity;

import android.os.Bundle;
import android.widget.ListView;

import app.store.VarRecord;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.adapter.DictAdapter;
import cn.com.dranerio.qianyi.R;

import java.util.ArrayList;
import java.util.List;

public class OfflineDictsActivity extends BaseActivity {

    private ListView dictList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.offlinedicts2);

        dictList = findViewById(R.id.dictList);

        List<VarRecord> records = new ArrayList<VarRecord>();

        QianyiApplication app = QianyiApplication.getInstance();

        // The first record is given a literal true instead of a lookup, so its flag never depends
        // on isDictEnabled.
        records.add(new VarRecord("dict_local", "基础词汇", "本地  词汇量:24.9万", "包含最基本的俄语词汇，可满足日常需求。", true));
        records.add(new VarRecord("dict_baseword", "网络基础词汇", "本地  词汇量:61万", "是基础词库的扩充版本，新增一些新词与流行词汇。", app.isDictEnabled("dict_baseword")));
        records.add(new VarRecord("dict_net", "行业词典", "网络  词汇量:540万", "包括机械、船舶、电子、矿业等数十种行业专业词汇，是职业翻译必备。", app.isDictEnabled("dict_net")));
        records.add(new VarRecord("dict_grammar", "变形词还原", "网络", "智能变格变位还原系统", app.isDictEnabled("dict_grammar")));
        records.add(new VarRecord("dict_grammar2", "变格变位", "网络", "显示词汇所有形态的变格变位信息", app.isDictEnabled("dict_grammar2")));
        records.add(new VarRecord("dict_example", "例句与短语", "网络  数据总量:990万", "词典基于云端大数据计算技术，经过千亿对数据的深度挖掘。", app.isDictEnabled("dict_example")));

        // The adapter gets the same application instance that the flags were read from, along with
        // the list in display order.
        DictAdapter adapter = new DictAdapter(this, app, records);
        dictList.setAdapter(adapter);

        setupBackButton();
        setTitleText("词库配置");

    }
}
