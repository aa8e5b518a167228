/*
 * Writes a key string to a file between BEGIN and END PUBLIC KEY lines, wrapped at a chosen width,
 * and streams a fixed archive from under the web application's root to an HTTP response as an
 * attachment. The two methods share only the logger. The key writer creates the target directory
 * if it is missing and then overwrites the file. A main method runs the key writer once against a
 * fixed Windows path.
 */
package com.talroria.idas.alice.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileUtils {

    private static Logger logger = LoggerFactory.getLogger(FileUtils.class);

    /**
     * 生成公钥文件
     * @param key
     * @param splitIndex
     * @param filePath
     * @param dirPath
     */
    public static void createPubkeyFile(String key,int splitIndex,String filePath,String dirPath){
        try {
            // A null or empty key returns before any directory or file is touched.
            if(key==null||"".equals(key)){
                return;
            }
            File dir=new File(dirPath);
            File file=new File(filePath);
            if(!dir.exists()){
                // mkdir creates only the last path level, so the parent of dirPath must already
                // exist.
                dir.mkdir();/*若不存在文件夹，则创建*/
            }
            if(!file.exists()){
                dir.createNewFile();
            }
            FileWriter fw=new FileWriter(file);

            char[] chars=key.toCharArray();
            fw.write("-----BEGIN PUBLIC KEY-----\t\n");
            for(int i=0;i<chars.length;i++){
                // A break follows each character whose 1-based position is a multiple of
                // splitIndex. With 64, breaks follow indexes 63, 127 and so on, so a 100-char key
                // gives lines of 64 and 36 characters. splitIndex must be at least 1.
                if(i!=0&&(i+1)%splitIndex==0){
                    fw.write(chars[i]+"\t\n");
                }else{
                    fw.write(chars[i]+"");
                }
            }
            fw.write("\t\n");
            fw.write("-----END PUBLIC KEY-----");
            fw.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }
    }

    public static void fileDownload(HttpServletRequest request, HttpServletResponse response){
        response.setContentType("application/x-download");
        // The headers are set before anything is written to the body, so they go out with the
        // response.
        response.setHeader("Content-Disposition","attachment;filename=app_logo.rar");
        String filepath = request.getRealPath("/logo-templete/app_logo.rar");
        logger.info("----------文件路径---------"+filepath);
        try {
            InputStream inputStream = new FileInputStream(filepath);
            OutputStream outputStream = response.getOutputStream();
            int i = inputStream.read();
            while(i!=-1){
                outputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
            outputStream.close();
        } catch (FileNotFoundException e) {
            logger.error("-----下载的文件不存在-------",e);
        } catch (IOException e) {
            logger.error("-----文件下载异常-------",e);
        }
    }
    public static void main(String[] args) {
        String key="<RSA_PRIVATE_KEY>";
        FileUtils.createPubkeyFile(key,64,"C://Key//rsa_private_key.pem","C://Key");
    }
}
