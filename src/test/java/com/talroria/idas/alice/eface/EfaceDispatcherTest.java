/*
 * Checks that an EfaceDispatcher loaded from the eface/dispatcher.xml resource maps a message to
 * the first Worker whose conditions match. It also checks that ConfigParser rejects malformed
 * dispatcher configs with an EfaceException naming the problem.
 */
package com.talroria.idas.alice.eface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.talroria.idas.alice.core.lang.Ios;
import com.talroria.idas.alice.eface.base.EfaceException;
import com.talroria.idas.alice.eface.dispatcher.base.Worker;
import com.talroria.idas.alice.eface.dispatcher.config.ConfigParser;
import com.talroria.idas.alice.eface.dispatcher.dispatch.EfaceDispatcher;

import org.junit.Test;

public class EfaceDispatcherTest {

    /**
     * These are empty marker workers; the test compares getClass against them, so the dispatcher
     * resource must name these nested classes.
     */
    public static class PayWorker implements Worker {
    }

    public static class AnyWorker implements Worker {
    }

    @Test
    public void dispatcherPicksTheFirstMatchingWorker() throws Exception {
        EfaceDispatcher d = EfaceDispatcher.getInstance("eface/dispatcher.xml");
        // " WEB " with padding still selects PayWorker, so channel values are compared after
        // trimming. The APP message and the empty <R/> both fall through to AnyWorker.
        assertEquals(PayWorker.class, d.getWorker("<R><Channel> WEB </Channel><TranCode>Q001</TranCode></R>").getClass());
        assertEquals(AnyWorker.class, d.getWorker("<R><Channel>APP</Channel><TranCode>Q001</TranCode></R>").getClass());
        assertEquals(AnyWorker.class, d.getWorker("<R/>").getClass());
    }

    @Test
    public void badConfigGivesEfaceException() {
        // Each case pairs a config with a fragment its error must contain. A non-Worker class and
        // a class that cannot be found give the same message, and the last two cases cover a
        // missing worker and a blank key.
        String[][] cases = {
                {"<d><dispatcher worker=\"java.lang.String\"/></d>", "必须继承IWorker接口"},
                {"<d><dispatcher worker=\"no.Such\"/></d>", "必须继承IWorker接口"},
                {"<d><dispatcher><condition key=\"a\" value=\"b\"/></dispatcher></d>", "worker不能为空"},
                {"<d><dispatcher worker=\"x\"><condition key=\" \" value=\"b\"/></dispatcher></d>", "key不能为空"},
        };
        for (String[] c : cases) {
            try {
                ConfigParser.parse(Ios.toInputStream(c[0]));
                // fail throws an AssertionError, which is not an EfaceException, so an accepted
                // config escapes the catch and is named in the failure.
                fail(c[0]);
            } catch (EfaceException e) {
                assertTrue(e.getMessage(), e.getMessage().contains(c[1]));
            }
        }
    }
}
