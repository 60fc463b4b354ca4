package jp.co.talrilia.module.xdts.stub;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Debian's MariaDB started for a test on 127.0.0.1 with a data folder in the test's temp folder (the test is skipped
 * where mariadb-server is not installed). The caller waits for it to take connections and stops it with stop().
 */
class MariaDbServer {

	final int port;
	private final Process process;

	MariaDbServer(Path tmp) throws Exception {
		File mariadbd = new File("/usr/sbin/mariadbd");
		assumeTrue(mariadbd.canExecute(), "mariadb-server is not installed");
		File dataDir = tmp.resolve("mariadb").toFile();
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Process install = new ProcessBuilder("mariadb-install-db", "--no-defaults", "--datadir=" + dataDir,
			"--auth-root-authentication-method=normal", "--user=root").redirectErrorStream(true)
			.redirectOutput(tmp.resolve("install.log").toFile()).start();
		assertEquals(0, install.waitFor());
		process = new ProcessBuilder(mariadbd.getPath(), "--no-defaults", "--datadir=" + dataDir, "--socket=" + dataDir + "/s.sock",
			"--port=" + port, "--bind-address=127.0.0.1", "--user=root").redirectErrorStream(true)
			.redirectOutput(tmp.resolve("mariadb.log").toFile()).start();
	}

	void stop() throws Exception {
		process.destroy();
		process.waitFor(30, TimeUnit.SECONDS);
	}
}
