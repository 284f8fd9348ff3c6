/*
 * Typed front end of the component loader for constructors taking one argument of type A, plus the
 * optional trailing Element[] of params, so callers pass exactly one typed value.
 */
package org.pelvatro.lucene.analysis.config;

import java.lang.reflect.InvocationTargetException;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ComponentLoader1<T, A> extends AbstractComponentLoader<T> {
    public ComponentLoader1(Element elem, Class<T> componentType, Class<A> argtype) throws JDOMException {
        super(elem, componentType, argtype);
    }

    public T newInstance(A arg1)
            throws IllegalStateException, IllegalArgumentException,
                InstantiationException, IllegalAccessException, InvocationTargetException {
        return super.newInstance(arg1);
    }
}
