/*
 * Immutable value object for a named variable: its value, display label, group and enabled flag.
 */
package app.store;

public class VarRecord {
	private String name;
	private String value;
	private String label;
	private String group;
	private boolean enabled;
	
	public VarRecord(String name, String value, String label, String group, boolean enabled){
		this.name = name;
		this.value = value;
		this.label = label;
		this.group = group;
		this.enabled = enabled;
	}

	public String getGroup() {
		return group;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public String getLabel() {
		return label;
	}
}
