/*
 * Caches a user's profile in "UserSpaceInfo": identity, counters, social binding flags, VIP fields
 * and several dates kept as strings. isVip combines the vip flag with vipExpire and compares the
 * expiry against the current clock in seconds.
 */
package cn.com.dranerio.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "UserSpaceInfo")
public class UserSpaceItem extends Model {
	@Column(name="uid")
	public int userId;

	@Column(name="groupid")
	public int groupId;

	@Column(name="sex")
	public int sex;

	@Column(name="credit")
	public int credit;

	@Column(name="experience")
	public int experience;

	@Column(name="friendnum")
	public int friendNum;

	@Column(name="videostatus")
	public int videoStatus;

	@Column(name="avatar")
	public int avatar;

	@Column(name="star")
	public String star;

	@Column(name="username")
	public String userName;

	@Column(name="email")
	public String email;

	@Column(name="name")
	public String realName;

	@Column(name="namestatus")
	public int nameStatus;

	@Column(name="avatarurl")
	public String avatarUrl;

	@Column(name="viewnum")
	public int viewNum;

	@Column(name="notenum")
	public int noteNum;

	@Column(name="addfriendnum")
	public int addFriendNum;

	@Column(name="doingnum")
	public int doingNum;

	@Column(name="blognum")
	public int blogNum;

	@Column(name="albumnum")
	public int albumNum;

	@Column(name="qq_bind")
	public int qqBind;
	
	@Column(name="weixin_bind")
	public int weixinBind;

	@Column(name="weibo_bind")
	public int weiboBind;
	
	@Column(name="vip")
	public int vip;
	
	@Column(name="vipexpire")
	public long vipExpire;
	
	@Column(name = "dateline")
	public String createdDate;

	@Column(name = "updatetime")
	public String updateTime;

	@Column(name = "lastpost")
	public String lastPost;

	@Column(name = "lastlogin")
	public String lastLogin;
	
	/**
	 * 当前用户是否VIP
	 */
	public boolean isVip() {
		// Dividing by 1000 gives seconds since the epoch, so vipExpire is read as a seconds
		// timestamp. For example, vip = 1 and vipExpire = 1000 give true at timeNow 999 and false
		// at timeNow 1000, because the comparison is strict. With vip = 0 the result is false
		// whatever the expiry.
		long timeNow = System.currentTimeMillis() / 1000L;
		if (vip > 0 && vipExpire > timeNow) {
			return true;
		} else {
			return false;
		}
	}
}
