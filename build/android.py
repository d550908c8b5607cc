#!/usr/bin/env python3
"""Android part of the Maven build (run by exec-maven-plugin at generate-sources).

Maven cannot put AARs on a class path, so this script:
1. unzips each AAR of target/deps (copied there by maven-dependency-plugin) into target/aar/<name>/
   and its classes.jar and libs/*.jar (and the plain jars of target/deps) into target/classes/;
2. rewrites the <id name="x"/> tags that Debian's aapt (v1) does not know;
3. runs aapt once: the app's R (com.allevia.hwarch.R), every library's R and target/resources.ap_;
4. writes com/android/tools/test_config.properties, with which Robolectric finds the manifest and
   the resource APK.
AARs under target/deps/classes-only give their classes only: their res/ clashes with AndroidX.
"""
import glob
import os
import re
import subprocess
import sys
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(ROOT, "target")
DEPS = os.path.join(TARGET, "deps")
AAR = os.path.join(TARGET, "aar")
CLASSES = os.path.join(TARGET, "classes")
GEN = os.path.join(TARGET, "generated-sources", "r")
MANIFEST = os.path.join(ROOT, "src", "main", "AndroidManifest.xml")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APK = os.path.join(TARGET, "resources.ap_")


def unzip_classes(jar):
    with zipfile.ZipFile(jar) as z:
        for name in z.namelist():
            if name.endswith(".kotlin_module") or name.endswith(".class") and not name.startswith("META-INF/"):
                z.extract(name, CLASSES)


def unpack(aar, with_res):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(AAR, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out)
        for jar in [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar")):
            if os.path.exists(jar):
                unzip_classes(jar)
        for values in glob.glob(os.path.join(out, "res", "values*", "*.xml")):
            with open(values, encoding="utf-8") as f:
                text = f.read()
            fixed = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            if fixed != text:
                with open(values, "w", encoding="utf-8") as f:
                    f.write(fixed)
    with open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8") as f:
        package = re.search(r'package="([^"]+)"', f.read()).group(1)
    res = os.path.join(out, "res")
    return package, (res if with_res and os.path.isdir(res) and os.listdir(res) else None)


def main():
    os.makedirs(CLASSES, exist_ok=True)
    os.makedirs(GEN, exist_ok=True)
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(DEPS, "*.aar"))):
        package, res = unpack(aar, True)
        packages.append(package)
        if res:
            res_dirs.append(res)
    for aar in sorted(glob.glob(os.path.join(DEPS, "classes-only", "*.aar"))):
        packages.append(unpack(aar, False)[0])
    stamp = os.path.join(TARGET, "jars.done")
    if not os.path.exists(stamp):
        for jar in sorted(glob.glob(os.path.join(DEPS, "*.jar"))):
            unzip_classes(jar)
        open(stamp, "w").close()
    packages = sorted(set(packages) - {"com.allevia.hwarch", "com.allevia.quran"})
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "-M", MANIFEST,
           "-S", os.path.join(ROOT, "src", "main", "res")]
    for res in res_dirs:
        cmd += ["-S", res]
    cmd += ["-A", os.path.join(ROOT, "src", "main", "assets"), "-I", FRAMEWORK, "-J", GEN, "-F", APK,
            "--extra-packages", ":".join(packages)]
    result = subprocess.run(cmd)
    if result.returncode:
        sys.exit(result.returncode)
    config = os.path.join(CLASSES, "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=%s\n"
                % (MANIFEST, APK, "com.allevia.hwarch"))


if __name__ == "__main__":
    main()
