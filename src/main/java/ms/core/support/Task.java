/*
 * Plain holder of one task entry: its id, the class to run, a description, the interval and the
 * enable flag. enable is kept as the text given and is not turned into a boolean here.
 */
package ms.core.support;

/**
 * One timed task of config/task.xml; interval is in milliseconds.
 */
public class Task {
	private String id;
	private String className;
	private String description;
	private int interval;
	private String enable;

	public String getId() { return id; }
	public void setId(String value) { this.id = value; }

	public String getClassName() { return className; }
	public void setClassName(String value) { this.className = value; }

	public String getDescription() { return description; }
	public void setDescription(String value) { this.description = value; }

	public int getInterval() { return interval; }
	public void setInterval(int value) { this.interval = value; }

	public String getEnable() { return enable; }
	public void setEnable(String value) { this.enable = value; }
}
