/*
 * Steps of a migration, from scheduling through firmware update and token issue and validation to
 * completion, with failure states for the firmware and token steps.
 */
package com.elvafen.remotecontrol.enums

enum class MigrationStatus {
    NOT_SCHEDULED,
    SCHEDULED,
    POSTPONED,
    FW_UPDATE_STARTING,
    FW_UPDATE_IN_PROGRESS,
    FW_UPDATE_FAILED,
    MIGRATION_TOKEN_ISSUED,
    MIGRATION_TOKEN_VALIDATION_FAILED,
    MIGRATION_TOKEN_VALIDATED,
    COMPLETED
}
