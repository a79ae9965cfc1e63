/*
 * Hosts five translation pages in one container and switches among them with a top tab strip,
 * keeping one page shown. On first creation it builds and loads all five with the first shown;
 * after a restore it looks them up and recovers the current tab from which one is visible. It also
 * listens on EventBus for FragmentHolder posts, registering in initTabs and unregistering in
 * onDestroyView, so initTabs must run once per created view.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import app.holder.FragmentHolder;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.ui.NavigationTabStrip;
import cn.com.dranerio.utils.Config;

import me.yokeyword.fragmentation.ISupportFragment;
import me.yokeyword.fragmentation.SupportFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Fragment_Translate extends BaseMainFragment {

    public static final int TAB_BAIDU = 0;//按指定的顺序显示标签名
    public static final int TAB_SOGOU = 1;
    public static final int TAB_BING = 2;
    public static final int TAB_GOOGLE = 3;

    public static final int TAB_COUNT = 4;
    /**
     * Five slots: indexes 0 to 3 follow the TAB_ constants, and index TAB_COUNT (4) holds the
     * in-app page, in the same order as the five tab titles.
     */
    private SupportFragment[] tabFragments = new SupportFragment[TAB_COUNT + 1];//tab个数+1
    private NavigationTabStrip tabStrip;
    private int currentTab=TAB_BAIDU;

    private void initTabs(View view){
        EventBus.getDefault().register(this);//添加事件监听

        QianyiApplication instance = QianyiApplication.getInstance();
        tabStrip = (NavigationTabStrip)view.findViewById(R.id.topNavigation);

        int tab =  Config.getInt("webtrans",TAB_BAIDU);//0:百度翻译
        tabStrip.setTitles(new String[]{"百度翻译","搜狗翻译","微软必应翻译", "谷歌翻译", "千亿翻译"});
        // Selects currentTab, which after a restore is the fragment found visible, so the strip
        // matches the page that is shown.
        tabStrip.setTabIndex(currentTab,true);
        tabStrip.setOnTouchSelectLisener(new NavigationTabStrip.OnTouchSelectListener() {
            @Override
            public void onTouchSelect(int position) {
                // Shows the tapped page and hides the previous one before currentTab is updated,
                // because the old value names the page to hide.
                showHideFragment(tabFragments[position],tabFragments[currentTab]);
                currentTab=position;
            }
        });
    }

    public static Fragment_Translate newInstance() {
        Bundle bundle = new Bundle();
        Fragment_Translate f = new Fragment_Translate();
        f.setArguments(bundle);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_translate, container, false);
        if(savedInstanceState==null){
            tabFragments[TAB_BAIDU] = Fragment_BaiduTranslate.newInstance("百度",ConstantUrls.BAIDU_TRANSLATE_URL);
            tabFragments[TAB_SOGOU] = Fragment_SogouTranslate.newInstance("搜狗",ConstantUrls.SOGOU_TRANSLATE_URL);
            tabFragments[TAB_BING] = Fragment_BingTranslate.newInstance("必应",ConstantUrls.BING_TRANSLATE_URL);
            tabFragments[TAB_GOOGLE] = Fragment_GoogleTranslate.newInstance("谷歌",ConstantUrls.GOOGLE_TRANSLATE_URL);
            tabFragments[TAB_COUNT] = Fragment_QianyiTranslate.newInstance();

            // Show position 0 makes the first tab's page visible and leaves the other four hidden.
            loadMultipleRootFragment(R.id.fragment_container,0, tabFragments[TAB_BAIDU],
                    tabFragments[TAB_SOGOU],
                    tabFragments[TAB_BING],
                    tabFragments[TAB_GOOGLE],
                    tabFragments[TAB_COUNT]
            );
        }else{
            tabFragments[TAB_BAIDU] = findChildFragment(Fragment_BaiduTranslate.class);
            tabFragments[TAB_SOGOU] = findChildFragment(Fragment_SogouTranslate.class);
            tabFragments[TAB_BING] = findChildFragment(Fragment_BingTranslate.class);
            tabFragments[TAB_GOOGLE] = findChildFragment(Fragment_GoogleTranslate.class);
            tabFragments[TAB_COUNT] = findChildFragment(Fragment_QianyiTranslate.class);
            // The restored fragments keep their hidden state, so the shown one is the current tab.
            for(int i=0;i<=TAB_COUNT;i++){
                if(!tabFragments[i].isHidden()) currentTab=i;
            }
        }
        initTabs(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in initTabs.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * EventBus subscriber for FragmentHolder posts. It hands the fragment to start.
     */
    @Subscribe
    public void startBrother(FragmentHolder holder) {
        // start opens the given fragment from this one through the Fragmentation library.
        start(holder.fragment);
    }
}
