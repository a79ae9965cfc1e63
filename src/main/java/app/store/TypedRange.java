/*
 * Immutable value object tagging a start/end span with a key and an integer type.
 */
package app.store;

public class TypedRange {
	private String key;
	private int type;
	private int start;
	private int end;
	
	public TypedRange(String key, int type, int start, int end){
		this.key = key;
		this.type = type;
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getType() {
		return type;
	}

	public int getEnd() {
		return end;
	}

	public String getKey() {
		return key;
	}
}
