/*
 * Mutable pair of an integer id and a text label. Note that the constructor takes the label first,
 * then the id.
 */
package cn.com.dranerio.qianyi.common;

public class ListItem {
	private int id;
	private String label;
	private int state;
	
	public ListItem(String label, int id) {
		this.label = label;
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	public String getLabel() {
		return label;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setLabel(String label) {
		this.label = label;
	}
}
