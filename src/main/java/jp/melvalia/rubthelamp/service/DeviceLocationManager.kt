/*
 * Declares a singleton object that has no members.
 */
package jp.melvalia.rubthelamp.service

object DeviceLocationManager {
}
