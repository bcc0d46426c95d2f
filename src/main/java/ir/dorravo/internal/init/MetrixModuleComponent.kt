package ir.dorravo.internal.init

/**
 * A component registered in MetrixInternals.
 */
interface MetrixModuleComponent
