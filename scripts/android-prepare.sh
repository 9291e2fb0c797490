#!/usr/bin/env bash
# Android build step for a plain-Maven app. Maven runs it in generate-sources; it can also be run by hand.
#  1. unpacks each AAR that Maven copied (compile/runtime scope: target/aar/main/*.aar,
#     test scope: target/aar/test/*.aar) into target/aar/exploded/<groupId>.<artifactId>-<version>/
#  2. puts the AARs' classes.jar (and libs/*.jar) on the class path by exploding them into
#     target/classes (main AARs) and target/test-classes (test AARs)
#  3. runs Debian's aapt ONCE over src/main/res + every AAR's res/ and writes
#       - target/generated-sources/r/**/R.java: the app's R and an R for each library package whose
#         classes read it; all ids are constants (public static final int), so switch/case on R.id works
#       - target/resources.ap_: the binary resource APK (resources.arsc + compiled manifest/xml) that
#         Robolectric loads through com/android/tools/test_config.properties
#     One aapt call keeps the ids in R.java and in the APK identical.
# usage: android-prepare.sh <project basedir> <target dir>      (AAPT_VERBOSE=1 prints the aapt command)
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do
  command -v "$tool" >/dev/null ||
    { echo "missing $tool: apt-get update && apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$framework" ] || { echo "missing $framework: apt-get install -y android-framework-res" >&2; exit 1; }

classes=$target/classes test_classes=$target/test-classes
exploded=$target/aar/exploded gen=$target/generated-sources/r apk=$target/resources.ap_
rm -rf "$exploded" "$gen"
mkdir -p "$exploded" "$gen" "$classes" "$test_classes"

explode() { # <aar> <class output dir>
  local d=$exploded/$(basename "$1" .aar) j
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
  done
}

shopt -s nullglob
main_aars=("$target"/aar/main/*.aar)
for aar in "${main_aars[@]}"; do explode "$aar" "$classes"; done
for aar in "$target"/aar/test/*.aar; do explode "$aar" "$test_classes"; done

# R classes that library code reads: every "<pkg>/R$" named in the libraries' bytecode
lib_jars=("$exploded"/*/classes.jar)
refs=$(for j in "${lib_jars[@]}"; do unzip -p "$j"; done | grep -aoE '[A-Za-z0-9_/]+/R\$' | sort -u || true)

args=(package -f -m --auto-add-overlay --no-version-vectors
      -M "$base/src/main/AndroidManifest.xml" -I "$framework"
      -J "$gen" -F "$apk" -S "$base/src/main/res")      # the app's res first: the left-most -S wins
[ -d "$base/src/main/assets" ] && args+=(-A "$base/src/main/assets")
pkgs=(tw.evderen.tools.appversionmanager com.welsavo.library.chocomedia)   # own library packages that read their R
for aar in "${main_aars[@]}"; do
  d=$exploded/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then args+=(-S "$d/res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && grep -qxF "${pkg//.//}/R\$" <<<"$refs"; then pkgs+=("$pkg"); fi
done
if [ ${#pkgs[@]} -gt 0 ]; then args+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")"); fi
if [ -n "${AAPT_VERBOSE:-}" ]; then echo "aapt ${args[*]}"; fi
aapt "${args[@]}"
# the app declares its own Manifest class (Manifest.java); drop the copy aapt writes for the custom permission
rm -f "$gen/com/renlenex/app/Manifest.java"
