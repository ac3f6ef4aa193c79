#!/usr/bin/env python3
"""Does the Android Gradle plugin's resource part for Maven, with Debian's aapt 1.

Usage: link_resources.py <project dir> <target dir>
- unpacks every AAR in <target>/aar; their classes.jar and libs/*.jar go into <target>/classes;
- rewrites the few aapt2-only forms in their res/ that aapt 1 rejects;
- links the app's res/ and every library's res/ into <target>/app.ap_ and the app's R.java;
- writes each library's R class with the symbols of its R.txt, taking the ids of the merged table.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"

project, target = sys.argv[1], sys.argv[2]
unpacked = os.path.join(target, "aar-unpacked")
classes = os.path.join(target, "classes")
gen = os.path.join(target, "generated-sources", "r")
shutil.rmtree(unpacked, ignore_errors=True)
shutil.rmtree(gen, ignore_errors=True)
os.makedirs(classes, exist_ok=True)
os.makedirs(gen, exist_ok=True)


def unzip_jar(jar):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if not name.startswith("META-INF/") or name.startswith("META-INF/services/"):
                z.extract(name, classes)


def fix_res(res):
    """aapt 1 reads neither <id name=""/>, nor a format on an android: attr, nor a forward @id/."""
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        fixed = text
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            fixed = re.sub(r"<id\s+name=", '<item type="id" name=', fixed)
            fixed = re.sub(r'(<attr\s+)format="[^"]*"\s+(name="android:[^"]*")', r"\1\2", fixed)
            fixed = re.sub(r'(<attr\s+name="android:[^"]*")\s+format="[^"]*"', r"\1", fixed)
        else:
            fixed = re.sub(r'"@id/', '"@+id/', fixed)
        if fixed != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(fixed)


libraries = []  # (package, R.txt path)
res_dirs = []
for aar in sorted(glob.glob(os.path.join(target, "aar", "*.aar"))):
    out = os.path.join(unpacked, os.path.basename(aar)[:-4])
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
        if os.path.exists(jar):
            unzip_jar(jar)
    res = os.path.join(out, "res")
    if os.path.isdir(res) and os.listdir(res):
        fix_res(res)
        res_dirs.append(res)
    manifest = os.path.join(out, "AndroidManifest.xml")
    r_txt = os.path.join(out, "R.txt")
    if os.path.exists(manifest) and os.path.exists(r_txt) and os.path.getsize(r_txt):
        package = re.search(r'package="([^"]+)"', open(manifest, encoding="utf-8").read()).group(1)
        libraries.append((package, r_txt))

command = ["aapt", "package", "-f", "-m", "--auto-add-overlay",
           "-M", os.path.join(project, "src", "main", "AndroidManifest.xml"), "-I", FRAMEWORK,
           "-S", os.path.join(project, "src", "main", "res")]
for res in res_dirs:
    command += ["-S", res]
command += ["-J", gen, "--output-text-symbols", target, "-F", os.path.join(target, "app.ap_")]
subprocess.run(command, check=True)

merged = {}
for line in open(os.path.join(target, "R.txt"), encoding="utf-8"):
    kind, rtype, name, value = line.rstrip("\n").split(" ", 3)
    merged[(rtype, name)] = (kind, value)

for package, r_txt in libraries:
    if package == "com.garrazo.quickserve":
        continue
    types = {}
    for line in open(r_txt, encoding="utf-8"):
        kind, rtype, name = line.split(" ", 3)[:3]
        if (rtype, name) in merged:
            types.setdefault(rtype, {})[name] = merged[(rtype, name)]
    body = []
    for rtype in sorted(types):
        body.append("    public static final class %s {" % rtype)
        for name, (kind, value) in sorted(types[rtype].items()):
            body.append("        public static final %s %s = %s;" % (kind, name, value))
        body.append("    }")
    folder = os.path.join(gen, *package.split("."))
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "R.java"), "w", encoding="utf-8") as f:
        f.write("package %s;\n\npublic final class R {\n%s\n}\n" % (package, "\n".join(body)))
