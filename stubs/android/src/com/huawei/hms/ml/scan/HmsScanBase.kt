// Stand-in for the HMS scan kit's HmsScanBase (not served): the code format the scanner looks for.
package com.huawei.hms.ml.scan

object HmsScanBase {
    const val QRCODE_SCAN_TYPE = 1
}
