/*
 * Checks EngineWrapper's life cycle. Built from a "class,location" string, it has no master until
 * start. On start it builds that class with the SQLProcessor found at the location in its owner
 * context, and stop removes the master again. An unknown class makes start throw
 * ConfigurationException.
 */
package com.dordavel.xmenu.util;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.dordavel.config.ConfigurationException;
import com.dordavel.config.MapContext;
import com.dordavel.sql.SQLProcessor;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class EngineWrapperTest {
    private SQLProcessor processor = new SQLProcessor();

    @Test
    public void engineIsBuiltWithTheProcessorAtTheLocation() throws Exception {
        // Engine's constructor takes a SQLProcessor, which the wrapper finds in the owner context
        // under /location.
        EngineWrapper wrapper = started(Engine.class.getName() + ",/location", "/location");
        assertSame(processor, ((Engine) wrapper.getMaster()).processor);
        wrapper.stop();
        assertNotStarted(wrapper);
    }

    @Test
    public void unknownClassFailsToStart() throws Exception {
        try {
            started("com.example.NoSuchEngine", "/sql-processor");
            fail();
        } catch (ConfigurationException e) {
        }
    }

    /**
     * The owner is a MapContext holding the processor under the given location.
     */
    private EngineWrapper started(String config, String location) throws Exception {
        EngineWrapper wrapper = new EngineWrapper(config);
        Map map = new HashMap();
        map.put(location, processor);
        wrapper.setOwner(new MapContext(map));
        assertNotStarted(wrapper);
        wrapper.start();
        return wrapper;
    }

    /**
     * getMaster throws IllegalStateException while the wrapper is not started.
     */
    private static void assertNotStarted(EngineWrapper wrapper) {
        try {
            wrapper.getMaster();
            fail();
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Public and static with a public constructor, so the wrapper can build it from its class
     * name.
     */
    public static class Engine {
        SQLProcessor processor;

        public Engine(SQLProcessor processor) {
            this.processor = processor;
        }
    }
}
