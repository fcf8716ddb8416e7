#!/usr/bin/env python3
"""Put back into the generated R classes the styleable entries for framework attributes that
aar-res-fix.py had to strip (aapt v1 links against the API-29 framework-res.apk), e.g.
androidx.core's R.styleable.ColorStateListItem_android_lStar, read by ColorStateListInflaterCompat
(MaterialButton etc.; without it: NoSuchFieldError at run time).
usage: r-restore.py GEN_DIR ANDROID_ALL_JAR CACHE_DIR AAR_DIR...
For each field <Styleable>_android_<attr> that an AAR's R.txt declares but the generated R lacks,
the attr's real id (android.R$attr from android-all, i.e. API 35) is inserted into the <Styleable>
int[] of every R.java at its sorted position (obtainStyledAttributes needs sorted arrays) and all
index constants of that styleable are renumbered."""
import os, re, subprocess, sys, glob
gen, android_all, cache, dirs = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
ids_file = os.path.join(cache, "android-attr-ids.txt")
if not os.path.exists(ids_file) or os.path.getmtime(ids_file) < os.path.getmtime(android_all):
    out = subprocess.run(["javap", "-constants", "-cp", android_all, "android.R$attr"], capture_output=True, text=True, check=True).stdout
    open(ids_file, "w").write(out)
fw = {m.group(1): int(m.group(2)) for m in re.finditer(r"static final int (\w+) = (-?\d+);", open(ids_file).read())}

wanted = {}   # styleable -> set(attr)
for d in dirs:
    rtxt = os.path.join(d, "R.txt")
    if not os.path.exists(rtxt):
        continue
    for line in open(rtxt):
        p = line.split()
        if len(p) == 4 and p[0] == "int" and p[1] == "styleable" and "_android_" in p[2]:
            sty, attr = p[2].split("_android_", 1)
            if attr in fw:
                wanted.setdefault(sty, set()).add(attr)

patched = 0
restored = set()
for rjava in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
    src = open(rjava).read()
    s = src
    for sty, attrs in wanted.items():
        m = re.search(r"public static final int\[\] %s = \{([^}]*)\};" % re.escape(sty), s)
        if not m:
            continue
        vals = [int(v, 16) for v in re.findall(r"0x[0-9a-fA-F]+", m.group(1))]
        consts = {c.group(1): int(c.group(2)) for c in re.finditer(r"public static final int (%s_\w+) = (\d+);" % re.escape(sty), s)}
        by_index = {i: n for n, i in consts.items()}
        entries = [(v, by_index.get(i)) for i, v in enumerate(vals)]
        added = [a for a in sorted(attrs) if f"{sty}_android_{a}" not in consts]
        if not added:
            continue
        entries += [(fw[a], f"{sty}_android_{a}") for a in added]
        restored.update(f"{sty}_android_{a}" for a in added)
        entries.sort(key=lambda e: e[0] & 0xffffffff)
        arr = "public static final int[] %s = {\n            %s\n        };" % (sty, ", ".join("0x%08x" % v for v, _ in entries))
        s = s[:m.start()] + arr + s[m.end():]
        for i, (_, name) in enumerate(entries):
            if name is None:
                continue
            if name in consts:
                s = re.sub(r"public static final int %s = \d+;" % name, f"public static final int {name} = {i};", s)
            else:
                s = s.replace(arr, arr + f"\n        public static final int {name} = {i};", 1)
    if s != src:
        open(rjava, "w").write(s); patched += 1
print(f"r-restore: {len(restored)} styleable field(s) restored in {patched} R.java files: {' '.join(sorted(restored))}")
