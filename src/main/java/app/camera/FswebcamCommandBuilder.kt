/*
 * Builds one fswebcam command line from UsbCameraSettings, adding the device only when one is set
 * and turning the four image controls into percentages.
 */
@file:JvmName("FswebcamCommandBuilder")

package app.camera

/**
 * Costruisce il comando "fswebcam" a partire dai parametri di [UsbCameraSettings]
 */
fun buildFswebcamCommand(settings: UsbCameraSettings, outputPath: String): String {
    val risoluzione = " -r ${settings.width}x${settings.height}"

    // A null cameraDevice leaves out -d, while "video0" gives " -d /dev/video0".
    val device = settings.cameraDevice?.let { " -d /dev/$it" } ?: ""

    val rotazione = when {
        settings.flipHorizontal && settings.flipVertical -> " --flip h,v"
        settings.flipHorizontal -> " --flip h"
        settings.flipVertical -> " --flip v"
        else -> ""
    }

    // toPercent places each value within its allowed range: sharpness 0 in -100..100 gives 50%,
    // and brightness 50 in 0..100 also gives 50%.
    val sharpness = "-s Sharpness=" + settings.toPercent(settings.sharpness, -100, 100) + "%"
    val contrast = "-s Contrast=" + settings.toPercent(settings.contrast, -100, 100) + "%"
    val brightness = "-s Brightness=" + settings.toPercent(settings.brightness, 0, 100) + "%"
    val saturation = "-s Saturation=" + settings.toPercent(settings.saturation, -100, 100) + "%"

    return "fswebcam" +
            risoluzione +
            device +
            rotazione +
            " --rotate ${settings.rotation}" +
            " $sharpness $contrast $brightness $saturation" +
            " --jpeg " + settings.jpegQuality +
            " --no-banner " +
            "-q " +
            "--save " + outputPath
}
