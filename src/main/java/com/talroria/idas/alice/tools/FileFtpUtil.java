/*
 * Runs single FTP operations, each on its own short connection: fetch, upload with a backup of the
 * remote file, delete, rename and a system-type query. Every public method calls initFtp, which
 * creates a new FTPClient in the ftp field, connects, logs in and sets binary mode. The method
 * then does its one operation and disconnects in a finally block. That field is replaced on each
 * call, so an instance holds only the connection of its latest call. Failures are logged and
 * reported as false or "error" rather than thrown.
 */
package com.talroria.idas.alice.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPClientConfig;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.log4j.Logger;

public class FileFtpUtil {

	private static Logger m_logger = Logger.getLogger("Logger");
	private FTPClient ftp = null;

	/**
	 * A refused login is turned into an IOException carrying the server's reply; the caller's
	 * finally block still disconnects.
	 */
	private void initFtp(String FtpIp, String UserName, String password) throws IOException {
		m_logger.info("-------FtpIp:" + FtpIp + "-------UserName:"
				+ UserName);
		this.ftp = new FTPClient();
		FTPClientConfig config = new FTPClientConfig(FTPClientConfig.SYST_UNIX);
		try {
			ftp.configure(config);
			ftp.connect(FtpIp);
			m_logger.info("------- Connecting -------");
			if (!ftp.login(UserName, password)) {
				throw new IOException("ftp login fail: " + ftp.getReplyString());
			}
			// Binary mode sends file bytes unchanged, with no line-ending conversion.
			ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
			m_logger.info("------- Connetcted -------");
		} catch (SocketException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
	}

	private void closeFtp() {
		try {
			ftp.disconnect();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public String system(String FtpIp, String UserName, String password) {
		try {
			initFtp(FtpIp, UserName, password);
			return ftp.getSystemName();
		} catch (IOException e) {
			// Any connect, login or query failure gives the string error instead of a system name.
			return "error";
		} finally {
			closeFtp();
		}
	}

	/**
	 * get file from remote director to local director
	 * 
	 * @param ip
	 * @param username
	 * @param password
	 * @param localPathname
	 * @param ftpPathname
	 * @return whether the file was retrieved
	 */
	@SuppressWarnings("finally")
	public boolean get(String ip, String username, String password,
			String localPathname, String ftpPathname) {
		boolean flag = false;
		FileOutputStream fos = null;
		try {
			initFtp(ip, username, password);
			File p = new File(localPathname);
			// Opening the stream creates or empties the local file before any download starts.
			fos = new FileOutputStream(p);
			if (ftp.retrieveFile(ftpPathname, fos) == true) {
				flag = true;
				m_logger.info("get file " + ftpPathname + " to " + localPathname
						+ " success.");
			} else {
				fos.close();
				// A refused transfer would leave a local file behind, so it is closed and deleted;
				// the second close in finally has no effect on a stream that is already closed.
				p.delete();
				m_logger.error("get file " + ftpPathname + " to " + localPathname
						+ " fail.");
			}
		} catch (FileNotFoundException e) {
			m_logger.info("get fail, can not create local file:" + e);
		} catch (IOException ie) {
			m_logger.info("get fail, IOException:" + ie);
		} finally {
			if (fos != null)
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			closeFtp();
		}
		return flag;
	}

	/**
	 * upload file from local director to remote director
	 * 
	 * @param ip
	 * @param username
	 * @param password
	 * @param localPathname
	 * @param ftpPathname
	 * @return whether the file was stored
	 */
	@SuppressWarnings("finally")
	public boolean put(String ip, String username, String password,
			String localPathname, String ftpPathname) {
		boolean flag = false;
		FileInputStream fis = null;
		try {
			initFtp(ip, username, password);
			// The local file is opened before the remote backup, so a missing local file stops the
			// upload before anything on the server is renamed.
			fis = new FileInputStream(localPathname);
			// 增加备份功能
			boolean backupFlag = ftp.rename(ftpPathname, ftpPathname+"."+System.currentTimeMillis());
			// The old remote file gets the current epoch milliseconds appended, e.g. a.txt becomes
			// a.txt.<millis>; if that rename fails, for instance because no remote file exists
			// yet, it is only logged and the upload goes on.
			if (!backupFlag) {
				m_logger.info("put file " + localPathname + " to " + ftpPathname
						+ ",backup error.");
			}
			if (ftp.storeFile(ftpPathname, fis) == true) {
				flag = true;
				m_logger.info("put file " + localPathname + " to " + ftpPathname
						+ " success.");
			} else {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			m_logger.info("put fail, local file not exist:" + e.getMessage());
		} catch (IOException ie) {
			m_logger.info("put fail, IOException:" + ie.getMessage());
		} finally {
			if (fis != null)
				try {
					fis.close();
				} catch (Exception e) {
					// If closing the local stream throws, this return replaces the upload result
					// with false.
					return (false);
				}
			closeFtp();
		}
		return flag;
	}

	public boolean delete(String ip, String username, String password,
			String fileName) {
		try {
			initFtp(ip, username, password);
			// The reply code from dele is checked, so a refused delete becomes an IOException and
			// a false result.
			checkFtpReply(ftp.dele(fileName));
			m_logger.info("delete file " + fileName + " success.");
		} catch (IOException e) {
			m_logger.info("delete file " + fileName + " failure." + e.getMessage());
			return false;
		} finally {
			closeFtp();
		}
		return true;
	}

	/**
	 * @param errorCode FTP reply code
	 */
	private void checkFtpReply(int errorCode) throws IOException {
		// Positive completion means a 2xx reply, e.g. 250; anything else, such as 550, throws.
		if (!FTPReply.isPositiveCompletion(errorCode)) {
			throw new IOException("ftp fail,error code is " + errorCode);
		}
	}

	public boolean renameFile(String ip, String username, String password,
			String fromPathname, String toPathname) {
		try {
			initFtp(ip, username, password);
			int ftpReply;
			ftpReply = ftp.rnfr(fromPathname);
			// RNFR must get a 3xx reply, such as 350, which means the server is waiting for the
			// target name.
			if (!FTPReply.isPositiveIntermediate(ftpReply)) {
				m_logger.info("rename file " + fromPathname + " to "
						+ toPathname + " failure: " + ftpReply);
				return false;
			}

			ftpReply = ftp.rnto(toPathname);
			// RNTO is accepted with either a 3xx reply or 250.
			if (!FTPReply.isPositiveIntermediate(ftpReply)
					&& ftpReply != FTPReply.FILE_ACTION_OK) {
				m_logger.info("rename file " + fromPathname + " to "
						+ toPathname + " failure: " + ftpReply);
				return false;
			}
			m_logger.info("rename file " + fromPathname + " to " + toPathname
					+ " success.");
		} catch (IOException e) {
			return false;
		} finally {
			closeFtp();
		}
		return true;
	}
}
