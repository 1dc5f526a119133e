# Raspberry Pi stand-in (test support): a mid-grey baseline JPEG of any size, for the stand-in cameras.
# Usage: python3 -m grey_jpeg WIDTH HEIGHT > file. Every 8x8 block is flat grey (DC 0, no AC), so with
# one-code Huffman tables each block is two 0 bits.
import sys


def grey_jpeg(w, h):
    seg = lambda m, body: bytes([0xFF, m]) + (len(body) + 2).to_bytes(2, "big") + body
    bits = 2 * ((w + 7) // 8) * ((h + 7) // 8)
    data = bytearray(bits // 8) + (bytes([(1 << (8 - bits % 8)) - 1]) if bits % 8 else b"")
    return (b"\xff\xd8" + seg(0xDB, b"\x00" + b"\x01" * 64)
            + seg(0xC0, b"\x08" + h.to_bytes(2, "big") + w.to_bytes(2, "big") + b"\x01\x01\x11\x00")
            + seg(0xC4, b"\x00\x01" + b"\x00" * 15 + b"\x00") + seg(0xC4, b"\x10\x01" + b"\x00" * 15 + b"\x00")
            + seg(0xDA, b"\x01\x01\x00\x00\x3f\x00") + bytes(data) + b"\xff\xd9")


if __name__ == "__main__":
    sys.stdout.buffer.write(grey_jpeg(int(sys.argv[1]), int(sys.argv[2])))
