# Raspberry Pi stand-in (test support): the RPi package (RPi.GPIO is the module in it).
