package com.garrotec.duoshua.utils

import android.content.Context
import android.location.Location
import android.location.LocationManager

/**
 * Location state from the system LocationManager.
 */
class GPSUtils private constructor(context: Context) {

    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    companion object {
        fun getInstance(context: Context): GPSUtils = GPSUtils(context)
    }

    /** Whether GPS or network location is switched on. */
    val isLocationProviderEnabled: Boolean
        get() = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    /** The newest last-known fix of the enabled providers, or null when there is none (or no permission). */
    val location: Location?
        get() {
            var best: Location? = null
            try {
                for (provider in locationManager.getProviders(true)) {
                    val l = locationManager.getLastKnownLocation(provider) ?: continue
                    if (best == null || l.time > best.time) best = l
                }
            } catch (e: SecurityException) {
                return null
            }
            return best
        }
}
