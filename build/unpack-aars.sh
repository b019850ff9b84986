#!/usr/bin/env bash
# Unpacks the library AARs that Maven copied: classes.jar and libs/*.jar go into a class folder,
# res/ stays beside them for aapt. Usage: unpack-aars.sh AAR_DIR OUT_DIR CLASSES_DIR
set -euo pipefail
aars=$1 out=$2 classes=$3
mkdir -p "$out" "$classes"
for aar in "$aars"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    # unzip exits 11 when a jar has no META-INF to leave out
    unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' 2> /dev/null || [ $? -eq 11 ]
  done
done
exit 0
