/*
 * Builds and drives the "我的" profile tab: a single fragment instance inflates the layout, binds
 * every row and switch, then shows either a login panel or the signed-in user's card.
 * refreshUserInfo reads the user from the application object and fills in name, sex icon, group
 * title, avatar, stats and the VIP-coloured top bar. Screens opened from here use request code
 * 100, so onActivityResult refreshes the card when they finish with RESULT_OK. Other threads can
 * ask for a refresh through requestRefresh, which posts a message to a Handler created in
 * onCreateView. Settings switches read their starting state from the application object and write
 * each change back to it.
 */
package cn.com.dranerio.qianyi.Fragment;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.common.ConstantUrls;
import cn.com.dranerio.common.Utils;
import cn.com.dranerio.model.UserSpaceItem;
import cn.com.dranerio.model.WeixinMP;
import cn.com.dranerio.model.WordBook;
import cn.com.dranerio.model.WordItem;
import cn.com.dranerio.qianyi.R;
import cn.com.dranerio.qianyi.activity.AboutActivity;
import cn.com.dranerio.qianyi.activity.FeedbackActivity;
import cn.com.dranerio.qianyi.activity.LoginActivity;
import cn.com.dranerio.qianyi.activity.OfflineDictsActivity;
import cn.com.dranerio.qianyi.activity.UserInfoActivity;
import cn.com.dranerio.qianyi.activity.VipCenterActivity;
import cn.com.dranerio.qianyi.activity.WeixinBlogActivity;
import cn.com.dranerio.ui.RippleView;
import cn.com.dranerio.ui.SwitchView;
import cn.com.dranerio.utils.DialogHelper;
import cn.com.dranerio.utils.OldVersionDataManager;
import cn.com.dranerio.utils.UpdateManager;
import cn.com.dranerio.utils.WordBookManager;
import cn.com.dranerio.utils.UserAccountHelper;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.activeandroid.query.Delete;
import com.hjq.toast.ToastUtils;
import com.mob.MobSDK;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Profile tab fragment. All view fields are null until onCreateView runs, so any method that
 * touches them needs the view to exist first.
 */
public class Fragment_Profile extends BaseMainFragment {

    /**
     * Lazily created shared instance returned by getInstance. Repeated calls reuse the same
     * fragment object.
     */
    private static Fragment_Profile instance;

    private ImageView groupIcon;
    private ImageView avatarView;
    private ImageView vipFlag;
    private ImageView sexIcon;
    private TextView groupTitleText;
    private TextView nameText;
    private TextView messageText;
    private RelativeLayout userView;

    private LinearLayout loginPanel;

    private RippleView loginButton;

    private RelativeLayout barLayout;

    /**
     * Avatar display options. They are built in onCreateView, so refreshUserInfo must not run
     * before that.
     */
    private DisplayImageOptions displayOptions;

    /**
     * A single listener instance reused for every avatar load from this fragment.
     */
    private ImageLoadingListener imageLoadingListener = new AnimateFirstDisplayListener();

    private TextView shareView;

    /**
     * Created in onCreateView. While it is null, requestRefresh does nothing.
     */
    private Handler handler;

