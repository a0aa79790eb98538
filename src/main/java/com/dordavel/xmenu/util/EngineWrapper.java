/*
 * Builds an engine object by reflection from a class name in a config string, handing it an
 * SQLProcessor looked up in the owner context. The constructor parses the config, setOwner must be
 * called before start, and getMaster answers only between a successful start and the next stop.
 */
package com.dordavel.xmenu.util;

import com.dordavel.config.Component;
import com.dordavel.config.ConfigurationException;
import com.dordavel.config.Context;
import com.dordavel.config.Wrapper;
import com.dordavel.sql.SQLProcessor;

import java.lang.reflect.InvocationTargetException;

public class EngineWrapper implements Wrapper, Component {
    private String engineClassName;
    private String processorLocation = "/sql-processor";
    private Object master;
    private Object owner;
    private boolean started;

    public EngineWrapper(String config) {
        // Text before the first comma is the class name and the rest the processor location;
        // "a.B,/db" gives class a.B and location /db, while "a.B" keeps the default location.
        int idx = config.indexOf(",");
        if (idx == -1) {
            engineClassName = config;
        } else {
            engineClassName = config.substring(0, idx);
            processorLocation = config.substring(idx+1);
        }
    }

    public Object getMaster() {
        if (!started) throw new IllegalStateException("Not started");
        return master;
    }

    public void start() throws ConfigurationException {
        // The owner must be a Context; a null owner fails here before any engine is made.
        SQLProcessor processor = (SQLProcessor) ((Context) owner).get(processorLocation);
        try {
            // The engine class needs a public constructor taking one SQLProcessor; any reflective
            // failure is wrapped in a ConfigurationException naming the class, and started stays
            // false.
            master = Class.forName(engineClassName).getConstructor(new Class[]{SQLProcessor.class}).newInstance(new Object[]{processor});
        } catch (InstantiationException e) {
            throw new ConfigurationException("Could not create engine instance "+engineClassName, e);
        } catch (IllegalAccessException e) {
            throw new ConfigurationException("Could not create engine instance "+engineClassName, e);
        } catch (InvocationTargetException e) {
            throw new ConfigurationException("Could not create engine instance "+engineClassName, e);
        } catch (NoSuchMethodException e) {
            throw new ConfigurationException("Could not create engine instance "+engineClassName, e);
        } catch (ClassNotFoundException e) {
            throw new ConfigurationException("Could not create engine instance "+engineClassName, e);
        }
        started = true;
    }

    public void stop() throws ConfigurationException {
        // Dropping the engine makes getMaster throw again until the next start.
        master = null;
        started = false;
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }
}
