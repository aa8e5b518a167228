/*
 * Checks two FileUtils helpers against real files in a JUnit temporary folder. createPubkeyFile
 * must wrap a key string into a PEM file, and fileDownload, called from a servlet in an embedded
 * Jetty, must stream a file below the servlet context's resource base as an attachment.
 */
package com.talroria.idas.alice.tools;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void createPubkeyFileWritesPem() throws Exception {
		File dir = new File(tmp.getRoot(), "key");
		File pem = new File(dir, "pub.pem");
		// dir is not created beforehand, so the write succeeds only if createPubkeyFile makes the
		// folder. The width 4 cuts "ABCDEFGHIJ" into ABCD, EFGH and the remainder IJ.
		FileUtils.createPubkeyFile("ABCDEFGHIJ", 4, pem.getPath(), dir.getPath());
		// Every line, the header included, ends in a tab before its newline, and the footer has no
		// trailing line break; the expected string pins that exact layout.
		assertEquals("-----BEGIN PUBLIC KEY-----\t\nABCD\t\nEFGH\t\nIJ\t\n-----END PUBLIC KEY-----",
				new String(Files.readAllBytes(pem.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void fileDownloadStreamsWebappFile() throws Exception {
		File webapp = tmp.newFolder("webapp");
		// The request below carries no file name, so this fixed path under the resource base is
		// the file fileDownload is expected to serve.
		File logo = new File(webapp, "logo-templete/app_logo.rar");
		logo.getParentFile().mkdirs();
		// Bytes outside ASCII such as 0xcf make the byte-for-byte check catch any text re-encoding
		// of the stream.
		byte[] data = { 'R', 'a', 'r', '!', 0x1a, 7, 0, (byte) 0xcf };
		Files.write(logo.toPath(), data);

		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		// No port is set, so Jetty binds a free one, read back after start through getLocalPort.
		connector.setHost("127.0.0.1");
		server.addConnector(connector);
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.setResourceBase(webapp.getPath());
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void doGet(HttpServletRequest req, HttpServletResponse resp) {
				FileUtils.fileDownload(req, resp);
			}
		}), "/download");
		server.setHandler(ctx);
		server.start();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(
					"http://127.0.0.1:" + connector.getLocalPort() + "/download").openConnection();
			assertEquals("attachment;filename=app_logo.rar", conn.getHeaderField("Content-Disposition"));
			try (InputStream in = conn.getInputStream()) {
				assertArrayEquals(data, in.readAllBytes());
			}
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop();
		}
	}
}
