/*
 * Uses the platform telephony service to read the device's line number and to map the subscriber
 * ID to a carrier label by its leading digits. Both getters swallow any exception and then return
 * an empty string.
 */
package cn.com.dranerio.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CarrierHelper {

    private TelephonyManager tm;
    private String subscriberId;

    public CarrierHelper(Context context){
        tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * 函数功能：获取电话号码
     * @return 手机号码
     */
    public String getPhoneNumber(){
        String result = "";
        try {
            result = tm.getLine1Number();
        } catch (Exception e){
        }
        return result;
    }

    /**
     * 函数功能：获取运营商名字
     * @return 运营商名字
     */
    public String getCarrierName(){
        String carrier = "";
        try {
            // A null ID, or one matching none of the four prefixes, leaves the label empty. The ID
            // is also kept in a field.
            subscriberId = tm.getSubscriberId();
            if(subscriberId!=null){
                if(subscriberId.startsWith("46000")||subscriberId.startsWith("46002")){
                    carrier="中国移动";
                }else if(subscriberId.startsWith("46001")){
                    carrier="中国联通";
                }else if(subscriberId.startsWith("46003")){
                    carrier="中国电信";
                }
            }
        } catch (Exception e){
        }
        return carrier;
    }
}
