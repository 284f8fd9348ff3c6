/*
 * Resolves a public constructor of a subclass of a given type from a configuration element's
 * "class" attribute, then invokes it reflectively. The constructor does all the lookup work once.
 * When the element has named param children, it first tries a signature with a trailing Element[],
 * then falls back to the bare argument types, keeping the fallback's failure. isValid and
 * getException report the outcome. The typed subclasses call newInstance, which appends the cloned
 * param elements as the final argument when that signature was chosen.
 */
package org.pelvatro.lucene.analysis.config;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public abstract class AbstractComponentLoader<T> {
	private Constructor<? extends T> constructor = null;
	private Element[] parameters = null;
	private Exception exception = null;

	/**
	 * An absent or empty "class" attribute returns at once, leaving both constructor and exception
	 * null, so isValid is false and getException is null.
	 */
	public AbstractComponentLoader(Element elem, Class<T> superClass, Class<?> ...argTypes) throws JDOMException {
	    String className = elem.getAttributeValue("class");
	    if (className == null || "".equals(className)) {
	        return;
	    }
	    // with param elements, prefer the constructor taking them; otherwise fall back to the plain one
	    List<Element> elemParams = XPath.selectNodes(elem, "param[@name]");
	    if (! elemParams.isEmpty()) {
            try {
                // For argTypes {Reader.class} this looks for a constructor (Reader, Element[]);
                // any failure here just leaves constructor null, so the fallback below runs.
                constructor = getConstructor(className, superClass, concatClass(argTypes, Element[].class));
                parameters = new Element[elemParams.size()];
                int i = 0;
                for (Element param: elemParams) {
                    // Deep clones are kept, so later changes to the parsed document do not reach
                    // the stored parameters.
                    parameters[i++] = (Element) param.clone();
                }
            } catch (ClassNotFoundException e) {
            } catch (ClassCastException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
            } catch (SecurityException e) {
            }
	    }
	    if (constructor == null) {
            try {
                constructor = getConstructor(className, superClass, argTypes);
            } catch (ClassNotFoundException e) {
                exception = e;
            } catch (ClassCastException e) {
                exception = e;
            } catch (NoSuchMethodException e) {
                exception = e;
            } catch (SecurityException e) {
                exception = e;
            }
	    }
	}
	
	public boolean isValid() {
	    return constructor != null;
	}
	
	public Exception getException() {
	    return exception;
	}

	/**
	 * An invalid loader throws IllegalStateException wrapping the recorded lookup failure, which
	 * is null when no class was named.
	 */
	protected T newInstance(Object ...args)
			throws IllegalStateException, IllegalArgumentException, InstantiationException, IllegalAccessException, InvocationTargetException {
		if (constructor == null) {
			throw new IllegalStateException(exception);
		} else if (parameters != null) {
			// The whole parameters array becomes one extra argument, filling the Element[] slot;
			// for example, args {reader} becomes {reader, parameters}.
			return constructor.newInstance(concatObject(args, parameters));
		} else {
			return constructor.newInstance(args);
		}
	}
	
	@SuppressWarnings("unchecked")
    private Constructor<? extends T> getConstructor(String className, Class<T> superClass, Class<?> ...argTypes) throws ClassNotFoundException, ClassCastException, NoSuchMethodException, SecurityException {
	    Class<?> c = Class.forName(className);
        // This check runs before the unchecked cast below, so the cast cannot hide a wrong type.
        if (!superClass.isAssignableFrom(c)) {
            throw new ClassCastException(className + " is not a subclass of " + superClass.getSimpleName());
        }
        Class<? extends T> c2 = (Class<? extends T>) c;
        // Only public constructors whose parameter types match argTypes exactly are found;
        // anything else raises NoSuchMethodException.
        return c2.getConstructor(argTypes);
	}
	
	private static Class<?>[] concatClass(Class<?>[] src, Class<?> c) {
	    Class<?>[] dst = new Class<?>[src.length + 1];
	    System.arraycopy(src, 0, dst, 0, src.length);
	    dst[src.length] = c;
	    return dst;
	}
	private static Object[] concatObject(Object[] src, Object obj) {
	    Object[] dst = new Object[src.length + 1];
        System.arraycopy(src, 0, dst, 0, src.length);
        dst[src.length] = obj;
        return dst;
	}
}
