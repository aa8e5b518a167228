/*
 * Starts an FTP server on the loopback address at port 21 with two users in a class-wide temp
 * folder, then drives FileFtpUtil and FtpUploader against it. The first user logs in at their home
 * folder. The second starts in the "in" folder under their home, which lets one test check that
 * uploads are placed relative to the login folder. Tests check results by reading the server's
 * folders directly, and every transfer uses the same DATA bytes.
 */
package com.talroria.idas.alice.resource.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.filesystem.nativefs.NativeFileSystemFactory;
import org.apache.ftpserver.ftplet.FileSystemView;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;
import com.talroria.idas.alice.tools.FileFtpUtil;

/** Apache FtpServer on 127.0.0.1:21 (FileFtpUtil's fixed port), users alice/alice and bob/bob (logged in to "in" below his home). */
public class FtpTest {
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	private static FtpServer server;
	private static File home;
	private static File bobHome;

	@BeforeClass
	public static void start() throws Exception {
		home = tmp.newFolder("home");
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(21);
		sf.addListener("default", lf.createListener());
		// The same BaseUser object is saved twice, once per user, with name, password and home
		// changed in between. Both users keep the single write permission.
		BaseUser user = new BaseUser();
		user.setName("alice");
		user.setPassword("alice");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		UserManager um = new PropertiesUserManagerFactory().createUserManager();
		um.save(user);
		bobHome = tmp.newFolder("bob");
		new File(bobHome, "in").mkdir();
		user.setName("bob");
		user.setPassword("bob");
		user.setHomeDirectory(bobHome.getPath());
		um.save(user);
		sf.setUserManager(um);
		// Each login gets a native file view. Its working folder moves to "in" for the second user
		// and stays at the home folder for any other user.
		sf.setFileSystem(u -> {
			FileSystemView view = new NativeFileSystemFactory().createFileSystemView(u);
			view.changeWorkingDirectory(u.getName().equals("bob") ? "in" : ".");
			return view;
		});
		server = sf.createServer();
		server.start();
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	/**
	 * A transfer in ASCII mode would alter this mix of CR, LF, a zero byte and a 0xFF byte.
	 * Getting identical bytes back after a round trip therefore shows the transfer ran in binary
	 * mode.
	 */
	private static final byte[] DATA = { 0, 1, '\r', '\n', 'a', '\n', (byte) 0xff, '\r' };

	@Test
	public void fileFtpUtilPutGetRenameDelete() throws Exception {
		FileFtpUtil ftp = new FileFtpUtil();
		File local = tmp.newFile();
		Files.write(local.toPath(), DATA);
		assertTrue(ftp.system("127.0.0.1", "alice", "alice").startsWith("UNIX"));
		assertTrue(ftp.put("127.0.0.1", "alice", "alice", local.getPath(), "f.bin"));
		assertTrue(ftp.put("127.0.0.1", "alice", "alice", local.getPath(), "f.bin"));
		assertEquals(2, home.list((d, n) -> n.startsWith("f.bin")).length); // first copy kept as f.bin.<millis>
		File back = new File(tmp.getRoot(), "back.bin");
		// get downloads f.bin, the copy written by the second put, into a new local file.
		assertTrue(ftp.get("127.0.0.1", "alice", "alice", back.getPath(), "f.bin"));
		assertArrayEquals(DATA, Files.readAllBytes(back.toPath()));
		assertTrue(ftp.renameFile("127.0.0.1", "alice", "alice", "f.bin", "g.bin"));
		assertTrue(ftp.delete("127.0.0.1", "alice", "alice", "g.bin"));
		assertFalse(new File(home, "g.bin").exists());
	}

	@Test
	public void refusedLoginAndMissingFile() throws Exception {
		FileFtpUtil ftp = new FileFtpUtil();
		File back = new File(tmp.getRoot(), "none.bin");
		// A wrong password makes get return false without creating the local file. Later, delete
		// and rename of a missing remote file also return false.
		assertFalse(ftp.get("127.0.0.1", "alice", "wrong", back.getPath(), "f.bin"));
		assertFalse(back.exists());
		assertFalse(ftp.get("127.0.0.2", "alice", "alice", back.getPath(), "f.bin")); // no server there
		assertFalse(back.exists());
		assertFalse(ftp.delete("127.0.0.1", "alice", "alice", "missing"));
		assertFalse(ftp.renameFile("127.0.0.1", "alice", "alice", "missing", "x"));
		try {
			// FtpUploader reports a refused login by throwing IOException, not by returning a
			// flag.
			new FtpUploader().upload(new FtpConfig("127.0.0.1", 21, "alice", "wrong", "."), "d", "x",
					new ByteArrayInputStream(DATA));
			fail();
		} catch (IOException expected) {
		}
	}

	@Test
	public void ftpUploaderCreatesDirsUnderFtpRemotePath() throws Exception {
		// The test uses the first entry of the ftp config list. The asserts below read under the
		// first user's home, so that entry must point at this server with that user.
		FtpConfig conf = ConfigMgrFactory.getConfigMgr().getObject("ftp", FtpCsvConfig.class).getConfig().get(0);
		File local = tmp.newFile();
		Files.write(local.toPath(), DATA);
		// Both upload overloads, the File one and the InputStream one, create the missing img/a
		// folders before storing.
		new FtpUploader().upload(conf, "img/a", "f.bin", local);
		new FtpUploader().upload(conf, "img/a", "s.bin", new ByteArrayInputStream(DATA));
		assertArrayEquals(DATA, Files.readAllBytes(new File(home, "img/a/f.bin").toPath()));
		assertArrayEquals(DATA, Files.readAllBytes(new File(home, "img/a/s.bin").toPath()));
	}

	@Test
	public void ftpUploaderStartsAtTheLoginFolderAndReportsARefusedStore() throws Exception {
		// With remote path ".", the d/e folders are made under "in", the login folder, not under
		// the home folder.
		new FtpUploader().upload(new FtpConfig("127.0.0.1", 21, "bob", "bob", "."), "d/e", "f.bin",
				new ByteArrayInputStream(DATA));
		assertArrayEquals(DATA, Files.readAllBytes(new File(bobHome, "in/d/e/f.bin").toPath()));
		new File(bobHome, "in/d/dir").mkdir();
		try { // a folder of that name stands where the file would go
			new FtpUploader().upload(new FtpConfig("127.0.0.1", 21, "bob", "bob", "."), "d", "dir",
					new ByteArrayInputStream(DATA));
			fail();
		} catch (IOException expected) {
		}
	}
}
