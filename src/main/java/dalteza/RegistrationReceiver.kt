package dalteza

/**
 * A receiver that registers itself when ReceiverRegistrar runs, then calls afterRegistration.
 */
interface RegistrationReceiver {
    fun register(afterRegistration: () -> UnitObject)
}
