# Raspberry Pi stand-in (test support): smbus (python3-smbus) over the Pi's I2C state. Bus N is there when
# $PI_STATE/dev/i2c-N exists; a chip at address 0xAA is the file $PI_STATE/hw/i2c-N/aa, e.g. "chip=BME280
# temperature=21.5 pressure=1013.25 humidity=40" (chip BMP180, BMP280 or BME280; hPa, %). The chip is emulated at
# register level (Bosch datasheet calibration examples), its raw readings worked back from those values.
import os

_STATE = os.environ.get("PI_STATE", "")
_IDS = {"BMP180": 0x55, "BMP280": 0x58, "BME280": 0x60}
_BMP180 = [408, -72, -14383, 32741, 32757, 23153, 6190, 4, -32768, -8711, 2868]
_BMX = [27504, 26435, -1000, 36477, -10685, 3024, 2855, 140, -7, 15500, -14600, 6000]
_HUM = [75, 362, 0, 313, 50, 30]


def _solve(f, target, bits):
    """The raw reading x in [0, 2^bits) for which f(x), rising or falling, comes nearest to target."""
    lo, hi, up = 0, (1 << bits) - 1, f((1 << bits) - 1) > f(0)
    while lo < hi:
        mid = (lo + hi) // 2
        if (f(mid) < target) == up:
            lo = mid + 1
        else:
            hi = mid
    return lo


def _bmp180_t(ut):
    ac5, ac6, mc, md = _BMP180[4], _BMP180[5], _BMP180[9], _BMP180[10]
    x1 = (ut - ac6) * ac5 / 32768.0
    return x1 + mc * 2048.0 / (x1 + md)


def _bmp180_p(up, b5):
    ac1, ac2, ac3, ac4, b1, b2 = _BMP180[0], _BMP180[1], _BMP180[2], _BMP180[3], _BMP180[6], _BMP180[7]
    b6 = b5 - 4000
    b3 = ((ac1 * 4 + b2 * (b6 * b6 / 4096.0) / 2048.0 + ac2 * b6 / 2048.0) + 2) / 4.0
    b4 = ac4 * ((ac3 * b6 / 8192.0 + b1 * (b6 * b6 / 4096.0) / 65536.0 + 2) / 4.0 + 32768) / 32768.0
    p = (up - b3) * 50000 * 2 / b4
    return p + ((p / 256.0) ** 2 * 3038 / 65536.0 - 7357 * p / 65536.0 + 3791) / 16.0


def _bmx_t(adc):
    t1, t2, t3 = _BMX[:3]
    return (adc / 16384.0 - t1 / 1024.0) * t2 + (adc / 131072.0 - t1 / 8192.0) ** 2 * t3


def _bmx_p(adc, t_fine):
    p1, p2, p3, p4, p5, p6, p7, p8, p9 = _BMX[3:]
    var1 = t_fine / 2.0 - 64000.0
    var2 = (var1 * var1 * p6 / 32768.0 + var1 * p5 * 2.0) / 4.0 + p4 * 65536.0
    var1 = (1.0 + (p3 * var1 * var1 / 524288.0 + p2 * var1) / 524288.0 / 32768.0) * p1
    p = (1048576.0 - adc - var2 / 4096.0) * 6250.0 / var1
    return p + (p9 * p * p / 2147483648.0 + p * p8 / 32768.0 + p7) / 16.0


def _bmx_h(adc, t_fine):
    h1, h2, h3, h4, h5, h6 = _HUM
    h = t_fine - 76800.0
    h = (adc - (h4 * 64.0 + h5 / 16384.0 * h)) * (h2 / 65536.0 * (1.0 + h6 / 67108864.0 * h * (1.0 + h3 / 67108864.0 * h)))
    return h * (1.0 - h1 * h / 524288.0)


class SMBus(object):
    def __init__(self, bus=None):
        self.bus = bus
        open("%s/dev/i2c-%d" % (_STATE, bus)).close()
        self.regs = {}

    def _chip(self, address):
        try:
            with open("%s/hw/i2c-%d/%02x" % (_STATE, self.bus, address)) as f:
                s = dict(kv.split("=", 1) for kv in f.read().split())
        except OSError:
            raise OSError(121, "Remote I/O error")
        regs = self.regs.setdefault(address, bytearray(256))
        regs[0xD0] = _IDS[s["chip"]]
        t, p = float(s["temperature"]), float(s["pressure"]) * 100
        if s["chip"] == "BMP180":
            regs[0xAA:0xC0] = b"".join((v & 0xFFFF).to_bytes(2, "big") for v in _BMP180)
            b5 = t * 160 - 8
            raw = _solve(_bmp180_t, b5, 16) if regs[0xF4] == 0x2E else _solve(lambda up: _bmp180_p(up, b5), p, 16)
            regs[0xF6:0xF9] = (raw << 8).to_bytes(3, "big")
        else:
            regs[0x88:0xA0] = b"".join((v & 0xFFFF).to_bytes(2, "little") for v in _BMX)
            h1, h2, h3, h4, h5, h6 = _HUM
            regs[0xA1] = h1
            regs[0xE1:0xE8] = (h2 & 0xFFFF).to_bytes(2, "little") + bytes([h3, h4 >> 4, h4 & 0xF | (h5 & 0xF) << 4, h5 >> 4, h6 & 0xFF])
            adc_t = _solve(_bmx_t, t * 5120, 20)
            t_fine = _bmx_t(adc_t)
            adc_p = _solve(lambda a: _bmx_p(a, t_fine), p, 20)
            adc_h = _solve(lambda a: _bmx_h(a, t_fine), float(s.get("humidity", 0)), 16) if s["chip"] == "BME280" else 0x8000
            regs[0xF7:0xFF] = (adc_p << 4).to_bytes(3, "big") + (adc_t << 4).to_bytes(3, "big") + adc_h.to_bytes(2, "big")
        return regs

    def read_byte_data(self, address, register):
        return self._chip(address)[register]

    def read_i2c_block_data(self, address, register, length=32):
        return list(self._chip(address)[register:register + length])

    def write_byte_data(self, address, register, value):
        self._chip(address)[register] = value