    /**
     * Fades an image in only the first time its URI finishes loading into a visible ImageView.
     * Later loads of the same URI appear without animation.
     */
    public static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static, so the record of faded-in URIs is shared by all listener instances and kept for
         * the life of the process. It is a synchronized list because image loads can complete from
         * several places.
         */
        static final List<String> displayedImageUris = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImageUris.contains(imageUri);
                // The URI is recorded only when the fade actually runs. A load into a hidden view
                // leaves the URI unrecorded, so the next visible load of that URI still fades in
                // over 500 ms.
                if (firstDisplay && imageView.getVisibility() == View.VISIBLE) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImageUris.add(imageUri);
                }
            }
        }
    }

    public static int MSG_REFRESH_PROFILE = 1;
    public static int MSG_SECONDARY = 2;

    /**
     * Fills a one-key share panel with a title, text, image and link, then shows it using the
     * share SDK's own context rather than this fragment's activity.
     */
    private void showShareDialog() {
        final OnekeyShare oks = new OnekeyShare();
        oks.setTitle("千亿词霸俄语词典");
        oks.setTitleUrl("https://app.example/weixindownload");
        oks.setText("俄语翻译学习好帮手！");
        oks.setImageUrl("https://app.example/images/share.png");

        oks.setUrl("https://app.example/weixindownload");

        // 启动分享GUI
        oks.show(MobSDK.getContext());
    }

    /**
     * Switches between the login panel and the user card according to the application's current
     * user space. It also sets the top-bar colour through updateVipSkin in both branches, so a
     * logout resets the VIP look.
     */
    private void refreshUserInfo() {

        // 页面未关联到Activity时不刷新
        if (_mActivity == null) {
            return;
        }

        // A null user space means nobody is logged in. That sends control to the else branch,
        // which only toggles panels and the skin.
        UserSpaceItem user = QianyiApplication.getInstance().getUserSpace();

        // 如果当前是已经登录了的用户
        if (user != null) {
            loginPanel.setVisibility(View.GONE);
            userView.setVisibility(View.VISIBLE);
            nameText.setText(user.userName);

            // 设置用户性别
            int sex = user.sex;

            // Sex code 1 shows the male icon and 2 shows the female icon. Any other value hides
            // the icon with INVISIBLE, so it keeps its space in the layout.
            if (sex == 1){
                sexIcon.setVisibility(View.VISIBLE);
                // 设置用户性别为男性
                sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_male));
            }else if (sex == 2){
                sexIcon.setVisibility(View.VISIBLE);
                sexIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_sex_female));
            }else {
                // 默认隐藏掉性别相关图标
                sexIcon.setVisibility(View.INVISIBLE);
            }

            // Group ids 1 to 3 show a group icon as well as a title. Ids 4 to 9 hide the icon and
            // show text only. Any other id, including 0 or a negative value, falls back to the
            // same title as id 5.
            int groupId = user.groupId;

            if (groupId == 1) {
                groupIcon.setImageDrawable(getResources().getDrawable(R.drawable.group_admin));
                groupTitleText.setText("总管理员");
                groupIcon.setVisibility(View.VISIBLE);
            } else if (groupId == 2) {
                groupIcon.setImageDrawable(getResources().getDrawable(R.drawable.group_info));
                groupTitleText.setText("信息管理员");
                groupIcon.setVisibility(View.VISIBLE);
            } else if (groupId == 3) {
                groupIcon.setImageDrawable(getResources().getDrawable(R.drawable.vip));
                groupTitleText.setText("贵宾");
                groupIcon.setVisibility(View.VISIBLE);
            } else if (groupId == 4) {
                groupIcon.setVisibility(View.GONE);
                groupTitleText.setText("受限会员");
            } else if (groupId == 5) {
                groupIcon.setVisibility(View.GONE);
                groupTitleText.setText("普通会员");
            } else if (groupId == 6) {
                groupIcon.setVisibility(View.GONE);
                groupTitleText.setText("中级会员");
            } else if (groupId == 7) {
                groupIcon.setVisibility(View.GONE);
                groupTitleText.setText("高级会员");
            } else if (groupId == 8) {
                groupIcon.setVisibility(View.GONE);
                groupTitleText.setText("禁止发言");
            } else if (groupId == 9) {
                groupIcon.setVisibility(View.GONE);
                groupTitleText.setText("禁止访问");
            } else {
                groupIcon.setVisibility(View.GONE);
                groupTitleText.setText("普通会员");
            }

            // 刷新皮肤
            updateVipSkin(user.isVip());

            // A null or empty avatar URL, or a failed load, shows the login_user placeholder set
            // in displayOptions. A successful first load fades in through the shared listener.
            ImageLoader.getInstance().displayImage(user.avatarUrl, avatarView, displayOptions, imageLoadingListener);

            // Example: viewNum 12, credit 30 and experience 5 give "12次访问, 30积分, 5经验". The %d
            // specifiers require these fields to be integer types.
            String datas = String.format("%d次访问, %d积分, %d经验", user.viewNum, user.credit, user.experience);

            messageText.setText(datas);

        } else {
            // 在未登录状态下显示登录按钮
            loginPanel.setVisibility(View.VISIBLE);
            // 登录界面和账户界面本质上在一个位置
            userView.setVisibility(View.GONE);

            // 刷新皮肤
            updateVipSkin(false);
        }
    }

    /**
     * Creates the fragment on the first call only, with an empty arguments Bundle. Every later
     * call returns that same object, even after its views have been destroyed.
     */
    public static Fragment_Profile getInstance() {
        if (instance == null) {
            Bundle bundle = new Bundle();
            instance = new Fragment_Profile();
            instance.setArguments(bundle);
        }

        return instance;
    }

    /**
     * 根据用户状态刷新当前的皮肤信息，包括顶部栏等
     */
    private void updateVipSkin(boolean vip){

        // VIP users get the red_pay bar colour and a visible VIP flag. Everyone else, including
        // logged-out users, gets bar_color and a hidden (GONE) flag.
        if (vip) {
            // 顶部背景色切换成红色
            barLayout.setBackgroundColor(getResources().getColor(R.color.red_pay));
            // 显示vip标识
            vipFlag.setVisibility(View.VISIBLE);
        } else {
            barLayout.setBackgroundColor(getResources().getColor(R.color.bar_color));
            // 普通版隐藏vip标识
            vipFlag.setVisibility(View.GONE);
        }
    }

    /*
     * 在打开的页面返回之后重新刷新页面
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 100 covers the login, user info, VIP centre and offline dictionary screens.
        // Any of them finishing with RESULT_OK redraws the card from the current user space.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            refreshUserInfo();
        }

        // For request code 1 with RESULT_OK, logs in again with the username and password stored
        // in the application. The card is refreshed only when the callback reports error code 0;
        // any other code leaves it unchanged.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // 使用保存的账号重新登录，成功后刷新当前页面信息
            new UserAccountHelper(_mActivity).login(QianyiApplication.getInstance().getUsername(), QianyiApplication.getInstance().getPassword(), true, new UserAccountHelper.LoginResultCallback() {
                @Override
                public void onResult(int errCode, String errDescription) {
                    if (errCode == 0) {
                        refreshUserInfo();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated with attachToRoot false, so the fragment framework attaches it to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        // 显示标题
        this.setTitleText("我的", view);

        loginPanel = (LinearLayout) view.findViewById(R.id.setting_login_panel);
        userView = (RelativeLayout) view.findViewById(R.id.view_user);

        // 定义登录按钮的点击事件响应函数
        loginButton = (RippleView) view.findViewById(R.id.btnShowLogin);
        loginButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openLogin(v);
            }
        });

        // 隐藏用户信息界面
        userView.setVisibility(View.GONE);
        // The card starts hidden until refreshUserInfo runs at the end of this method. Tapping the
        // card opens the user info screen.
        userView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openUserInfo(v);
            }
        });

        nameText = (TextView) view.findViewById(R.id.tvname);
        messageText = (TextView) view.findViewById(R.id.tvmsg);
        sexIcon = (ImageView) view.findViewById(R.id.iv_sex);
        avatarView = (ImageView) view.findViewById(R.id.head);
        groupTitleText = (TextView) view.findViewById(R.id.tv_grouptitle);
        vipFlag = (ImageView) view.findViewById(R.id.vip_flag);
        groupIcon = (ImageView) view.findViewById(R.id.iv_group);
        barLayout = (RelativeLayout) view.findViewById(R.id.layout_bar);

        // The same placeholder is used while loading, for an empty URI and on failure. Images are
        // cached in memory and on disk, and EXIF orientation is applied when decoding.
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.login_user).showImageForEmptyUri(R.drawable.login_user).showImageOnFail(R.drawable.login_user).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        // 定义给软件增加好评的响应事件
        TextView screemRate = (TextView) view.findViewById(R.id.txt_rate);
        screemRate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the app's own market listing. If no market app handles the market: URI,
                // startActivity throws, and the catch shows a toast instead of crashing.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + _mActivity.getPackageName()));
                    startActivity(intent);
                } catch (Exception e) {
                    ToastUtils.show("您的手机上没有安装任何应用市场");
                }
            }
        });

        TextView feedback = (TextView) view.findViewById(R.id.txt_feedback);
        feedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                Utils.openActivity(_mActivity, FeedbackActivity.class, values);
            }
        });

        TextView about = (TextView) view.findViewById(R.id.txt_about);
        about.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ContentValues values = new ContentValues();
                Utils.openActivity(_mActivity, AboutActivity.class, values);
            }
        });

        // Method references that reuse the same entry points as the login and user-info buttons.
        // Because these open with request code 100, coming back with RESULT_OK triggers a refresh.
        view.findViewById(R.id.txt_vip_center).setOnClickListener(this::openVipCenter);
        view.findViewById(R.id.txt_offline_dicts).setOnClickListener(this::openOfflineDicts);

        SwitchView autoQueryNet = (SwitchView) view.findViewById(R.id.autoQueryNet);
        // Each switch below follows the same pattern. It starts from the value stored in the
        // application object, then on every toggle writes the new value back and shows a toast
        // describing the new state.
        autoQueryNet.setSwitchStatus(QianyiApplication.getInstance().isAutoQueryNet());
        // 设置点击事件处理
        autoQueryNet.setOnSwitchChangeListener(new SwitchView.SwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {
                QianyiApplication.getInstance().setAutoQueryNet(status);
                ToastUtils.show((status ? R.string.enable_auto_query_net_defination
                                : R.string.disable_auto_query_net_defination));
            }
        });

        SwitchView russianWordClickable = (SwitchView) view.findViewById(R.id.russianWordClickable);
        russianWordClickable.setSwitchStatus(QianyiApplication.getInstance().isRussianWordClickable());
        russianWordClickable.setOnSwitchChangeListener(new SwitchView.SwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {
                QianyiApplication.getInstance().setRussianWordClickable(status);
                ToastUtils.show((status ? R.string.enable_russian_word_clickble
                                : R.string.disable_russian_word_clickble));
            }
        });

        SwitchView autoSaveRu = (SwitchView) view.findViewById(R.id.autoSaveWordWord);
        autoSaveRu.setSwitchStatus(QianyiApplication.getInstance().isAutoSaveToWordBook());
        autoSaveRu.setOnSwitchChangeListener(new SwitchView.SwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {
                QianyiApplication.getInstance().setAutoSaveToWordBook(status);
                Toast.makeText(_mActivity, (status ? R.string.enable_auto_save_query_word_to_wordbook
                                : R.string.disable_auto_save_query_word_to_wordbook),
                        Toast.LENGTH_SHORT).show();
            }
        });

        SwitchView mTitleWordColor =(SwitchView) view.findViewById(R.id.svAccentColor);
        mTitleWordColor.setSwitchStatus(QianyiApplication.getInstance().isAccentColor());
        mTitleWordColor.setOnSwitchChangeListener(new SwitchView.SwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {
                QianyiApplication.getInstance().setAccentColor(status);
                Toast.makeText(_mActivity, (status ? "词典释义中标题单词将用红色来标记重音" : "词典释义中标题单词将使用重音符号来标记重音"), Toast.LENGTH_SHORT).show();
            }
        });

        TextView checkImportOldFile = (TextView) view.findViewById(R.id.txt_check_import_old_data);
        checkImportOldFile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 检查并导入旧版本数据
                OldVersionDataManager.getInstance().checkImportOldData(true, _mActivity, 1);
            }
        });

        TextView checkWordbook = (TextView) view.findViewById(R.id.txt_check_wordbook);
        checkWordbook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Counts the words and word books by fetching the full lists from WordBookManager
                // and taking their sizes. Example: 120 words in 3 books gives "单词总数:120 生词本总数:3.".
                // The dialog's OK handler does nothing.
                int bookNum = 0;
                long wordNum = 0;

                List<WordItem> words = WordBookManager.getInstance().getAllWords();
                List<WordBook> books = WordBookManager.getInstance().getAllBooks();

                wordNum = words.size();
                bookNum = books.size();

                String s = String.format("单词总数:%d 生词本总数:%d.", wordNum, bookNum);

                DialogHelper.showOkDialog(_mActivity, "信息", s, "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            }
        });

        // 设置应用更新的监听响应
        TextView update = (TextView) view.findViewById(R.id.txt_update);
        update.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The true argument is passed through to UpdateManager for this user-triggered
                // check.
                UpdateManager.getInstance().checkUpdate(_mActivity, true);
            }
        });

        // 响应清除缓存的点击事件
        TextView cleanCache = (TextView) view.findViewById(R.id.clean_cache);
        // Nothing is removed until the user confirms. The confirm handler then deletes every
        // stored WeixinMP row with an ActiveAndroid Delete and shows a toast. No other table is
        // touched.
        cleanCache.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 弹出确认对话框
                DialogHelper.showOkDialog(_mActivity, "信息", "确定清除所有缓存数据吗？", "确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 清除微信公众号的缓存数据
                        new Delete().from(WeixinMP.class).execute();

                        // 提示结果清除成功了
                        Toast.makeText(_mActivity, "缓存数据已清除！", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        // 查看隐私政策
        TextView policy = (TextView) view.findViewById(R.id.txt_policy_menu);
        policy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each policy row opens WeixinBlogActivity with a page title and a URL constant.
                // They are passed as the "Title" and "URL" keys of a ContentValues that
                // Utils.openActivity hands to the activity.
                ContentValues values = new ContentValues();
                values.put("Title", "隐私政策");
                values.put("URL", ConstantUrls.PRIVACY_POLICY_URL);
                Utils.openActivity(_mActivity, WeixinBlogActivity.class, values);
            }
        });

        // 服务条款
        TextView service = (TextView) view.findViewById(R.id.txt_service_menu);
        service.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ContentValues values = new ContentValues();
                values.put("Title", "服务条款");
                values.put("URL", ConstantUrls.SERVICE_TERMS_URL);
                Utils.openActivity(_mActivity, WeixinBlogActivity.class, values);
            }
        });

        // 儿童隐私
        TextView children = (TextView) view.findViewById(R.id.txt_children_menu);
        children.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ContentValues values = new ContentValues();
                values.put("Title", "儿童隐私");
                values.put("URL", ConstantUrls.CHILDREN_PRIVACY_URL);
                Utils.openActivity(_mActivity, WeixinBlogActivity.class, values);
            }
        });

        // 第三方sdk
        TextView thirdSdk = (TextView) view.findViewById(R.id.txt_3rd_menu);
        thirdSdk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                ContentValues values = new ContentValues();
                values.put("Title", "第三方sdk");
                values.put("URL", ConstantUrls.THIRD_PARTY_SDK_URL);
                Utils.openActivity(_mActivity, WeixinBlogActivity.class, values);
            }
        });

        // The no-argument Handler binds to the looper of the thread running onCreateView, which is
        // the UI thread. This lets requestRefresh be called from elsewhere while refreshUserInfo
        // still runs where view updates are allowed. Only MSG_REFRESH_PROFILE messages are acted
        // on; any other what value is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REFRESH_PROFILE)
                    refreshUserInfo();
            }
        };

        // Runs only after every view field and displayOptions are bound, because refreshUserInfo
        // dereferences them without null checks.
        refreshUserInfo();

        // The share row is bound after the first refresh. That order does not matter here, because
        // showShareDialog touches no profile view.
        shareView = (TextView)view.findViewById(R.id.txt_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        return view;
    }

    /*
     * 打开离线词库界面
     */
    public void openOfflineDicts(View v) {
        // Opens the offline dictionary list with request code 100, so a RESULT_OK return refreshes
        // the card. The push-left animation is the same one used by the other entry points in this
        // class.
        Intent intent = new Intent();
        intent.setClass(_mActivity, OfflineDictsActivity.class);
        startActivityForResult(intent, 100);
        _mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Posts a refresh message instead of calling refreshUserInfo directly, so callers on any
     * thread get the UI update on the handler's thread. Before onCreateView has created the
     * handler, the request is dropped rather than queued.
     */
    public void requestRefresh() {
        if (handler == null) {
            return;
        }

        Message msg = handler.obtainMessage();
        msg.what = MSG_REFRESH_PROFILE;
        handler.sendMessage(msg);
    }

    /*
     * 绑定登录界面的页面入口动作，主要绑定到登录按钮上
     * 打开登录界面
     */
    public void openLogin(View v) {
        // Opens the login screen for result 100. A successful login that returns RESULT_OK
        // switches this tab from the login panel to the user card.
        Intent intent = new Intent();
        intent.setClass(_mActivity, LoginActivity.class);
        startActivityForResult(intent, 100);
        _mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /*
     * 绑定用户信息的页面入口动作，主要绑定到用户信息按钮上
     * 打开用户信息界面
     */
    public void openUserInfo(View v) {
        // Opens the user info screen for result 100, so edits that end with RESULT_OK show up on
        // the card when the user returns.
        Intent intent = new Intent();
        intent.setClass(_mActivity, UserInfoActivity.class);
        startActivityForResult(intent, 100);
        _mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /*
     * 打开会员中心界面
     */
    public void openVipCenter(View v) {
        // Opens the VIP centre for result 100. A RESULT_OK return redraws the card and, through
        // updateVipSkin, the bar colour and VIP flag.
        Intent intent = new Intent();
        intent.setClass(_mActivity, VipCenterActivity.class);
        startActivityForResult(intent, 100);
        _mActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
