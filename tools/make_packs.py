#!/usr/bin/env python3
"""Writes the game's data packs (src/main/res/raw/rp*) with placeholder art.

Run from anywhere: python3 tools/make_packs.py
Resource id = pack << 10 | entry. Pack 1 is one file (rp1.rp); every other pack
is chunked: rpNpart0.rp holds the "%RP%" header, the other parts the data.
Art is flat colour, sounds are silence, the text comes from strings.txt; the
fonts draw a 3x5 pixel font.
"""
import os
import struct
import unicodedata
import zlib

HERE = os.path.dirname(os.path.abspath(__file__))
OUT = os.path.join(HERE, '..', 'src', 'main', 'res', 'raw')


def be16(*v): return struct.pack('>%dH' % len(v), *v)
def be32(*v): return struct.pack('>%dI' % len(v), *v)
def le16(*v): return struct.pack('<%dh' % len(v), *v)


# ---- entries: (kind, bytes); kind is the file type of a part ----

def png(w, h, rgb, frame=False, pix=None):
    """Palette PNG (PLTE is needed for the tile-sheet palette swap).
    frame=True: a one-pixel border, the inside transparent; pix: the rows of
    palette indices (0 the colour, 1 transparent)."""
    rows = b''
    frame = frame or pix
    for y in range(h):
        if pix:
            row = pix[y]
        elif frame and 0 < y < h - 1:
            row = b'\0' + b'\1' * (w - 2) + b'\0'
        else:
            row = b'\0' * w
        rows += b'\0' + row
    def chunk(t, d): return be32(len(d)) + t + d + be32(zlib.crc32(t + d))
    data = (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', bytes(rgb) + (b'\0\0\0' if frame else b'')))
    if frame:
        data += chunk(b'tRNS', b'\xff\0')
    data += chunk(b'IDAT', zlib.compress(rows, 9)) + chunk(b'IEND', b'')
    return ('png', data)


def wav(ms=250, rate=8000):
    """Silent 16-bit mono PCM."""
    pcm = b'\0' * (rate * ms // 1000 * 2)
    fmt = struct.pack('<HHIIHH', 1, 1, rate, rate * 2, 2, 16)
    return ('wav', b'RIFF' + struct.pack('<I', 36 + len(pcm)) + b'WAVE'
            + b'fmt ' + struct.pack('<I', 16) + fmt
            + b'data' + struct.pack('<I', len(pcm)) + pcm)


def strings(texts):
    """u16 count, then per string u16 length and UTF-8 bytes."""
    out = be16(len(texts))
    for t in texts:
        b = t.encode('utf-8')
        out += be16(len(b)) + b
    return ('rp', out)


# 3x5 pixel font from '!' to '_' (M, N, W wider): a base-32 digit per row, top
# row first, bit 0 = the leftmost column. Lower case and accented letters
# (by their Unicode decomposition) use these; other characters get a box.
FONT = dict(zip(map(chr, range(33, 96)), '''
    22202 55000 57575 63263 54215 25256 22000 42224 12221 05250 02720 00021 00700
    00002 44211 75557 23227 34217 34243 55744 71343 61757 74422 75757 75743 02020
    02021 42124 07070 12421 34202 25716 25755 35353 61116 35553 71317 71311 61556
    55755 72227 44452 55355 11117 hrlhh 9bd99 25552 35311 25536 35355 61243 72222
    55557 55552 hhlrh 55255 55222 74217 31113 11244 64446 25000 00007'''.split()))
CODES = list(range(32, 127)) + list(range(160, 256))  # the characters of a font


def glyph(c):
    """The glyph of character c as columns (5-bit masks, bit 0 = top row),
    empty side columns cut off; [] for a space."""
    ch = unicodedata.normalize('NFKD', chr(c))[:1].upper()
    rows = [int(d, 32) for d in FONT.get(ch, '07570')]
    cols = [sum((r >> x & 1) << y for y, r in enumerate(rows)) for x in range(5)]
    ink = [x for x in range(5) if cols[x]]
    return [] if chr(c).isspace() else cols[ink[0]:ink[-1] + 1]


def atlas(scale, rgb):
    """A font's image: the glyphs of CODES side by side in cells 5 columns
    wide, each pixel scale x scale, the background transparent."""
    cols = [col for c in CODES for col in (glyph(c) + [0] * 5)[:5]]
    pix = [bytes(1 - (cols[x // scale] >> y // scale & 1) for x in range(len(cols) * scale))
           for y in range(5 * scale)]
    return png(len(cols) * scale, 5 * scale, rgb, pix=pix)


def font(image_entry, scale, line, ascent):
    """Sprite descriptor read as a font (TextRenderer): one glyph per character,
    sorted by code; srcX = its cell in atlas(scale), charCode = code,
    advance = step to the next glyph; the metric values of glyphs 0..6 are the font's
    (line height, ascent, missing-char advance, 3: not 255, 6: 0 = proportional)."""
    metrics = [line, ascent, 4 * scale, 0, 0, 0, 0]
    rows = []
    for i, c in enumerate(CODES):
        gw, h = len(glyph(c)) * scale, 5 * scale
        seq = metrics[i] if i < len(metrics) else 0
        rows.append((0, ascent - h, i * 5 * scale, 0, gw, h, c, 0, (gw or 2 * scale) + scale, seq))
    return ('rp', sprites(image_entry, rows))


def sprites(image_entry, rows):
    """u16 image entry, u8, s16 4 + data length, u16 flagsLow (0: all values
    present, 16-bit), u16 flagsHigh (sprite count), then the ten values
    column by column."""
    data = b''.join(struct.pack('>%dh' % len(rows), *col) for col in zip(*rows))
    return be16(image_entry) + b'\0' + be16(4 + len(data), 0, len(rows)) + data


def sheet(fw, fh, rgb, layers=9, frames=6, tile=None, at=(0, 0)):
    """Tile map (little-endian, TileMap.loadMap) and its tile image. Every frame
    of every layer draws rect 0 (the whole tile image) at `at`; a frame is
    fw x fh."""
    tw, th = tile or (fw, fh)
    out = struct.pack('<b', 1) + le16(8, 0, 0, tw, th) + le16(layers)
    for _ in range(layers):
        out += le16(frames, fw, fh)
        out += (le16(1, fw, fh, 0, 0) + le16(at[0], at[1], 0) + b'\0\0') * frames
    return ('rp', out), png(tw, th, rgb)


# ---- colours ----
WHITE, YELLOW, ORANGE = (255, 255, 255), (255, 220, 60), (255, 140, 0)
HERO, ATTACK, ENEMY, HIT = (235, 235, 235), (255, 230, 0), (200, 40, 40), (255, 120, 0)
WALL, GROUND, STRIP, ITEM = (120, 80, 40), (90, 70, 50), (200, 180, 120), (220, 60, 60)
MENU, LOGO, KEYS, ARROW = (20, 30, 70), (200, 30, 30), (60, 60, 60), (255, 200, 0)
BIRD = (255, 100, 220)  # not white: the bird meets the hero
THEME = [(60, 40, 90), (20, 60, 40), (80, 40, 30), (25, 35, 80), (60, 60, 70)]

# ---- the packs: entry lists (None = an id nothing reads) ----
hero = sheet(50, 71, HERO)
attack = sheet(50, 71, ATTACK)
hit = sheet(40, 40, HIT)
obstacle = list(sheet(48, 48, ENEMY, frames=14))
wall, strip, item = png(24, 800, WALL), png(480, 6, STRIP), png(32, 32, ITEM)
lanes = [png(480, 40, GROUND), png(480, 24, GROUND)]


def bg(i): return png(480, 800, THEME[i])


def load_strings():
    texts = {}
    with open(os.path.join(HERE, 'strings.txt'), encoding='utf-8') as f:
        for line in f:
            if line.strip() and not line.startswith('#'):
                num, text = line.rstrip('\n').split(' ', 1)
                texts[int(num)] = text.strip()[1:-1]
    assert sorted(texts) == list(range(len(texts))), 'string ids must run 0..n'
    return [texts[i] for i in range(len(texts))]


EN = load_strings()
PACKS = {  # pack: (number of data parts in R.java, entries); comments give the ids
    1: (None, [strings([])] + [strings(EN)] * 6),  # 1025 en, 1026-1030 other locales
    2: (4, [font(3, 2, 12, 10), font(4, 2, 14, 12), font(5, 3, 18, 15),
            atlas(2, WHITE), atlas(2, YELLOW), atlas(3, ORANGE)]),  # fonts C, B, A + atlases
    3: (2, [png(240, 40, KEYS), png(200, 120, LOGO)]),  # title footer, title logo
    4: (1, [png(480, 800, MENU)]),  # menu background
    5: (5, [None, hit[0], attack[0], png(40, 40, HIT), None, hit[1], attack[1]]),  # 5121/5125 hit, 5122/5126 attack, 5123 hit effect
    6: (3, [attack[0], attack[0], attack[1], attack[1]]),  # attack maps 6144/6145, tiles 6146/6147
    7: (5, [wav() for _ in range(5)]),  # sounds 7168-7172
    8: (2, list(hero)),  # player model
    9: (2, list(hit)),  # hit sheet (stage % 3 == 1)
    10: (2, [png(40, 40, HIT), png(40, 40, HIT)]),  # hit effects
    11: (4, [attack[0]] * 3 + [attack[1]] * 3),  # attack maps, tiles
    12: (4, [attack[0]] * 3 + [attack[1]] * 3),
    13: (3, [item, strip, wall]),  # item, board strip, lane (wall)
    14: (3, [item, strip, wall]),
    15: (2, obstacle), 16: (2, obstacle), 17: (2, obstacle),  # obstacle map, tile per stage % 3
    18: (1, [png(16, 16, HERO)]),  # HUD lives icon
    21: (3, lanes + [item]),  # ground lanes, item
    22: (2, [strip, wall]),
    23: (1, [bg(0)]), 24: (1, [bg(2)]), 25: (2, lanes), 26: (1, [bg(1)]), 27: (2, lanes),  # themes 0-2
    29: (1, [png(200, 100, LOGO)]),  # client logo
    30: (1, [png(200, 100, MENU)]),  # publisher splash
    32: (1, [png(8, 8, MENU)]),  # not read
    34: (8, [png(16, 16, ARROW), png(16, 16, KEYS), None, None, None, None,
             png(16, 16, ARROW), png(16, 16, KEYS)]),  # high-score arrows on/off
    36: (2, [png(32, 12, ARROW), png(12, 14, KEYS)]),  # scroll arrows (two cells), lock
    37: (2, [png(216, 160, KEYS), png(59, 59, ARROW, frame=True)]),  # keypad, cursor
    38: (2, [png(240, 160, LOGO), png(240, 160, MENU)]),  # loading overlay, splash
    39: (3, [None, None, wall]), 40: (3, [None, None, wall]),  # lanes of themes 3, 4
    41: (3, lanes + [bg(3)]), 42: (3, lanes + [bg(4)]),  # lanes, background of themes 3, 4
    43: (3, list(sheet(480, 160, (0, 147, 183), tile=(480, 8), at=(0, 152)))),  # water surface
    44: (2, list(sheet(40, 40, ENEMY))),  # flyer
    45: (2, list(sheet(20, 24, BIRD))),  # bird
    46: (2, list(sheet(60, 80, (0, 147, 183)))),  # wave
    47: (3, [png(200, 80, THEME[i]) for i in range(3)]),  # intro slides
}
TYPE = {'rp': -1, 'png': -3, 'wav': 1}  # VFSO type -> file extension (ResourceIndex)


def header(entries):
    """Entry header: u8 1 (sizes are u32), u16 count, sizes, flag bytes."""
    blobs = [e[1] if e else b'' for e in entries]
    flags = bytes(TYPE['wav'] if e and e[0] == 'wav' else 0 for e in entries)
    return b'\1' + be16(len(entries)) + be32(*map(len, blobs)) + flags, b''.join(blobs)


def chunk(cid, body): return cid + be32(len(body), 1) + body


def vfso_layout(entries):
    """One part per image or sound, one shared part for the other entries.
    Gives the part files and per entry (type, part, offset, size); None if the
    pack has unread entries (such a pack is written as FSLM)."""
    if None in entries:
        return None
    parts, rows, shared = [], [], None
    for kind, data in entries:
        if kind == 'rp' and shared is not None:
            p = shared
        else:
            parts.append([kind, b''])
            p = len(parts)
            shared = p if kind == 'rp' else shared
        rows.append(struct.pack('>bBHII', TYPE[kind], 0, p, len(parts[p - 1][1]), len(data)))
        parts[p - 1][1] += data
    return parts, rows


def write_pack(n, nparts, entries):
    files = {}
    head, data = header(entries)
    if nparts is None:
        files['rp%d.rp' % n] = head + be32(len(data)) + data
        return files
    layout = vfso_layout(entries)
    if layout is not None and len(layout[0]) == nparts:
        for p, (kind, blob) in enumerate(layout[0], 1):
            files['rp%dpart%d.%s' % (n, p, kind)] = blob
        index = be32(1, len(entries)) + b''.join(layout[1])
        table = chunk(b'RPHe', head) + chunk(b'VFSO', index)
    else:  # FSLM: the entries back to back, cut into nparts files
        cuts = [len(data) * i // nparts for i in range(nparts + 1)]
        for p in range(nparts):
            files['rp%dpart%d.rp' % (n, p + 1)] = data[cuts[p]:cuts[p + 1]]
        fslm = be32(len(data), nparts) + be32(*(cuts[p + 1] - cuts[p] for p in range(nparts)))
        table = chunk(b'RPHe', head) + chunk(b'FSLM', fslm)
    files['rp%dpart0.rp' % n] = b'%RP%' + be16(4, 2) + table
    return files


def main():
    os.makedirs(OUT, exist_ok=True)
    for name in os.listdir(OUT):
        if name.startswith('rp'):
            os.remove(os.path.join(OUT, name))
    count = 0
    for n in sorted(PACKS):
        for name, data in sorted(write_pack(n, *PACKS[n]).items()):
            with open(os.path.join(OUT, name), 'wb') as f:
                f.write(data)
            count += 1
    print('%d files in %s' % (count, os.path.normpath(OUT)))


if __name__ == '__main__':
    main()
