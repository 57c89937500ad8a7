#!/usr/bin/env python3
"""Makes the game's data packs in src/main/assets (run from the repository root).

There is no original art, sound or text: the packs hold plain placeholders that the game's own
parsers read.

Pack container (GLLib.openPack): "GLPK", u16 entry count, (count + 1) u32 entry offsets from the
end of the offset table, then the entries. All numbers are little-endian. An empty entry reads as
null. An array entry (GLLib.readPackObject) is u8 tag (1 byte[], 2 short[], 3 int[]), u32 count,
values.

Packs made here for boot, loading, title and menus:
  /0   sound headers, 58 entries: u8 kind (0 music, 1 effect), u32 data length (0: no sound data)
  /1   0: int[] glyph widths, 1: int[] glyph offsets
  /2   0: short[] character map (also sprite 66's module map)
  /4   sprites 0 to 69 in the format ScreenController.loadSprite parses (4, 9 and 28: the
       characters of the levels, see CHARACTER_FRAMES)
  /6   34 screen blobs of actor records: [u8 n][n x s16], see RECORD below
  /EN  string pack: entry p is part p: u16 count, then per string u16 byte length + UTF-8 bytes;
       text id (p << 10) + n is string n of part p. Part 0 the menus, parts 1-12 the levels' (see
       TEXT_PART; 2, 7, 8 and 9 empty): string 1 and 2 the dialog
and for the levels (ScreenController.runLoadingScreen's level load, the level tables from MAP_ENTRY on):
  /5   0: int[] itemDefs (ITEM_DEFS), 1: short[] difficultyTable (DIFFICULTY)
  /7   0: frame records, [u8 n][n x s16] with tag 1004 and slot [4] 0-6; 1-11: the levels' records,
       [u8 n][n x s16], positions in px: [0] type, [1] object id, [2] x, [3] y, [4] sprite slot
       (-1 none), [5] looping animation (-1: still frame [6]), [8] flags, [9] layer (100 the
       player's), [10] tint, [11] alpha (100 opaque), [12] flag, [13] subtype, then by type:
       enemies (10, brawler 13) [14] hit points, [15] item carried (-1 none); pickups (20) [12]
       0 weapon, 1 clip, 2 health, [13] item; waypoints (93) [4] kind (5 special, 6 wander),
       [5] next id, [6] script id (-1 none), [8] [9] speeds, [12] [13] links; scene actors (128,
       [12] not 0) [19] the script they run from the load
  /8   0-10: the levels' scripts: u8 count; per script s16 id, u8 track count, 2 bytes 0; per
       track u8 type (0 no target, 2 object), u8 0, s16 object id (type 2 only), s16 key count;
       per key u16 step, u8 command count, commands: u8 opcode and its s16 operands
  /9   0-80: tile layers, three entries from each layer's base: base {u16 columns, u16 rows,
       s16 x, s16 y}, base + 1 one tile frame per cell row by row (255 empty), base + 2 the flip
       flags per cell (empty: none)
  /10  0-8: collision maps, one byte per 40-px cell of layer 0 row by row: tile code - 1
  /11  0-8 tile sprites (theme t: 3t layer 0, 3t + 1 layer 1, 3t + 2 layer 2), 9-11 backgrounds
  /12  0-17: module remaps of ScreenController.tileRefs (sprite 4 slots 0-7, 9 slots 0-5, 29, 31):
       pairs of u16 (module, replacement), empty: the identity

The level template (all 11 levels; positions in px): the player 1 at (160, 360); the ally 300
(100, 330); enemies 201 (820, 340) and 202 (1020, 380, carries item 0), the brawler 203 (1320,
320); a rifle pickup 400 (420, 380); waypoints 700 (600, 360, wander, next 701) and 701 (1200,
360, special); scene actors 900 and 901 running scripts 10 and 11. The lane stages (4 and 9) have
no tile map and their own records and script 11 (lane_records, lane_scripts).
  Script 10 (actor 900): step 0 skippable (control code 1, key '0') and letterbox on (2); step 2 the
  dialog panel (opcode 100: no actor, strings 1 and 2 of the level's part, waits for a key); step
  24 letterbox off (3) and actor 901 starts script 11 anew (39 command 1), which clears the input
  block of control code 1. Its second track flags actor 900 with 131072: checkpoints leave it out,
  so a retry drops it and does not replay the intro.
  Script 11 (actor 901): step 32 the ally starts to fight (37 command 10) and the checkpoint (37
  command 0); step 480 the level end (control code 11: level complete).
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


def sprite(modules, frames, anims, palettes, rects=None):
    """modules: [(w, h, colour index)]; frames: [[(module, x, y, flags)]];
    anims: [[(frame, time, x, y, flags)]]; palettes: [[ARGB]] of equal length; rects: per frame
    [(x, y, w, h)] (feature 0x8000: rectangle k of a frame is its link point k, 0 fire, 1 shell)."""
    b = bytearray(b'\0\0')
    b += struct.pack('<IH', FEATURES | (0x8000 if rects else 0), len(modules))
    u = 0
    for w, h, _ in modules:
        b += struct.pack('<BHHHH', 0, u, 0, w, h)
        u += w
    elements = [e for f in frames for e in f]
    b += struct.pack('<H', len(elements))
    for m, x, y, fl in elements:
        b += struct.pack('<HhhB', m, x, y, fl)
    if rects:
        values = [v for r in rects for rect in r for v in rect]
        b += struct.pack('<H%dh' % len(values), len(values) // 4, *values)
    b += struct.pack('<H', len(frames))
    start = 0
    for i, f in enumerate(frames):
        b += struct.pack('<BH', len(f), start) + (struct.pack('<B', len(rects[i])) if rects else b'')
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
    """Frames 0-2 the menu buttons (normal, focused, pressed; 360 x 48 centred: this sprite stays
    loaded while levels come and go); 3 left soft key (origin bottom-left), 4 and 5 right soft key
    (origin bottom-right), 140 x 70 like the touch zones; 6 empty. Anims 0-5 show frames 0-5, 6
    the normal button and 7 nothing, both of two steps (the main menu draws only animated actors)."""
    modules = [(360, 48, 6), (360, 48, 7), (360, 48, 8), (140, 70, 1), (140, 70, 4), (140, 70, 4), (0, 0, 0)]
    frame_list = [[(0, -180, -24, 0)], [(1, -180, -24, 0)], [(2, -180, -24, 0)],
                  [(3, 0, -70, 0)], [(4, -140, -70, 0)], [(5, -140, -70, 0)], [(6, 0, 0, 0)]]
    anims = [[(f, 2, 0, 0, 0)] for f in range(6)] + [[(0, 2, 0, 0, 0)] * 2, [(6, 2, 0, 0, 0)] * 2]
    return sprite(modules, frame_list, anims, dark_palettes(sprite_id))


def button_sprite(sprite_id):
    """Buttons and dialog parts: frame 0 normal, 1 focused, 2 pressed, 3 disabled (360 x 48
    centred); frames 4-15 dialog pieces; anims 0 header, 1 footer, 2-9 portraits. The dialog panel
    (DialogPanel, slid down to y 37) is the header across the top 76 px, the footer a marker at
    its lower right, the portrait (anim 2) a face at its left."""
    modules = [(360, 48, 6 + k) for k in range(4)] + [(800, 76, 2), (24, 16, 7)] + [(72, 72, 3 + k % 3) for k in range(2, 12)]
    frame_list = [[(k, -180, -24, 0)] for k in range(4)] + [[(4, -400, -37, 0)], [(5, -12, -8, 0)]] \
        + [[(4 + k, -36, -36, 0)] for k in range(2, 12)]
    anims = [[(4 + a, 2, 0, 0, 0), (4 + (a + 1) % 12, 2, 0, 0, 0)] for a in range(10)]
    anims[0], anims[1] = [(4, 2, 0, 0, 0)], [(5, 4, 0, 0, 0), (5, 4, 0, 0, 0)]
    return sprite(modules, frame_list, anims, dark_palettes(sprite_id))


def widget_sprite(sprite_id):
    """Options widgets: 48 x 48 boxes, except 15 and 16 the level select's page arrows, 18 and 19
    a toggle off (grey) and on (green), 50 a slider bar (400 x 12 rightwards from its origin) and
    51 its knob."""
    modules, frame_list = boxes(64, 48, 48)
    for f, (w, h, c) in {15: (80, 32, 2), 16: (80, 32, 2), 18: (64, 40, 3), 19: (64, 40, 4), 50: (400, 12, 5),
                         51: (20, 44, 6)}.items():
        modules[f] = (w, h, c)
        frame_list[f] = [(f, 0 if f == 50 else -w // 2, -h // 2, 0)]
    colors = [0xFF808080, 0xFF808080, 0xFF40C0E0, 0xFF707070, 0xFF30C050, 0xFF5060A0, 0xFFF0F0F0, 0xFF808080]
    return sprite(modules, frame_list, [[(a, 2, 0, 0, 0)] for a in range(64)], [colors] * 4)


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


# Characters: the player (sprite 4), the enemies (9) and the ally (28) share one layout. Modules:
# 0 body, 1 head, 2 legs, 3-8 weapons W0-W5 (the player's module remap k shows weapon k, see /12),
# 9 body lying, 10 muzzle flash. Frames, origin at the feet: 0 stand, 1 and 2 walk, 3 fire (link
# point 0 at the muzzle, 1 where the shell leaves), 4 hit, 5 down, 6 strike, 7 crouch. One palette:
# loading sprite 4, ScreenController sets paletteData[k] = paletteData[0] for each palette k, and
# Sprite's paletteData is indexed by image first (the sprites have one image).
CHARACTER_FRAMES = [
    [(2, -13, -24, 0), (0, -15, -76, 0), (1, -10, -96, 0), (3, 4, -62, 0)],
    [(2, -17, -24, 0), (0, -15, -78, 0), (1, -10, -98, 0), (3, 4, -64, 0)],
    [(2, -9, -24, 0), (0, -15, -76, 0), (1, -10, -96, 0), (3, 4, -62, 0)],
    [(2, -13, -24, 0), (0, -15, -76, 0), (1, -10, -96, 0), (3, 8, -62, 0), (10, 30, -63, 0)],
    [(2, -13, -24, 0), (0, -19, -74, 0), (1, -17, -92, 0), (3, 0, -58, 0)],
    [(9, -30, -18, 0), (1, 30, -20, 0)],
    [(2, -13, -24, 0), (0, -13, -76, 0), (1, -8, -96, 0), (3, 14, -74, 0)],
    [(2, -13, -24, 0), (0, -15, -62, 0), (1, -10, -82, 0), (3, 4, -48, 0)]]
CHARACTER_RECTS = [[], [], [], [(38, -58, 0, 0), (10, -60, 0, 0)], [], [], [], []]
# Animation ids the gameplay code plays (PlayerEntity, CharacterAi, Actor): the aim sets of the 16
# directions fire once on their second step; the others show their pose. 340 animations cover the
# highest id played (332).
AIM_ANIMS = set(range(6, 24)) | set(range(219, 264)) | set(range(280, 285))
POSES = [({0, 88, 270}, [0]), ({1, 2, 5, 61, 148, 265}, [1, 2]), ({26, 36, 157, 158, 159, 332}, [4, 5]),
         ({86}, [4, 4]), ({63, 77}, [6, 6, 0]), ({25}, [7] * 6), ({34, 35, 131, 132, 133, 134}, [6, 3, 0])]


def character_anim(a):
    if a in AIM_ANIMS:
        return [0, 3, 0, 0]
    return next((steps for ids, steps in POSES if a in ids), [0, 0])


def character_sprite(body, head, legs):
    modules = [(30, 52, 0), (20, 20, 1), (26, 24, 2)] + [(22, 8, 3 + k) for k in range(6)] + [(60, 18, 9), (10, 10, 10)]
    colors = [body, head, legs, 0xFF303030, 0xFF806040, 0xFF207020, 0xFF6030A0, 0xFFA08000, 0xFF2060A0,
              body & 0xFF7F7F7F, 0xFFFFE060]
    anims = [[(f, 2, 0, 0, 0) for f in character_anim(a)] for a in range(340)]
    return sprite(modules, CHARACTER_FRAMES, anims, [colors], CHARACTER_RECTS)


# The HUD's buttons (Actor.uiLayout row n: size, hue); the pad (row 0) is a cross.
HUD_BUTTONS = [(180, 180, 200), (110, 110, 0), (80, 80, 90), (80, 80, 220), (30, 30, 90), (80, 80, 280),
               (80, 80, 280), (110, 80, 130), (60, 60, 0), (60, 60, 170), (60, 60, 170), (60, 60, 170),
               (70, 70, 50), (70, 70, 50), (70, 70, 50), (70, 70, 50), (110, 110, 0), (80, 80, 220), (40, 40, 50),
               (40, 40, 220), (40, 40, 130)]


def hud_sprite():
    """Sprite 68, the HUD. ScreenController.getItemStat(n, k) takes the time of step k of
    animation n (the row's [6]) as the frame of look k: row n has frame 40 + 2n normal and 41 + 2n
    pressed (the pad: every step after the first pressed), see-through so the words drawn under
    them show. Frames 26-29 are the up, down, left and right arrows; animations 16 (fire pressed),
    25 (the pad's hint), 36 (the pad held) and 38 (fire blinking) show those rows' frames; the rest
    plain boxes."""
    modules, frames, colors = [], [], []

    def shape(rects, color):
        colors.append(color)
        first = len(modules)
        for w, h, x, y in rects:
            modules.append((w, h, len(colors) - 1))
        return [(first + i, x, y, 0) for i, (w, h, x, y) in enumerate(rects)]

    def button(w, h, hue, pressed, cross=False):
        fill = hsv(hue, 0.7, 0.9 if pressed else 0.6, 0xB0 if pressed else 0x50)
        rects = [(w // 3, h, -w // 6, -h // 2), (w, h // 3, -w // 2, -h // 6)] if cross else [(w, h, -w // 2, -h // 2)]
        border = [(w, 3, -w // 2, -h // 2), (w, 3, -w // 2, h // 2 - 3), (3, h, -w // 2, -h // 2), (3, h, w // 2 - 3, -h // 2)]
        return shape(rects, fill) + ([] if cross else shape(border, hsv(hue, 0.4, 1.0)))

    arrows = {26: [(20, 40, -10, -10), (40, 14, -20, -24)], 27: [(20, 40, -10, -30), (40, 14, -20, 10)],
              28: [(40, 20, -10, -10), (14, 40, -24, -20)], 29: [(40, 20, -30, -10), (14, 40, 10, -20)]}
    for f in range(40):
        frames.append(shape(arrows[f], 0xFFF0D040) if f in arrows else button(40, 40, f * 37, False))
    for n, (w, h, hue) in enumerate(HUD_BUTTONS):
        frames.append(button(w, h, hue, False, n == 0))
        frames.append(button(w, h, hue, True, n == 0))
    anims = [[(f % len(frames), 2, 0, 0, 0)] for f in range(64)]
    for n in range(len(HUD_BUTTONS)):
        looks = [40 + 2 * n] + [41 + 2 * n] * (7 if n == 0 else 1)
        anims[n] = [(f, f, 0, 0, 0) for f in looks]
    anims[16], anims[25], anims[36], anims[38] = [(43, 43, 0, 0, 0)], [(40, 4, 0, 0, 0), (41, 4, 0, 0, 0)], \
        [(41, 41, 0, 0, 0)], [(42, 4, 0, 0, 0), (43, 4, 0, 0, 0)]
    return sprite(modules, frames, anims, [colors])


def lane_sprite(sprite_id):
    """Sprite 17 of the lane stages: animation 0 the picture the gameplay screen paints into its
    back buffer around the screen's centre (sky, ground and the road ahead); 1-3 the laneA scenery
    (48 x 48 boxes, drawn twice the size)."""
    modules, frame_list = boxes(64, 48, 48)
    modules += [(800, 200, 8), (800, 280, 9), (240, 280, 10)]
    frame_list[0] = [(64, -400, -240, 0), (65, -400, -40, 0), (66, -120, -40, 0)]
    anims = [[(a % 64, 2, 0, 0, 0), ((a + 1) % 64, 2, 0, 0, 0)] for a in range(64)]
    anims[0] = [(0, 2, 0, 0, 0)]
    return sprite(modules, frame_list, anims, [p + [0xFF6090D0, 0xFF507040, 0xFF505050] for p in palettes_for(sprite_id)])


SPRITES = {0: font_sprite(0), 17: lane_sprite(17), 1: font_sprite(1), 2: splash_sprite(2), 3: screen_sprite(3, 2),
           5: button_sprite(5), 6: screen_sprite(6, 2), 7: softkey_sprite(7), 15: progress_sprite(15), 27: widget_sprite(27),
           43: default_sprite(43, frames=192, anims=224), 47: default_sprite(47, anims=80),
           68: hud_sprite(), 69: screen_sprite(69, 2),
           4: character_sprite(0xFF3060D0, 0xFFE8B888, 0xFF203060), 9: character_sprite(0xFFC03030, 0xFFE0A878, 0xFF502020),
           28: character_sprite(0xFF30A040, 0xFFD8A070, 0xFF205028)}


# ---- screen blobs (/6) ----
# RECORD: 20 shorts. [0] kind (1 label, 2 image, 43 button), [1] id, [2] x, [3] y, [4] sprite
# slot (-1 none), [5] animation (-1 none), [6] frame (-1 none), [7] width, [8] height, [9] layer,
# [10] tint, [11] text id (labels), [12] entry index (buttons; 0 = enabled for labels), [13] 0,
# [14] 1 = takes the next menu item's text, [15] the J2ME key a touch on the actor presses (0
# none), [16] flags (64: drawn over the buffer every frame), [17] 0, [18] 0, [19] script id (-1
# none). A button stands for menu item entry + scroll, and its label is the first label after
# it; screens read some actors by their place in the blob, so the places below are kept.
def record(kind, ident, x, y, slot, anim=-1, frame=0, w=0, h=0, text=-1, entry=0, item=0, flags=0, key=0):
    values = [kind, ident, x, y, slot, anim, frame, w, h, 1, 0, text, entry, 0, item, key, flags, 0, 0, -1]
    return struct.pack('<B20h', 20, *values)


def label(ident, x, y, text, item=0, flags=0, anim=-1):
    return record(1, ident, x, y, 7 if anim >= 0 else 1, anim=anim, frame=-1, text=text, item=item, flags=flags)


def image(ident, x, y, slot, anim=-1, frame=0, flags=0, w=0, h=0, key=0):
    return record(2, ident, x, y, slot, anim=anim, frame=frame, flags=flags, w=w, h=h, key=key)


def spacer(ident):
    return image(ident, 0, 0, -1, frame=-1)


BACKGROUND = image(100, 0, 0, 69, frame=0)


def button(ident, entry, y, text, item=1, anim=-1):
    """A button (sprite 7) for menu entry `entry` at y and its label: the item's text (item 1) or a
    fixed one."""
    return (record(43, ident, 400, y, 7, anim=anim, frame=0, w=360, h=48, entry=entry)
            + label(ident + 20, 400, y, text, item=item, anim=7 if anim >= 0 else -1))


def menu(title, items, top=110, step=52, bg=False, anim=-1):
    """Background (bg), a title label, then per item a button and its label, in one column."""
    b = (BACKGROUND if bg else b'') + (label(0, 400, 50, title) if title is not None else b'')
    return b + b''.join(button(10 + i, i, top + i * step, text, anim=anim) for i, text in enumerate(items))


# The loading screen: the bar (sprite 15); a level's load also keeps the background (frame 1 of
# sprite 3), the level's name (246 + level) and a hint (372 + a random 0-10).
LOADING = image(2, 0, 0, 3, frame=1) + image(0, 0, 440, 15, anim=0, flags=64) + image(1, 0, 440, 15, anim=2, flags=64) \
    + label(3, 400, 160, 246) + label(4, 400, 300, 372)
OPTIONS = [111, 436, 398, 48, 94, 75, 396, 418]
BLOBS = {
    0: LOADING,
    1: menu(None, [6, 7], top=220),
    2: image(0, 0, 0, 3, frame=0) + label(1, 400, 434, 40),
    # The main menu draws only animated actors: buttons and labels loop two-step animations.
    3: menu(None, [275, 66, 77, 73, 67, 70], anim=6),
    # Level select: 4 and 5 the page arrows (keys '2' and '8'), six rows for two pages.
    4: BACKGROUND + label(0, 400, 50, 276) + spacer(2) + spacer(3)
       + image(4, 400, 96, 27, frame=-1, w=80, h=40, key=ord('2')) + image(5, 400, 432, 27, frame=-1, w=80, h=40, key=ord('8'))
       + b''.join(button(10 + i, i, 134 + i * 50, 246 + i) for i in range(6)),
    5: menu(41, [6, 7], top=260, bg=True),
    6: BACKGROUND + label(0, 400, 240, 98),
    7: menu(66, [65, 276], bg=True),
    8: menu(104, [106, 107, 63, 74, 396, 398, 418], top=100),
    9: label(0, 400, 50, 75) + label(1, 400, 240, 75),
    # 10 and 11 (the difficulty menu, and mission failed with and without a checkpoint) draw over
    # the screen's background.
    10: image(9, 0, 0, 3, frame=0) + menu(48, [49, 50, 51]),
    11: image(9, 0, 0, 3, frame=0) + menu(None, [237, 107, 63]),
    # Level complete: the level's name, the tries, time, kills and takedowns (their values drawn
    # 100 px right of the words), the grade (sprite 65, kind 0) and, left, the level's thumbnail.
    13: image(9, 0, 0, 3, frame=0) + label(0, 400, 50, 113) + label(5, 400, 100, 246) + label(1, 400, 170, 270)
        + label(2, 400, 220, 272) + label(3, 400, 270, 359) + label(4, 400, 320, 360) + record(0, 6, 660, 250, 65, frame=0),
    14: label(0, 400, 50, 77),
    17: menu(73, OPTIONS, top=100, step=46),
    18: menu(73, OPTIONS, top=100, step=46, bg=True),
    # Demo menu: the buttons of items 408, 410, 67, 77 and 73 are actors 5, 7, 10, 1 and 3; 8 is
    # the label of 410 (buy).
    20: spacer(0) + button(11, 3, 266, 77, item=0) + button(12, 4, 318, 73, item=0) + button(13, 0, 110, 408, item=0)
        + button(14, 1, 162, 410, item=0) + spacer(9) + button(15, 2, 214, 67, item=0),
    21: menu(None, [413, 417, 60, 410, 427]),
    # Text dialog: 1 the text, 5 and 6 the button and label of item 408.
    23: spacer(0) + label(1, 400, 160, 411) + button(10, 0, 260, 422) + spacer(4) + button(12, 2, 364, 408)
        + button(11, 1, 312, 410),
    # OK dialog: 1 the text, 3 the button, 5 a second text.
    24: spacer(0) + label(1, 400, 160, 438) + spacer(2) + button(10, 0, 340, 1) + label(5, 400, 220, -1),
    25: menu(None, [417, 60, 410]),
    # Update result: 9 the text.
    26: spacer(0) + button(10, 0, 300, 1, item=0) + b''.join(spacer(k) for k in range(3, 9)) + label(9, 400, 160, -1),
    # Sound: 7 and 12 the music and effects bars, 8 and 13 their knobs, 14 the vibration toggle
    # (key '5').
    27: BACKGROUND + label(1, 400, 50, 436) + b''.join(spacer(k) for k in range(2, 7))
        + image(7, 200, 170, 27, frame=50) + image(8, 200, 170, 27, frame=51) + spacer(9) + spacer(10) + spacer(11)
        + image(12, 200, 260, 27, frame=50) + image(13, 200, 260, 27, frame=51)
        + image(14, 400, 350, 27, frame=-1, w=64, h=40, key=ord('5')),
    # Update dialog: 3 the text, 4 and 5 the mobile and Wi-Fi hints, the buttons of 403, 7 and 406
    # are 7, 11 and 15 (labels 8, 14 and 16).
    28: BACKGROUND + spacer(1) + spacer(2) + label(3, 400, 120, 400) + label(4, 400, 190, 404) + label(5, 400, 225, 405)
        + spacer(6) + button(10, 0, 270, 403) + spacer(9) + spacer(10) + record(43, 11, 400, 322, 7, w=360, h=48, entry=1)
        + spacer(12) + spacer(13) + label(31, 400, 322, 7, item=1) + button(12, 2, 374, 406),
    31: menu(111, [111], top=340, bg=True),
    32: menu(None, [416, 398, 418, 422, 421, 430, 431], top=100),
    33: menu(None, [442, 443], top=260),
}
BLOBS[29] = BLOBS[28]

# ---- strings (/EN part 0) ----
# The text id where the code shows no meaning, else a short word for what the code does with it.
WORDS = {1: 'OK', 6: 'Yes', 7: 'No', 41: 'Quit?', 43: 'Restart?', 44: 'New game?', 48: 'Difficulty', 49: 'Difficulty 1', 50: 'Difficulty 2', 51: 'Difficulty 3', 60: 'Quit',
         63: 'Quit to menu', 65: 'New game', 66: 'Play', 67: 'More games', 68: 'More games', 69: 'More games',
         70: 'More games', 73: 'Options', 74: 'Options', 75: 'Help', 77: 'About', 94: 'Reset progress',
         97: 'Reset progress?', 99: 'Reset progress?', 100: 'Reset progress?', 104: 'Pause', 105: 'Continue',
         106: 'Resume', 107: 'Restart', 108: 'Restart?', 109: 'Quit to menu?', 111: 'Support', 154: 'Version %s', 237: 'Retry',
         270: 'Tries', 272: 'Time', 275: 'New game', 276: 'Level select', 342: 'Save and quit',
         395: 'Skip tutorial?', 396: 'EULA', 398: 'Privacy', 399: 'Update needed', 400: 'Update available',
         402: 'Update available', 403: 'Update now', 406: 'Settings', 408: 'Play demo', 410: 'Buy', 418: 'Terms',
         421: 'Accept', 422: 'Back', 436: 'Sound', 442: 'Buy', 443: 'Wallet', 113: 'Level complete', 296: 'Mission failed', 359: 'Kills',
         360: 'Takedowns'}
WORDS.update({246 + i: 'Level %d' % (i + 1) for i in range(11)})
STRING_COUNT = 450


# ---- levels: /5 and /7 to /12, /EN parts 1 to 12 ----
# ScreenController's tables per level (the level select's 11 levels, text ids 246-256): the /10
# collision map (-1 none), the /7 records, the /8 scripts, the tile layer groups (/11 tile
# sprite, /9 base entry; the group's position is its layer), the /11 background sprite
# (spriteTable column 1) and the string part (10 for stageIcon 3, 11 for stageIcon 4, else
# menuTargets). Levels 4 and 9 are the lane stages (stageIcon 1): no map, layers or background.
MAP_ENTRY = [0, 1, 5, 7, -1, 2, 3, 6, 8, -1, 4]
RECORD_ENTRY = [1, 2, 8, 10, 3, 5, 6, 9, 11, 4, 7]
SCRIPT_ENTRY = [0, 1, 7, 9, 2, 4, 5, 8, 10, 3, 6]
LAYERS = [[(0, 0), (1, 3), (2, 6)], [(0, 9), (1, 12), (2, 15)], [(0, 45), (1, 51), (2, 48)], [(0, 63), (1, 69), (2, 66)], [],
          [(3, 18), (4, 21), (5, 24)], [(3, 30), (4, 33), (5, 27)], [(3, 57), (4, 60), (5, 54)], [(3, 72), (4, 78), (5, 75)], [],
          [(6, 39), (7, 42), (8, 36)]]
TEXT_PART = [1, 1, 10, 11, 3, 5, 5, 10, 12, 4, 6]
LANE_LEVELS = (4, 9)

# Items 0-4 weapons, 5 grenades: [0] shots per clip, [1] animation, [4] spare clips (item 5: the
# grenades), [6] the player sprite's module remap.
ITEM_DEFS = [12, 0, 0, 0, 3, 0, 0, 6, 0, 0, 0, 2, 0, 1, 30, 0, 0, 0, 2, 0, 2, 1, 0, 0, 0, 4, 0, 3,
             50, 0, 0, 0, 1, 0, 4, 0, 0, 0, 0, 3, 0, 5]
# Per level: par time in seconds, then the divisors of the two amounts the grade counts (4 or more).
DIFFICULTY = [120, 8, 8] * 11

# The map: 40 x 12 cells of 40 px, walls on rows 0-1, row 11 and the side columns, floor inside.
COLUMNS, ROWS = 40, 12
FLOOR, WALL = 9, 14


def is_wall(c, r):
    return r < 2 or r == ROWS - 1 or c in (0, COLUMNS - 1)


COLLISION = bytes(WALL if is_wall(c, r) else FLOOR for r in range(ROWS) for c in range(COLUMNS))


def layer_cell(layer, c, r):
    """Layer 0: floor frames 0/1 as a checkerboard, wall 2, wall foot 3; layer 1: windows (0) and
    lamps (1) on the wall; layer 2: an awning (0); 255 empty."""
    if layer == 0:
        return (3 if r == 1 and 0 < c < COLUMNS - 1 else 2) if is_wall(c, r) else (c + r) % 2
    if layer == 1:
        return 0 if r == 0 and c % 8 == 4 else 1 if r == 1 and c % 16 == 8 else 255
    return 0 if r == 1 and 15 <= c <= 17 else 255


def layer_entries(layer):
    """/9 entries base, base + 1, base + 2: header, cells, flip flags (empty: none)."""
    cells = bytes(layer_cell(layer, c, r) for r in range(ROWS) for c in range(COLUMNS))
    return [struct.pack('<HHhh', COLUMNS, ROWS, 0, 0), cells, b'']


def toned(colors, count=4):
    """Palette 0 as given, the others lighter and darker (palette 1 is the type-four stage's)."""
    def scale(argb, f):
        return (argb & 0xFF000000) | sum(min(255, int(((argb >> k) & 0xFF) * f)) << k for k in (0, 8, 16))
    return [[scale(c, f) for c in colors] for f in (1.0, 1.25, 0.75, 0.5)[:count]]


def tile_sprite(hue, layer):
    """/11 tile sprites, frames drawn from their top-left corner: layer 0 floor A, floor B, wall,
    wall foot (40 x 40); layer 1 window, lamp; layer 2 awning."""
    if layer == 0:
        modules = [(40, 40, k) for k in range(4)]
        frames = [[(k, 0, 0, 0)] for k in range(4)]
        colors = [hsv(hue, 0.25, 0.55), hsv(hue, 0.25, 0.5), hsv(hue, 0.45, 0.3), hsv(hue, 0.45, 0.2)]
    elif layer == 1:
        modules = [(24, 16, 0), (6, 28, 1)]
        frames = [[(0, 8, 12, 0)], [(1, 17, 6, 0)]]
        colors = [hsv(hue + 180, 0.4, 0.8), hsv(50, 0.6, 0.9)]
    else:
        modules, frames, colors = [(40, 8, 0)], [[(0, 0, 32, 0)]], [hsv(hue + 90, 0.6, 0.6)]
    return sprite(modules, frames, [[(f, 2, 0, 0, 0)] for f in range(len(frames))], toned(colors))


def background_sprite(hue):
    """/11 backgrounds, animation 0 drawn at the screen's (0, 0): the wall band of rows 0-1 over
    the ground."""
    modules = [(800, 80, 0), (800, 400, 1), (800, 4, 2)]
    colors = [hsv(hue, 0.45, 0.3), hsv(hue, 0.25, 0.55), hsv(hue, 0.45, 0.2)]
    return sprite(modules, [[(0, 0, 0, 0), (1, 0, 80, 0), (2, 0, 78, 0)]], [[(0, 2, 0, 0, 0)]], toned(colors))


THEME_HUES = [210, 30, 110]
LEVEL_SPRITES = [tile_sprite(h, layer) for h in THEME_HUES for layer in range(3)] + [background_sprite(h) for h in (210, 110, 270)]


def rec(*values):
    """A record: [u8 n][n x s16]."""
    return struct.pack('<B%dh' % len(values), len(values), *values)


def level_records(level):
    """The level template (positions in px, see the docstring)."""
    b = rec(6, 1, 160, 360, 4, -1, 0, 0, 192, 100, 0, 100, 0, 0)
    b += rec(128, 900, 0, 0, -1, -1, -1, 0, 0, 0, 0, 100, 1, 0, 0, 0, 0, 0, 0, 10)
    b += rec(128, 901, 0, 0, -1, -1, -1, 0, 0, 0, 0, 100, 1, 0, 0, 0, 0, 0, 0, 11)
    b += rec(10, 201, 820, 340, 9, 0, -1, 0, 0, 100, 0, 100, 0, 0, 36, -1)
    b += rec(10, 202, 1020, 380, 9, 0, -1, 0, 0, 100, 0, 100, 0, 0, 36, 0)
    b += rec(13, 203, 1320, 320, 9, 0, -1, 0, 0, 100, 0, 100, 0, 0, 48, -1)
    b += rec(20, 400, 420, 380, 14, 20, -1, 0, 0, 100, 0, 100, 0, 2)
    b += rec(93, 700, 600, 360, 6, 701, -1, 0, 4, 4, 0, 0, -1, -1)
    b += rec(93, 701, 1200, 360, 5, -1, -1, 0, 4, 4, 0, 0, -1, -1)
    if level in LANE_LEVELS:
        return lane_records()
    return b + rec(3, 300, 100, 330, 28, 0, -1, 0, 0, 100, 0, 100, 0, 0)


def lane_records():
    """A lane stage: the player in the middle of the screen (the camera starts 400, 240 px up and
    left of the player and stays), the scene actors, the brawler 203 far off facing left (opcode
    114's model of kind 13) and two props without a frame that load the sprites 17 and 24 of the
    lanes."""
    return rec(6, 1, 400, 240, 4, -1, 0, 0, 192, 100, 0, 100, 0, 0) \
        + rec(128, 900, 0, 0, -1, -1, -1, 0, 0, 0, 0, 100, 1, 0, 0, 0, 0, 0, 0, 10) \
        + rec(128, 901, 0, 0, -1, -1, -1, 0, 0, 0, 0, 100, 1, 0, 0, 0, 0, 0, 0, 11) \
        + rec(13, 203, 1320, 320, 9, 0, -1, 0, 1, 100, 0, 100, 0, 0, 48, -1) \
        + rec(15, 810, 700, 440, 17, -1, -1, 0, 0, 100, 0, 100, 0, 0, 0, -1) \
        + rec(15, 811, 760, 440, 24, -1, -1, 0, 0, 100, 0, 100, 0, 0, 0, -1)


def op(code, *operands):
    return struct.pack('<B%dh' % len(operands), code, *operands)


def key(step, *commands):
    return struct.pack('<HB', step, len(commands)) + b''.join(commands)


def track(kind, keys, target=None):
    head = struct.pack('<BB', kind, 0) + (struct.pack('<h', target) if kind in (2, 3) else b'')
    return head + struct.pack('<h', len(keys)) + b''.join(keys)


def script(ident, *tracks):
    return struct.pack('<hBH', ident, len(tracks), 0) + b''.join(tracks)


def level_scripts(level):
    """Script 10 (actor 900) the skippable intro with the dialog, script 11 (actor 901) the
    checkpoint and the level end."""
    text = TEXT_PART[level] << 10
    intro = script(10, track(0, [key(0, op(32, 1), op(32, 2)), key(2, op(100, 0, text + 1, text + 2, 0, 0)),
                                 key(24, op(32, 3), op(39, 1, 901, 11))]),
                   track(2, [key(0, op(120, 17))], 900))
    if level in LANE_LEVELS:
        return struct.pack('<B', 4) + intro + lane_scripts()
    flow = script(11, track(0, [key(32, op(37, 10), op(37, 0)), key(480, op(32, 11))]))
    return struct.pack('<B', 2) + intro + flow


def lane_scripts():
    """Script 11 of a lane stage (started anew when the intro ends): step 32 a brawler comes from
    the right (opcode 114: x, y as s32, kind 13, count 1) and on the fourth stage the player steps
    forward to aim (37 command 29); from step 40 five struggle meters in a row (opcode 111: fire pushes it up, it sinks by
    itself), back to the run (37 command 30) after the first. A full meter starts script 12, the
    level's end (control code 11); an empty one hurts the player by 200 on the fourth stage and
    starts script 13 on the others, the mission failed (control code 12)."""
    meter = op(111, 12, 13)
    flow = script(11, track(0, [key(32, struct.pack('<BiiBB', 114, 760, 240, 13, 1), op(37, 29)),
                                key(40, meter), key(41, op(37, 30), meter), key(42, meter), key(43, meter),
                                key(44, meter)]))
    return flow + script(12, track(0, [key(4, op(32, 11))])) + script(13, track(0, [key(4, op(32, 12))]))


# ---- mechanics: what lets a player meet the gameplay the template never reaches ----
# Per level (not the lane stages), extra records and a scene actor 902 running script 12 from the
# load (its first key at step 150, once the intro is over and script 11 has set the ally going); scripts 13 and 14 are the results of a quick-time event or a struggle (ScreenController.
# refresh starts them): 13 the letterbox for a moment, 14 a hit on the player (38 command 4).
# Level 2: the vehicle 830 (38 command 26 mounts it, state 60; 37 command 23 gets off) and a
#   30 s timer (38 command 19).
# Level 3: the flare view (38 command 8 puts the player in state 64, 8 with 0 back in state 0), then
#   the platform 840 (kind 108, its markers [16] [17]) sent along waypoints 710-711 (39 command 6)
#   and started (37 commands 25 and 26).
# Level 5: the enemy 210 left of the start, facing left (flags 1) and left alone by the ally
#   (16384), for a takedown from behind; the crate 821 whose edges are the frame 820 ([5] side
#   bits, [6] [8] top-left and top-right x, [9] top y, [10] [12] bottom-right and bottom-left x,
#   [11] bottom y, [7] [13] top and bottom for the roll), joined by 39 command 14 and held by
#   38 command 9 (states 11 and 12), let go by 38 command 10; the ally's range (37 commands 11, 12).
# Level 6: the turret 850 (kind 15, subtype 30: 38 command 9 hangs the player under it, state
#   68, 38 command 10 lets go) and the mounted gun 860 (kind 104: 38 command 5 hands it to the
#   player, 38 command 8 with 46 mounts it, fire gets off).
# Level 7: the player's next shot starts script 15 (38 command 23), a struggle (opcode 111: fire
#   fills the meter to script 13, or it sinks to script 14); then a quick-time event (opcode 101,
#   fire; opcode 102 picks script 13 or 14).
def scene_actor(ident, script_id):
    return rec(128, ident, 0, 0, -1, -1, -1, 0, 0, 0, 0, 100, 1, 0, 0, 0, 0, 0, 0, script_id)


def prop(ident, x, y, slot, kind=15, subtype=0, flags=0, *more):
    return rec(kind, ident, x, y, slot, 0, -1, 0, flags, 100, 0, 100, 0, subtype, 0, -1, *more)


MECHANIC_RECORDS = {
    2: prop(830, 400, 400, 43),
    3: rec(108, 840, 500, 200, 43, 0, -1, 0, 0, 100, 0, 100, 0, 0, 0, -1, 710, 711)
       + rec(93, 710, 500, 200, 0, 711, -1, 0, 4, 4, 0, 0, -1, -1) + rec(93, 711, 800, 200, 0, -1, -1, 0, 4, 4, 0, 0, -1, -1),
    5: rec(10, 210, 110, 360, 9, 0, -1, 0, 16385, 100, 0, 100, 0, 0, 36, -1)
       + rec(7001, 820, 220, 400, -1, 15, 40, 380, 600, 380, 600, 440, 40, 440) + prop(821, 220, 400, 43),
    6: prop(850, 400, 150, 43, 15, 30) + prop(860, 600, 400, 14, 104),
}
MECHANIC_KEYS = {
    2: [key(180, op(38, 26, 830), op(38, 19, 30)), key(330, op(37, 23))],
    3: [key(150, op(38, 8, 64)), key(250, op(38, 8, 0)), key(270, op(39, 6, 840, 710), op(37, 25)), key(350, op(37, 26))],
    5: [key(150, op(39, 14, 821, 820), op(38, 9, 821)), key(270, op(38, 10, 0)), key(290, op(37, 11)), key(330, op(37, 12))],
    6: [key(150, op(38, 9, 850)), key(270, op(38, 10, 0)), key(290, op(38, 5, 860), op(38, 8, 46))],
    7: [key(150, op(38, 23, 15)), key(300, op(101, 5, -1)), key(340, op(102, 13, 14))],
}


def mechanic_records(level):
    return MECHANIC_RECORDS.get(level, b'') + (scene_actor(902, 12) if level in MECHANIC_KEYS else b'')


def mechanic_scripts(level, scripts):
    """The level's scripts with script 12 (actor 902) and the results 13 and 14 added."""
    if level not in MECHANIC_KEYS:
        return scripts
    added = [script(12, track(0, MECHANIC_KEYS[level])), script(15, track(0, [key(0, op(111, 13, 14))])),
             script(13, track(0, [key(0, op(32, 2)), key(16, op(32, 3))])), script(14, track(0, [key(0, op(38, 4, 30))]))]
    return bytes([scripts[0] + len(added)]) + scripts[1:] + b''.join(added)


def level_strings(part):
    """String 0 (part 11: the word of ScreenController.showProgressMessage), 1 and 2 the dialog."""
    return ['Progress' if part == 11 else str(part << 10)] + [str((part << 10) + n) for n in (1, 2)]


def entries(table, count, empty=b''):
    return [table.get(i, empty) for i in range(count)]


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
        '5': pack([array(3, ITEM_DEFS), array(2, DIFFICULTY)]),
        '7': pack(entries(dict([(0, b''.join(rec(1004, 0, 0, 0, k) for k in range(7)))]
                               + [(RECORD_ENTRY[l], level_records(l) + mechanic_records(l)) for l in range(11)]), 12)),
        '8': pack(entries({SCRIPT_ENTRY[l]: mechanic_scripts(l, level_scripts(l)) for l in range(11)}, 11)),
        '9': pack(entries({base + k: e for l in range(11) for layer, (_, base) in enumerate(LAYERS[l])
                           for k, e in enumerate(layer_entries(layer))}, 81)),
        '10': pack([COLLISION] * 9),
        '11': pack(LEVEL_SPRITES),
        '12': pack(entries({k: struct.pack('<HH', 3, 3 + k) for k in range(1, 6)}, 18)),
        'EN': pack([string_part([WORDS.get(i, str(i)) for i in range(STRING_COUNT)])]
                   + [string_part(level_strings(p)) if p in TEXT_PART else b'' for p in range(1, 13)]),
    }
    for name, data in files.items():
        with open(os.path.join(OUT, name), 'wb') as f:
            f.write(data)


if __name__ == '__main__':
    main()
