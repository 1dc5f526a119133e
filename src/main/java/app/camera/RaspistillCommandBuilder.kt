/*
 * Builds one raspistill command line from CameraSettings. Size, rotation, quality and the fixed
 * options always appear, while flips and adjustments are added only when they differ from their
 * neutral values.
 */
@file:JvmName("RaspistillCommandBuilder")

package app.camera

/**
 * Costruisce il comando "raspistill" a partire dai parametri di [CameraSettings]
 */
fun buildRaspistillCommand(settings: CameraSettings, outputPath: String): String {
    var flips = ""
    if (settings.flipHorizontal) {
        flips += " -hf"
    }
    if (settings.flipVertical) {
        flips += " -vf"
    }

    var advancedParams = ""

    // The neutral values are 0 for sharpness, contrast, saturation and compensation, 50 for
    // brightness and 100 for ISO. A null or "auto" exposure or white balance is also left out.
    if (settings.sharpness != 0) {
        advancedParams += " -sh ${settings.sharpness}"
    }

    if (settings.contrast != 0) {
        advancedParams += " -co ${settings.contrast}"
    }

    if (settings.brightness != 50) {
        advancedParams += " -br ${settings.brightness}"
    }

    if (settings.saturation != 0) {
        advancedParams += " -sa ${settings.saturation}"
    }

    if (settings.iso != 100) {
        advancedParams += " -ISO ${settings.iso}"
    }

    if (settings.compensation != 0) {
        advancedParams += " -ev ${settings.compensation}"
    }

    settings.exposure?.apply {
        if (this != "auto") {
            advancedParams += " -ex ${settings.exposure}"
        }
    }
    settings.whiteBalance?.apply {
        if (this != "auto") {
            advancedParams += " -awb ${settings.whiteBalance}"
        }
    }

    // For example, 640x480, rotation 0, quality 80 and brightness 60, with everything else
    // neutral, gives "raspistill -w 640 -h 480 -rot 0 -n -q 80 -e jpg -th none -t 1 -br 60 -o "
    // followed by the path.
    return "raspistill " +
            "-w " + settings.width + " " +
            "-h " + settings.height + " " +
            "-rot " + settings.rotation + " " +
            "-n " +
            "-q " + settings.quality + " " +
            "-e jpg " +
            "-th none " +
            "-t 1" +
            flips +
            advancedParams +
            " -o $outputPath"
}
