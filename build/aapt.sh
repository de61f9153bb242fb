#!/usr/bin/env bash
# Build step: links src/main/res (first) and the unpacked AARs' res with Debian's aapt 1 into
# target/android/resources.ap_ (the resource package Robolectric loads), and writes R.java for the app,
# each AAR package with resources and the com.renvivex packages whose code uses an R.
# The hand-kept com.renvivex R.java files stay out of javac (pom excludes); their generated
# replacements are moved under _hand-kept/ so that the exclude patterns do not drop them too.
# Usage: aapt.sh BASEDIR TARGET FRAMEWORK_RES_APK
set -euo pipefail
base=$1 target=$2 framework=$3
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen" "$target/android"
args=(-S "$base/src/main/res")
pkgs=()
for dir in "$target"/aar/main/*/; do
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
hand=$(cd "$base/src/main/java" && find com -name R.java | sed 's#/R.java$##; s#/#.#g' | sort)
hand="$hand com.renvivex.application"
for p in $hand; do pkgs+=("$p"); done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  "${args[@]}" "${assets[@]}" -I "$framework" -J "$gen" -F "$target/android/resources.ap_" \
  --extra-packages "$extra"
for p in $hand; do
  rel=${p//.//}
  if [ -f "$base/src/main/java/$rel/R.java" ]; then
    mkdir -p "$gen/_hand-kept/$rel"; mv "$gen/$rel/R.java" "$gen/_hand-kept/$rel/R.java"
  fi
done
