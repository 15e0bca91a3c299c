/*
 * Wraps one non-null MigrationStatus under the migration_status property.
 */
package com.elvafen.remotecontrol.api.model

import com.elvafen.remotecontrol.enums.MigrationStatus

data class MigrationStatusWrapper(val migration_status: MigrationStatus)
