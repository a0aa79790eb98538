// Stand-in for the maker's com.dordavel.xml.dom library: only the members this project calls.
package com.dordavel.xml.dom;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Turns objects into DomSerializable. A DomSerializable is itself. Otherwise the members are
 * asked: the public toDomSerializable(T) method, among all members, with the most specific
 * parameter type T that takes the object. Otherwise arrays, collections and enumerations give
 * one "item" element per entry, maps one "entry" element with a "key" attribute per entry
 * (entries serialized in turn by this serializer), and anything else its toString text. Null
 * gives nothing.
 */
public class CompositeDomSerializer {

    /**
     * A serializer that can be added to a CompositeDomSerializer. It offers public
     * toDomSerializable methods with one parameter, found by reflection.
     */
    public interface Member {

        /**
         * Tells the member which composite it belongs to.
         */
        void setOwner(CompositeDomSerializer owner);
    }

    private static final CompositeDomSerializer DEFAULT = new CompositeDomSerializer();
    private static final ThreadLocal THREAD_STACK = new ThreadLocal();
    private static final DomSerializable NOTHING = new DomSerializable() {
        public void toDom(Element holder) {
        }
    };

    private List members = new ArrayList();

    /**
     * Returns the serializer last pushed for this thread, or a shared default one.
     */
    public static CompositeDomSerializer getThreadInstance() {
        LinkedList stack = (LinkedList) THREAD_STACK.get();
        return stack == null || stack.isEmpty() ? DEFAULT : (CompositeDomSerializer) stack.getFirst();
    }

    /**
     * Makes the serializer this thread's instance until it is popped.
     */
    public static void pushThreadSerializer(CompositeDomSerializer serializer) {
        LinkedList stack = (LinkedList) THREAD_STACK.get();
        if (stack == null) {
            stack = new LinkedList();
            THREAD_STACK.set(stack);
        }
        stack.addFirst(serializer);
    }

    /**
     * Removes and returns this thread's last pushed serializer (null when none is left).
     */
    public static CompositeDomSerializer popThreadSerializer() {
        LinkedList stack = (LinkedList) THREAD_STACK.get();
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        CompositeDomSerializer ret = (CompositeDomSerializer) stack.removeFirst();
        if (stack.isEmpty()) {
            THREAD_STACK.remove();
        }
        return ret;
    }

    /**
     * Adds the member and makes this its owner.
     */
    public void addDomSerializer(Member member) {
        synchronized (members) {
            members.add(member);
        }
        member.setOwner(this);
    }

    /**
     * Returns a DomSerializable for the object.
     */
    public DomSerializable toDomSerializable(final Object o) {
        if (o == null) {
            return NOTHING;
        }
        if (o instanceof DomSerializable) {
            return (DomSerializable) o;
        }
        DomSerializable ret = fromMembers(o);
        if (ret != null) {
            return ret;
        }
        if (o.getClass().isArray()) {
            List items = new ArrayList();
            for (int i = 0; i < Array.getLength(o); i++) {
                items.add(Array.get(o, i));
            }
            return items(items);
        }
        if (o instanceof Collection) {
            return items((Collection) o);
        }
        if (o instanceof Enumeration) {
            return items(Collections.list((Enumeration) o));
        }
        if (o instanceof Map) {
            return new DomSerializable() {
                public void toDom(Element holder) {
                    Iterator it = ((Map) o).entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry entry = (Map.Entry) it.next();
                        Element ee = AbstractDomObject.addElement(holder, "entry");
                        if (entry.getKey() != null) {
                            ee.setAttribute("key", entry.getKey().toString());
                        }
                        toDomSerializable(entry.getValue()).toDom(ee);
                    }
                }
            };
        }
        return new DomSerializable() {
            public void toDom(Element holder) {
                holder.appendChild(holder.getOwnerDocument().createTextNode(o.toString()));
            }
        };
    }

    /**
     * One "item" element per entry, each entry serialized in turn.
     */
    private DomSerializable items(final Collection entries) {
        return new DomSerializable() {
            public void toDom(Element holder) {
                Iterator it = entries.iterator();
                while (it.hasNext()) {
                    Object entry = it.next();
                    toDomSerializable(entry).toDom(AbstractDomObject.addElement(holder, "item"));
                }
            }
        };
    }

    /**
     * Invokes the members' most specific toDomSerializable method for the object, or returns
     * null when no member takes it.
     */
    private DomSerializable fromMembers(Object o) {
        Object[] current;
        synchronized (members) {
            current = members.toArray();
        }
        Object bestMember = null;
        Method bestMethod = null;
        for (int i = 0; i < current.length; i++) {
            Method[] methods = current[i].getClass().getMethods();
            for (int j = 0; j < methods.length; j++) {
                Method m = methods[j];
                if (!"toDomSerializable".equals(m.getName()) || m.getParameterTypes().length != 1
                        || Modifier.isStatic(m.getModifiers())
                        || !DomSerializable.class.isAssignableFrom(m.getReturnType())) {
                    continue;
                }
                Class type = m.getParameterTypes()[0];
                if (!type.isInstance(o)) {
                    continue;
                }
                if (bestMethod == null || (bestMethod.getParameterTypes()[0] != type
                        && bestMethod.getParameterTypes()[0].isAssignableFrom(type))) {
                    bestMember = current[i];
                    bestMethod = m;
                }
            }
        }
        if (bestMethod == null) {
            return null;
        }
        try {
            if (!Modifier.isPublic(bestMethod.getDeclaringClass().getModifiers())) {
                bestMethod.setAccessible(true);
            }
            DomSerializable ret = (DomSerializable) bestMethod.invoke(bestMember, new Object[] {o});
            return ret == null ? NOTHING : ret;
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new IllegalStateException("Could not serialize " + o.getClass().getName() + ": " + cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Could not serialize " + o.getClass().getName() + ": " + e);
        }
    }
}
