#!/usr/bin/env python3
"""Writes the level table src/main/resources/res/65536, read by GameScreen.initLevel through TableReader.

Header: version, flags and two spare ints, then a short count of entries; each entry is a kind byte (0, an
ArrayNode: a short count, then ints). A level's ints: left and right bound, ground y, charges, targets, gold and
silver limits (charges left), seconds, the mask of the materials that take a charge, then x, y, material, w, h
of each block. Every level gives two charges more than it needs: gold for the fewest, silver for one more."""
import os
import struct

C, S, W, G = 0, 1, 2, 3  # concrete, steel, wood, glass; concrete and wood take a charge
GROUND, ROW = 400, 16


def b(x, row, m, w):
    return (x, GROUND - ROW * (row + 1), m, w, ROW)


def tower(x, w, materials):
    return [b(x, row, m, w) for row, m in enumerate(materials)]


def at(dx, blocks):
    return [(x + dx, y, m, w, h) for x, y, m, w, h in blocks]


# each structure: (blocks, fewest charges, targets), its solution in the comment
L1 = (tower(38, 24, [C] * 4), 1, 4)                                   # the bottom block
L2 = (tower(10, 24, [C] * 3) + tower(70, 24, [C] * 3), 2, 6)          # both bottoms
L3 = (tower(38, 24, [C] * 5 + [G]), 1, 6)                             # the bottom block
L4 = (tower(10, 20, [C] * 3) + tower(90, 20, [C] * 3)
      + [b(10, 3, S, 100), b(35, 4, C, 20), b(65, 4, C, 20)], 2, 9)   # both pillars' bottoms
L5 = (tower(0, 24, [C] * 4) + tower(50, 24, [C] * 4) + tower(100, 24, [C] * 4), 3, 12)
L6 = (tower(38, 24, [S] + [C] * 4), 1, 4)                             # the block on the steel
L7 = ([b(0, 0, C, 30), b(60, 0, C, 30), b(120, 0, C, 30), b(0, 1, S, 150),
       b(20, 2, C, 30), b(100, 2, C, 30)], 3, 6)                      # the three under the beam
L8 = (tower(0, 24, [W, W]) + tower(80, 24, [W, W])
      + [b(0, 2, S, 104), b(40, 3, G, 24), b(40, 4, G, 24)], 2, 7)    # both bottom planks
L9 = ([b(0, 0, C, 30), b(30, 0, C, 30), b(60, 0, C, 30), b(15, 1, C, 60), b(30, 2, C, 30)], 3, 5)
L10 = (tower(0, 20, [C] * 4) + tower(50, 20, [W] * 4) + tower(100, 20, [C] * 4)
       + [b(0, 4, S, 120), b(50, 5, G, 20)], 3, 14)                   # the three bottoms
L11 = ([b(0, 0, C, 20), b(60, 0, C, 20), b(0, 1, S, 80), b(20, 2, G, 40), b(20, 3, G, 40)], 2, 5)
L12 = (tower(38, 24, [C, C, S, C, C, S, C, C]) + tower(100, 24, [W] * 6), 2, 14)
L13 = (tower(0, 20, [C] * 3) + tower(70, 20, [W] * 3) + tower(140, 20, [C] * 3)
       + [b(0, 3, S, 160), b(20, 4, C, 20), b(70, 4, C, 20), b(120, 4, C, 20)], 3, 13)
L14 = ([b(x, 0, C, 30) for x in (0, 30, 60, 90)] + [b(x, 1, C, 30) for x in (15, 45, 75)]
       + [b(30, 2, C, 30), b(60, 2, C, 30), b(45, 3, C, 30)], 4, 10)  # the whole bottom row
L15 = (tower(0, 20, [C] * 4) + tower(50, 20, [W] * 4) + tower(100, 20, [C] * 4)
       + [b(0, 4, S, 120), b(0, 5, C, 20), b(100, 5, C, 20)], 3, 15)


def join(*parts):
    blocks, charges, targets, dx = [], 0, 0, 0
    for part, gap in parts:
        dx += gap
        blocks += at(dx, part[0])
        charges += part[1]
        targets += part[2]
        dx = max(x + w for x, y, m, w, h in blocks)
    return blocks, charges, targets


LEVELS = [(L, 90) for L in (L1, L2, L3, L4, L5)] + [(L, 75) for L in (L6, L7, L8, L9, L10)] \
    + [(L, 60) for L in (L11, L12, L13, L14, L15)] + [(join(*p), 45) for p in (
        ((L4, 0), (L1, 20)), ((L9, 0), (L8, 20)), ((L14, 0), (L11, 20)), ((L13, 0), (L6, 20)), ((L15, 0), (L10, 20)))]


def level(blocks, charges, targets, seconds):
    left, right = min(x for x, y, m, w, h in blocks), max(x + w for x, y, m, w, h in blocks)
    values = [left - 20, right + 20, GROUND, charges + 2, targets, 2, 1, seconds, 1 << C | 1 << W]
    for block in blocks:
        values += block
    return struct.pack(">bh%di" % len(values), 0, len(values), *values)


out = os.path.join(os.path.dirname(__file__), "..", "src", "main", "resources", "res", "65536")
with open(out, "wb") as f:
    f.write(struct.pack(">iiiih", 1, 0, 0, 0, len(LEVELS)))
    for (blocks, charges, targets), seconds in LEVELS:
        f.write(level(blocks, charges, targets, seconds))
