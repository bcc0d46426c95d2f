package ir.dorravo.internal.init

/**
 * Names a component, the class name of its initializer and the components it needs first.
 */
internal class ComponentDescriptor(
    val name: String,
    val initializerClassName: String,
    val dependencies: List<String> = emptyList()
)
