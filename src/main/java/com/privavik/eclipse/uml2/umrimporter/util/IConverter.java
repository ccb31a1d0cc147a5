/*
 * Contract for converting a source model into UML2 and recording each converted element in the
 * given map.
 */
package com.privavik.eclipse.uml2.umrimporter.util;

import java.util.Map;

import org.eclipse.uml2.uml.Element;

import ru.novosoft.uml.foundation.core.MElement;
import ru.novosoft.uml.model_management.MModel;

public interface IConverter {
    public void convert(MModel nsModel, Map<MElement, Element> map);
}
