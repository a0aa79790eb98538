// Stand-in for the maker's com.dordavel.config library: only the members this project calls.
package com.dordavel.config;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import org.apache.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Creates objects from DOM elements. The class attribute names the class; every other attribute
 * sets the property of that name (dashes to camel case, e.g. source-url sets sourceUrl).
 * Properties without a fitting setter are passed over. Last, the context is injected into the
 * new object.
 */
public class DomConfigFactory {

    private static final Logger logger = Logger.getLogger(DomConfigFactory.class);

    private ClassLoader classLoader;
    private Context context;

    /**
     * Creates a factory that loads classes through the class loader and injects the context.
     */
    public DomConfigFactory(ClassLoader classLoader, Context context) {
        this.classLoader = classLoader;
        this.context = context;
    }

    /**
     * Creates and configures the object the element describes.
     */
    public Object create(Node node) throws ConfigurationException {
        if (!(node instanceof Element)) {
            throw new ConfigurationException("Not an element: " + node);
        }
        Element element = (Element) node;
        String className = element.getAttribute("class");
        if (className.length() == 0) {
            throw new ConfigurationException("No class attribute on element " + element.getTagName());
        }
        Object obj;
        try {
            ClassLoader cl = classLoader == null ? DomConfigFactory.class.getClassLoader() : classLoader;
            obj = Class.forName(className, true, cl).newInstance();
        } catch (Exception e) {
            throw new ConfigurationException("Could not create " + className, e);
        } catch (LinkageError e) {
            throw new ConfigurationException("Could not create " + className, e);
        }
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attr = (Attr) attributes.item(i);
            if (!"class".equals(attr.getName())) {
                setProperty(obj, attr.getName(), attr.getValue());
            }
        }
        inject(obj, context);
        return obj;
    }

    /**
     * Calls each public one-argument setXxx of the object with context.get("xxx"), when that
     * value is not null and fits the parameter type.
     */
    public static void inject(Object obj, Context context) throws ConfigurationException {
        Method[] methods = obj.getClass().getMethods();
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            String name = m.getName();
            if (name.length() <= 3 || !name.startsWith("set") || m.getParameterTypes().length != 1
                    || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            String property = Character.toLowerCase(name.charAt(3)) + name.substring(4);
            Object value = context.get(property);
            if (value != null && wrapperType(m.getParameterTypes()[0]).isInstance(value)) {
                invoke(obj, m, value);
            }
        }
    }

    /**
     * Finds the setter for the property and calls it; the value is converted when the setter
     * takes an int.
     */
    private static void setProperty(Object obj, String property, String value) throws ConfigurationException {
        String setterName = "set" + toCamelCase(property);
        Method[] methods = obj.getClass().getMethods();
        Method best = null;
        int bestRank = Integer.MAX_VALUE;
        for (int i = 0; i < methods.length; i++) {
            Method m = methods[i];
            if (!m.getName().equals(setterName) || m.getParameterTypes().length != 1
                    || Modifier.isStatic(m.getModifiers())) {
                continue;
            }
            int rank = rank(m.getParameterTypes()[0], value);
            if (rank < bestRank) {
                best = m;
                bestRank = rank;
            }
        }
        if (best == null) {
            logger.debug("No setter " + setterName + " on " + obj.getClass().getName() + ", passed over");
            return;
        }
        Object arg = value;
        if (!best.getParameterTypes()[0].isInstance(value)) {
            arg = convert(value, property);
        }
        invoke(obj, best, arg);
    }

    /**
     * Ranks a parameter type for a value: lower is better, MAX_VALUE does not fit.
     */
    private static int rank(Class type, String value) {
        if (type.isInstance(value)) {
            return type == Object.class ? 1 : 0;
        }
        return wrapperType(type) == Integer.class ? 2 : Integer.MAX_VALUE;
    }

    private static Object convert(String s, String property) throws ConfigurationException {
        try {
            return Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            throw new ConfigurationException("Invalid number for " + property + ": " + s, e);
        }
    }

    private static void invoke(Object obj, Method m, Object arg) throws ConfigurationException {
        try {
            if (!Modifier.isPublic(m.getDeclaringClass().getModifiers())) {
                m.setAccessible(true);
            }
            m.invoke(obj, new Object[] {arg});
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof ConfigurationException) {
                throw (ConfigurationException) cause;
            }
            throw new ConfigurationException("Could not call " + m.getName() + " on " + obj.getClass().getName(), cause);
        } catch (Exception e) {
            throw new ConfigurationException("Could not call " + m.getName() + " on " + obj.getClass().getName(), e);
        }
    }

    /**
     * Turns "translet-name" into "TransletName".
     */
    private static String toCamelCase(String name) {
        StringBuffer sb = new StringBuffer();
        boolean upper = true;
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c == '-') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
        }
        return sb.toString();
    }

    private static Class wrapperType(Class type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == Integer.TYPE) {
            return Integer.class;
        }
        if (type == Long.TYPE) {
            return Long.class;
        }
        if (type == Boolean.TYPE) {
            return Boolean.class;
        }
        return type;
    }
}
