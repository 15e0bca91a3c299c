/*
 * Features a facility module may support, such as child lock, renaming or deletion.
 */
package com.elvafen.remotecontrol.enums

enum class FacilityModuleCapabilities { CHILD_LOCK, CUSTOMIZE_ICON, DELETION, CHANGE_NAME, HAS_SETTINGS_PAGE }
