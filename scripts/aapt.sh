#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <target>/aar, puts their classes beside the app's (test
# libraries in <target>/test-aar, for the tests), and has aapt compile src/main/res with their res into R.java (one
# R per library package too) and into <target>/app.ap_, the resource package that Robolectric reads.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
aars=$target/aar
mkdir -p "$target/classes" "$target/test-aar" "$target/generated-sources/r"
res=()
packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  out=$target/classes
  case $(basename "$dir") in androidx.test.*) out=$target/test-aar ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' > /dev/null
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" \
  --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -A src/main/assets \
  -F "$target/app.ap_"
