#!/usr/bin/env python3
# Reads a DHT11, DHT22 or AM2302 sensor on a GPIO pin (BCM numbering).
# Usage: python3 dht_v6.py <11|22|2302> <gpio>
# Prints "Temp: 23.5 C  Humidity: 41.0 %", or the failure line below.
import sys
import time
import RPi.GPIO as GPIO

FAILURE = "Failed to get reading. Is the sensor connected? Is the pin number correct?"
ATTEMPTS = 5


def read_raw(pin):
    """The 5 data bytes sent by the sensor, or None when the transfer is incomplete or corrupt."""
    # start signal: line low for 20 ms, then released to the pull-up
    GPIO.setup(pin, GPIO.OUT)
    GPIO.output(pin, GPIO.HIGH)
    time.sleep(0.05)
    GPIO.output(pin, GPIO.LOW)
    time.sleep(0.02)
    GPIO.setup(pin, GPIO.IN, pull_up_down=GPIO.PUD_UP)

    # sample the line until it stays at the same level (transfer over)
    samples = []
    last = None
    unchanged = 0
    while unchanged < 1000:
        level = GPIO.input(pin)
        samples.append(level)
        unchanged = unchanged + 1 if level == last else 0
        last = level

    # length of every high period; the final idle high is not closed, so it is not counted
    highs = []
    run = 0
    for level in samples:
        if level:
            run += 1
        elif run:
            highs.append(run)
            run = 0
    if len(highs) < 40:
        return None

    # each bit is a high period: short for 0, long for 1
    bits = highs[-40:]
    if max(bits) == min(bits):
        return None
    threshold = (max(bits) + min(bits)) / 2.0
    data = [0] * 5
    for i, length in enumerate(bits):
        data[i // 8] = (data[i // 8] << 1) | (1 if length > threshold else 0)
    if sum(data[:4]) & 0xFF != data[4]:
        return None
    return data


def decode(model, data):
    if model == "11":
        humidity = data[0] + data[1] / 10.0
        temperature = data[2] + (data[3] & 0x7F) / 10.0
        if data[3] & 0x80:
            temperature = -temperature
    else:
        humidity = ((data[0] << 8) | data[1]) / 10.0
        temperature = (((data[2] & 0x7F) << 8) | data[3]) / 10.0
        if data[2] & 0x80:
            temperature = -temperature
    return temperature, humidity


def main():
    if len(sys.argv) != 3 or sys.argv[1] not in ("11", "22", "2302") or not sys.argv[2].isdigit():
        print("Usage: python3 dht_v6.py <11|22|2302> <gpio>")
        sys.exit(2)
    model = sys.argv[1]
    pin = int(sys.argv[2])

    GPIO.setwarnings(False)
    GPIO.setmode(GPIO.BCM)
    try:
        for attempt in range(ATTEMPTS):
            data = read_raw(pin)
            if data is not None:
                temperature, humidity = decode(model, data)
                print("Temp: {0:0.1f} C  Humidity: {1:0.1f} %".format(temperature, humidity))
                return
            # the sensor needs a pause between two readings
            time.sleep(2)
        print(FAILURE)
        sys.exit(1)
    finally:
        GPIO.cleanup(pin)


if __name__ == "__main__":
    main()
