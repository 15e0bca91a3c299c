package com.elvafen.remotecontrol.repository

import com.elvafen.android.mobildialog3.utils.BaseApplication
import com.elvafen.remotecontrol.database.AppDatabase
import com.elvafen.remotecontrol.database.await
import com.elvafen.remotecontrol.database.io
import com.elvafen.remotecontrol.enums.FacilityModuleType
import com.elvafen.remotecontrol.enums.SystemcontrollerType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Demo mode fills the database with the demo facility and its modules, without a backend. Each
 * test has an application of its own, so demo mode ends with the test.
 */
@RunWith(RobolectricTestRunner::class)
class DemoRepositoryTest {

    @Before
    fun clearDatabase() = io { AppDatabase.clearAllTables() }

    @Test
    fun startingDemoModeStoresDemoFacilityAndItsModules() {
        BaseApplication.getInstance().startDemoMode()
        val repository = BaseApplication.repository
        assertEquals(DemoRepository, repository)

        val facility = repository.getSelectedFacilityLiveData().await { it != null }!!
        assertEquals("00000000000000000000000000N0", facility.serialNumber)

        // the zones shown are those of the demo facility's controller type only
        val types = repository.getModulesLiveData().await { it.isNotEmpty() }.map { it.type }.toSet()
        val foreignZones = if (facility.type == SystemcontrollerType.MULTIMATIC)
            setOf(FacilityModuleType.SENSO_HEATING_ZONE, FacilityModuleType.SENSO_COOLING_ZONE)
        else setOf(FacilityModuleType.MULTIMATIC_HEATING_ZONE, FacilityModuleType.MULTIMATIC_COOLING_ZONE)
        assertTrue(types.toString(), FacilityModuleType.ROOM in types && FacilityModuleType.DHW in types)
        assertTrue(types.toString(), types.none { it in foreignZones })
        // the live report items come last
        repository.reportItems.await { it.isNotEmpty() }
    }
}
