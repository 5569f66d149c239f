package dalteza

/**
 * How SyncRunner schedules automatic sync.
 */
enum class SchedulerType {
    ALARMMANAGER,
    JOBSCHEDULER
}
