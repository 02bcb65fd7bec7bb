#!/bin/bash
# Called by maven-antrun-plugin in generate-sources, after copy-dependencies put every AAR in target/aar.
#  - unpacks each AAR's classes.jar (and libs/*.jar) into target/classes (keeps META-INF/*.kotlin_module)
#  - runs Debian's aapt (aapt1, framework-res API 29) once over app + library res:
#      target/generated-sources/r/**/R.java  for com.yto.yzj, meeting, ny and every library with an R.txt
#      target/resources.apk                  binary resources + manifest, read by Robolectric
# usage: android-res.sh <basedir> <build dir> <classes dir>
set -euo pipefail
B=$1 T=$2 C=$3
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$C" "$GEN"
S=() P="meeting:ny"
for a in "$T"/aar/*.aar; do
  x=${a%.aar}
  rm -rf "$x"; mkdir -p "$x"; unzip -o -q "$a" -d "$x"
  if [ -f "$x/classes.jar" ]; then unzip -o -q "$x/classes.jar" -d "$C"; fi
  for j in "$x"/libs/*.jar; do if [ -f "$j" ]; then unzip -o -q "$j" -d "$C"; fi; done
  if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
    # aapt2-only syntax that aapt1 rejects: <id name=".."/>, and a format= on an android: attr
    find "$x/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    S+=(-S "$x/res")
  fi
  if [ -s "$x/R.txt" ]; then
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$P" \
  -M "$B/src/main/AndroidManifest.xml" -S "$B/src/main/res" "${S[@]}" \
  -I "$FW" -J "$GEN" -F "$T/resources.apk"
