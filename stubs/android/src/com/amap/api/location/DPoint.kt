// Stand-in for the AMap location SDK (a device service, not served): a latitude/longitude pair.
package com.amap.api.location

class DPoint(var latitude: Double = 0.0, var longitude: Double = 0.0)
