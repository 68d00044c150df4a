#!/usr/bin/env python3
"""Copies the app's resources and pins them to the numbers that the committed R.java gives.

Usage: pin_resources.py R.java RES_DIR OUT_DIR
Writes OUT_DIR as a copy of RES_DIR plus values/public.xml (one <public> line for each resource of
R.java that RES_DIR defines) and values/pinned_ids.xml (every view id of R.java), so that aapt gives
each resource the number R.java has.
"""
import os, re, shutil, sys
import xml.etree.ElementTree as ET

r_java, res, out = sys.argv[1:4]
numbers = {}
kind = None
for line in open(r_java, encoding='utf-8'):
    m = re.search(r'static final class (\w+)', line)
    if m:
        kind = m.group(1)
        continue
    m = re.search(r'static final int (\w+) = (-?\d+);', line)
    if m and kind:
        numbers[(kind, m.group(1))] = int(m.group(2))

defined = set()
for folder in sorted(os.listdir(res)):
    base = folder.split('-')[0]
    path = os.path.join(res, folder)
    for name in sorted(os.listdir(path)):
        if base != 'values':
            defined.add((base, name.split('.')[0]))
            continue
        for el in ET.parse(os.path.join(path, name)).getroot():
            tag = el.get('type') if el.tag == 'item' else el.tag
            tag = {'string-array': 'array', 'integer-array': 'array', 'declare-styleable': 'styleable'}.get(tag, tag)
            if el.get('name'):
                defined.add((tag, el.get('name').replace('.', '_')))

shutil.rmtree(out, ignore_errors=True)
shutil.copytree(res, out)
os.makedirs(os.path.join(out, 'values'), exist_ok=True)
ids = [n for (k, n) in numbers if k == 'id' and ('id', n) not in defined]
with open(os.path.join(out, 'values', 'pinned_ids.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for n in sorted(ids):
        f.write('    <item type="id" name="%s"/>\n' % n)
    f.write('</resources>\n')
defined.update(('id', n) for n in ids)
with open(os.path.join(out, 'values', 'public.xml'), 'w', encoding='utf-8') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    for (k, n), v in sorted(numbers.items(), key=lambda e: e[1]):
        if (k, n) in defined:
            f.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (k, n, v))
    f.write('</resources>\n')
