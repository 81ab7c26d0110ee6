package model;

/**
 * A monitor URL for one event type; items are equal when their event names are.
 */
public class MonitorItem {
	private String event;
	private String url;

	public MonitorItem(String event) {
		this.event = event;
	}

	public String getUrl() { return url; }
	public void setUrl(String url) { this.url = url; }

	@Override
	public boolean equals(Object o) {
		// Only the event name counts: items with the same event but different URLs are equal.
		return o instanceof MonitorItem && event != null && event.equals(((MonitorItem) o).event);
	}

	@Override
	public int hashCode() {
		// Hashes the event alone to match equals; a null event hashes to 0.
		return event == null ? 0 : event.hashCode();
	}
}
