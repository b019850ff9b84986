#!/usr/bin/env bash
# Links src/main/res with every library AAR's res/ and writes R (org.calmetix.scalar.lite) and the
# resource package that Robolectric reads. Usage: aapt.sh BASEDIR BUILD_DIR
set -euo pipefail
base=$1 build=$2
args=()
for res in "$build"/aars/*/res; do [ -d "$res" ] && args+=(-S "$res"); done
extra=androidx.appcompat:androidx.appcompat.resources:androidx.cardview:androidx.coordinatorlayout
extra=$extra:androidx.core:androidx.drawerlayout:androidx.fragment:androidx.preference
extra=$extra:androidx.recyclerview:androidx.transition:androidx.viewpager2
extra=$extra:com.davemorrissey.labs.subscaleview:com.google.android.material:com.jjoe64.graphview
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
mkdir -p "$build/generated-sources/r" "$build/aapt"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${args[@]}" \
  "${assets[@]}" --custom-package org.calmetix.scalar.lite --extra-packages "$extra" \
  -J "$build/generated-sources/r" -F "$build/aapt/resources.ap_"
