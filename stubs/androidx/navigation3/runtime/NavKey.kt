// Stand-in for androidx.navigation3's NavKey (no JVM jar of navigation3 is served).
package androidx.navigation3.runtime

/** Marker interface, as in androidx.navigation3:navigation3-runtime (no JVM/desktop jar of it is served). */
interface NavKey
