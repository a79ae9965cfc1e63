/*
 * Boxes a mutable int so several callers can share and update one value.
 */
package app.holder;

public class IntHolder {
	public int value;
	
	public IntHolder(int value){
		this.value = value;
	}
}
