/*
 * Reads classpath resources and files into streams, strings or line lists, always as UTF-8, and
 * wraps every IOException in an unchecked UamException. The string and line readers close the
 * stream they consume, so callers must not reuse it afterwards. closeQuietly is the shared cleanup
 * step, tolerating nulls and close failures.
 */
package com.talroria.idas.alice.core.util;

import com.talroria.idas.alice.core.exception.UamException;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

public abstract class InOutUtils {

    /**
     * Each non-null argument is closed through Closeable if it implements it, and the close lookup
     * below also runs for it; nulls are skipped, so partly opened resources can be passed
     * together.
     */
    public static void closeQuietly(Object... os) {
        for (Object o : os) {
            if (o != null) {
                if (o instanceof Closeable) {
                    try {
                        ((Closeable) o).close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // The lookup goes by class name through ClazzUtils, so objects with a close method
                // that are not Closeable are handled too.
                Method method = ClazzUtils.getMethod(o.getClass().getName(),
                        "close");
                if (method != null) {
                    ClazzUtils.invokeQuietly(o, method);
                }

            }
        }
    }


    /**
     * Opens a single classpath resource without checking for duplicates; the caller owns and must
     * close the returned stream.
     */
    public static InputStream readFileToStream(String classpathFileName) {
        ClassPathResource resource = new ClassPathResource(classpathFileName);
        try {
            return resource.getInputStream();
        } catch (IOException e) {
            throw new UamException(e);
        }
    }

    /**
     * 读取classpath下面的资源文件，前提是只唯一的文件，如果classpath下面存在两个相同路径的资源文件，则抛出重复错误
     */
    public static InputStream readUniqueClasspathResouces(String classpathFileName) {
        PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
        Resource[] resources = null;
        try {
            // The classpath*: prefix makes the resolver search every classpath root, so the same
            // path packaged in two jars yields two resources.
            resources = resolver.getResources("classpath*:" + classpathFileName);
        } catch (IOException e) {
            throw new UamException(e);
        }
        // Exactly one match is required: two or more throw a duplicate error, zero throws not
        // found, and only a single match is opened.
        if (resources != null && resources.length > 1) {
            throw new UamException("Duplicated Reousrces:" + classpathFileName);
        } else if (resources == null || resources.length == 0) {
            throw new UamException("Resource not found:" + classpathFileName);
        } else {
            try {
                return resources[0].getInputStream();
            } catch (IOException e) {
                throw new UamException(e);
            }
        }
    }

    /**
     * Delegates to the stream overload, which also closes the resource stream.
     */
    public static String readFileToString(String classpathFileName) {

        ClassPathResource resource = new ClassPathResource(classpathFileName);
        try {
            return readFileToString(resource.getInputStream());
        } catch (IOException e) {
            throw new UamException(e);
        }
    }


    public static String readFileToString(InputStream fileInputStream) {

        try {
            return IOUtils.toString(new BufferedInputStream(fileInputStream), "UTF-8");
        } catch (IOException e) {
            throw new UamException(e);
        } finally {
            // Only the caller's stream is closed here; the buffer wrapping it holds no resource of
            // its own.
            closeQuietly(fileInputStream);
        }

    }

    /**
     * Reads a file-system path, not a classpath name; a missing file surfaces as UamException
     * because FileNotFoundException is an IOException.
     */
    public static String readFile(String path) {

        InputStream fileInput = null;
        InputStream is = null;
        try {
            fileInput = new FileInputStream(path);
            is = new BufferedInputStream(fileInput);
            return IOUtils.toString(is, "UTF-8");
        } catch (IOException e) {
            throw new UamException(e);
        } finally {
            // Both the raw and the buffered stream are passed, since either may be null if
            // construction failed partway.
            closeQuietly(fileInput, is);
        }

    }

    public static List readLines(InputStream fileInputStream) {
        try {
            return IOUtils.readLines(fileInputStream, "UTF-8");
        } catch (IOException e) {
            throw new UamException(e);
        } finally {
            // The stream is closed even when reading fails, so it is consumed in every case.
            IOUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Opens the resource with readFileToStream, so a missing resource fails there before any line
     * is read.
     */
    public static <T> List<T> readLines(String classpathFileName) {
        return readLines(readFileToStream(classpathFileName));
    }


}
