/*
 * A configuration record with the fixed id APP_CONFIG and a realmRoomImagesMigrated flag that
 * starts false.
 */
package com.elvafen.remotecontrol.model.app

class AppConfig {
    var id = "APP_CONFIG"
    var realmRoomImagesMigrated: Boolean = false
}
