# Raspberry Pi stand-in (test support): RPi.GPIO over the Pi's sysfs GPIO files ($PI_STATE/sys/class/gpio/gpioN/
# direction and value). A DHT sensor wired to a pin, $PI_STATE/hw/dht/<pin> ("model=DHT22 temperature=23.5
# humidity=41.0"; model DHT11, DHT22 or AM2302), answers a start signal (line driven low for 1 ms, 18 ms for a
# DHT11, then set up as an input) with its 40-bit frame; each input() then reads the line one microsecond on.
import os
import time

BCM, BOARD = 11, 10
OUT, IN = 0, 1
LOW, HIGH = 0, 1
PUD_OFF, PUD_DOWN, PUD_UP = 20, 21, 22
_STATE = os.environ.get("PI_STATE", "")
_used, _low_since, _frames = set(), {}, {}


def setwarnings(flag):
    pass


def setmode(mode):
    pass


def _file(pin, name):
    return "%s/sys/class/gpio/gpio%d/%s" % (_STATE, pin, name)


def _write(pin, name, text):
    os.makedirs(os.path.dirname(_file(pin, name)), exist_ok=True)
    with open(_file(pin, name), "w") as f:
        f.write(text + "\n")


def _dht_wave(pin):
    """The levels the sensor puts on the line after a start signal, one a microsecond; None without a sensor."""
    try:
        with open("%s/hw/dht/%d" % (_STATE, pin)) as f:
            s = dict(kv.split("=", 1) for kv in f.read().split())
    except OSError:
        return None
    t, h = float(s["temperature"]), float(s["humidity"])
    if time.monotonic() - _low_since.get(pin, time.monotonic()) < (0.018 if s["model"] == "DHT11" else 0.001):
        return None
    if s["model"] == "DHT11":
        data = [int(h), int(round(h * 10)) % 10, int(abs(t)), int(round(abs(t) * 10)) % 10 | (0x80 if t < 0 else 0)]
    else:
        h10, t10 = int(round(h * 10)), int(round(abs(t) * 10))
        data = [h10 >> 8, h10 & 0xFF, t10 >> 8 | (0x80 if t < 0 else 0), t10 & 0xFF]
    data.append(sum(data) & 0xFF)
    wave = [0] * 80 + [1] * 80
    for byte in data:
        for i in range(7, -1, -1):
            wave += [0] * 50 + [1] * (70 if byte >> i & 1 else 27)
    return wave + [0] * 50


def setup(pin, direction, pull_up_down=PUD_OFF, initial=-1):
    _used.add(pin)
    _write(pin, "direction", "out" if direction == OUT else "in")
    _frames.pop(pin, None)
    if direction == OUT and initial != -1:
        output(pin, initial)
    elif direction == IN:
        wave = _dht_wave(pin)
        if wave:
            _frames[pin] = [wave, 0]
        _low_since.pop(pin, None)


def output(pin, value):
    _write(pin, "value", "1" if value else "0")
    if value:
        _low_since.pop(pin, None)
    else:
        _low_since.setdefault(pin, time.monotonic())


def input(pin):
    if pin in _frames:
        frame = _frames[pin]
        frame[1] += 1
        return frame[0][frame[1] - 1] if frame[1] <= len(frame[0]) else HIGH
    if pin not in _used:
        raise RuntimeError("You must setup() the GPIO channel first")
    with open(_file(pin, "value")) as f:
        return int(f.read().strip() or 0)


def cleanup(pin=None):
    for p in ([pin] if pin is not None else list(_used)):
        _write(p, "direction", "in")
        _used.discard(p)
