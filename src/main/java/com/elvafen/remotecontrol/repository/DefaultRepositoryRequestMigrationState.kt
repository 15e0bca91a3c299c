package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.model.MigrationStatusWrapper
import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.enums.MigrationStatus

/**
 * Request the migration state by calling the method of the API repository
 * And writing the obtained migration status into database.
 *
 * @param onError the error listener to handle an error
 * @param onSuccess the generic success listener to handle the received migration state
 */
suspend fun Repository.requestMigrationStateCoroutine(onError: OnErrorListener?, onSuccess: GenericOnSuccessListener<MigrationStatus>?) {
	
	val innerSuccessHandler: (MigrationStatusWrapper) -> Any = { apiState ->
		HttpRestApiService.serialNumber?.let {
			// Without a known serial number the database is left untouched, but onSuccess still
			// receives the status.
			DefaultRepository.facilityDao.setMigrationStatus(it, apiState.migration_status)
		}
		onSuccess?.invoke(apiState.migration_status) ?: Unit
	}
	// Errors go through the default HTTP error handler, which also accepts a null onError.
	HttpRestApiService.requestMigrationStatus(innerSuccessHandler, DefaultRepository.createDefaultHttpErrorHandler(onError))
}
