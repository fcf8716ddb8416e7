#!/usr/bin/env python3
"""Make AAR res/ folders digestible by Debian's aapt (v1, Android 10 framework-res.apk).

usage: aar-res-fix.py FRAMEWORK_RES_APK CACHE_DIR RES_DIR...

* aapt2 shorthand <id name="x"/>  ->  <item name="x" type="id"/>
* aapt2 <macro name="m">body</macro> (material 1.11: 376 of them) removed, every @macro/m
  replaced by its body (textual, as aapt2 does); macros are remembered in CACHE_DIR/macros.json
* layouts referring to an id before its '@+id/' (aapt2 collects ids first; aapt v1 says
  'No resource found ... @id/x'): every '"@id/' in a non-values XML becomes '"@+id/'
* '@android:color/system_<palette>_<shade>' (API 31 dynamic colours, material color-v31/) are
  replaced by a fixed grey of the same tone (shade 0 = white .. 1000 = black): approximation,
  only visible where a View-based Material theme uses dynamic colour
* other unknown '@android:color/system_*' (API 34 named roles, material values-v34, e.g.
  system_surface_dark, system_on_primary_light) -> fixed Material baseline neutrals
  (on_*_dark / *_light -> light #FFFBFE or #E6E1E5, on_*_light / *_dark -> dark #1C1B1F, others grey)
* <dimen name="x">30%</dimen> (material 1.11): aapt v1 'Fraction types not allowed' ->
  <item name="x" type="dimen" format="fraction">30%</item> (same type and value)
* <attr name="android:X" format="..."/> in a declare-styleable (constraintlayout 2.1.4):
  aapt v1 says 'Attribute "android:X" has already been defined' -> the format is dropped
* android: attributes/resources newer than the framework-res.apk aapt links against (API 29),
  e.g. android:lStar (API 31), are removed: <attr name="android:X"/> in declare-styleable,
  <item name="android:X"> in styles, android:X="..." on XML elements, and style <item>s whose
  value points at an unknown @android:type/name. Robolectric runs SDK 35, so nothing else changes;
  the matching R.styleable.*_android_X index fields are simply absent (see report).
"""
import os, re, subprocess, sys

fw, cache, res_dirs = sys.argv[1], sys.argv[2], sys.argv[3:]
os.makedirs(cache, exist_ok=True)
known_file = os.path.join(cache, "framework-resources.txt")
if not os.path.exists(known_file) or os.path.getmtime(known_file) < os.path.getmtime(fw):
    dump = subprocess.run(["aapt", "dump", "resources", fw], capture_output=True, text=True).stdout
    names = sorted(set(re.findall(r"android:([a-z-]+/[A-Za-z0-9_.]+):", dump)))
    with open(known_file, "w") as f:
        f.write("\n".join(names))
known = set(open(known_file).read().split())
attrs = {n.split("/", 1)[1] for n in known if n.startswith("attr/")}

def ref_ok(m):
    typ, name = m.group(1), m.group(2)
    return f"{typ}/{name}" in known

removed = []
import json
macro_file = os.path.join(cache, "macros.json")
macros = json.load(open(macro_file)) if os.path.exists(macro_file) else {}
MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)
for res in res_dirs:
    for d, _, files in os.walk(res):
        if "/values" not in d.replace("\\", "/"):
            continue
        for fn in files:
            if fn.endswith(".xml"):
                p = os.path.join(d, fn)
                src = open(p, encoding="utf-8").read()
                if "<macro" in src:
                    for m in MACRO.finditer(src):
                        macros[m.group(1)] = m.group(2).strip()
                    open(p, "w", encoding="utf-8").write(MACRO.sub("", src))
                    removed.append(f"{p}: macro definitions (expanded at use sites)")
json.dump(macros, open(macro_file, "w"))

def expand(m, depth=0):
    body = macros.get(m.group(1))
    if body is None:
        removed.append(f"unknown macro @macro/{m.group(1)} left as is")
        return m.group(0)
    return re.sub(r"@macro/([A-Za-z0-9_.]+)", expand, body) if depth < 10 else body

for res in res_dirs:
    for d, _, files in os.walk(res):
        for fn in files:
            if not fn.endswith(".xml"):
                continue
            p = os.path.join(d, fn)
            src = open(p, encoding="utf-8").read()
            s = re.sub(r'<id\s+name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', src)
            s = re.sub(r"@macro/([A-Za-z0-9_.]+)", expand, s)
            s = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*(-?[0-9.]+%p?)\s*</dimen>',
                       r'<item name="\1" type="dimen" format="fraction">\2</item>', s)
            s = re.sub(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]+")', r'\1\2', s)
            s = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r'\1', s)

            def drop_attr_decl(m):
                if m.group(1) in attrs:
                    return m.group(0)
                removed.append(f"{p}: attr android:{m.group(1)}")
                return ""
            s = re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"\s*/>', drop_attr_decl, s)
            s = re.sub(r'<attr\s+name="android:([A-Za-z0-9_]+)"[^>]*>.*?</attr>', drop_attr_decl, s, flags=re.S)

            def sys_color(m):
                if f"color/{m.group(1)}" in known:
                    return m.group(0)
                shade = int(m.group(2)); v = max(0, min(255, round(255 * (1 - shade / 1000))))
                removed.append(f"{p}: @android:color/{m.group(1)} -> grey #{v:02X}{v:02X}{v:02X}")
                return f"#FF{v:02X}{v:02X}{v:02X}"

            def drop_item(m):
                name, body = m.group(1), m.group(0)
                if name.startswith("android:") and name[8:] not in attrs:
                    removed.append(f"{p}: item {name}")
                    return ""
                for r in re.finditer(r"[@?]android:(?:(\w+)/)?([A-Za-z0-9_.]+)", body):
                    typ = r.group(1) or "attr"
                    if f"{typ}/{r.group(2)}" not in known:
                        removed.append(f"{p}: item {name} -> {r.group(0)}")
                        return ""
                return body
            s = re.sub(r"@android:color/(system_[a-z]+\d*_(\d+))", sys_color, s)

            def role_color(m):
                n = m.group(1)
                if f"color/{n}" in known:
                    return m.group(0)
                on = n.startswith("system_on_")
                v = ("#FFE6E1E5" if on else "#FF1C1B1F") if n.endswith("_dark") else \
                    ("#FF1C1B1F" if on else "#FFFFFBFE") if n.endswith("_light") else "#FF808080"
                removed.append(f"{p}: @android:color/{n} -> {v}")
                return v
            s = re.sub(r"@android:color/(system_[a-z_]+)\b", role_color, s)
            s = re.sub(r'<item\s+name="([^"]+)"[^>]*?(?:/>|>.*?</item>)', drop_item, s, flags=re.S)

            def drop_xml_attr(m):
                if m.group(1) in attrs:
                    return m.group(0)
                removed.append(f"{p}: android:{m.group(1)}=")
                return ""
            if "/values" not in d.replace("\\", "/"):
                s = re.sub(r'\s+android:([A-Za-z0-9_]+)="[^"]*"', drop_xml_attr, s)
                s = s.replace('"@id/', '"@+id/')


            if s != src:
                open(p, "w", encoding="utf-8").write(s)

for r in removed:
    print("aar-res-fix: removed", r)
