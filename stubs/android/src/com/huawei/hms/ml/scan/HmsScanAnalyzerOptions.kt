// Stand-in for the HMS scan kit's HmsScanAnalyzerOptions (not served): decoding options; photo mode
// (a still picture rather than camera frames) is the only one set.
package com.huawei.hms.ml.scan

class HmsScanAnalyzerOptions private constructor(val photoMode: Boolean) {

    class Creator {
        private var photoMode = false

        fun setPhotoMode(photoMode: Boolean): Creator = apply { this.photoMode = photoMode }

        fun create(): HmsScanAnalyzerOptions = HmsScanAnalyzerOptions(photoMode)
    }
}
