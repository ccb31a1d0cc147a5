/*
 * Empty interface with no methods, so implementing it requires nothing.
 */
package com.privavik.eclipse.uml2.rsmimporter.util;

public interface IConverter {
}
