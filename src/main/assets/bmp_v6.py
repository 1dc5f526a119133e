#!/usr/bin/env python3
# Reads a BMP180, BMP280 or BME280 sensor on I2C bus 1.
# Usage: python3 bmp_v6.py -a <address, e.g. 0x76> -s <sea level pressure in hPa>
# Prints "Name: ...", then "Temperature: ... C", "Pressure: ... hPa", "Altitude: ... m" and
# "Humidity: ... %" (0 for the chips without a humidity sensor), one per line.
import argparse
import sys
import time
import smbus

BUS = 1
REG_CHIP_ID = 0xD0
CHIPS = {0x55: "BMP180", 0x56: "BMP280", 0x57: "BMP280", 0x58: "BMP280", 0x60: "BME280"}


def s16(value):
    return value - 65536 if value > 32767 else value


def u16le(block, i):
    return block[i] | (block[i + 1] << 8)


def read_bmp180(bus, address):
    """Temperature in C and pressure in Pa (datasheet algorithm, oversampling 0)."""
    cal = bus.read_i2c_block_data(address, 0xAA, 22)
    words = [(cal[i] << 8) | cal[i + 1] for i in range(0, 22, 2)]
    ac1, ac2, ac3 = s16(words[0]), s16(words[1]), s16(words[2])
    ac4, ac5, ac6 = words[3], words[4], words[5]
    b1, b2, mb, mc, md = s16(words[6]), s16(words[7]), s16(words[8]), s16(words[9]), s16(words[10])

    bus.write_byte_data(address, 0xF4, 0x2E)
    time.sleep(0.005)
    raw = bus.read_i2c_block_data(address, 0xF6, 2)
    ut = (raw[0] << 8) | raw[1]

    bus.write_byte_data(address, 0xF4, 0x34)
    time.sleep(0.005)
    raw = bus.read_i2c_block_data(address, 0xF6, 3)
    up = ((raw[0] << 16) | (raw[1] << 8) | raw[2]) >> 8

    x1 = (ut - ac6) * ac5 / 32768.0
    x2 = mc * 2048.0 / (x1 + md)
    b5 = x1 + x2
    temperature = (b5 + 8) / 16.0 / 10.0

    b6 = b5 - 4000
    x1 = b2 * (b6 * b6 / 4096.0) / 2048.0
    x2 = ac2 * b6 / 2048.0
    b3 = ((ac1 * 4 + x1 + x2) + 2) / 4.0
    x1 = ac3 * b6 / 8192.0
    x2 = b1 * (b6 * b6 / 4096.0) / 65536.0
    x3 = (x1 + x2 + 2) / 4.0
    b4 = ac4 * (x3 + 32768) / 32768.0
    b7 = (up - b3) * 50000
    p = b7 * 2 / b4
    x1 = (p / 256.0) ** 2 * 3038 / 65536.0
    x2 = -7357 * p / 65536.0
    pressure = p + (x1 + x2 + 3791) / 16.0
    return temperature, pressure


def read_bmx280(bus, address, with_humidity):
    """Temperature in C, pressure in Pa and humidity in % (datasheet floating point formulas)."""
    cal = bus.read_i2c_block_data(address, 0x88, 24)
    t1, t2, t3 = u16le(cal, 0), s16(u16le(cal, 2)), s16(u16le(cal, 4))
    p1 = u16le(cal, 6)
    p = [s16(u16le(cal, i)) for i in range(8, 24, 2)]
    p2, p3, p4, p5, p6, p7, p8, p9 = p

    if with_humidity:
        h1 = bus.read_byte_data(address, 0xA1)
        hc = bus.read_i2c_block_data(address, 0xE1, 7)
        h2 = s16(u16le(hc, 0))
        h3 = hc[2]
        h4 = (hc[3] << 4) | (hc[4] & 0x0F)
        h4 = h4 - 4096 if h4 > 2047 else h4
        h5 = (hc[5] << 4) | (hc[4] >> 4)
        h5 = h5 - 4096 if h5 > 2047 else h5
        h6 = hc[6] - 256 if hc[6] > 127 else hc[6]
        bus.write_byte_data(address, 0xF2, 0x01)

    # one forced measurement, oversampling x1
    bus.write_byte_data(address, 0xF4, 0x25)
    time.sleep(0.05)
    raw = bus.read_i2c_block_data(address, 0xF7, 8)
    adc_p = (raw[0] << 12) | (raw[1] << 4) | (raw[2] >> 4)
    adc_t = (raw[3] << 12) | (raw[4] << 4) | (raw[5] >> 4)
    adc_h = (raw[6] << 8) | raw[7]

    var1 = (adc_t / 16384.0 - t1 / 1024.0) * t2
    var2 = (adc_t / 131072.0 - t1 / 8192.0) ** 2 * t3
    t_fine = var1 + var2
    temperature = t_fine / 5120.0

    var1 = t_fine / 2.0 - 64000.0
    var2 = var1 * var1 * p6 / 32768.0
    var2 = var2 + var1 * p5 * 2.0
    var2 = var2 / 4.0 + p4 * 65536.0
    var1 = (p3 * var1 * var1 / 524288.0 + p2 * var1) / 524288.0
    var1 = (1.0 + var1 / 32768.0) * p1
    if var1 == 0:
        pressure = 0.0
    else:
        pressure = 1048576.0 - adc_p
        pressure = (pressure - var2 / 4096.0) * 6250.0 / var1
        var1 = p9 * pressure * pressure / 2147483648.0
        var2 = pressure * p8 / 32768.0
        pressure = pressure + (var1 + var2 + p7) / 16.0

    humidity = 0.0
    if with_humidity:
        h = t_fine - 76800.0
        h = (adc_h - (h4 * 64.0 + h5 / 16384.0 * h)) * \
            (h2 / 65536.0 * (1.0 + h6 / 67108864.0 * h * (1.0 + h3 / 67108864.0 * h)))
        h = h * (1.0 - h1 * h / 524288.0)
        humidity = min(100.0, max(0.0, h))
    return temperature, pressure, humidity


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("-a", "--address", default="0x76")
    parser.add_argument("-s", "--sealevel", type=float, default=1013.25)
    args = parser.parse_args()
    address = int(args.address, 16)

    try:
        bus = smbus.SMBus(BUS)
        chip_id = bus.read_byte_data(address, REG_CHIP_ID)
    except (IOError, OSError):
        print("I2C interface is enabled? Your BMP sensor is connected?")
        sys.exit(1)

    name = CHIPS.get(chip_id)
    if name is None:
        print("Chip ID 0x{0:02X} not handled by this script".format(chip_id))
        sys.exit(1)

    try:
        if name == "BMP180":
            temperature, pressure = read_bmp180(bus, address)
            humidity = 0.0
        else:
            temperature, pressure, humidity = read_bmx280(bus, address, name == "BME280")
    except (IOError, OSError):
        print("Is the BMP sensor connected?")
        sys.exit(1)

    hpa = pressure / 100.0
    altitude = 44330.0 * (1.0 - (hpa / args.sealevel) ** (1 / 5.255)) if hpa > 0 else 0.0
    print("Name: " + name)
    print("Temperature: {0:0.2f} C".format(temperature))
    print("Pressure: {0:0.2f} hPa".format(hpa))
    print("Altitude: {0:0.2f} m".format(altitude))
    print("Humidity: {0:0.2f} %".format(humidity))


if __name__ == "__main__":
    main()
