// Stand-in for cn.sharesdk.framework.Platform: a named third-party account platform holding its
// stored account in a PlatformDb.
package cn.sharesdk.framework;

public class Platform {

	private final String name;
	private final PlatformDb db = new PlatformDb();

	Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public PlatformDb getDb() {
		return db;
	}
}
