/*
 * Uploads one local file or stream to an FTP server, using a new session for each call. upload
 * connects and logs in with binary type and passive mode, then moves into a directory under the
 * configured "ftpRemotePath" root, creating any missing levels. It stores the data and disconnects
 * in a finally block. The one FTPClient field carries the connection and the working directory
 * between these private steps, so a single instance cannot serve two uploads at the same time. A
 * directory that cannot be entered or created, or a store the server refuses, is reported as an
 * IOException with no message.
 */
package com.talroria.idas.alice.resource.impl;

import com.talroria.idas.alice.config.impl.ConfigMgrFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * ftp上传组件
 */
public class FtpUploader {

	/**
	 * A single client is reused by every upload on this instance; each upload connects it again
	 * and drops the connection at the end.
	 */
	private final FTPClient ftpClient;
	
	/**
	 * 构造方法
	 */
	public FtpUploader() {
		this.ftpClient = new FTPClient();
	}

	/**
	 * 将本地文件上传到ftp
	 * @param file  本地文件名
	 * @param remoteDir 远程路径
	 * @param remoteName  远程文件名
	 */ 
	public void upload(FtpConfig ftpConfig, String remoteDir, String remoteName, File file) throws IOException {
		try {
			connect(ftpConfig);
			if(!changeDirectory(remoteDir)) {
				throw new IOException();
			}
			// A store the server refuses aborts the upload as well.
			if(!uploadFile(remoteName, file)) {
				throw new IOException();
			}
		} catch (IOException e) {
			throw e;
		} finally {
			// Runs on every path, including when connect or the store threw, so the socket is not
			// left open.
			disconnect();
		}
		
	}
	
	/**
	 * Stream variant: the stream is closed inside uploadFile whether or not the store succeeds.
	 */
	public void upload(FtpConfig ftpConfig, String remoteDir, String remoteName, InputStream inputStream) throws IOException {
		try {
			connect(ftpConfig);
			if(!changeDirectory(remoteDir)) {
				throw new IOException();
			}
			if(!uploadFile(remoteName, inputStream)) {
				throw new IOException();
			}
		} catch (IOException e) {
			throw e;
		} finally {
			disconnect();
		}
	}
	
	
	/**
	 * 连接到ftp服务器
	 */    
	private boolean connect(FtpConfig ftpConfig) throws IOException {
		ftpClient.connect(ftpConfig.getIp(), ftpConfig.getPort());
		// The server greeting must be a 2xx reply before login is tried. After a bad greeting or a
		// rejected login the connection is dropped and false is returned. Binary type sends the
		// bytes unchanged, and passive mode makes the client open the data connection.
		if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
			if(ftpClient.login(ftpConfig.getLoginName(), ftpConfig.getPassword())) {
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();
				return true;				
			}
		}
		disconnect();
		return false;
	}

	/**
	 * 从ftp服务器断开
	 */    
	private void disconnect() throws IOException { 
		if (ftpClient.isConnected()) {
			ftpClient.disconnect();
		}
	}

	/**
	 * 更改工作目录
	 * @param remoteDir 要改变到的目录
	 */  
	private boolean changeDirectory(String remoteDir) throws IOException {
		// Example: with ftpRemotePath "/data" and remoteDir "img/1" the target is "/data/img/1".
		// When the setting is absent it is "./img/1", which is relative to the login directory.
		remoteDir = ConfigMgrFactory.getConfigMgr().getString("ftpRemotePath", ".") + "/" + remoteDir;
		// If the whole path can be entered in one step, the working directory is already correct
		// and nothing needs to be created.
		if(existDirectory(remoteDir)) {
			return true;
		}
		return ftpCreateDirectoryTree(ftpClient, remoteDir);
	}
	
	/**
	 * 判断ftp服务器工作目录下指定目录是否存在
	 * @param dir 要查找的目录
	 */     
	private boolean existDirectory(String dir) throws IOException {
		return ftpClient.changeWorkingDirectory(dir);
	}

	/**
	 * 将输入流上传到ftp服务器
	 * @param remoteFileName  上传到ftp的远程文件名
	 * @param input   输入流包含了一个文件
	 */  
	private boolean uploadFile(String remoteFileName, InputStream input) throws IOException {
		try {
			return ftpClient.storeFile(remoteFileName, input);			
		} catch (IOException e) {
			throw e;
		} finally {
			// The caller's stream is closed here after the store, whether it succeeded or not, so
			// callers cannot reuse it.
			if (input != null) {
				input.close();
			}
		}
	}

	/**
	 * 将本地文件上传到ftp服务器
	 * @param fileName        上传到ftp的远程文件名
	 * @param srcFile  本地文件
	 */  
	private boolean uploadFile(String fileName, File srcFile) throws IOException {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(srcFile);
			// The FileInputStream opened here is closed by the stream overload.
			return uploadFile(fileName, inputStream);
		} catch (IOException e) {
			throw e;
		} 
	}
	
	
	
	/** 
     * 在FTP服务器上递归产生多层不存在的目录 
     */  
    private static boolean ftpCreateDirectoryTree(FTPClient ftpClient, String remote) throws IOException {  
        boolean directoryExists = true;  
        String directory = remote + "/";  
          
        // 验证FTP服务器是否存在directory目录  
        // An absolute path starts at the server root; a relative one at the current (login) directory.
        if (remote.startsWith("/")) {
            ftpClient.changeWorkingDirectory("/");   
        }

        // Empty segments from a leading "/" or from "//" are skipped below. For example, "/app/a"
        // becomes "", "app", "a", walked from the root.
        String[] directorys = directory.split("/");  
          
        for (String path : directorys) {  
            if (!path.isEmpty()) {  
                // Once one level is missing, every deeper level is missing too, so existence
                // checks stop and each remaining segment is created and then entered. Example: for
                // "/app/x/y" where only /app exists, cd app succeeds, cd x fails, then mkdir x, cd
                // x, mkdir y, cd y.
                if (directoryExists) {  
                    directoryExists = ftpClient.changeWorkingDirectory(path);  
                }  
                if (!directoryExists) {  
                    // Returns false at the first mkdir or cd that fails, leaving the working
                    // directory at the last level reached.
                    if (!ftpClient.makeDirectory(path)) {  
                        return false;  
                    }  
                    if (!ftpClient.changeWorkingDirectory(path)) {  
                        return false;  
                    }  
                }  
            }  
        }    
              
        return true;    
    }  
      
    /**
     * Manual check: connects with the first configured FTP entry and builds a fixed nested
     * directory path.
     */
    public static void main(String[] args) throws IOException {  
    	try {
            FtpUploader upload = new FtpUploader();  
            upload.connect(ConfigMgrFactory.getConfigMgr().getObject("ftp", FtpCsvConfig.class).getConfig().get(0));
            String path = "/app/mall-res/demo/prew7/a/b/c/d/e";
            ftpCreateDirectoryTree(upload.ftpClient , path);
            upload.disconnect(); 
    	} catch (Exception e) {
    		System.out.println(e);
    	}
    }  
}
