/*
 * Hosts the app's fragments and wires up startup services. onCreate sets up the database helper,
 * ad SDK and image loader, loads the root fragment on a fresh start, starts clipboard watching,
 * and asks for privacy consent until it is agreed. A clipboard change is broadcast inside the app,
 * and ClipboardReceiver passes the text to FloatingWindowService. onActivityResult handles the
 * consent result itself and passes every other result down the whole fragment tree. onDestroy
 * undoes the clipboard registrations, and onResume saves a new ad spot time after a long enough
 * gap.
 */
package cn.com.dranerio.qianyi;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import cn.com.dranerio.QianyiApplication;
import cn.com.dranerio.qianyi.Fragment.Fragment_Main;
import cn.com.dranerio.qianyi.activity.PrivicyHomeActivity;
import cn.com.dranerio.service.FloatingWindowService;
import cn.com.dranerio.utils.ADTimeChecker;
import cn.com.dranerio.utils.Config;
import cn.com.dranerio.utils.clipboardcompat.ClipboardChangeListener;
import cn.com.dranerio.utils.clipboardcompat.ClipboardManagerCompat;
import cn.com.dranerio.utils.clipboardcompat.ClipboardManagerCompatFactory;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.qq.e.comm.managers.GDTAdSdk;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

import me.yokeyword.fragmentation.SupportActivity;
import me.yokeyword.fragmentation.anim.DefaultHorizontalAnimator;
import me.yokeyword.fragmentation.anim.FragmentAnimator;

public class MainActivity extends SupportActivity {
    private ServiceConnection serviceConnection=new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };
    private boolean serviceBound = false;
    private static final int REQUEST_CODE = 1;
    private int pendingFragments=0;
    /**
     * setPackage on the sent intent and RECEIVER_NOT_EXPORTED on registration keep this action
     * within the app.
     */
    public static final String ACTION_CLIPBOARD = "cn.com.dranerio.qianyi.CLIPBOARD";
    private ClipboardReceiver clipboardReceiver = new ClipboardReceiver();
    private ClipboardManagerCompat clipboard;
    // Sends each copied text to ClipboardReceiver.
    private ClipboardChangeListener clipboardListener = new ClipboardChangeListener() {
        @Override
        public void onPrimaryClipChanged() {
            sendBroadcast(new Intent(ACTION_CLIPBOARD).setPackage(getPackageName())
                    .putExtra("clipboardvalue", String.valueOf(clipboard.getText())));
        }
    };

    /**
     * Inner class, so it can build an intent for MainActivity.this and start the service from the
     * activity.
     */
    class ClipboardReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle=intent.getExtras();
            if(bundle!=null){
                String clipboardValue=(String)bundle.get("clipboardvalue");
                Intent startService=new Intent(MainActivity.this, FloatingWindowService.class);
                // The service gets operation code 100 and the copied text under copyValue.
                startService.putExtra("operation",100);
                startService.putExtra("copyValue",clipboardValue);
                startService(startService);
            }
        }
    }
    @Override
    public void onBackPressedSupport() {
        super.onBackPressedSupport();
    }

    @Override
    public FragmentAnimator onCreateFragmentAnimator() {
        // 设置横向
        return new DefaultHorizontalAnimator();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("BaseActivity onActivityResult");
        // 隐私政策: 同意后不再显示, 不同意则退出
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Config.setBoolean("policyagreed", true);
            } else {
                finish();
            }
            return;
        }
        FragmentManager fm=getSupportFragmentManager();
        for(int i=0;i< fm.getFragments().size();i++){
            Fragment f=fm.getFragments().get(i);
            // A null fragment entry is not dispatched; only the request code is printed, in hex.
            if(f==null){
                System.out.println(Integer.toHexString(requestCode));
            }else
                dispatchActivityResult(f,requestCode,resultCode,data);
        }
    }

    // Passes the result to the fragment and, recursively, to all its child fragments
    private void dispatchActivityResult(Fragment f, int requestCode, int resultCode, Intent data) {
        // Depth-first and parent first: each fragment gets the result before any of its children
        // do.
        f.onActivityResult(requestCode,resultCode,data);
        List<Fragment> childFs=f.getChildFragmentManager().getFragments();
        if(childFs!=null){
            Iterator<Fragment> it=childFs.iterator();
            while(it.hasNext()){
                Fragment c=it.next();
                if(c!=null){
                    dispatchActivityResult(c,requestCode,resultCode,data);
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        QianyiApplication.initDbHelper(this);
        GDTAdSdk.init(this, "YOUR_GDT_APP_ID");
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Only on a fresh start, since on recreation the fragment manager restores the existing
        // fragments.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.fl_main_fragment, Fragment_Main.newInstance());
        }
        // The receiver is registered before the clipboard listener is attached, so a broadcast
        // from the first clipboard change already has a receiver.
        registerReceiver(clipboardReceiver, new IntentFilter(ACTION_CLIPBOARD), RECEIVER_NOT_EXPORTED);
        clipboard = ClipboardManagerCompatFactory.create(this);
        clipboard.addListener(clipboardListener);
        // REQUEST_CODE lets onActivityResult recognize this result; the consent screen shows on
        // every launch until policyagreed is stored.
        if (!Config.getBoolean("policyagreed", false)) {
            startActivityForResult(new Intent(this, PrivicyHomeActivity.class), REQUEST_CODE);
        }
    }
    @Override
    protected void onDestroy() {
        // Removes the clipboard listener before unregistering the receiver, the reverse of
        // onCreate's order, so no broadcast is sent to a receiver that is already gone.
        clipboard.removeListener(clipboardListener);
        unregisterReceiver(clipboardReceiver);
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();
        long spotTime= ADTimeChecker.getSpotTime();
        String itp=QianyiApplication.getInstance().getItp();
        long currentTime=System.currentTimeMillis();
        if(itp.indexOf("3i")!=-1){
            // 18000000 ms is 5 hours: with a stored spot time of 0 and a current time of 18000001,
            // the gap is over the limit and a new spot time is saved, so the next save needs
            // another 5 hours.
            if(currentTime-spotTime>18000000){
                Random random=new Random();
                ADTimeChecker.saveSpotTime();
            }
        }
    }
}
