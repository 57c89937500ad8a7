#!/usr/bin/env python3
"""Makes the game's data packs in src/main/assets (run from the repository root).

There is no original art, sound or text: the packs hold plain placeholders that the game's own
parsers read.

Pack container (GLLib.openPack): "GLPK", u16 entry count, (count + 1) u32 entry offsets from the
end of the offset table, then the entries. All numbers are little-endian. An empty entry reads as
null. An array entry (GLLib.readPackObject) is u8 tag (1 byte[], 2 short[], 3 int[]), u32 count,
values.

Packs made here (boot, loading, title and menus; level packs /5, /7 to /12 come with the levels):
  /0   sound headers, 58 entries: u8 kind (0 music, 1 effect), u32 data length (0: no sound data)
  /1   0: int[] glyph widths, 1: int[] glyph offsets
  /2   0: short[] character map (also sprite 66's module map)
  /4   sprites 0 to 69 in the format ScreenController.loadSprite parses
  /6   34 screen blobs of actor records: [u8 n][n x s16], see RECORD below
  /EN  string pack: entry p is part p: u16 count, then per string u16 byte length + UTF-8 bytes;
       text id (p << 10) + n is string n of part p
"""
import os
import struct

OUT = os.path.join('src', 'main', 'assets')


def pack(entries):
    """The container around a list of byte strings."""
    offsets, at = [], 0
    for e in entries:
        offsets.append(at)
        at += len(e)
    offsets.append(at)
    return b'GLPK' + struct.pack('<H', len(entries)) + b''.join(struct.pack('<I', o) for o in offsets) + b''.join(entries)


def array(tag, values):
    fmt = {1: 'b', 2: 'h', 3: 'i'}[tag]
    return struct.pack('<BI', tag, len(values)) + struct.pack('<%d%s' % (len(values), fmt), *values)


# ---- sprites ----
# Features used: 0x10 two-byte module sizes, 0x20 module positions (UV), 0x400 two-byte element
# offsets and frame bounds, 0x40000 two-byte step offsets, 0x100000 two-byte element ids,
# 0x200000 two-byte step frames, 0x1000000 image block (palettes and module data).
FEATURES = 0x10 | 0x20 | 0x400 | 0x40000 | 0x100000 | 0x200000 | 0x1000000
PIXEL_FORMAT = 0x5350  # one palette index per module (Sprite draws each module as one rectangle)


def sprite(modules, frames, anims, palettes):
    """modules: [(w, h, colour index)]; frames: [[(module, x, y, flags)]];
    anims: [[(frame, time, x, y, flags)]]; palettes: [[ARGB]] of equal length."""
    b = bytearray(b'\0\0')
    b += struct.pack('<IH', FEATURES, len(modules))
    u = 0
    for w, h, _ in modules:
        b += struct.pack('<BHHHH', 0, u, 0, w, h)
        u += w
    elements = [e for f in frames for e in f]
    b += struct.pack('<H', len(elements))
    for m, x, y, fl in elements:
        b += struct.pack('<HhhB', m, x, y, fl)
    b += struct.pack('<H', len(frames))
    start = 0
    for f in frames:
        b += struct.pack('<BH', len(f), start)
        start += len(f)
    for f in frames:
        left = min(x for m, x, y, fl in f)
        top = min(y for m, x, y, fl in f)
        right = max(x + modules[m][0] for m, x, y, fl in f)
        bottom = max(y + modules[m][1] for m, x, y, fl in f)
        b += struct.pack('<hhhh', left, top, right - left, bottom - top)
    steps = [s for a in anims for s in a]
    b += struct.pack('<H', len(steps))
    for fr, t, x, y, fl in steps:
        b += struct.pack('<HBhhB', fr, t, x, y, fl)
    b += struct.pack('<H', len(anims))
    start = 0
    for a in anims:
        b += struct.pack('<BH', len(a), start)
        start += len(a)
    colors = len(palettes[0])
    b += struct.pack('<HBB', u, len(palettes), colors % 256)
    for p in palettes:
        b += struct.pack('<%dI' % colors, *p)
    b += struct.pack('<H', PIXEL_FORMAT)
    for _, _, c in modules:
        b += struct.pack('<hB', 1, c)
    return bytes(b)


