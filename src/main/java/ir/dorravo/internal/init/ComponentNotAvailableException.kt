/*
 * Unchecked exception whose message names a component that is not available.
 */
package ir.dorravo.internal.init

class ComponentNotAvailableException(componentName: String) :
    RuntimeException("Metrix component $componentName is not available")
