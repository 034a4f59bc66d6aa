#!/usr/bin/env python3
"""Builds an image pack that GsDrawableLoader reads: a table of big-endian int offsets (entry i and
i + 1 bound image i), then the PNGs. Each image is one solid placeholder rectangle.

Usage: make_pack.py SPEC OUT, or make_pack.py --png WIDTH HEIGHT #AARRGGBB OUT for one placeholder PNG.
SPEC lines: index width height #AARRGGBB [9]; other lines are comments  ("9" makes it a nine-patch: its middle stretches and
its content sits inside a border of a quarter of its size; it is compiled with `aapt singleCrunch`
so that Android keeps its nine-patch chunk). Indices without a line are empty.
"""
import os
import struct
import subprocess
import sys
import tempfile
import zlib


def png(width, height, rows):
    def chunk(kind, data):
        return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data) & 0xffffffff)
    raw = b''.join(b'\0' + bytes(row) for row in rows)
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw)) + chunk(b'IEND', b''))


def image(width, height, argb, nine_patch):
    a, r, g, b = (argb >> 24) & 0xff, (argb >> 16) & 0xff, (argb >> 8) & 0xff, argb & 0xff
    if not nine_patch:
        return png(width, height, [[r, g, b, a] * width for _ in range(height)])
    # A 1-pixel frame marks the stretchable middle (top, left) and the content area (bottom, right).
    black, clear = [0, 0, 0, 255], [0, 0, 0, 0]
    w, h = width + 2, height + 2

    def mark(i, size):
        return size // 4 <= i - 1 < size - size // 4
    rows = []
    for y in range(h):
        row = []
        for x in range(w):
            edge_y, edge_x = y in (0, h - 1), x in (0, w - 1)
            if edge_y and edge_x:
                row += clear
            elif edge_y:
                row += black if mark(x, width) else clear
            elif edge_x:
                row += black if mark(y, height) else clear
            else:
                row += [r, g, b, a]
        rows.append(row)
    with tempfile.TemporaryDirectory() as tmp:
        source, crunched = os.path.join(tmp, 'i.9.png'), os.path.join(tmp, 'o.png')
        with open(source, 'wb') as f:
            f.write(png(w, h, rows))
        subprocess.run(['aapt', 'singleCrunch', '-i', source, '-o', crunched], check=True,
                       stdout=subprocess.DEVNULL)
        with open(crunched, 'rb') as f:
            return f.read()


def main(spec, out):
    images = {}
    for line in open(spec):
        parts = line.split()
        if len(parts) >= 4 and parts[0].isdigit():
            images[int(parts[0])] = image(int(parts[1]), int(parts[2]), int(parts[3].lstrip('#'), 16),
                                          len(parts) > 4 and parts[4] == '9')
    count = max(images) + 1
    offset = (count + 1) * 4
    table, data = [], b''
    for i in range(count):
        table.append(offset + len(data))
        data += images.get(i, b'')
    table.append(offset + len(data))
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, 'wb') as f:
        f.write(struct.pack('>%dI' % len(table), *table) + data)


if __name__ == '__main__':
    if sys.argv[1] == '--png':
        os.makedirs(os.path.dirname(sys.argv[5]), exist_ok=True)
        with open(sys.argv[5], 'wb') as f:
            f.write(image(int(sys.argv[2]), int(sys.argv[3]), int(sys.argv[4].lstrip('#'), 16), False))
    else:
        main(sys.argv[1], sys.argv[2])
