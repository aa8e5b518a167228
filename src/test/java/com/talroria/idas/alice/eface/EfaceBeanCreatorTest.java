/*
 * Generates Java bean sources from a response template into a temporary directory, compiles them
 * with the system Java compiler, and has the engine fill the generated class from a response
 * message. The engine reads the same template by classpath name, so the generated classes must be
 * reachable through the thread context class loader. That loader is swapped for the duration of
 * the read and restored in finally. The bean is then checked only through reflective getter calls,
 * because its class is not known when the test compiles.
 */
package com.talroria.idas.alice.eface;

import static org.junit.Assert.assertEquals;

import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.eface.beancreator.EfaceBeanCreator;
import com.talroria.idas.alice.eface.engine.EfaceEngine;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.Test;
import org.springframework.core.io.ClassPathResource;

public class EfaceBeanCreatorTest {

    @Test
    public void generatedBeansCompileAndAreFilled() throws Exception {
        File dir = Files.createTempDirectory("eface-beans").toFile();
        new EfaceBeanCreator(dir.getPath()).create(new ClassPathResource("eface/bean/Pay_Rsp.xml").getInputStream());
        File pay = new File(dir, "gen/Pay.java");
        String src = Ios.toString(Files.newInputStream(pay.toPath()));
        // The compiler returns 0 on success. The generated source is the assertion message, so a
        // failed compile shows the code that broke it; Pay and Item are compiled in one run.
        assertEquals(src, 0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(),
                pay.getPath(), new File(dir, "gen/Item.java").getPath()));

        ClassLoader old = Thread.currentThread().getContextClassLoader();
        // The parent is the previous context loader, so template resources stay visible while the
        // temporary directory adds the generated classes; try-with-resources closes the loader.
        try (URLClassLoader loader = new URLClassLoader(new URL[]{dir.toURI().toURL()}, old)) {
            Thread.currentThread().setContextClassLoader(loader);
            EfaceEngine engine = new EfaceEngine();
            engine.createReaderEngineByFile("eface/bean/Pay_Rsp.xml");
            Object bean = engine.createObject("<Response><RetCode>0000</RetCode><Amount>9.5</Amount><Memo>m</Memo><Tag>a</Tag><Tag>b</Tag>"
                    + "<Item><Sku>A1</Sku><Qty>2</Qty></Item><Item><Sku>B2</Sku><Qty>3</Qty></Item></Response>");
            assertEquals("gen.Pay", bean.getClass().getName());
            assertEquals("0000", get(bean, "getRetCode"));
            // 9.5 is boxed to a Double here, so the generated Amount getter must return a Double
            // equal to it.
            assertEquals(9.5, get(bean, "getAmount"));
            assertEquals("m", get(bean, "getMemo"));
            // The two repeated Tag elements are expected to come back as one list under getTags.
            assertEquals(List.of("a", "b"), get(bean, "getTags"));
            List<?> items = (List<?>) get(bean, "getItems");
            // 3 is boxed to an Integer, so Qty must be read as an Integer; items are kept in
            // message order, B2 second.
            assertEquals(3, get(items.get(1), "getQty"));
            assertEquals("A1", get(items.get(0), "getSku"));
        } finally {
            // Restoring the old loader stops later code on this thread from resolving classes
            // through the temporary directory.
            Thread.currentThread().setContextClassLoader(old);
        }
    }

    private static Object get(Object bean, String getter) throws Exception {
        return bean.getClass().getMethod(getter).invoke(bean);
    }
}
