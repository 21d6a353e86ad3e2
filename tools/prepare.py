#!/usr/bin/env python3
"""Build step run by Maven in generate-sources.

1. Unpacks classes.jar of every AAR that maven-dependency-plugin copied to target/aars into
   target/classes (Maven puts no AAR on a class path).
2. Builds the resource table from src/main/res with Debian's aapt, every value pinned to the one
   that src/main/java/com/oblania/businesshandgo/R.java gives: a first aapt run lists the names
   res/ defines, a generated values/public.xml pins each of them, a second run builds the table.
   Fails when res/ defines a name that R.java lacks.
3. Writes com/android/tools/test_config.properties, where Robolectric finds the manifest and table.
"""
import io
import os
import re
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
MANIFEST = os.path.join(ROOT, "src/main/AndroidManifest.xml")
RES = os.path.join(ROOT, "src/main/res")
R_JAVA = os.path.join(ROOT, "src/main/java/com/oblania/businesshandgo/R.java")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
PACKAGE = "com.oblania.businesshandgo"


def unpack_aars():
    aars = os.path.join(TARGET, "aars")
    classes = os.path.join(TARGET, "classes")
    if not os.path.isdir(aars):
        return
    for name in sorted(os.listdir(aars)):
        if not name.endswith(".aar"):
            continue
        with zipfile.ZipFile(os.path.join(aars, name)) as aar:
            if "classes.jar" not in aar.namelist():
                continue
            with zipfile.ZipFile(io.BytesIO(aar.read("classes.jar"))) as jar:
                for entry in jar.namelist():
                    if entry.endswith(".class"):
                        jar.extract(entry, classes)


def read_r(path):
    """type -> {name: value} from an R.java (decimal or hex values), styleables left out."""
    values = {}
    kind = None
    for line in open(path, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public static final int (\w+)\s*=\s*(\w+);", line)
        if m and kind != "styleable":
            values.setdefault(kind, {})[m.group(1)] = int(m.group(2), 0)
    return values


def aapt(*args):
    run = subprocess.run(["aapt", "package", "-f", "--auto-add-overlay", "-M", MANIFEST,
                          "-I", FRAMEWORK, *args], capture_output=True, text=True)
    if run.returncode != 0:
        sys.exit("aapt failed:\n" + run.stdout + run.stderr)


def defined_names(r_dir):
    return read_r(os.path.join(r_dir, *PACKAGE.split("."), "R.java"))


def build_resources():
    res_dir = os.path.join(TARGET, "res-build")
    first = os.path.join(res_dir, "first")
    public = os.path.join(res_dir, "public")
    second = os.path.join(res_dir, "second")
    for d in (first, os.path.join(public, "values"), second):
        os.makedirs(d, exist_ok=True)
    aapt("-m", "-J", first, "-S", RES)
    wanted = read_r(R_JAVA)
    missing = []
    lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
    for kind, names in sorted(defined_names(first).items()):
        for name in sorted(names):
            value = wanted.get(kind, {}).get(name)
            if value is None:
                missing.append(kind + "/" + name)
                continue
            if kind == "id":
                lines.append('    <item type="id" name="%s"/>' % name)
            lines.append('    <public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
    if missing:
        sys.exit("res/ defines names that R.java lacks: " + ", ".join(missing))
    lines.append("</resources>")
    with open(os.path.join(public, "values", "public.xml"), "w", encoding="utf-8") as f:
        f.write("\n".join(lines) + "\n")
    apk = os.path.join(res_dir, "resources.ap_")
    aapt("-m", "-J", second, "-S", RES, "-S", public, "-F", apk)
    built = defined_names(second)
    for kind, names in built.items():
        for name, value in names.items():
            if wanted[kind][name] != value:
                sys.exit("aapt gave %s/%s 0x%08x, R.java 0x%08x" % (kind, name, value, wanted[kind][name]))
    return apk


def write_test_config(apk):
    conf_dir = os.path.join(TARGET, "test-classes", "com", "android", "tools")
    os.makedirs(conf_dir, exist_ok=True)
    with open(os.path.join(conf_dir, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_merged_manifest=%s\n" % MANIFEST)
        f.write("android_resource_apk=%s\n" % apk)
        f.write("android_custom_package=%s\n" % PACKAGE)


if __name__ == "__main__":
    unpack_aars()
    write_test_config(build_resources())
