/*
 * Typed front end of the component loader for constructors that take no arguments apart from the
 * optional trailing Element[] of params, exposing a public no-argument newInstance.
 */
package org.pelvatro.lucene.analysis.config;

import java.lang.reflect.InvocationTargetException;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ComponentLoader0<T> extends AbstractComponentLoader<T> {
    public ComponentLoader0(Element elem, Class<T> componentType) throws JDOMException {
        super(elem, componentType);
    }

    public T newInstance()
            throws IllegalStateException, IllegalArgumentException,
                InstantiationException, IllegalAccessException, InvocationTargetException {
        return super.newInstance();
    }
}
