/*
 * Stores in "MPViewed" the guid of a viewed article and the time it was viewed.
 */
package cn.com.dranerio.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name="MPViewed")
public class MPViewed extends Model {

	@Column(name="guid")
	public String guid;

	@Column(name="dateline")
	public long viewedAt;
}
