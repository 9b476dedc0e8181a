#!/usr/bin/env python3
"""Build step for Maven: unpacks the AAR dependencies and links the Android resources.

Maven copies the AARs into target/aars (main: runtime scope, all: every scope). Their classes go
into target/classes (test-only AARs into target/test-classes), their res/ folders are linked with
the app's resources by Debian's aapt, which writes R for the app and each library package and the
resource apk that Robolectric reads (target/resources.ap_).
"""
import glob, os, re, shutil, struct, subprocess, sys, zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
TARGET = os.path.join(BASE, 'target')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
# springindicator is built against the old support library; its ViewPager is androidx's now.
JETIFY = {b'android/support/v4/view/ViewPager': b'androidx/viewpager/widget/ViewPager'}


def own_classes():
    """Class files that the project's own sources (src/main/java, stubs) define: they win."""
    names = set()
    for root in ('src/main/java', 'stubs'):
        for path in glob.glob(os.path.join(BASE, root, '**', '*.java'), recursive=True):
            names.add(os.path.relpath(path, os.path.join(BASE, root))[:-5] + '.class')
    return names


def jetify(data):
    """Rewrites class names in a class file's constant pool."""
    count = struct.unpack('>H', data[8:10])[0]
    out, pos, i = bytearray(data[:10]), 10, 1
    while i < count:
        tag = data[pos]
        if tag == 1:
            length = struct.unpack('>H', data[pos + 1:pos + 3])[0]
            text = data[pos + 3:pos + 3 + length]
            for old, new in JETIFY.items():
                text = text.replace(old, new)
            out += bytes([1]) + struct.pack('>H', len(text)) + text
            pos += 3 + length
        else:
            size = {3: 5, 4: 5, 5: 9, 6: 9, 7: 3, 8: 3, 9: 5, 10: 5, 11: 5, 12: 5, 15: 4, 16: 3, 17: 5, 18: 5, 19: 3, 20: 3}[tag]
            out += data[pos:pos + size]
            pos += size
            i += 1 if tag not in (5, 6) else 2
            continue
        i += 1
    return bytes(out + data[pos:])


def unpack_jar(jar_bytes, dest, skip):
    with zipfile.ZipFile(__import__('io').BytesIO(jar_bytes)) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or entry.filename.startswith('META-INF/') or entry.filename in skip:
                continue
            data = jar.read(entry)
            if entry.filename.endswith('.class') and any(k in data for k in JETIFY):
                data = jetify(data)
            path = os.path.join(dest, entry.filename)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(data)


def main():
    skip = own_classes()
    main_aars = {os.path.basename(p) for p in glob.glob(os.path.join(TARGET, 'aars', 'main', '*.aar'))}
    res_dirs, packages = [], []
    for aar in sorted(glob.glob(os.path.join(TARGET, 'aars', 'all', '*.aar'))):
        name = os.path.basename(aar)[:-4]
        dest = os.path.join(TARGET, 'classes' if name + '.aar' in main_aars else 'test-classes')
        with zipfile.ZipFile(aar) as z:
            for entry in z.namelist():
                if entry == 'classes.jar' or (entry.startswith('libs/') and entry.endswith('.jar')):
                    unpack_jar(z.read(entry), dest, skip)
            manifest = z.read('AndroidManifest.xml').decode('utf-8')
            r_txt = z.read('R.txt').decode('utf-8') if 'R.txt' in z.namelist() else ''
            res = [e for e in z.namelist() if e.startswith('res/') and not e.endswith('/')]
            if name + '.aar' in main_aars and res:
                out = os.path.join(TARGET, 'aar-res', name)
                shutil.rmtree(out, ignore_errors=True)
                for entry in res:
                    data = z.read(entry)
                    if '/values' in entry:
                        # aapt1 does not know the <id name="x"/> shorthand.
                        data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
                    path = os.path.join(out, entry)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, 'wb') as f:
                        f.write(data)
                res_dirs.append(os.path.join(out, 'res'))
        if name + '.aar' in main_aars and r_txt.strip():
            packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    gen = os.path.join(TARGET, 'generated-sources', 'r')
    os.makedirs(gen, exist_ok=True)
    cmd = ['aapt', 'package', '-f', '-m', '-M', os.path.join(BASE, 'src/main/AndroidManifest.xml'),
           '-S', os.path.join(BASE, 'src/main/res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['--auto-add-overlay', '-A', os.path.join(BASE, 'src/main/assets'), '-I', FRAMEWORK,
            '-J', gen, '-F', os.path.join(TARGET, 'resources.ap_')]
    if packages:
        cmd += ['--extra-packages', ':'.join(sorted(set(packages)))]
    sys.exit(subprocess.call(cmd))


if __name__ == '__main__':
    main()
