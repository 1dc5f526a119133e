#!/usr/bin/env python
# Drives the Sense HAT LED panel. Prints nothing on success.
# Usage: python zalnelor_ledpanel.py clear <R> <G> <B>
#        python zalnelor_ledpanel.py show_message '<text>' <R> <G> <B> <rotation 0|90|180|270>
from __future__ import print_function
import sys

try:
    from sense_hat import SenseHat
    command = sys.argv[1]
    if command == "clear" and len(sys.argv) == 5:
        colour = [int(v) for v in sys.argv[2:5]]
        SenseHat().clear(colour)
    elif command == "show_message" and len(sys.argv) == 7:
        colour = [int(v) for v in sys.argv[3:6]]
        sense = SenseHat()
        sense.set_rotation(int(sys.argv[6]))
        sense.show_message(sys.argv[2], text_colour=colour)
    else:
        print("Usage: zalnelor_ledpanel.py clear R G B | show_message TEXT R G B ROTATION")
        sys.exit(2)
except Exception as e:
    # without the board: "Cannot detect RPi-Sense FB device"
    print(e)
    sys.exit(1)
