/*
 * builds a three-slot configuration from the assistant's time programs and sends it to the
 * service. slots one and two take the first and last primary periods, slot three the first
 * secondary period; failures reach onError through the default http error handler
 */
package com.elvafen.remotecontrol.repository

import com.elvafen.remotecontrol.api.services.HttpRestApiService
import com.elvafen.remotecontrol.assistants.tpa.TimeProgramAssistantData
import com.elvafen.remotecontrol.assistants.tpa.TpaConfiguration
import com.elvafen.remotecontrol.model.app.TimePeriod

suspend fun storeTpaDataRequest(
    assistantData: TimeProgramAssistantData,
    onSuccess: () -> Any,
    onError: () -> Any,
) {
    val timePeriods = assistantData.timeProgram.dayTimePrograms
    val firstTimeSlot: TimePeriod?
    val secondTimeSlot: TimePeriod?

    val primarySlots = timePeriods[TimeProgramAssistantData.primaryTag]
    firstTimeSlot = primarySlots?.firstOrNull()
    // one primary period leaves slot two null rather than repeating it; with three, the middle
    // period is dropped
    secondTimeSlot = if ((primarySlots?.size ?: 0) > 1)
        primarySlots?.last() else null

    // null when no secondary program exists
    val thirdTimeSlot: TimePeriod? =
        timePeriods[TimeProgramAssistantData.secondaryTag]?.firstOrNull()

    val config = TpaConfiguration(
        timeSlot1Start = firstTimeSlot?.startTime,
        timeSlot1End = firstTimeSlot?.endTime,
        timeSlot2Start = secondTimeSlot?.startTime,
        timeSlot2End = secondTimeSlot?.endTime,
        timeSlot3Start = thirdTimeSlot?.startTime,
        timeSlot3End = thirdTimeSlot?.endTime,
        holidayTime = assistantData.isStayAtHome,
        setPoint = assistantData.setpoint,
        forceTempsInAll = assistantData.isNeedToOverrideRooms,
    )
    HttpRestApiService.storeTpaData(config, onSuccess, DefaultRepository.createDefaultHttpErrorHandler(onError))
}
