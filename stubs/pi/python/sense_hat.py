# Raspberry Pi stand-in (test support): sense_hat (the Sense HAT board's library). The board is fitted when the
# folder $PI_STATE/hw/sense-hat exists. Its sensors read hw/sense-hat/sensors ("temperature=25.1 pressure=1012.3
# humidity=40.2 pitch=1.0 roll=2.0 yaw=3.0"); the LED panel is hw/sense-hat/leds (8 lines of 8 "R,G,B") and
# each scrolled message is one line of hw/sense-hat/messages ("rotation=0 text_colour=R,G,B back_colour=R,G,B text=...").
import os

_DIR = os.path.join(os.environ.get("PI_STATE", ""), "hw/sense-hat")


class SenseHat(object):
    def __init__(self):
        if not os.path.isdir(_DIR):
            raise OSError("Cannot detect RPi-Sense FB device")
        self.rotation = 0

    def _sensor(self, name):
        with open(_DIR + "/sensors") as f:
            return float(dict(kv.split("=", 1) for kv in f.read().split())[name])

    def get_temperature(self):
        return self._sensor("temperature")

    def get_pressure(self):
        return self._sensor("pressure")

    def get_humidity(self):
        return self._sensor("humidity")

    def get_orientation(self):
        return {"pitch": self._sensor("pitch"), "roll": self._sensor("roll"), "yaw": self._sensor("yaw")}

    def set_rotation(self, r=0, redraw=True):
        if r not in (0, 90, 180, 270):
            raise ValueError("Rotation must be 0, 90, 180 or 270 degrees")
        self.rotation = r

    def clear(self, *colour):
        colour = list(colour[0] if len(colour) == 1 else colour or (0, 0, 0))
        if len(colour) != 3 or any(c < 0 or c > 255 for c in colour):
            raise ValueError("Pixel elements must be between 0 and 255")
        with open(_DIR + "/leds", "w") as f:
            f.write((" ".join(["%d,%d,%d" % tuple(colour)] * 8) + "\n") * 8)

    def show_message(self, text_string, scroll_speed=.1, text_colour=(255, 255, 255), back_colour=(0, 0, 0)):
        with open(_DIR + "/messages", "a") as f:
            f.write("rotation=%d text_colour=%d,%d,%d back_colour=%d,%d,%d text=%s\n"
                    % ((self.rotation,) + tuple(text_colour) + tuple(back_colour) + (text_string,)))
        self.clear(back_colour)
