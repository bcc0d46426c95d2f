/*
 * Checks that a start registers each component present in this test build, looked up by class, and
 * that a module absent from the build, DEEPLINK, is looked up by name as null rather than failing
 * the start. Post-init must also be complete once start returns.
 */
package ir.dorravo.internal.init

import ir.dorravo.TestSdk
import ir.dorravo.internal.GlobalLifecycleProvider
import ir.dorravo.internal.MetrixInternals
import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MetrixInitProviderTest {
    @Test
    fun startRegistersTheComponentsInTheBuildAndSkipsTheMissingOnes() {
        // Both registries are emptied first so components left by earlier tests' starts can't make
        // the lookups pass.
        MetrixInternals.components.clear()
        MetrixInternals.componentsByName.clear()

        TestSdk.start()

        assertNotNull(MetrixInternals.getComponent(MetrixInternalComponent::class.java))
        assertNotNull(MetrixInternals.getComponent(LifecycleComponent::class.java))
        assertNotNull(MetrixInternals.getComponent(ReferrerComponent::class.java))
        assertNull(MetrixInternals.getComponentByName<MetrixModuleComponent>(MetrixInternals.DEEPLINK))
        assertTrue(GlobalLifecycleProvider.get().isPostInitComplete())
    }
}
