/*
 * Starts the backend stand-in and the Pusher stand-in in one process and prints where they listen
 * and the settings that point the app at them.
 * usage: StandIns [backendPort [pusherPort [dataFile]]]   (0 picks a free port)
 */
package com.garnera.stubserver;

public class StandIns {

	public final BackendServer backend;
	public final PusherServer pusher;

	public StandIns(int backendPort, int pusherPort, String dataFile) throws Exception {
		backend = new BackendServer(backendPort, BackendServer.loadData(dataFile));
		pusher = new PusherServer(pusherPort, backend.getPusherKey(), backend.getPusherSecret()).begin();
	}

	/** Points the app at the stand-ins through the settings it reads. */
	public void applySettings() {
		System.setProperty("iyf.server", backend.getAddress());
		System.setProperty("iyf.pusher.host", "127.0.0.1");
		System.setProperty("iyf.pusher.port", String.valueOf(pusher.getPort()));
	}

	/** Stops both and drops the settings applySettings made. */
	public void stop() throws InterruptedException {
		backend.stop();
		pusher.stop(1000);
		for (String key : new String[] { "iyf.server", "iyf.pusher.host", "iyf.pusher.port" }) {
			System.clearProperty(key);
		}
	}

	public static void main(String[] args) throws Exception {
		StandIns standIns = new StandIns(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? Integer.parseInt(args[1]) : 8081,
				args.length > 2 ? args[2] : "stubs/backend-data.json");
		System.out.println("backend stand-in: " + standIns.backend.getAddress() + "  (-Diyf.server=" + standIns.backend.getAddress() + ")");
		System.out.println("pusher stand-in:  ws://" + standIns.pusher.getHostAndPort() + "  (-Diyf.pusher.host=127.0.0.1 -Diyf.pusher.port=" + standIns.pusher.getPort() + ")");
		Thread.currentThread().join();
	}
}
