#!/usr/bin/env python
# Reads the Sense HAT sensors.
# Prints "temp=25.1 press=1012.3 hum=40.2 pitch=1.0 roll=2.0 yaw=3.0" on one line.
from __future__ import print_function
import sys

try:
    from sense_hat import SenseHat
    sense = SenseHat()
    temperature = sense.get_temperature()
    pressure = sense.get_pressure()
    humidity = sense.get_humidity()
    orientation = sense.get_orientation()
except Exception as e:
    # without the board: "Cannot detect RPi-Sense FB device"
    print(e)
    sys.exit(1)

print("temp={0:.1f} press={1:.1f} hum={2:.1f} pitch={3:.1f} roll={4:.1f} yaw={5:.1f}".format(
    temperature, pressure, humidity, orientation["pitch"], orientation["roll"], orientation["yaw"]))
