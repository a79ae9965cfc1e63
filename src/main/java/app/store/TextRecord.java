/*
 * Immutable value object pairing a row id with a title, text and path.
 */
package app.store;

public class TextRecord {
	private int rowId;
	private String title;
	private String text;
	private String path;
	
	public TextRecord(int rowId, String title, String text, String path){
		this.rowId = rowId;
		this.title = title;
		this.text = text;
		this.path = path;
	}

	public String getText() {
		return text;
	}

	public String getTitle() {
		return title;
	}

	public int getRowId() {
		return rowId;
	}

	public String getPath() {
		return path;
	}
}
