// Stand-in for cn.sharesdk.framework.PlatformDb: the account stored for one platform (key/value
// pairs in memory); removeAccount forgets it.
package cn.sharesdk.framework;

import java.util.HashMap;
import java.util.Map;

public class PlatformDb {

	private final Map<String, String> values = new HashMap<String, String>();

	public synchronized void put(String key, String value) {
		values.put(key, value);
	}

	public synchronized String get(String key) {
		return values.get(key);
	}

	public synchronized void removeAccount() {
		values.clear();
	}
}
