#!/usr/bin/env bash
# Build step: unpacks each AAR (and jetified jar) of FILES_DIR into UNPACK_DIR/<name>, puts its classes
# into CLASSES_DIR, and rewrites aapt2-only <id name="x"/> values so Debian's aapt 1 reads them.
# Usage: aars.sh FILES_DIR UNPACK_DIR CLASSES_DIR [SKIP_DIR]
set -euo pipefail
files=$1 unpack=$2 classes=$3 skip=${4:-}
mkdir -p "$unpack" "$classes"
[ -d "$files" ] || exit 0
for f in "$files"/*; do
  [ -f "$f" ] || continue
  base=$(basename "$f"); name=${base%.*}
  if [ -n "$skip" ] && [ -e "$skip/$base" ]; then continue; fi
  dir=$unpack/$name
  if [ -f "$dir/.done" ] && [ "$dir/.done" -nt "$f" ]; then continue; fi
  rm -rf "$dir"; mkdir -p "$dir"
  case "$base" in
    *.aar)
      unzip -qo "$f" -d "$dir"
      for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$classes"
      done
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      fi ;;
    *.jar) unzip -qo "$f" -x 'META-INF/*' -d "$classes" ;;
  esac
  touch "$dir/.done"
done
