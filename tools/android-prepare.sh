#!/usr/bin/env bash
# Runs inside `mvn` (exec-maven-plugin, generate-sources), from the project folder.
# Input: target/aars/all/*.aar (every AAR) and target/aars/main/*.aar (main-scope ones),
# both copied there by maven-dependency-plugin.
# 1. puts each AAR's classes.jar (+ libs/*.jar) into target/classes (main) or
#    target/test-classes (test-only), where kotlinc/javac/surefire see them;
# 2. merges app res + every AAR's res and links them with Debian's aapt (v1) against
#    framework-res.apk (API 29): target/resources.ap_ for Robolectric, and R.java for
#    every library package into target/generated-sources/aapt. The app's own R.java is
#    committed (ids pinned by res/values/public.xml) and is only checked, not regenerated.
set -euo pipefail
T=target
FW=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "need Debian packages aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
MANIFEST=src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
STAMP=$T/aars/.prepared
if [ -f "$STAMP" ] && [ -z "$(find src/main/res "$MANIFEST" $T/aars/all -newer "$STAMP" -print -quit)" ]; then exit 0; fi

rm -rf $T/aar-x $T/generated-sources/aapt && mkdir -p $T/aar-x $T/classes $T/test-classes $T/generated-sources/aapt
res_dirs=(); pkgs=()
for aar in $T/aars/all/*.aar; do
  name=$(basename "$aar" .aar); x=$T/aar-x/$name
  unzip -q -o "$aar" -d "$x" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  if [ -f "$T/aars/main/$name.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  for j in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -d "$dest" -x 'META-INF/MANIFEST.MF' 'META-INF/*.SF' 'META-INF/*.RSA' 2>/dev/null || [ $? = 11 ]  # 11: an -x name matched nothing
  done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt v1 + API 29 framework: no android:lStar (API 31) -> drop it; no <id name=".."/> shorthand -> <item type="id">
    { grep -rlE 'android:lStar|<id name=' "$x/res" || true; } | xargs -r sed -i -E \
      -e 's/ android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"[^>]*\/>/d' \
      -e 's/<id name="([^"]*)"[[:space:]]*\/>/<item type="id" name="\1"\/>/g'
    res_dirs+=(-S "$x/res")
  fi
  if [ -s "$x/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -S src/main/res "${res_dirs[@]}" -I "$FW" \
  -m --extra-packages "$extra" -F $T/resources.ap_ -J $T/generated-sources/aapt
# library code reads R.styleable.<X>_android_lStar; with the attr dropped, point it at <X>_lStar (the
# app-namespace twin every such styleable carries), so ColorStateListInflaterCompat links and just sees no lStar
{ grep -rl '_lStar = ' $T/generated-sources/aapt || true; } | xargs -r sed -i -E \
  's/^( *)public static final int ([A-Za-z0-9_]+)_lStar = ([0-9]+);/&\n\1public static final int \2_android_lStar = \3;/'
# the app's R.java is committed: check that the table gives the ids it pins, then drop the generated one
gen=$T/generated-sources/aapt/${APP_PKG//.//}/R.java
committed=src/main/java/${APP_PKG//.//}/R.java
if [ -f "$committed" ]; then
  python3 - "$committed" "$gen" <<'PY'
import re, sys
def ids(p):
    out, cls = {}, None
    for line in open(p):
        m = re.search(r'class (\w+)\s*\{', line)
        if m: cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|[0-9]+)', line)
        if m and cls: out[cls + '.' + m.group(1)] = int(m.group(2), 0)
    return out
c, g = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f'{k}: committed {v:#x}, table {g.get(k, 0):#x}' for k, v in c.items() if g.get(k) != v]
if bad: sys.exit('resource ids differ from committed R.java:\n  ' + '\n  '.join(bad))
print(f'committed R.java matches the resource table ({len(c)} ids)')
PY
  rm -f "$gen"
fi
touch "$STAMP"
