#!/usr/bin/env bash
# Puts the AARs' classes on the class path and links the resources with Debian's aapt.
# main: target/aars -> target/classes, R.java and target/robolectric/resources.ap_
# test: target/test-aars -> target/test-classes
set -euo pipefail
cd "$(dirname "$0")/.."
T=target

unpack_classes() { # aar, classes folder
  local tmp; tmp=$(mktemp -d)
  unzip -q -o "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
  done
  rm -rf "$tmp"
}

if [ "$1" = test ]; then
  mkdir -p $T/test-classes
  for aar in $T/test-aars/*.aar; do [ -f "$aar" ] && unpack_classes "$aar" $T/test-classes; done
  exit 0
fi

mkdir -p $T/classes $T/generated-sources/r $T/robolectric
rm -rf $T/aar-res && mkdir -p $T/aar-res
res_args=() packages=() firsts=() rest=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  unpack_classes "$aar" $T/classes
  dir=$T/aar-res/$name
  mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  [ -d "$dir/res" ] || continue
  # Debian's aapt v1 rejects three forms that these AARs use
  find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' {} +
  find "$dir/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  case "$name" in
    material-*|lottie-*|appcompat-[0-9]*) firsts+=("$dir/res") ;;
    *) rest+=("$dir/res") ;;
  esac
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for d in "${firsts[@]}" "${rest[@]}"; do res_args+=(-S "$d"); done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/robolectric/resources.ap_ --extra-packages "$extra"
