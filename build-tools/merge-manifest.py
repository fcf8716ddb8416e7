#!/usr/bin/env python3
"""Minimal manifest merge: app manifest + every <activity>, <provider>, <service> and <receiver> declared by an
AAR manifest; a component that several declare (androidx.startup's InitializationProvider) gets each one's
<meta-data> (the initializers), as Gradle's merger does.
usage: merge-manifest.py APP_MANIFEST OUT FRAMEWORK_RES_LIST AAR_DIR...
android:* attributes unknown to the API-29 framework-res.apk aapt links against are dropped (reported),
relative names are made absolute, tools:* attributes removed."""
import os, sys, xml.etree.ElementTree as ET
A = "{http://schemas.android.com/apk/res/android}"
TOOLS = "{http://schemas.android.com/tools}"
ET.register_namespace("android", A[1:-1]); ET.register_namespace("tools", TOOLS[1:-1])
app_manifest, out, fwlist, dirs = sys.argv[1], sys.argv[2], sys.argv[3], sys.argv[4:]
attrs = {l.split("/", 1)[1] for l in open(fwlist).read().split() if l.startswith("attr/")}
root = ET.parse(app_manifest).getroot()
application = root.find("application")
have = {e.get(A + "name"): e for e in application}
dropped = []
def clean(el, where):
    for k in list(el.attrib):
        if k.startswith(TOOLS) or (k.startswith(A) and k[len(A):] not in attrs):
            if k.startswith(A): dropped.append(f"{where}: android:{k[len(A):]}")
            del el.attrib[k]
    for c in el: clean(c, where)
n = 0
for d in dirs:
    m = os.path.join(d, "AndroidManifest.xml")
    if not os.path.exists(m): continue
    lroot = ET.parse(m).getroot()
    la = lroot.find("application")
    if la is None: continue
    for act in [e for e in la if e.tag in ("activity", "provider", "service", "receiver")]:
        name = act.get(A + "name")
        if name.startswith("."):
            name = lroot.get("package") + name; act.set(A + "name", name)
        clean(act, os.path.basename(d))
        if name in have:
            known = {m.get(A + "name") for m in have[name].findall("meta-data")}
            have[name].extend(m for m in act.findall("meta-data") if m.get(A + "name") not in known)
            continue
        application.append(act); have[name] = act; n += 1
ET.ElementTree(root).write(out, encoding="utf-8", xml_declaration=True)
# Gradle's manifest placeholder (library activities' intent-filter data) -> the app package
txt = open(out, encoding="utf-8").read().replace("${applicationId}", root.get("package"))
open(out, "w", encoding="utf-8").write(txt)
print(f"merge-manifest: {n} library components merged")
for x in sorted(set(dropped)): print("merge-manifest: dropped", x)