def hsv(h, s, v, a=255):
    import colorsys
    r, g, bl = colorsys.hsv_to_rgb((h % 360) / 360.0, s, v)
    return (a << 24) | (int(r * 255) << 16) | (int(g * 255) << 8) | int(bl * 255)


def palettes_for(sprite_id, count=4, colors=8):
    """Palette 0: eight hues, turned by the sprite id; the others lighter or darker."""
    values = [(1.0, 0.85), (0.45, 1.0), (1.0, 0.55), (0.2, 0.75)]
    return [[hsv(sprite_id * 47 + k * 45, *values[p % 4]) for k in range(colors)] for p in range(count)]


def boxes(count, w, h, anchor='center', colors=8):
    """One module and one frame per box; anchor places the frame's origin."""
    ox, oy = {'center': (-w // 2, -h // 2), 'topleft': (0, 0), 'bottomleft': (0, -h),
              'bottomright': (-w, -h)}[anchor]
    return [(w, h, i % colors) for i in range(count)], [[(i, ox, oy, 0)] for i in range(count)]


def default_sprite(sprite_id, frames=64, anims=64, w=48, h=48, anchor='center'):
    modules, frame_list = boxes(frames, w, h, anchor)
    anim_list = [[(a % frames, 2, 0, 0, 0), ((a + 1) % frames, 2, 0, 0, 0)] for a in range(anims)]
    return sprite(modules, frame_list, anim_list, palettes_for(sprite_id))


# Text colours of the font sprites, colour 0 of each palette: white, yellow, orange, grey,
# green, red, cyan, black.
FONT_COLORS = [0xFFFFFFFF, 0xFFFFE040, 0xFFFF9030, 0xFFA0A0A0, 0xFF60E060, 0xFFFF4040, 0xFF40E0E0, 0xFF000000]


def font_sprite(sprite_id):
    modules, frame_list = boxes(16, 12, 20)
    anims = [[(a, 2, 0, 0, 0)] for a in range(16)]
    pals = [[c] + palettes_for(sprite_id)[0][1:] for c in FONT_COLORS]
    return sprite(modules, frame_list, anims, pals)


def dark_palettes(sprite_id, count=4):
    """Dark tones of the sprite's hue (backgrounds and controls under white text): background,
    band, panel, then the same for a second look, then control states normal, focused, pressed,
    disabled."""
    tones = [(0.6, 0.25), (0.6, 0.45), (0.5, 0.15), (0.4, 0.3), (0.4, 0.5), (0.3, 0.2)]
    return [[hsv(sprite_id * 47 + p * 90 + (k // 3) * 150, s, v) for k, (s, v) in enumerate(tones)]
            + [0xFF203870, 0xFF3070D0, 0xFF102040, 0xFF505050] for p in range(count)]


def screen_sprite(sprite_id, frames):
    """Full-screen frames drawn at (0, 0): a background with a lighter title band and panel."""
    modules = [(800, 480, 0), (640, 72, 1), (560, 300, 2), (800, 480, 3), (640, 72, 4), (560, 300, 5)]
    frame_list = [[(0, 0, 0, 0), (1, 80, 24, 0), (2, 120, 120, 0)],
                  [(3, 0, 0, 0), (4, 80, 24, 0), (5, 120, 120, 0)]][:frames]
    anims = [[(f, 2, 0, 0, 0)] for f in range(frames)]
    return sprite(modules, frame_list, anims, dark_palettes(sprite_id))


def softkey_sprite(sprite_id):
    """Frames 0-2 buttons (normal, focused, pressed); 3 left soft key (origin bottom-left), 4 and
    5 right soft key (origin bottom-right), 140 x 70 like the touch zones."""
    modules = [(140, 70, 6), (140, 70, 7), (140, 70, 8), (140, 70, 1), (140, 70, 4), (140, 70, 4)]
    frame_list = [[(0, -70, -35, 0)], [(1, -70, -35, 0)], [(2, -70, -35, 0)],
                  [(3, 0, -70, 0)], [(4, -140, -70, 0)], [(5, -140, -70, 0)]]
    anims = [[(f, 2, 0, 0, 0)] for f in range(6)]
    return sprite(modules, frame_list, anims, dark_palettes(sprite_id))


def button_sprite(sprite_id):
    """Menu buttons and dialog parts: frame 0 normal, 1 focused, 2 pressed, 3 disabled (360 x 48
    centred); frames 4-15 dialog pieces; anims 0 header, 1 footer, 2-9 portraits."""
    modules = [(360, 48, 6 + k) for k in range(4)] + [(96, 96, k % 6) for k in range(12)]
    frame_list = [[(k, -180, -24, 0)] for k in range(4)] + [[(4 + k, -48, -48, 0)] for k in range(12)]
    anims = [[(4 + a, 2, 0, 0, 0), (4 + (a + 1) % 12, 2, 0, 0, 0)] for a in range(10)]
    return sprite(modules, frame_list, anims, dark_palettes(sprite_id))


def progress_sprite(sprite_id):
    """Loading bar: frame 0 the frame of the bar, 1 unused, 2 the bar (800 x 16 from x 0); anim n
    shows frame n."""
    modules = [(800, 16, 9), (48, 48, 1), (800, 16, 7)]
    frame_list = [[(0, 0, 0, 0)], [(1, -24, -24, 0)], [(2, 0, 0, 0)]]
    anims = [[(f, 2, 0, 0, 0)] for f in range(3)]
    return sprite(modules, frame_list, anims, dark_palettes(sprite_id))


def splash_sprite(sprite_id):
    """Loading splash: frame 0 a 360 x 120 panel centred on its origin."""
    modules = [(360, 120, 1), (300, 24, 7)]
    frame_list = [[(0, -180, -60, 0), (1, -150, 20, 0)]]
    return sprite(modules, frame_list, [[(0, 2, 0, 0, 0)]], dark_palettes(sprite_id))


SPRITES = {0: font_sprite(0), 1: font_sprite(1), 2: splash_sprite(2), 3: screen_sprite(3, 2),
           5: button_sprite(5), 6: screen_sprite(6, 2), 7: softkey_sprite(7), 15: progress_sprite(15),
           43: default_sprite(43, frames=192, anims=192), 47: default_sprite(47, anims=80),
           68: default_sprite(68, frames=128), 69: screen_sprite(69, 2)}


# ---- screen blobs (/6) ----
# RECORD: 20 shorts. [0] kind (1 label, 2 image, 43 button), [1] id, [2] x, [3] y, [4] sprite
# slot, [5] animation (-1 none), [6] frame, [7] width, [8] height, [9] layer, [10] tint, [11] text
# id (labels), [12] entry index (buttons; 0 = enabled for labels), [13] 0, [14] 1 = takes the next
# menu item's text, [15] 0, [16] flags (64: drawn over the buffer every frame), [17] 0, [18] 0,
# [19] script id (-1 none).
def record(kind, ident, x, y, slot, anim=-1, frame=0, w=0, h=0, text=-1, entry=0, item=0, flags=0):
    values = [kind, ident, x, y, slot, anim, frame, w, h, 1, 0, text, entry, 0, item, 0, flags, 0, 0, -1]
    return struct.pack('<B20h', 20, *values)


def label(ident, x, y, text, item=0, flags=0):
    return record(1, ident, x, y, 1, text=text, item=item, flags=flags)


def image(ident, x, y, slot, anim=-1, frame=0, flags=0):
    return record(2, ident, x, y, slot, anim=anim, frame=frame, flags=flags)


def menu(title, items, top=110, step=52, extra=b''):
    """A title label, then per item a button (sprite 5) and its label, in one column."""
    b = label(0, 400, 50, title) if title is not None else b''
    for i, text in enumerate(items):
        y = top + i * step
        b += record(43, 10 + i, 400, y, 5, frame=0, w=360, h=48, entry=i)
        b += label(30 + i, 400, y, text, item=1)
    return b + extra


LOADING = image(0, 0, 440, 15, anim=0, flags=64) + image(1, 0, 440, 15, anim=2, flags=64)
BLOBS = {
    0: LOADING,
    1: menu(None, [6, 7], top=220),
    2: image(0, 0, 0, 3, frame=0) + label(1, 400, 434, 40),
    3: menu(None, [275, 66, 77, 73, 67, 70]),
    4: label(0, 400, 50, 276) + image(1, 0, 0, 69, frame=0) + image(2, 400, 240, 5, frame=3)
       + image(3, 400, 240, 27, frame=17) + image(4, 400, 96, 27, frame=15) + image(5, 400, 420, 27, frame=16)
       + menu(None, [246, 247, 248, 249, 250, 251], top=130),
    5: menu(41, [6, 7], top=260),
    6: menu(98, [6], top=300),
    7: menu(66, [65, 276]),
    8: menu(104, [106, 107, 63, 74, 396, 398, 418], top=100),
    9: label(0, 400, 50, 75) + label(1, 400, 240, 75),
    10: menu(48, [49, 50, 51]),
    11: menu(None, [237, 107, 63]),
    13: label(0, 400, 50, 113) + label(1, 400, 150, 270) + label(2, 400, 200, 272) + label(3, 400, 250, 359)
        + label(4, 400, 300, 360),
    14: label(0, 400, 50, 77) + label(1, 400, 240, 154),
    17: menu(73, [436, 75]),
    18: menu(73, [111, 436, 398, 48, 94, 75, 396, 418], top=100, step=46),
    20: menu(None, [408, 410, 67, 77, 73]),
    21: menu(None, [413, 417, 60, 410, 427]),
    23: menu(411, [422, 410, 408], top=260),
    24: menu(438, [1], top=340),
    25: menu(None, [417, 60, 410]),
    26: menu(None, [1, 342], top=260),
    # Records 8 and 13 are the music and effects slider knobs.
    27: label(0, 400, 50, 436) + menu(None, [436, 436, 436], top=150, step=90)
        + image(7, 400, 170, 27, frame=50) + image(8, 400, 170, 27, frame=51)
        + image(9, 400, 350, 27, frame=18) + image(10, 400, 350, 27, frame=19) + image(11, 400, 350, 27, frame=17)
        + image(12, 400, 260, 27, frame=50) + image(13, 400, 260, 27, frame=51),
    28: menu(400, [403, 7, 406], top=260),
    29: menu(399, [403, 406], top=260),
    30: b'',
    31: menu(111, [111], top=340),
    32: menu(None, [416, 398, 418, 422, 421, 430, 431], top=100),
    33: menu(None, [442, 443], top=260),
}

# ---- strings (/EN part 0) ----
# The text id where the code shows no meaning, else a short word for what the code does with it.
WORDS = {6: 'Yes', 7: 'No', 41: 'Quit?', 43: 'Restart?', 44: 'New game?', 48: 'Difficulty', 60: 'Quit',
         63: 'Quit to menu', 65: 'New game', 66: 'Play', 67: 'More games', 68: 'More games', 69: 'More games',
         70: 'More games', 73: 'Options', 74: 'Options', 75: 'Help', 77: 'About', 94: 'Reset progress',
         97: 'Reset progress?', 99: 'Reset progress?', 100: 'Reset progress?', 104: 'Pause', 105: 'Continue',
         106: 'Resume', 107: 'Restart', 108: 'Restart?', 109: 'Quit to menu?', 111: 'Support', 237: 'Retry',
         270: 'Tries', 272: 'Time', 275: 'New game', 276: 'Level select', 342: 'Save and quit',
         395: 'Skip tutorial?', 396: 'EULA', 398: 'Privacy', 399: 'Update needed', 400: 'Update available',
         402: 'Update available', 403: 'Update now', 406: 'Settings', 408: 'Play demo', 410: 'Buy', 418: 'Terms',
         421: 'Accept', 422: 'Back', 436: 'Sound', 442: 'Buy', 443: 'Wallet'}
WORDS.update({246 + i: 'Level %d' % (i + 1) for i in range(11)})
STRING_COUNT = 450


def string_part(strings):
    b = struct.pack('<H', len(strings))
    for s in strings:
        data = s.encode('utf-8')
        b += struct.pack('<H', len(data)) + data
    return b


def main():
    os.makedirs(OUT, exist_ok=True)
    files = {
        '0': pack([struct.pack('<BI', 0 if i < 15 else 1, 0) for i in range(58)]),
        '1': pack([array(3, [10] * 256), array(3, [i * 10 for i in range(256)])]),
        '2': pack([array(2, list(range(256)))]),
        '4': pack([SPRITES.get(i) or default_sprite(i) for i in range(70)]),
        '6': pack([BLOBS.get(i, b'') for i in range(34)]),
        'EN': pack([string_part([WORDS.get(i, str(i)) for i in range(STRING_COUNT)])]),
    }
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)


if __name__ == '__main__':
    main()
